/*
 * Fetches remote settings on the network executor and keeps the raw body and the parsed
 * performance config in static fields. The request URL is built from CommonCoreData's config and
 * versions, so init must have set the config first. A 200 response is read and stored, then parsed
 * with Gson, and if its performance config has godzillaSwitch on, PerformanceMonitor is started
 * with the app context. Both getters return null until a fetch succeeds.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.core;

import com.bytedance.ttgame.tob.common.host.base.impl.performance.PerformanceConfig;
import com.bytedance.ttgame.tob.common.host.base.impl.performance.PerformanceMonitor;
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class SettingsFetcher {
    /**
     * Null until the first successful read, and each later success replaces it.
     */
    private static String settingsResponse;
    private static PerformanceConfig performanceConfig;

    public static PerformanceConfig getPerformanceConfig() {
        return performanceConfig;
    }

    public static String getSettingsResponse() {
        return settingsResponse;
    }

    /**
     * Returns at once and starts a new request on each call. Failures are only printed, so callers
     * get no signal.
     */
    public static void fetchSettings() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String url = "https://settings.example/service/settings/v3/?caller_name=game_tob_sdk" +
                            "&aid=YOUR_APP_ID" +
                            // host_aid 为宿主配置中的 appId
                            "&host_aid=" + CommonCoreData.getInstance().getConfig().appId +
                            "&host_version_code=" + CommonCoreData.getInstance().getHostVersion().second +
                            "&plugin_version_code=" + CommonCoreData.getInstance().getPluginVersion().second +
                            "&version_code=" + CommonCoreData.getInstance().getHostVersion().second +
                            "&device_id=88888" +
                            "&union_mode=" + CommonCoreData.getInstance().getConfig().unionMode;

                    conn = (HttpURLConnection) new URL(CommonCoreData.getInstance().getConfig().pointUrl(url)).openConnection();
                    conn.setRequestMethod("GET");
                    // The two 10 000 ms limits apply one to connecting and one to each wait for
                    // read data.
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);

                    conn.connect();
                    // Responses other than 200, and a body that fails to read, leave both fields
                    // unchanged.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String response = readStream(conn.getInputStream());
                        if (response != null) {
                            settingsResponse = response;
                            applySettings(settingsResponse);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // Also closes the response stream that the reader reads.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * settingsResponse is already assigned before this parse, so an unparsable body still replaces
     * it. A missing data or settings level leaves performanceConfig as it was, while settings
     * without performance_config set it to null.
     */
    private static void applySettings(String setting) {
        SettingsResponse response = new Gson().fromJson(setting, SettingsResponse.class);
        if (response == null || response.data == null || response.data.settings == null) {
            return;
        }

        performanceConfig = response.data.settings.performanceConfig;
        // Runs on every fetch whose switch is on, so two such fetches call init twice.
        if (performanceConfig != null && performanceConfig.godzillaSwitch) {
            PerformanceMonitor.INSTANCE.init(CommonCoreData.getInstance().getAppContext());
        }
    }

    private static String readStream(InputStream is) {
        if (is != null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine strips line terminators, so a multi-line body is joined with no
                // separators, as "{\n\"a\":1\n}" becomes "{\"a\":1}", and JSON still parses
                // because those newlines were only whitespace.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The Gson mapping of the top-level body, where only data.settings.performance_config is ever
     * used and message is parsed but unread.
     */
    private static class SettingsResponse {
        @SerializedName("message")
        String msg;
        @SerializedName("data")
        SettingsContainer data;
    }

    private static class SettingsContainer {
        @SerializedName("settings")
        PerformanceSettings settings;

        private static class PerformanceSettings {
            @SerializedName("performance_config")
            PerformanceConfig performanceConfig;
        }
    }
}
