/*
 * Builds monitoring settings by parsing the bundled default JSON in DefaultApmSettings and
 * overwriting selected nested fields with values from a remote settings object. It also pulls one
 * keyed object out of a server response's data array. applyRemoteConfig first reads every remote
 * module into local variables seeded with fallback values, then writes those variables into the
 * default objects found under resultKey, so the result keeps the default shape. Both methods first
 * let PatchProxy, through the shared changeQuickRedirect field, supply a result in place of their
 * own body.
 */
package jaldalix.common.host;

import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于具象化服务端获取的远端配置信息
 *
 */
public class ApmSettingsMerger {
    /**
     * Name of the top-level object in the default JSON that applyRemoteConfig edits; it is public
     * and mutable, so changing it changes which subtree is looked up.
     */
    public static String resultKey = "ret";
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Returns the first element of the response's "data" array that holds an object under key, or
     * null when the response is null, the key is empty, error_no is nonzero, no element matches or
     * parsing throws. A missing error_no reads as 0 through optInt, so the search still runs.
     */
    public static JSONObject findDataItem(JSONObject response, String key) {
        // A non-null PatchProxy result replaces the method's own logic and is returned as is.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{response, key}, null, changeQuickRedirect, true, "94e7c7cb5b46a301afa5dd95b8ebe83d");
        if (proxyResult != null) {
            return (JSONObject) proxyResult.result;
        }
        // Every exception in the lookup is swallowed, so a malformed response yields null rather
        // than an error.
        try {
            if (response == null || TextUtils.isEmpty(key)) {
                return null;
            }
            int errorNo = response.optInt("error_no");
            if (errorNo != 0) {
                return null;
            }
            JSONArray data = response.optJSONArray("data");
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject dataItem = data.optJSONObject(i);
                    if (dataItem != null) {
                        // Elements whose value under key is not a JSON object (a string or number,
                        // for example) are skipped, and the scan moves on.
                        JSONObject item = dataItem.optJSONObject(key);
                        if (item != null) {
                            return item;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Writes the remote module switches into the default settings and returns the merged settings.
     */
    public static JSONObject applyRemoteConfig(JSONObject remoteSettings) {
        // Same PatchProxy short-circuit as in findDataItem.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{remoteSettings}, null, changeQuickRedirect, true, "9b6ce90bd3200f67c788649e5b1c89d6");
        if (proxyResult != null) {
            return (JSONObject) proxyResult.result;
        }
        try {
            // Each call parses a fresh copy of the default JSON, so the edits below never touch
            // the shared default string.
            JSONObject resultData = new JSONObject(DefaultApmSettings.json);

            // These lookups assume the default JSON has all of these nested objects; if one is
            // missing, a later put throws a NullPointerException, which the outer catch rethrows.
            JSONObject result_data = resultData.optJSONObject(resultKey);
            JSONObject performance_modules = result_data.optJSONObject("performance_modules");
            JSONObject general = result_data.optJSONObject("general");
            JSONObject customEventSettings = result_data.optJSONObject("custom_event_settings");
            JSONObject network_image_modules = result_data.optJSONObject("network_image_modules");
            JSONObject smooth = performance_modules.optJSONObject("smooth");
            JSONObject start_trace = performance_modules.optJSONObject("start_trace");
            JSONObject page_load_trace = performance_modules.optJSONObject("page_load_trace");
            JSONObject memory = performance_modules.optJSONObject("memory");
            JSONObject battery = performance_modules.optJSONObject("battery");

            // Fallbacks used only when the matching remote module is absent entirely; a present
            // module overwrites them, and its missing fields read as 0 through optInt.
            int blockThreshold = 2500;
            int pageSamplingRate = 0;
            int customEventEnable = 0;
            int startTraceEnableUpload = 0;
            int memoryEnableUpload = 0;
            int memoryRate = 100;
            int serious_blockThreshold = 4000;
            int startup_module_updateAsFirstLaunch = 1;
            int networkMonitorEnabled = 0;
            int successNetworkEnabled = 0;
            String filter_info = "";
            int no_net_server_collect_flag = 0;
            // 60 * 60 gives 3600, the fetch interval kept when the remote "over_all" object is
            // absent.
            int getSettingsInterval = 60 * 60;
            int batteryEnableUpload = 0;
            int batteryUploadAllowed = 0;
            int batterySampleInterval = 5;
            int batteryEnableBackground = 0;

            JSONObject customEventSettings_sub = new JSONObject();
            int logTypeEnabled = 0;

            int lag_module_switcher = 0;
            if (remoteSettings != null) {
                JSONObject smoothConfig = remoteSettings.optJSONObject("lag_module");
                JSONObject startTraceConfig = remoteSettings.optJSONObject("experience_module");
                JSONObject memoryConfig = remoteSettings.optJSONObject("memory_module");
                JSONObject overallConfig = remoteSettings.optJSONObject("over_all");
                JSONObject page_analysis_module = remoteSettings.optJSONObject("page_analysis_module");
                JSONObject network_module = remoteSettings.optJSONObject("net_module");
                JSONObject custom_event_module = remoteSettings.optJSONObject("event_module");
                JSONObject battery_module = remoteSettings.optJSONObject("battery_module");

                if (smoothConfig != null) {
                    lag_module_switcher = smoothConfig.optInt("switcher");
                    // The remote thresholds are multiplied by 1000, so lag_threshold 3 becomes
                    // 3000. A lag_module without lag_threshold gives 0, not the 2500 fallback.
                    blockThreshold = smoothConfig.optInt("lag_threshold") * 1000;
                    serious_blockThreshold = smoothConfig.optInt("lag_serious_threshold") * 1000;
                }

                if (startTraceConfig != null) {
                    startTraceEnableUpload = startTraceConfig.optInt("switcher");
                    JSONObject page_module = startTraceConfig.optJSONObject("page_module");
                    if (page_module != null) {
                        pageSamplingRate = page_module.optInt("page_sampling_rate");
                    }
                    JSONObject startup_module = startTraceConfig.optJSONObject("startup_module");
                    if (startup_module != null) {
                        startup_module_updateAsFirstLaunch = startup_module.optInt("update_as_first_launch");
                    }
                }

                if (memoryConfig != null) {
                    memoryEnableUpload = memoryConfig.optInt("switcher");
                    memoryRate = memoryConfig.optInt("memory_rate");
                }

                if (overallConfig != null) {
                    getSettingsInterval = overallConfig.optInt("get_settings_interval");
                }
                if (page_analysis_module != null) {
                    logTypeEnabled = page_analysis_module.optInt("switcher");
                }
                if (network_module != null) {
                    networkMonitorEnabled = network_module.optInt("switcher");
                    successNetworkEnabled = network_module.optInt("net_sampling_rate");
                    no_net_server_collect_flag = network_module.optInt("no_net_server_collect_flag");
                    filter_info = network_module.optString("req_collect_filter");
                }
                if (custom_event_module != null) {
                    customEventEnable = custom_event_module.optInt("switcher");
                    // If allow_event is absent this becomes null; when the event switch is on, put
                    // with a null value then removes allow_service_name rather than storing an
                    // empty object.
                    customEventSettings_sub = custom_event_module.optJSONObject("allow_event");
                }
                if (battery_module != null) {
                    batteryEnableUpload = battery_module.optInt("switcher");
                    batteryEnableBackground = battery_module.optInt("battery_background_enable");
                    batteryUploadAllowed = battery_module.optInt("battery_enable_upload");
                    batterySampleInterval = battery_module.optInt("battery_sample_interval");
                    // These battery limits are copied straight into the default battery object,
                    // only when battery_module is present; otherwise the default values stay.
                    battery.put("exception_enable_upload", battery_module.optInt("exception_enable_upload"));
                    battery.put("trace_enable", battery_module.optInt("trace_enable"));
                    battery.put("max_single_wake_lock_hold_time_second", battery_module.optInt("max_single_wake_lock_hold_time_second"));
                    battery.put("max_total_wake_lock_acquire_count", battery_module.optInt("max_total_wake_lock_acquire_count"));
                    battery.put("max_total_wake_lock_hold_time_second", battery_module.optInt("max_total_wake_lock_hold_time_second"));
                    battery.put("max_single_loc_request_time_second", battery_module.optInt("max_single_loc_request_time_second"));
                    battery.put("max_total_loc_request_count", battery_module.optInt("max_total_loc_request_count"));
                    battery.put("max_total_loc_request_time_second", battery_module.optInt("max_total_loc_request_time_second"));
                    battery.put("max_wake_up_alarm_invoke_count", battery_module.optInt("max_wake_up_alarm_invoke_count"));
                    battery.put("max_normal_alarm_invoke_count", battery_module.optInt("max_normal_alarm_invoke_count"));
                }
            }

            // These writes sit outside any inner try, so a missing default object makes them throw
            // and the whole call fails.
            smooth.put("block_enable_upload", lag_module_switcher);
            smooth.put("serious_block_enable_upload", lag_module_switcher);
            start_trace.put("enable_upload", startTraceEnableUpload);
            memory.put("enable_upload", memoryEnableUpload);
            memory.put("enable_widget_memory", memoryEnableUpload);
            memory.put("rate_memory_occupied", memoryRate);
            smooth.put("block_threshold", blockThreshold);
            smooth.put("serious_block_threshold", serious_blockThreshold);
            // Page-load tracing and smooth uploads need both page_sampling_rate and the experience
            // switch equal to 1; for example, rate 1 with switcher 0 writes 0.
            page_load_trace.put("enable_upload", pageSamplingRate == 1 && startTraceEnableUpload == 1 ? 1 : 0);
            smooth.put("enable_upload", pageSamplingRate == 1 && startTraceEnableUpload == 1 ? 1 : 0);
            smooth.put("drop_enable_upload", pageSamplingRate == 1 && startTraceEnableUpload == 1 ? 1 : 0);
            start_trace.put("update_as_first_launch", startup_module_updateAsFirstLaunch);
            // Battery upload is enabled only when both the switcher and battery_enable_upload are
            // 1.
            battery.put("enable_upload", batteryEnableUpload == 1 && batteryUploadAllowed == 1 ? 1 : 0);
            battery.put("sample_interval", batterySampleInterval);
            battery.put("background_enable", batteryEnableBackground);

            // Failures while writing the network fields, such as a missing "network" object, are
            // swallowed, and the defaults there are left unchanged.
            try {
                JSONObject hybrid_common_and_performance = network_image_modules.optJSONObject("network");
                hybrid_common_and_performance.put("enable_net_monitor", networkMonitorEnabled);
                hybrid_common_and_performance.put("enable_success_net_sample", successNetworkEnabled);
                hybrid_common_and_performance.put("enable_net_monitor_with_net_disable", no_net_server_collect_flag);
                hybrid_common_and_performance.put("filter_info", filter_info);
            } catch (Exception e) {
            }

            // The fetch interval is written two levels down; if either object is missing the write
            // is skipped silently.
            try {
                JSONObject slardarApiSettings = general.optJSONObject("slardar_api_settings");
                JSONObject fetch_setting = slardarApiSettings.optJSONObject("fetch_setting");
                fetch_setting.put("fetch_setting_interval", getSettingsInterval);
            } catch (Exception e) {
            }
            // allow_service_name is replaced only when the event module's switcher is exactly 1;
            // any other value keeps the default list.
            if (customEventEnable == 1) {
                try {
                    customEventSettings.put("allow_service_name", customEventSettings_sub);
                } catch (Exception e) {
                }
            }

            try {
                // The hybrid log type flag comes from page_analysis_module's switcher, or 0 when
                // that module is absent.
                JSONObject allow_log_type = customEventSettings.optJSONObject("allow_log_type");
                allow_log_type.put("hybrid", logTypeEnabled);
            } catch (Exception e) {
            }
            return resultData;
        } catch (Throwable t) {
            // Any failure outside the inner tries, parsing included, is rethrown unchanged through
            // sneakyThrow, so the method declares no checked exceptions.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked throwable leave a method that does not declare
        // it; the RuntimeException return type only lets callers write "throw sneakyThrow(t)", and
        // nothing is ever returned.
        throw (T) thrown;
    }

}
