/*
 * Installs itself in setListener as the touch listener of the controller view and feeds every
 * event to a GestureDetector, turning its callbacks into listener calls. A slide records the start
 * position and updates a target and a centered label on each scroll. It seeks once, on release.
 */
package jaldalix.optional.player;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The gesture layer. It listens to the touches that reach the controller itself (those no
 * control took): a tap shows or hides the controls, a double tap plays or pauses, and a
 * horizontal slide seeks (when the controller allows it), showing the target time meanwhile.
 * The layer itself takes no touches, so the controls under it stay usable.
 */
public class GestureOverlay extends FrameLayout implements PlayerOverlay, View.OnTouchListener {
    private final TextView positionView;
    private final GestureDetector detector;
    private PlayerOverlayListener listener;
    /**
     * Set by the first mostly horizontal scroll and cleared on release. slideStart and slideTarget
     * hold meaning only while it is set.
     */
    private boolean sliding;
    private long slideStart;
    private long slideTarget;

    public GestureOverlay(Context context) {
        super(context);
        positionView = new TextView(context);
        positionView.setTextColor(Color.WHITE);
        // Translucent black sits behind the white text, and the padding is in pixels.
        positionView.setBackgroundColor(0x99000000);
        positionView.setPadding(24, 12, 24, 12);
        positionView.setVisibility(GONE);
        addView(positionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the touch listener receiving the rest of the
                // gesture; false would end delivery after ACTION_DOWN.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once a double tap is ruled out, so a double tap never also toggles
                // the controls.
                listener.toggleShow();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                listener.togglePlay();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Deltas run from the down event, not from the last scroll, and a null first event
                // is ignored.
                return e1 != null && slide(e2.getX() - e1.getX(), e2.getY() - e1.getY());
            }
        });
    }

    private boolean slide(float deltaX, float deltaY) {
        long duration = listener.getDuration();
        // No seek happens when the controller forbids it, the duration is unknown, or the layer
        // has no width yet for the scale to divide by.
        if (!listener.canChangePosition() || duration <= 0 || getWidth() == 0) {
            return false;
        }
        if (!sliding) {
            // A mostly vertical first move, such as 30 across and 40 down, does not start a slide,
            // but a later scroll can still start it.
            if (Math.abs(deltaX) <= Math.abs(deltaY)) {
                return false;
            }
            sliding = true;
            slideStart = listener.getCurrentPosition();
            positionView.setVisibility(VISIBLE);
        }
        // a slide across the whole width spans the whole video
        slideTarget = Math.max(0, Math.min(duration, slideStart + (long) (deltaX / getWidth() * duration)));
        // With a width of 1000, a duration of 600000 ms and a start of 120000, a 250 px drag
        // targets 270000, and a -300 px drag clamps to 0.
        positionView.setText(PlayerUtils.formatTime(slideTarget) + " / " + PlayerUtils.formatTime(duration));
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event first, including the release that ends a slide.
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Cancel ends a slide just as release does, and the seek happens only here, once per
        // slide.
        if (sliding && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            sliding = false;
            positionView.setVisibility(GONE);
            listener.seekTo(slideTarget);
            return true;
        }
        return handled;
    }

    /**
     * Also takes the touches of the controller view.
     */
    @Override
    public void setListener(PlayerOverlayListener listener) {
        this.listener = listener;
        // A listener that is not a View leaves the layer with no touch source.
        if (listener instanceof View) {
            ((View) listener).setOnTouchListener(this);
        }
    }

    /**
     * The layer reacts to none of the controller's state events.
     */
    @Override
    public void onStateChanged(int state) {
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
