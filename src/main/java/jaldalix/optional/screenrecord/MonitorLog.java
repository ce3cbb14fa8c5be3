/*
 * Sends screen-recorder and graphics telemetry as events to one shared SDKMonitor instance. init
 * builds common device and host parameters and registers settings and collect URL lists. Those
 * lists come from setConfigUrls and setReportUrls when they were called first with non-empty
 * lists, and otherwise from built-in defaults. Each report method packs its arguments into
 * category, metric and extra JSON objects and passes them to monitorEvent, which adds app and
 * device fields, offers the event to logEvent for debug output and forwards it. registerNpth
 * separately registers this SDK with a class found by reflection.
 */
package jaldalix.optional.screenrecord;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitor;
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监控log类
 */
public class MonitorLog {

    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = "MonitorLog";
    /**
     * Created once when the class loads, for the fixed aid string, and shared by every
     * monitorEvent call.
     */
    private static SDKMonitor sdkMonitor = SDKMonitorUtils.getInstance("YOUR_MONITOR_AID");

    /**
     * Label cached by monitorEvent; it stays null after a failed lookup, so the next event tries
     * the lookup again.
     */
    private static String appName;

    /**
     * Both lists are read only inside init, so a value set after init is not picked up unless init
     * runs again.
     */
    private static List<String> configUrls;
    private static List<String> reportUrls;

    public static void setConfigUrls(List<String> urls) {
        configUrls = urls;
    }

    public static void setReportUrls(List<String> urls) {
        reportUrls = urls;
    }

    public static void registerNpth() {
        // A non-null result from PatchProxy.proxy means the call was taken over through
        // changeQuickRedirect, so the body is skipped. Every method here except the two URL
        // setters opens with this gate, and getAppName returns the result's value instead.
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                "b126b140e8d440cc7fb0817c355148ec") != null) {
            return;
        }
        // The class is looked up by name and registerSdk(int, String) is called reflectively, so
        // this file has no compile-time link to it. Any exception from the lookup or the call is
        // caught and logged through ByteRecLogger.error, so the method never throws.
        try {
            Class<?> npth = Class.forName("com.bytedance.crash.Npth");
            Method method = npth.getMethod("registerSdk", Integer.TYPE, String.class);
            method.invoke(null, Integer.valueOf("YOUR_MONITOR_AID"), "0.1.26-rc.4-union");
        } catch (Exception e) {
            ByteRecLogger.error(TAG, "initNpth:" + e.getMessage());
        }
    }

    public static void init(final Context context,
                            final String deviceId,
                            final String hostAid,
                            final String appVersion,
                            final String updateVersionCode,
                            final String channel) {
        if (PatchProxy.proxy(new Object[]{context, deviceId, hostAid, appVersion, updateVersionCode, channel}, null,
                changeQuickRedirect, true, "4ad1376f665ca5e729de4ba20146ce11") != null) {
            return;
        }
        // These common parameters go to initMonitor and are built from the arguments, each passed
        // through EnvironmentHelper.optString, plus the fixed sdk version string.
        JSONObject releaseCommonParams = new JSONObject();
        try {
            releaseCommonParams.put("device_id", EnvironmentHelper.optString(deviceId));
            releaseCommonParams.put("channel", EnvironmentHelper.optString(channel));
            releaseCommonParams.put("sdk_version", "0.1.26-rc.4-union");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is a separate try block, so a JSONException in the first group still lets the host
        // fields be added.
        try {
            releaseCommonParams.put("host_aid", EnvironmentHelper.optString(hostAid));
            releaseCommonParams.put("app_version", EnvironmentHelper.optString(appVersion));
            releaseCommonParams.put("update_version_code", EnvironmentHelper.optString(updateVersionCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each field is read into a local once, so the null check and the later use see the same
        // list. Null or size 0 selects the defaults: two settings URLs and four collect URLs.
        List<String> cacheConfigUrls = configUrls;
        List<String> cacheReportUrls = reportUrls;
        if (cacheConfigUrls == null || cacheConfigUrls.size() == 0) {
            cacheConfigUrls = Arrays.asList(
                    "https://metrics-a.example/monitor/appmonitor/v2/settings",
                    "https://metrics-settings-b.example/monitor/appmonitor/v2/settings");
        }
        if (cacheReportUrls == null || cacheReportUrls.size() == 0) {
            cacheReportUrls = Arrays.asList(
                "https://metrics-a.example/monitor/collect/",
                "https://metrics-b.example/monitor/collect/",
                "https://metrics-c.example/monitor/collect/",
                "https://metrics-d.example/monitor/collect/");
        }

        // Both URL lists are registered for the same aid before initMonitor is called with the
        // common parameters.
        SDKMonitorUtils.setConfigUrl("YOUR_MONITOR_AID", cacheConfigUrls);
        SDKMonitorUtils.setDefaultReportUrl("YOUR_MONITOR_AID", cacheReportUrls);
        SDKMonitorUtils.initMonitor(context, "YOUR_MONITOR_AID", releaseCommonParams, null);
    }


    /**
     * Any exception, including one thrown inside monitorEvent, is printed and swallowed, so the
     * caller is never interrupted. Example: status 0, sceneType "game", errorMsg "", recorderId
     * "r1" gives category {type:"game", status:0} and extra {track_id:"r1"}.
     */
    public static void reportRecorderStart(final int status, final String sceneType, final String errorMsg, final String recorderId) {
        if (PatchProxy.proxy(new Object[]{status, sceneType, errorMsg, recorderId}, null, changeQuickRedirect, true,
                "b60e027ba65faf4249a2109339c903fb") != null) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            // The track id goes in the extra slot of monitorEvent, and the metric slot stays null.
            // A message is added only for a non-empty error.
            extra.put("track_id", recorderId);
            if (!TextUtils.isEmpty(errorMsg)) {
                extra.put("message", errorMsg);
            }
            JSONObject category = new JSONObject();
            category.put("type", sceneType);
            category.put("status", status);
            monitorEvent("unity_recorder_start", category, null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same payload as reportRecorderStart, under the event name unity_recorder_stop.
     */
    public static void reportRecorderStop(final int status, final String sceneType, final String errorMsg, final String recorderId) {
        if (PatchProxy.proxy(new Object[]{status, sceneType, errorMsg, recorderId}, null, changeQuickRedirect, true,
                "05d97194aee864bc5cbc3a91b6b5ab41") != null) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            extra.put("track_id", recorderId);
            if (!TextUtils.isEmpty(errorMsg)) {
                extra.put("message", errorMsg);
            }
            JSONObject category = new JSONObject();
            category.put("type", sceneType);
            category.put("status", status);
            monitorEvent("unity_recorder_stop", category, null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument order differs from the recorder methods: errorMsg and trackId come before
     * sceneType. The payload shape is the same, under grecorder_graphics_start.
     */
    public static void reportGraphicsStart(final int status, final String errorMsg, final String trackId, final String sceneType) {
        if (PatchProxy.proxy(new Object[]{status, errorMsg, trackId, sceneType}, null, changeQuickRedirect, true,
                "7f2a05820bc121318469ce80744278e3") != null) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            extra.put("track_id", trackId);
            if (!TextUtils.isEmpty(errorMsg)) {
                extra.put("message", errorMsg);
            }
            JSONObject category = new JSONObject();
            category.put("type", sceneType);
            category.put("status", status);
            monitorEvent("grecorder_graphics_start", category, null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same payload as reportGraphicsStart, under grecorder_graphics_stop.
     */
    public static void reportGraphicsStop(final int status, final String errorMsg, final String trackId, final String sceneType) {
        if (PatchProxy.proxy(new Object[]{status, errorMsg, trackId, sceneType}, null, changeQuickRedirect, true,
                "9b302481b6ac9a28694e14de673f7cad") != null) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            extra.put("track_id", trackId);
            if (!TextUtils.isEmpty(errorMsg)) {
                extra.put("message", errorMsg);
            }
            JSONObject category = new JSONObject();
            category.put("type", sceneType);
            category.put("status", status);
            monitorEvent("grecorder_graphics_stop", category, null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same payload as reportGraphicsStart, under grecorder_graphics_resume.
     */
    public static void reportGraphicsResume(final int status, final String errorMsg, final String trackId, final String sceneType) {
        if (PatchProxy.proxy(new Object[]{status, errorMsg, trackId, sceneType}, null, changeQuickRedirect, true,
                "e9229538888479fdb050f60362d3f55c") != null) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            extra.put("track_id", trackId);
            if (!TextUtils.isEmpty(errorMsg)) {
                extra.put("message", errorMsg);
            }
            JSONObject category = new JSONObject();
            category.put("type", sceneType);
            category.put("status", status);
            monitorEvent("grecorder_graphics_resume", category, null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flags go in category and the duration in metric, and extra stays null, so there is no
     * track id. Example: status 1, duration 3500, recording true, sceneType "live" gives category
     * {type:"live", status:1, is_recording:1} and metric {duration:3500}.
     */
    public static void reportDurationCapture(final int status, final long duration, final boolean recording, final String sceneType) {
        if (PatchProxy.proxy(new Object[]{status, duration, Byte.valueOf(recording ? (byte) 1 : (byte) 0), sceneType},
                null, changeQuickRedirect, true, "96605a3e7d13eabc3595dc74244f6bc5") != null) {
            return;
        }
        try {
            JSONObject category = new JSONObject();
            category.put("type", sceneType);
            category.put("status", status);
            category.put("is_recording", recording ? 1 : 0);

            JSONObject metric = new JSONObject();
            metric.put("duration", duration);
            monitorEvent("grecorder_duration_capture", category, metric, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * category is changed in place, so a caller's object gains the added keys, and each added key
     * replaces any key of the same name that the caller set.
     */
    public static void monitorEvent(final String service, JSONObject category, JSONObject metric, JSONObject extra) {
        if (PatchProxy.proxy(new Object[]{service, category, metric, extra}, null, changeQuickRedirect, true,
                "57e4c51b55b3d29752217743b84f7035") != null) {
            return;
        }
        if (category == null) {
            category = new JSONObject();
        }
        try {
            // Enrichment needs the app context, and without it only the caller's category keys are
            // sent. A JSONException part way through keeps the keys added so far, and the event is
            // still sent.
            if (GRecorderSdk.getAppContext() != null) {
                if (appName == null) {
                    appName = getAppName(GRecorderSdk.getAppContext());
                }
                category.put("package_name", GRecorderSdk.getAppContext().getPackageName());
                category.put("app_name", appName);
                category.put("game_name", GRecorderSdk.getGameName());

                category.put("manufacturer", Build.MANUFACTURER);
                category.put("model", Build.MODEL);
                category.put("sdk_version_name", "0.1.26-rc.4-union");
            }
        } catch (JSONException ignored) {
        }

        logEvent(service, category, metric, extra);
        sdkMonitor.monitorEvent(service, category, metric, extra);
    }

    /**
     * Reads the application label through PackageManager for the context's own package; any
     * exception is printed and null is returned.
     */
    private static String getAppName(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true,
                "c30400081c1bf80417a76a255bfa0b45");
        if (result != null) {
            return (String) result.result;
        }
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) packageManager.getApplicationLabel(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Writes the whole event as one JSON line only when EnvironmentHelper.isDebug() and
     * ByteRecLogger.enable() are both true. In org.json, put with a null value removes the key, so
     * a null metric or extra is absent from the line.
     */
    private static void logEvent(String eventName,
                                 JSONObject category, JSONObject metric, JSONObject extra) {
        if (PatchProxy.proxy(new Object[]{eventName, category, metric, extra}, null, changeQuickRedirect, true,
                "66fcfbc3084d39ba565dd566398a542c") != null) {
            return;
        }
        if (EnvironmentHelper.isDebug()) {
            try {
                JSONObject all = new JSONObject();
                all.put("event_name", eventName);
                all.put("category", category);
                all.put("metric", metric);
                all.put("extra", extra);
                if (ByteRecLogger.enable()) {
                    ByteRecLogger.debug(TAG, all.toString());
                }
            } catch (JSONException ignored) {
            }
        }
    }
}
