// Stand-in for the Douyin open SDK. authorize hands the request to the Douyin app's auth screen
// (an intent to the app with the client key, scope and state); the app answers the handler through
// handleIntent. Without a client key or without the app installed, the handler gets the error
// at once.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    private static final String AUTH_ACTIVITY = "com.ss.android.ugc.aweme.openauthorize.AwemeAuthorizedActivity";
    private static IApiEventHandler sPendingHandler;

    private final Activity activity;
    private final DouYinOpenConfig config;

    DouYinOpenApi(Activity activity, DouYinOpenConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public boolean authorize(Authorization.Request request, IApiEventHandler handler) {
        if (config == null) {
            handler.onResp(error(Authorization.Response.ERR_BAD_CONFIG, "client key is not set", request));
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            handler.onResp(error(Authorization.Response.ERR_NOT_INSTALLED, "Douyin is not installed", request));
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(DOUYIN_PACKAGE, AUTH_ACTIVITY));
        intent.putExtra("client_key", config.clientKey);
        intent.putExtra("scope", request.scope);
        intent.putExtra("state", request.state);
        intent.putExtra("caller_package", activity.getPackageName());
        synchronized (DouYinOpenApi.class) {
            sPendingHandler = handler;
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * Reads the Douyin app's answer out of the intent it returned with.
     */
    public boolean handleIntent(Intent intent) {
        IApiEventHandler handler;
        synchronized (DouYinOpenApi.class) {
            handler = sPendingHandler;
            sPendingHandler = null;
        }
        if (handler == null || intent == null) {
            return false;
        }
        Authorization.Response response = new Authorization.Response();
        response.errorCode = intent.getIntExtra("error_code", Authorization.Response.ERR_OK);
        response.errorMsg = intent.getStringExtra("error_msg");
        response.authCode = intent.getStringExtra("auth_code");
        response.grantedPermissions = intent.getStringExtra("granted_permissions");
        response.state = intent.getStringExtra("state");
        handler.onResp(response);
        return true;
    }

    private static Authorization.Response error(int code, String msg, Authorization.Request request) {
        Authorization.Response response = new Authorization.Response();
        response.errorCode = code;
        response.errorMsg = msg;
        response.state = request.state;
        return response;
    }
}
