/*
 * Shows a full-size overlay on top of the player once it reports the playback-completed state,
 * with a replay control, and hides it for every other state. Each constructor inflates the same
 * layout and wires the replay control, so the view works whether it is built in code or from XML.
 * The click forwards straight to the listener, so setListener has to be called before the control
 * can be tapped. Progress, lock, animation and orientation callbacks do nothing.
 */
package jaldalix.optional.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;
import com.bytedance.ttgame.tob.optional.player.impl.adapter.player.VideoView;

/**
 * 视频播放完成的View
 */

public class CompletePlayerView extends FrameLayout implements PlayerOverlay {
    /**
     * Receives the replay request. It is set by setListener and read only in the click handlers.
     */
    private PlayerOverlayListener listener;

    public CompletePlayerView(@NonNull Context context) {
        super(context);
        // Starts hidden so it does not cover the video before onStateChanged reports completion.
        setVisibility(GONE);
        // Inflates with attachToRoot true, so the layout's views become children of this frame and
        // the next findViewById can reach the replay control.
        LayoutInflater.from(getContext()).inflate(DynamicR.getResId("union_player_layout_complete_view", "layout"), this,true);
        findViewById(DynamicR.getResId("iv_replay", "id")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true, while ErrorPlayerView passes false to the same callback.
                listener.onPlayAction(true);
            }
        });
    }

    public CompletePlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(DynamicR.getResId("union_player_layout_complete_view", "layout"), this,true);
        findViewById(DynamicR.getResId("iv_replay", "id")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayAction(true);
            }
        });
    }

    public CompletePlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(DynamicR.getResId("union_player_layout_complete_view", "layout"), this,true);
        findViewById(DynamicR.getResId("iv_replay", "id")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayAction(true);
            }
        });
    }

    @Override
    public void setListener(@NonNull PlayerOverlayListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStateChanged(int state) {
        // 5: 播放完成
        if (state == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(VISIBLE);
            // Raises this overlay above its sibling views in the parent so nothing covers the
            // replay control.
            bringToFront();
        } else {
            // Error, idle, playing or any other state hides it again.
            setVisibility(GONE);
        }
    }

    @Override
    public void onProgressChanged(int duration, int position) {

    }

    @Override
    public void onLockStateChanged(boolean locked) {

    }

    @Override
    public void onVisibilityAnimated(boolean visible, Animation animation) {

    }

    @Override
    public void onOrientationChanged(int playerState) {

    }

    @Override
    public View getView() {
        return this;
    }
}
