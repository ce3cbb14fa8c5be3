/*
 * Asks the device policy service whether screen capture is disabled, passing a null admin. A
 * missing service counts as unrestricted. Any throwable goes to the callback as text, and the
 * answer is then false.
 */
package jaldalix.common.host;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

/**
 * A device is restricted for recording and video editing when its policy disables screen
 * capture.
 */
public class RestrictionChecker {
    public static boolean isRestricted(Context context, ErrorCallback callback) {
        try {
            DevicePolicyManager dpm =
                    (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            return dpm != null && dpm.getScreenCaptureDisabled(null);
        } catch (Throwable t) {
            callback.onError("restriction check failed: " + t);
            return false;
        }
    }
}
