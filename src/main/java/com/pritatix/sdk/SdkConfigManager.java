/*
 * Singleton Observable that holds the parsed channel config map and the session's platform, uid
 * and sid. loadConfig reads the asset file, parses it with JsonUtil and, only when that yields a
 * map, marks itself changed and pushes the whole map to its observers. Getters that read the
 * config return null or empty values until then. Section lookups go two levels deep, section then
 * name, and accept only map values. The policy helpers keep consent locally in shared preferences
 * or data files and report choices through PolicyReportUtil, which keeps failed reports.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.io.InputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * The channel config (service URLs, per-channel and per-plug settings, server texts) and the
 * SDK's session facts. Observers are told once the config is loaded.
 */
public class SdkConfigManager extends Observable {
    static final String CONFIG_FILE = "pritatix_config.json";

    /**
     * Created lazily under the class lock. PritatixSDK.initSDK clears its observers on every init.
     */
    private static SdkConfigManager sInstance;

    /**
     * An IOException leaves the previous value in place. Otherwise this becomes whatever
     * JsonUtil.fromJson returns, and a null result skips the notice.
     */
    private Map<String, Object> mConfig;
    /**
     * Filled only by setUrlApi and independent of the config file. Setting a name again overwrites
     * its older path.
     */
    private final Map<String, String> mUrlApi = new HashMap<>();
    private String mPlatform;
    private String mLoginUid;
    private String mLoginSid;

    public static synchronized SdkConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new SdkConfigManager();
        }
        return sInstance;
    }

    /** Reads the config file from the assets, then notifies the observers. */
    void loadConfig(Context ctx) {
        // try-with-resources closes the asset stream even when reading throws.
        try (InputStream in = ctx.getAssets().open(CONFIG_FILE)) {
            // available() sizes the buffer, and the loop reads until the buffer is full or read
            // returns 0 or -1, so off counts the bytes actually read. For example, with available
            // 120, a first read of 80 and a second of 40, off ends at 120.
            byte[] buf = new byte[in.available()];
            int off = 0;
            int n;
            while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
                off += n;
            }
            // Decodes only the first off bytes as UTF-8, so a short read yields a prefix rather
            // than trailing zero bytes.
            mConfig = JsonUtil.fromJson(new String(buf, 0, off, "UTF-8"));
        } catch (IOException e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "cannot read " + CONFIG_FILE, e);
        }
        if (mConfig == null) {
            return;
        }
        // Observable sends nothing unless setChanged runs first. Observers receive the config map
        // itself as the notification argument.
        setChanged();
        notifyObservers(mConfig);
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    /** Never null: an empty map when the channel has no entry. */
    public Map<String, Object> getChannelConfig(String channel) {
        Map<String, Object> map = section("channel", channel);
        return map == null ? new HashMap<String, Object>() : map;
    }

    /** Null when the plug has no entry. */
    public Map<String, Object> getPlugConfig(String plug) {
        return section("plug", plug);
    }

    /**
     * Returns config[section][name], or null when no config is loaded, the section is not a map,
     * or the entry is not a map. For example, a plug section holding a map under x gives that
     * inner map for section plug and name x, while a string under x gives null.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> section(String section, String name) {
        if (mConfig == null || !(mConfig.get(section) instanceof Map)) {
            return null;
        }
        Object o = ((Map<String, Object>) mConfig.get(section)).get(name);
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    /**
     * Gives the text form of a top-level entry through String.valueOf. An absent or null entry
     * gives null.
     */
    private String value(String key) {
        return mConfig == null || mConfig.get(key) == null ? null : String.valueOf(mConfig.get(key));
    }

    public void setUrlApi(String name, String path) {
        mUrlApi.put(name, path);
    }

    public String getUrlApi(String name) {
        return mUrlApi.get(name);
    }

    /** Null until the config is loaded. */
    public String getLoginUrl() {
        return value("loginUrl");
    }

    public String getAccountUrl() {
        return value("accountUrl");
    }

    public String getLogmonitorUrl() {
        return value("logmonitorUrl");
    }

    /**
     * getGame and getChannelNo come from the properties file through PropertiesUtil, not from the
     * JSON config, so they work before loadConfig.
     */
    public String getGame() {
        return PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
    }

    public String getChannelNo() {
        return PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
    }

    /** MD5 of the APK's first signing certificate; empty when there is none. */
    @SuppressWarnings("deprecation")
    public String getApkSign() {
        // Any failure, such as a null app context or a failed package lookup, is logged and also
        // ends in the empty string.
        try {
            Context ctx = PritatixApplication.getAppContext();
            Signature[] signatures = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                // toCharsString gives the certificate bytes as hex text. Its MD5 is lowercased so
                // the result is the same whatever case MD5Util returns.
                return MD5Util.getMD5(signatures[0].toCharsString()).toLowerCase();
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "no apk sign: " + e.getMessage());
        }
        return "";
    }

    public void setLoginUid(String uid) {
        mLoginUid = uid;
    }

    public void setLoginSid(Context ctx, String sid) {
        // Only the sid is stored; loginErrorLog and logmonitorVerified print it.
        mLoginSid = sid;
    }

    public void loginErrorLog(Activity activity, String memo) {
        // Prints mPlatform and mLoginSid as they stand, so the text shows null until setPlatform
        // and setLoginSid have run.
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "login error [" + mPlatform + "] sid=" + mLoginSid + ": " + memo);
    }

    /** Logs a step of the first login (8 dialog shown, 10 answered, 12 done, 17 Tap). */
    public void firstLoginLog(Activity activity, String step) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "login step " + step + " [" + mPlatform + "] uid=" + mLoginUid);
    }

    public void logmonitorVerified(Activity activity, String step) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "real-name step " + step + " sid=" + mLoginSid);
    }

    public void reportAppInfo(Activity activity, UserBean userBean) {
        // Only logs, but userBean must be non-null because its sid is read.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "app info: game=" + getGame() + " channel=" + getChannelNo()
                + " sid=" + userBean.getSid());
    }

    public boolean isPrivacyPolicyExist(Activity activity, String file, String key) {
        // Reads a boolean flag from the named preferences file, false when absent. The stored
        // value must be a Boolean for the cast. showAgreePrivacyDialog writes the flag under
        // protocol_exist_file and protocol_exist_type.
        return (boolean) SharedPreferencesUtil.get(activity, file, key, false);
    }

    public void addAgreePrivacyPolicy(Activity activity, String file, String key) {
        SharedPreferencesUtil.put(activity, file, key, true);
    }

    /** Whether the record file of that report exists. */
    public boolean isPrivacyPolicyReport(String fileName) {
        // A record counts as present when loadPritatixData returns non-null.
        // addAgreePrivacyPolicyRecord writes the current time in milliseconds into that file.
        return FileUtil.loadPritatixData(fileName) != null;
    }

    public void addAgreePrivacyPolicyRecord(String fileName) {
        try {
            // A write failure is only logged, so the next isPrivacyPolicyReport call sees no
            // record and the caller may record again.
            FileUtil.savePritatixData(String.valueOf(System.currentTimeMillis()), fileName);
        } catch (IOException e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "cannot record " + fileName, e);
        }
    }

    /**
     * Reports the user's choice on a policy (agree "1" / refuse "2"; type "1" user agreement,
     * "2" privacy policy). A failed report is kept for the retry at the next login; the callable
     * runs once the report is sent or kept.
     */
    public void reportPrivacyPolicyPermission(UserBean userBean, boolean isRegister, String agree, String type,
                                              final Callable callable) {
        // Uses the stored application context, so PritatixApplication or initSDK must have set it
        // first.
        final Context ctx = PritatixApplication.getAppContext();
        Map<String, Object> params = new HashMap<>();
        params.put("game", getGame());
        params.put("channel", getChannelNo());
        params.put("sid", userBean.getSid());
        params.put("username", userBean.getUsername());
        params.put("isRegister", isRegister ? "1" : "0");
        params.put("agree", agree);
        params.put("type", type);
        // Whole seconds, truncated; for example, 5999 milliseconds becomes 5.
        params.put("timestamp", System.currentTimeMillis() / 1000);
        // The JSON text is built once and captured by the callback, so exactly the same request
        // can be kept for a retry.
        final String json = new Gson().toJson(params);
        PolicyReportUtil.getInstance().report(ctx, PolicyReportUtil.POLICY_REPORT_URL_XIEYI + "/api/policy/report", json,
                new Callable<String>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void call(String result) {
                        // Success is judged only by the reply containing the text success. A blank
                        // reply or any other text stores the request JSON through setFailDatas.
                        if (PreCheck.isAnyBlank(result) || !result.contains("success")) {
                            PolicyReportUtil.getInstance().setFailDatas(ctx, json);
                        }
                        // The caller's callable receives the raw reply in both cases, after any
                        // failure has been stored.
                        if (callable != null) {
                            callable.call(result);
                        }
                    }
                });
    }

    /** Server text of that name from the config, empty when there is none. */
    public String getResValue(Context ctx, String name) {
        // Looks in the config's resValues map. A non-map resValues, an unloaded config, a missing
        // name or a null value all give the empty string. Any other value is turned into text with
        // String.valueOf.
        Map<String, Object> texts = mConfig == null || !(mConfig.get("resValues") instanceof Map)
                ? null : (Map<String, Object>) mConfig.get("resValues");
        return texts == null || texts.get(name) == null ? "" : String.valueOf(texts.get(name));
    }

    /**
     * Asks for agreement to the user agreement and privacy policy; agreeing records it and runs
     * the callable.
     */
    public void showAgreePrivacyDialog(final Activity activity, final Callable callable) {
        // The dialog cannot be cancelled by back press or an outside touch, and the cancel button
        // has no listener, so callable runs only on agreement and receives the text agree.
        new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_remind_text"))
                .setMessage(ResUtil.getString(activity, "lt_agree_privacy_msg"))
                .setCancelable(false)
                .setNegativeButton(ResUtil.getString(activity, "lt_cancel_text"), null)
                .setPositiveButton(ResUtil.getString(activity, "lt_agree_text"), new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onClick(DialogInterface d, int which) {
                        // The flag is stored before the callable runs, so the callable already
                        // sees isPrivacyPolicyExist return true for these names.
                        addAgreePrivacyPolicy(activity, "protocol_exist_file", "protocol_exist_type");
                        callable.call("agree");
                    }
                })
                .create().show();
    }
}
