/*
 * Tells whether the running app is built debuggable, using the context held by GRecorderSdk, and
 * picks an environment tag from that; also maps null strings to a default.
 */
package jaldalix.optional.screenrecord;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class EnvironmentHelper {
  public static boolean isDebug() {
    return isAppDebuggable(GRecorderSdk.getAppContext());
  }

  private static boolean isAppDebuggable(Context context) {
    // A missing context, or any failure while reading the flags, counts as not debuggable.
    if (context == null) return false;

    try {
      ApplicationInfo info = context.getApplicationInfo();
      return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  public static String optString(String str) {
    return optString(str, "");
  }

  public static String optString(String str, String defaultVal) {
    return str == null ? defaultVal : str;
  }

  public static String getEnvironmentTag() {
    return isDebug() ? "local_test" : "update_verity";
  }
}
