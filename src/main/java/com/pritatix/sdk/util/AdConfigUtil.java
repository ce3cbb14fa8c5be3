/*
 * Reads the ad map from SdkConfigManager's "ad" plug config and builds ad report records.
 * getConfigInfo answers synchronously on the caller's thread. makeAdReportLog fills a map the
 * caller passes in with fixed fields, and doAdReportLog only writes that map to the debug log.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;

import java.util.Map;

/**
 * Ad config (the "ad" plug entry of the channel config: one map per ad network) and ad report
 * records.
 */
public class AdConfigUtil {
    public interface AdConfigCallback {
        void success(Map<String, Object> dataMap);

        void fail();
    }

    private static final AdConfigUtil INSTANCE = new AdConfigUtil();

    public static AdConfigUtil getInstance() {
        return INSTANCE;
    }

    public void getConfigInfo(Context ctx, AdConfigCallback callback) {
        Map<String, Object> config = SdkConfigManager.getInstance().getPlugConfig("ad");
        // A missing or empty config counts as a failure, so success never receives an empty map.
        if (config == null || config.isEmpty()) {
            callback.fail();
        } else {
            callback.success(config);
        }
    }

    /** Adds the status, game, version and time to a report record. */
    public Map<String, Object> makeAdReportLog(Context ctx, int status, Map<String, Object> dataMap) {
        // Writes into the caller's map and returns that same map, overwriting any status, game,
        // version or timestamp keys it already held.
        dataMap.put("status", status);
        dataMap.put("game", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        dataMap.put("version", ApkUtil.getVersionName(ctx));
        // Whole seconds, so 1234567 ms becomes 1234.
        dataMap.put("timestamp", System.currentTimeMillis() / 1000);
        return dataMap;
    }

    public void doAdReportLog(Map<String, Object> reportMap) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "ad report: " + JsonUtil.getInstance().toJson(reportMap));
    }
}
