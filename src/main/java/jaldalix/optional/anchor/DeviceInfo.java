/*
 * Device values read once at class load, for the request parameters and User-Agent that
 * AnchorHttpRequest sends.
 */
package jaldalix.optional.anchor;

import android.os.Build;

public class DeviceInfo {
    public static final String osVersion = android.os.Build.VERSION.RELEASE;
    public static final String deviceModel = Build.MODEL;
    public static final String osUaPrefix = " Android/" + osVersion;
    public static final String userAgent = osUaPrefix + " DouYinAnchorSDK/2.0";
}
