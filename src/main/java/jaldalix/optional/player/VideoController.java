package jaldalix.optional.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.bytedance.ttgame.tob.optional.player.impl.adapter.player.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The video controller. It lies over the VideoView, holds the control components, hands them the
 * play and player states and the progress, shows and hides them (hiding again after a few
 * seconds of playing), and answers their requests on the player.
 */
public class VideoController extends FrameLayout implements PlayerOverlayListener {
    private static final int HIDE_DELAY_MS = 4000;
    private static final int ANIMATION_MS = 300;

    private final List<ControlComponent> components = new ArrayList<>();
    private VideoView player;
    private boolean showing;
    private boolean canChangePosition;
    private boolean enableOrientation;
    private OrientationEventListener orientationListener;
    private boolean hasCutout;
    private int cutoutHeight;
    private int playState = VideoView.STATE_IDLE;
    private int playerState = VideoView.PLAYER_NORMAL;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            int position = (int) player.getCurrentPosition();
            int duration = (int) player.getDuration();
            for (ControlComponent component : components) {
                component.onProgressChanged(duration, position);
            }
            if (player.isPlaying()) {
                postDelayed(this, 1000 - position % 1000);
            }
        }
    };

    public VideoController(Context context) {
        super(context);
    }

    /**
     * When on, the screen follows the device's rotation while the player is full screen.
     */
    public void setEnableOrientation(boolean enableOrientation) {
        this.enableOrientation = enableOrientation;
    }

    /**
     * Adds the components over the video, in order (later ones on top).
     */
    public void addControlComponent(ControlComponent... controlComponents) {
        for (ControlComponent component : controlComponents) {
            components.add(component);
            component.setListener(this);
            View view = component.getView();
            if (view != null && view.getParent() == null) {
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            component.onOrientationChanged(playerState);
            component.onStateChanged(playState);
        }
    }

    /**
     * Whether the user may seek (slide or drag the progress bar).
     */
    public void setCanChangePosition(boolean canChangePosition) {
        this.canChangePosition = canChangePosition;
    }

    public void show() {
        showing = true;
        for (ControlComponent component : components) {
            component.onVisibilityAnimated(true, fade(0f, 1f));
        }
        scheduleHide();
    }

    public void hide() {
        removeCallbacks(hideTask);
        showing = false;
        for (ControlComponent component : components) {
            component.onVisibilityAnimated(false, fade(1f, 0f));
        }
    }

    private Animation fade(float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(ANIMATION_MS);
        return animation;
    }

    private void scheduleHide() {
        removeCallbacks(hideTask);
        if (playState == VideoView.STATE_PLAYING) {
            postDelayed(hideTask, HIDE_DELAY_MS);
        }
    }

    /**
     * Called by the VideoView that this controller is set on.
     */
    public void setMediaPlayer(VideoView videoView) {
        this.player = videoView;
    }

    /**
     * Called by the VideoView on each play state change.
     */
    public void setPlayState(int state) {
        playState = state;
        for (ControlComponent component : components) {
            component.onStateChanged(state);
        }
        removeCallbacks(progressTask);
        if (state == VideoView.STATE_PLAYING) {
            post(progressTask);
            if (showing) {
                scheduleHide();
            }
        } else if (state == VideoView.STATE_PLAYBACK_COMPLETED || state == VideoView.STATE_ERROR) {
            // the controls stay up, so back, delete and share remain at hand
            show();
        }
    }

    /**
     * Called by the VideoView on each player state change (normal / full screen).
     */
    public void setPlayerState(int state) {
        playerState = state;
        for (ControlComponent component : components) {
            component.onOrientationChanged(state);
        }
        updateOrientationListener();
    }

    private void updateOrientationListener() {
        boolean follow = enableOrientation && isFullScreen() && isAttachedToWindow();
        if (follow && orientationListener == null) {
            orientationListener = new OrientationEventListener(getContext()) {
                @Override
                public void onOrientationChanged(int degrees) {
                    followRotation(degrees);
                }
            };
            orientationListener.enable();
        } else if (!follow && orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    private void followRotation(int degrees) {
        Activity activity = PlayerUtils.getActivity(getContext());
        if (activity == null || degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        int target;
        if (degrees >= 340 || degrees <= 20) {
            target = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (degrees >= 70 && degrees <= 110) {
            target = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (degrees >= 250 && degrees <= 290) {
            target = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            return;
        }
        if (activity.getRequestedOrientation() != target) {
            activity.setRequestedOrientation(target);
            setPlayerState(playerState);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateOrientationListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideTask);
        removeCallbacks(progressTask);
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = insets.getDisplayCutout();
            hasCutout = cutout != null;
            cutoutHeight = cutout == null ? 0 : Math.max(cutout.getSafeInsetTop(),
                    Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
            setPlayerState(playerState);
        }
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public void onPlayAction(boolean replayFromStart) {
        if (player != null) {
            player.replay(replayFromStart);
        }
    }

    @Override
    public boolean isFullScreen() {
        return playerState == VideoView.PLAYER_FULL_SCREEN;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * This controller has no lock control.
     */
    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean hasCutout() {
        return hasCutout;
    }

    @Override
    public int getCutoutHeight() {
        return cutoutHeight;
    }

    @Override
    public void toggleShow() {
        if (showing) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void togglePlay() {
        if (player == null) {
            return;
        }
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            player.replay(true);
        } else if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        show();
    }

    @Override
    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
            post(progressTask);
        }
    }

    @Override
    public boolean canChangePosition() {
        return canChangePosition;
    }
}
