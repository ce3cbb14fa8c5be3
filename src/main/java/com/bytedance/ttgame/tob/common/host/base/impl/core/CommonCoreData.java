/*
 * Holds process-wide SDK state in one eagerly created instance: the app context, the parsed host
 * config, version info, user and session ids, extra event params, debug params, the game activity
 * and privacy flags. init must run before the config is read; it stores the context, parses the
 * config and then starts the background settings fetch, which reads the config and versions back
 * from this instance. The constructor detects a plugin build by probing for a class and registers
 * SessionObserver, which writes each session id back here. sendLog adds fixed, channel and
 * external params to an event before passing it to AppLog.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.applog.AppLog;
import com.bytedance.ttgame.tob.common.host.base.api.core.CommonConfig;
import com.bytedance.ttgame.tob.common.host.base.api.core.ConfigJsonParser;
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext;
import com.bytedance.ttgame.tob.common.host.base.api.service.IOptionalService;
import com.bytedance.ttgame.tob.common.host.base.api.service.OptionalServiceManager;
import com.bytedance.ttgame.tob.common.host.base.impl.applog.ApkChannelUtils;
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonCoreData {

    /**
     * Created during class initialization, so the constructor and its session hook registration
     * run on first use of the class, before init is called.
     */
    private static CommonCoreData sInstance = new CommonCoreData();

    private Context appContext;

    /* 来自宿主的基础配置 */
    private CommonConfig mConfig;

    /**
     * Fixed at construction by whether the packer BuildConfig class can be loaded.
     */
    private final boolean isPluginSdk;

    /* 宿主的版本号 */
    private final Pair<String, Integer> hostVersion = new Pair<>("2.1.0.2", 21002);
    /* 所有插件的版本号 */
    private final Map<String, Integer> allPluginVersion = new HashMap<>();
    /* uid */
    private String mUserId = "";
    /* app log的session id */
    private String mSessionValue;
    /* app log的额外上报参数 */
    private final HashMap<String, Object> mExternalParams;

    private final HashMap<String, String> mDebugInfoParams;

    /**
     * The order matters because the fetch task reads getConfig() on a network thread to build its
     * URL, so mConfig must be set before fetchSettings. Storing the application context avoids
     * holding the passed Activity or other short-lived context.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        mConfig = ConfigJsonParser.parse(context, CommonConfig.class);

        SettingsFetcher.fetchSettings();
    }

    /* 是否需要在同意隐私协议后初始化 */
    private boolean needInitOnPrivacyAgreed = false;

    private CommonCoreData() {
        boolean enablePlugin = false;
        try {
            // Only the class's presence matters, since nothing from it is used, and any failure to
            // load it leaves enablePlugin false.
            Class.forName("com.bytedance.ttgame.tob.packer.common.BuildConfig");
            enablePlugin = true;
        } catch (Exception e) {
            enablePlugin = false;
        }
        isPluginSdk = enablePlugin;
        mExternalParams = new HashMap<>();
        mDebugInfoParams = new HashMap<>();
        // Registered once, because the private constructor runs only for sInstance.
        AppLog.addSessionHook(new SessionObserver());
    }

    public static CommonCoreData getInstance() {
        return sInstance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public CommonConfig getConfig() {
        return mConfig;
    }

    public boolean isPluginSdk() {
        return isPluginSdk;
    }

    public Pair<String, Integer> getHostVersion() {
        return hostVersion;
    }

    public Pair<String, Integer> getPluginVersion() {
        // Looks up the plugin context service on every call, and the settings URL uses its second
        // element as plugin_version_code.
        return ServiceManager.getService(IPluginContext.class).getChannelVersion();
    }

    public Map<String, Integer> getAllPluginVersion() {
        return allPluginVersion;
    }

    /**
     * Replaces rather than merges, so keys missing from allVersion are dropped, and the same map
     * object stays visible through getAllPluginVersion.
     */
    public void setPluginVersion(Map<String, Integer> allVersion) {
        allPluginVersion.clear();
        allPluginVersion.putAll(allVersion);
    }

    /**
     * Builds a fresh map on each call, keyed by module name, so two services with the same name
     * leave only the later one's version pair.
     */
    public Map<String, Pair<String, Integer>> getAllOptionalVersion() {
        Map<String, Pair<String, Integer>> allVersion = new HashMap<>();

        List<IOptionalService> iOptionalServices = OptionalServiceManager.getOptionalServices();
        for (IOptionalService module : iOptionalServices) {
            allVersion.put(module.getModuleName(), new Pair<>(module.getVersionName(), module.getVersionCode()));
        }
        return allVersion;
    }

    public String getSessionValue() {
        return mSessionValue;
    }

    public void setSessionValue(String sessionValue) {
        mSessionValue = sessionValue;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String id) {
        mUserId = id;
    }

    /**
     * 保存上报事件时候需要额外加上的参数
     */
    public void addEventExternalParams(HashMap<String, Object> map) {
        // A null map is ignored, and otherwise existing keys are overwritten by the new values.
        if (map == null) {
            return;
        }
        mExternalParams.putAll(map);
    }

    public void addEventExternalParam(String key, Object value) {
        // Empty or null keys and null values are dropped silently, so passing null cannot remove a
        // param.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        mExternalParams.put(key, value);
    }

    /**
     * 上报事件
     * 1.自动给上报事件名称加上osdk_前缀
     * 2.自动附加参数：platform_app_id，ticket_id，attribution 以及外部参数
     * @param event 事件名称
     * @param jsonObject 额外参数，类型是JSONObject
     */
    public void sendLog(String event, JSONObject jsonObject) {
        sendLog(true, event, jsonObject);
    }

    /**
     * The prefix is applied at most once: "login" becomes "osdk_login", "osdk_login" stays as it
     * is, and an empty or null event passes through unchanged. A non-null caller JSONObject is
     * modified in place.
     */
    public void sendLog(boolean needPrefix, String event, JSONObject jsonObject) {
        String newEvent = event;
        if (needPrefix && !TextUtils.isEmpty(event) && !event.startsWith("osdk_")) {
            newEvent = "osdk_" + event;
        }
        try {
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }

            // External params are put last, so one named platform_app_id, ticket_id or attribution
            // overwrites the value set here.
            jsonObject.put("platform_app_id", "YOUR_APP_ID");

            String ticketId = ApkChannelUtils.getTicketId();
            if (!TextUtils.isEmpty(ticketId)) {
                jsonObject.put("ticket_id", ticketId);
            }

            String extra = ApkChannelUtils.getExtra();
            if (!TextUtils.isEmpty(extra)) {
                jsonObject.put("attribution", extra);
            }

            if (!mExternalParams.isEmpty())
            {
                for (String key : mExternalParams.keySet()) {
                    jsonObject.put(key, mExternalParams.get(key));
                }
            }
        } catch (JSONException ignore) {}

        AppLog.onEventV3(newEvent, jsonObject);
    }

    /**
     * 添加自定义的打点参数
     */
    public void addDebugInfoParam(String key, String value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        mDebugInfoParams.put(key, value);
    }

    /**
     * Returns the live map, so callers see and can change later additions.
     */
    public HashMap<String, String> getDebugInfoParams() {
        return mDebugInfoParams;
    }

    public String getSettingsResponse() {
        return SettingsFetcher.getSettingsResponse();
    }

    public boolean isNeedInitOnPrivacyAgreed() {
        return needInitOnPrivacyAgreed;
    }

    public void setNeedInitOnPrivacyAgreed(boolean needInitOnPrivacyAgreed) {
        this.needInitOnPrivacyAgreed = needInitOnPrivacyAgreed;
    }

    /**
     * 缓存中是否已同意隐私协议
     */
    public boolean isPrivacyAgreed() {
        // Read from the cache on each call, defaulting to false when nothing is stored, and
        // independent of needInitOnPrivacyAgreed.
        return CachedDataUtils.getBoolean("is_agree_privacy_protection", false);
    }

    public Activity getGameActivity() {
        return mGameActivity;
    }

    public void setGameActivity(Activity gameActivity) {
        this.mGameActivity = gameActivity;
    }

    private Activity mGameActivity;
}
