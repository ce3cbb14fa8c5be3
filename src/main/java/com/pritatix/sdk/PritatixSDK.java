/*
 * Facade over one BaseService. initSDK creates or reuses the singleton, rebinds it to the given
 * activity, resets PlugManager and clears the config's observers. It then builds a fresh
 * PritatixService over the config and a new CallBackService, initialises that service, and finally
 * loads the config. Almost every other public method passes straight to mService, so none may run
 * before initSDK. getInstance returns null until then. Plug starts and permission results go to
 * PlugManager instead, and the device helpers use the stored activity.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.PritatixService;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;

/**
 * The SDK's entry: initSDK builds the channel service and loads the config; every call is then
 * handed to the service, and start to the named plug.
 */
public class PritatixSDK {
    /**
     * Created by the first initSDK and reused afterwards. Each later initSDK replaces its activity
     * and its service.
     */
    private static PritatixSDK sInstance;

    private Activity mActivity;
    private BaseService mService;

    private PritatixSDK() {
    }

    /**
     * Call on the main thread from the game activity's onCreate. The service is built and set up
     * before the config is loaded, since the config-loaded notice reaches the service's dialogs.
     */
    public static synchronized void initSDK(Activity activity, IPritaTixCallback callback) {
        if (sInstance == null) {
            sInstance = new PritatixSDK();
        }
        PritatixApplication.setAppContext(activity.getApplicationContext());
        sInstance.mActivity = activity;
        PlugManager.getInstance().reset();
        SdkConfigManager config = SdkConfigManager.getInstance();
        // After this call, anything registered by an earlier initSDK no longer receives the
        // config-loaded notice, so only the service built next can react to it.
        config.deleteObservers();
        sInstance.mService = new PritatixService(config, new CallBackService());
        // The completion callable only logs the flag it receives, so nothing here waits for
        // initialisation to finish.
        sInstance.mService.initSDK(activity, callback, new Callable<Boolean>() {
            @Override
            public void call(Boolean done) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "SDK init done: " + done);
            }
        });
        // Runs last and synchronously on the calling thread. loadConfig notifies observers only
        // when the file parses, so a missing or bad file leaves the new service without the
        // notice.
        config.loadConfig(activity);
    }

    public static PritatixSDK getInstance() {
        return sInstance;
    }

    public void login(IPritaTixCallback callback) {
        mService.login(callback);
    }

    public void qqLogin(IPritaTixCallback callback) {
        mService.qqLogin(callback);
    }

    public void wxLogin(IPritaTixCallback callback) {
        mService.wxLogin(callback);
    }

    public void fastRegister(IPritaTixCallback callback) {
        mService.fastRegister(callback);
    }

    public void findPwd(IPritaTixCallback callback) {
        mService.findPwd(callback);
    }

    public void protocol(IPritaTixCallback callback) {
        mService.protocol(callback);
    }

    public void switchAccount(IPritaTixCallback callback) {
        mService.switchAccount(callback);
    }

    public void logout(IPritaTixCallback callback) {
        mService.logout(callback);
    }

    public void quit(IPritaTixCallback callback) {
        mService.quit(callback);
    }

    public void accountCenter(IPritaTixCallback callback) {
        mService.accountCenter(callback);
    }

    public void activate(IPritaTixCallback callback) {
        mService.activate(callback);
    }

    public void helper(String roleLevel, String roleName, String gameZone, IPritaTixCallback callback) {
        mService.helper(roleLevel, roleName, gameZone, callback);
    }

    public void loginReport(String json, IPritaTixCallback callback) {
        mService.loginReport(json, callback);
    }

    public void createRoleReport(String json, IPritaTixCallback callback) {
        mService.createRoleReport(json, callback);
    }

    public void levelUpReport(String json, IPritaTixCallback callback) {
        mService.levelUpReport(json, callback);
    }

    public void eventReport(String plugName, String key, String value, IPritaTixCallback callback) {
        mService.eventReport(plugName, key, value);
    }

    public void pay(String params, IPritaTixCallback callback) {
        mService.pay(params, callback);
    }

    public void getChannelExtInfo(String type, String param, Callable<String> callable) {
        mService.getChannelExtInfo(type, param, callable);
    }

    /** A device fact by name (see PhoneUtil.getDeviceInfo). */
    public String getDeviceInfo(String key) {
        return PhoneUtil.getDeviceInfo(mActivity, key);
    }

    /** The Wi-Fi MAC address. */
    public String getDeviceInfo() {
        return PhoneUtil.getMac(mActivity);
    }

    public String getPropertiesValue(String key) {
        return PropertiesUtil.getPropertiesValue(key);
    }

    /** Starts the named plug with the parameter; an unknown plug is only logged. */
    @SuppressWarnings("unchecked")
    public <T> void start(String plugName, Callable<T> callable, String param) {
        // The plug is fetched only when PlugManager reports it supported. Both an unsupported name
        // and a null from getToolPlug end in the same error log and early return.
        ToolPlug plug = PlugManager.getInstance().isPlugSupport(plugName)
                ? PlugManager.getInstance().getToolPlug(plugName, mActivity) : null;
        if (plug == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "start: plug " + plugName + " not supported");
            return;
        }
        // The unchecked cast lets any Callable of T reach ToolPlug.start. If the plug delivers a
        // result of another type, the ClassCastException appears only where the callable uses it.
        plug.start(mActivity, (Callable<Object>) callable, param);
    }

    /**
     * Same as the generic start, with the parameters in a different order and the callable fixed
     * to Object results.
     */
    public void start(String plugName, String param, Callable<Object> callable) {
        start(plugName, callable, param);
    }

    /**
     * Each lifecycle hook forwards to the current service. The host activity must call these from
     * its matching callbacks after initSDK, since mService is null before that.
     */
    public void onStart() {
        mService.onStart();
    }

    public void onResume() {
        mService.onResume();
    }

    public void onPause() {
        mService.onPause();
    }

    public void onStop() {
        mService.onStop();
    }

    public void onRestart() {
        mService.onRestart();
    }

    public void onDestroy() {
        mService.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        mService.onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mService.onConfigurationChanged(newConfig);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mService.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to PlugManager with the stored activity, whereas activity results
        // go to the service.
        PlugManager.getInstance().onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
    }
}
