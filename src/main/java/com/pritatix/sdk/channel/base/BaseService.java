/*
 * Base for a channel's service. initSDK must run first: it stores the activity, the game callback
 * and the init callable, and it reads game, channel and media from PropertiesUtil into fields that
 * the helpers and subclasses use. The account, pay and report entry points are abstract. qqLogin
 * and wxLogin fall back to login, loginReport only logs, eventReport routes an event to a plug
 * through PlugManager, and openSDKActivity starts SdkActivity. The lifecycle hooks are empty, so a
 * channel overrides only the ones it needs.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import org.json.JSONObject;

/**
 * A channel's service: the account, pay and report calls that PritatixSDK hands on. A channel
 * implements what it has; the defaults here serve the calls a channel does not override.
 */
public abstract class BaseService {
    /**
     * Set only by initSDK; openSDKActivity and eventReport pass it on, so both need initSDK to
     * have run.
     */
    protected Activity mActivity;
    /**
     * Read once from PropertiesUtil in initSDK, not on each call; these keep the values read at
     * that time.
     */
    protected String mGame;
    protected String mChannelNo;
    protected String mMedia;
    protected IPritaTixCallback mIPritaTixCallback;
    protected Callable<Boolean> mCallback;
    protected boolean isServiceInit = false;

    /**
     * A second call replaces the activity and both callbacks and reads the three properties again.
     */
    public void initSDK(Activity activity, IPritaTixCallback iPritaTixCallback, Callable<Boolean> callable) {
        mActivity = activity;
        mIPritaTixCallback = iPritaTixCallback;
        mCallback = callable;
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        // media is read by a literal key, while GAME and CHANNEL_TYPE use PropertiesUtil
        // constants.
        mMedia = PropertiesUtil.getPropertiesValue("media");
    }

    public abstract boolean logout(IPritaTixCallback callback);

    public abstract void pritatixLogin(IPritaTixCallback callback);

    public abstract void fastRegister(IPritaTixCallback callback);

    public abstract void login(IPritaTixCallback callback);

    /** A channel without QQ login offers its own login instead. */
    public void qqLogin(IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "qqLogin: no QQ login on this channel, using its login");
        // The same callback is passed on, so the game gets the result of the channel's ordinary
        // login.
        login(callback);
    }

    /** A channel without WeChat login offers its own login instead. */
    public void wxLogin(IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "wxLogin: no WeChat login on this channel, using its login");
        login(callback);
    }

    public abstract void showHelpPage();

    public abstract void register(IPritaTixCallback callback);

    public abstract void findPwd(IPritaTixCallback callback);

    public abstract void pay(String params, IPritaTixCallback callback);

    public abstract boolean quit(IPritaTixCallback callback);

    public abstract void security(IPritaTixCallback callback);

    public abstract void protocol(IPritaTixCallback callback);

    public abstract void accountCenter(IPritaTixCallback callback);

    public abstract void helper(String roleLevel, String roleName, String gameZone, IPritaTixCallback callback);

    public abstract void helperUnLogin(IPritaTixCallback callback);

    public abstract void switchAccount(IPritaTixCallback callback);

    public abstract void modifyPwd(IPritaTixCallback callback);

    public abstract void rechargeList(IPritaTixCallback callback);

    public abstract void spendingList(IPritaTixCallback callback);

    public abstract void bindAccount(IPritaTixCallback callback);

    public abstract void upgradePhone(IPritaTixCallback callback);

    public abstract void bindPhone(IPritaTixCallback callback);

    public abstract void activate(IPritaTixCallback callback);

    public abstract void getChannelExtInfo(String type, String param, Callable<String> callable);

    public abstract void createRoleReport(String roleJson, IPritaTixCallback callback);

    public abstract void levelUpReport(String roleJson, IPritaTixCallback callback);

    public abstract void loginNotify(String notifyData);

    public void loginReport(String roleJson, IPritaTixCallback callback) {
        // The default only logs the role JSON; a channel that reports logins overrides it.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "loginReport: " + roleJson);
    }

    /** Hands the event to the named plug as {"event": key, "value": value}, if it is shipped. */
    public void eventReport(String plugName, String key, String value) {
        // Checked first, so a plug that is not shipped costs only a log line; the check resolves
        // the class by reflection every time.
        if (!PlugManager.getInstance().isPlugSupport(plugName)) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "eventReport: plug " + plugName + " not supported, " + key + "=" + value);
            return;
        }
        try {
            // Built as JSON; for example, key level and value 10 give
            // {"event":"level","value":"10"}.
            JSONObject event = new JSONObject();
            event.put("event", key);
            event.put("value", value);
            // The first call makes the plug and initialises it with mActivity; later calls reuse
            // it. If the plug cannot be made, getToolPlug returns null, the call below throws, and
            // the catch logs it.
            ToolPlug plug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
            // No callback is passed, so the plug has nowhere to send a result.
            plug.start(mActivity, null, event.toString());
        } catch (Exception e) {
            // Any failure, including a JSON error, is logged and swallowed; the caller is never
            // told.
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "eventReport failed", e);
        }
    }

    /**
     * Packs the four strings into the extras under the keys url, objectName, userInfo and layout;
     * null values are stored as null.
     */
    protected void openSDKActivity(String objectName, String url, String userInfo, String layout) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("objectName", objectName);
        bundle.putString("userInfo", userInfo);
        bundle.putString("layout", layout);
        Intent intent = new Intent();
        intent.setClass(mActivity, SdkActivity.class);
        intent.putExtras(bundle);
        // The result comes back through the host activity's onActivityResult with request code 1.
        mActivity.startActivityForResult(intent, 1);
    }

    /**
     * The one lifecycle call every channel must implement; the ones below default to doing
     * nothing.
     */
    public abstract void onConfigurationChanged(Configuration newConfig);

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }
}
