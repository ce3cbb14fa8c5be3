/*
 * A component is added to the controller and given a listener, then fed state, progress, lock,
 * visibility and orientation events. The controller places whatever getView returns. The state
 * codes and player states are plain ints, so implementations compare against these numbers.
 */
package jaldalix.optional.player;

import android.view.View;
import android.view.animation.Animation;

/**
 * A view the controller (VideoController) lays over the video and keeps informed.
 */
public interface ControlComponent {

    /**
     * Called when the component is added to a controller.
     */
    void setListener(PlayerOverlayListener listener);

    /**
     * Play state: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed,
     * 6 buffering, 7 buffered.
     */
    void onStateChanged(int state);

    /**
     * Duration and position in ms, about once a second while playing.
     */
    void onProgressChanged(int duration, int position);

    /**
     * Lock state: a locked controller hides its controls.
     */
    void onLockStateChanged(boolean locked);

    /**
     * The controller was shown or hidden; the animation, if any, is for the change.
     */
    void onVisibilityAnimated(boolean visible, Animation animation);

    /**
     * Player state: 10 normal, 11 full screen. Also called again when the screen turns or the
     * cutout becomes known.
     */
    void onOrientationChanged(int playerState);

    /**
     * The view the controller adds; a View subclass may return itself.
     */
    View getView();
}
