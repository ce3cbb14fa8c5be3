/*
 * Reads the platform's scaled touch slop once, in the constructor, so the threshold matches this
 * device's density.
 */
package jaldalix.optional.anchor;

import android.app.Activity;
import android.view.ViewConfiguration;

/**
 * The debug suspend ball. A drag shorter than touchSlop counts as a tap.
 */
public class DebugSuspendBall extends BaseSuspendBall {

    public int touchSlop;

    public DebugSuspendBall(Activity activity) {
        super(activity);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }
}
