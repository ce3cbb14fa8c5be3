// Stand-in for the Douyin open SDK. authorize hands the request to the Douyin app's auth screen
// (an intent to the app with the client key, scope and state), which answers later. Without a
// client key or without the app installed, the handler gets the error at once.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

public class DouYinOpenApi {
    private static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    private static final String AUTH_ACTIVITY = "com.ss.android.ugc.aweme.openauthorize.AwemeAuthorizedActivity";

    private final Activity activity;
    private final DouYinOpenConfig config;

    DouYinOpenApi(Activity activity, DouYinOpenConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public boolean authorize(Authorization.Request request, IApiEventHandler handler) {
        if (config == null) {
            handler.onResp(error(Authorization.Response.ERR_BAD_CONFIG, "client key is not set"));
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            handler.onResp(error(Authorization.Response.ERR_NOT_INSTALLED, "Douyin is not installed"));
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(DOUYIN_PACKAGE, AUTH_ACTIVITY));
        intent.putExtra("client_key", config.clientKey);
        intent.putExtra("scope", request.scope);
        intent.putExtra("state", request.state);
        intent.putExtra("caller_package", activity.getPackageName());
        activity.startActivity(intent);
        return true;
    }

    private static Authorization.Response error(int code, String msg) {
        Authorization.Response response = new Authorization.Response();
        response.errorCode = code;
        response.errorMsg = msg;
        return response;
    }
}
