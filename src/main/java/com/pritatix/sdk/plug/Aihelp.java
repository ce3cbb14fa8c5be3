/*
 * Opens the Aihelp conversation for the game from SdkConfigManager, passing the logged-in user's
 * name, or null when nobody is logged in.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.UserManager;
import com.pritatix.sdk.plug.base.ToolPlug;

import aihelp.AihelpSupport;

/**
 * Customer service: opens the Aihelp screen for the logged-in account, or without one before a
 * login.
 */
public class Aihelp extends ToolPlug {
    @Override
    public void start(Context ctx, Callable<Object> callback, String param) {
        super.start(ctx, callback, param);
        String account = UserManager.getInstance().isUserLogin()
                ? UserManager.getInstance().getLoginUser().getUsername() : null;
        // ctx must be an Activity, or the cast throws ClassCastException; super.start only logs
        // the callback and param.
        AihelpSupport.showConversation((Activity) ctx, SdkConfigManager.getInstance().getGame(), account);
    }
}
