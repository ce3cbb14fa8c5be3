/*
 * Static entry point that keeps SDK-wide state in static fields. init takes a Context and a JSON
 * object of ids and versions and runs once. It stores the application context, copies the JSON
 * values through applyParams, then sets up MonitorLog and SettingsManager in that order; later
 * init calls return 2 and change nothing. Before init the getters return the field defaults, and
 * isSuggestRecord refuses until init has run, then asks the loaded settings. URL lists and the
 * debug flag can be set at any time, since those setters do not check the initialized flag.
 */
package jaldalix.optional.screenrecord;

import android.content.Context;
import android.os.Build;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

import org.json.JSONObject;

public class GRecorderSdk {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = "GRecorderSDK";
    /**
     * Set true by init and never cleared in this class, so every later init call returns 2.
     */
    private static boolean initialized = false;
    private static Context appContext;
    /**
     * Holds default only until init: applyParams replaces it with whatever optString yields, even
     * when game_name is absent.
     */
    private static String gameName = "default";
    private static String channel;
    public static boolean DEBUG = false;
    private static String hostAid;
    private static String appVersion;
    private static String updateVersionCode;
    public static String did;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    /**
     * Forwards straight to MonitorLog without checking initialized, so it works before or after
     * init.
     */
    public static void setConfigUrls(List<String> urlList) {
        if (PatchProxy.proxy(new Object[]{urlList}, null, changeQuickRedirect, true, "565ecb823d47ac6804022d502bf8e003") != null) {
            return;
        }
        MonitorLog.setConfigUrls(urlList);
    }

    public static void setReportUrls(List<String> urlList) {
        if (PatchProxy.proxy(new Object[]{urlList}, null, changeQuickRedirect, true, "0c6d4a7fe147f132176c3a657511a453") != null) {
            return;
        }
        MonitorLog.setReportUrls(urlList);
    }

    /**
     * Recording needs Android 6.0 (API 23) or later; below it start reports "less_6.0".
     */
    public static boolean isRecordSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Checks for API level 21, a lower bar than isRecordSupported's API 23.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * @param paramsJson example {"game_name":"",
     *                   "did":"",
     *                   "host_aid":"YOUR_HOST_AID",
     *                   "app_version":"1.3.1",
     *                   "update_version_code":"13"}
     * @return 0 on success, 1 on illegal parameters, 2 if already initialized
     */
    public static int init(Context context, JSONObject paramsJson) {
        // A patched result replaces the whole init, including the flag and return-code logic
        // below.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, paramsJson}, null, changeQuickRedirect, true, "8c8b9d6a2a73b475e4bff2e6ac6090ad");
        if (proxy != null) {
            return (int) proxy.result;
        }
        // The null checks come before the initialized check, so a null argument returns 1 even
        // after a successful init.
        if (context == null || paramsJson == null) {
            ByteRecLogger.error(TAG, "paramater illegal: context=" + context + ", paramsJson=" + paramsJson);
            return 1;
        }
        // A repeat call returns 2 here and leaves the stored context and parameters from the first
        // call untouched.
        if (initialized) {
            return 2;
        }
        // The flag is set before the setup steps, so if any of them throws, later calls still
        // return 2 and the setup is not retried.
        initialized = true;
        ByteRecLogger.warn(TAG, "GRecorderSDK(0.1.26-rc.4-union) init: " + paramsJson.toString());

        // Only the application context is kept, so the static field does not hold on to the
        // Context object that was passed in.
        appContext = context.getApplicationContext();
        // Must run before MonitorLog.init, which is passed did, hostAid, appVersion,
        // updateVersionCode and channel from the fields this fills.
        applyParams(paramsJson);
        MonitorLog.init(appContext,did,hostAid,appVersion,updateVersionCode,channel);
        MonitorLog.registerNpth();

        SettingsManager.initialize();

        return 0;
    }

    private static void applyParams(JSONObject json) {
        if (PatchProxy.proxy(new Object[]{json}, null, changeQuickRedirect, true, "76b309701ed4552a88d781feaa65c129") != null) {
            return;
        }
        // optString returns an empty string for a missing key, so each absent key still overwrites
        // the previous value.
        gameName = json.optString("game_name");
        did = json.optString("did");
        hostAid = json.optString("host_aid");
        appVersion = json.optString("app_version");
        updateVersionCode = json.optString("update_version_code");
        // An explicit channel key wins even if its value is empty; only a missing key falls back
        // to EnvironmentHelper.getEnvironmentTag().
        if (json.has("channel")) {
            channel = json.optString("channel");
        } else {
            channel = EnvironmentHelper.getEnvironmentTag();
        }
    }
    public static boolean isSuggestRecord() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "a390761eb5bf1c88f0cb590ad23c773f");
        if (proxy != null) {
            return (boolean) proxy.result;
        }
        // Before init there are no settings to ask, so it logs an error and answers false.
        if (!initialized) {
            ByteRecLogger.error(TAG, "get isSuggestRecord failed, GRecorderSDK has not init.");
            return false;
        }
        // After init the answer comes only from the settings that SettingsManager.initialize set
        // up.
        SettingsHolder settings = SettingsManager.getInstance().getSettings();
        return settings.isSupportRecord();
    }

    public static boolean isInit() {
        return initialized;
    }

    /**
     * Null until init succeeds.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static String getGameName() {
        return gameName;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getDid() {
        return did;
    }

    public static void setStateListener(RecordListener listener) {

    }
}
