// Stand-in for the Pangle ad SDK (not served by any registry): init accepts any non-empty app id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private static TTAdManager sManager;

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (config.appId == null || config.appId.isEmpty()) {
            callback.fail(4000, "app id empty");
            return;
        }
        sManager = new TTAdManager();
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
