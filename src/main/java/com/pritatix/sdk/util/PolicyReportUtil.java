/*
 * Builds signed policy-consent parameters and posts them on a worker thread, delivering the answer
 * on the main thread. It also keeps two lists of failed report bodies in a private
 * SharedPreferences file for a later retry. Each failed body is appended as one string to a JSON
 * array stored under FAIL_DATAS or FAIL_LOGIN_DATAS. The getters return the whole list, and the
 * clean methods drop everything under that key, including entries added after the last read.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.PolicyReportTypeItemBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports which policy versions a user agreed to, and keeps the reports that failed for a later
 * retry.
 */
public class PolicyReportUtil {
    /** Policy report service; read from the properties file ("policyReportUrl"). */
    public static final String POLICY_REPORT_URL_XIEYI = PropertiesUtil.getPropertiesValue("policyReportUrl");

    /**
     * Loading this class also runs the static URL lookup above, so the properties file and
     * application context must be reachable first.
     */
    private static final String FILE = "pritatix_policy_report";
    private static final String FAIL_DATAS = "fail_datas";
    private static final String FAIL_LOGIN_DATAS = "fail_login_datas";
    private static final PolicyReportUtil INSTANCE = new PolicyReportUtil();

    public static PolicyReportUtil getInstance() {
        return INSTANCE;
    }

    public static Map<String, Object> getPolicyReportParams(Activity activity, String game, String channelType,
                                                            int type, UserBean userBean,
                                                            List<PolicyReportTypeItemBean> items) {
        // Null when the user or the policy list is missing, so callers check before serializing.
        if (userBean == null || items == null) {
            return null;
        }
        // In seconds. The same value goes into "timestamp" and into the sign, so both must come
        // from this one variable.
        long time = System.currentTimeMillis() / 1000;
        Map<String, Object> params = new HashMap<>();
        params.put("game", game);
        params.put("channel", channelType);
        params.put("type", type);
        params.put("sid", userBean.getSid());
        params.put("username", userBean.getUsername());
        params.put("serial", PhoneUtil.getUniqueSerial(activity));
        params.put("policies", items);
        params.put("timestamp", time);
        // Lower-case MD5 of game, channel, sid, time and BaseConstantUtil.G_1 joined with no
        // separator, so type, username, serial and policies are outside the sign. For example,
        // game "g1", channel "c", sid "s9" and time 1234 hash the text g1cs91234 followed by G_1.
        params.put("sign", MD5Util.getMD5(game + channelType + userBean.getSid() + time + BaseConstantUtil.G_1).toLowerCase());
        return params;
    }

    /** Posts the JSON on a worker thread; the answer (null on failure) comes on the main thread. */
    public void report(Context ctx, final String url, final String json, final Callable<String> callable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    // Unlike HttpUtilsNew.postNew, a failure here gives null rather than an error
                    // text, so the callback tests for null.
                    result = HttpUtils.request(url, json, "application/json; charset=utf-8");
                } catch (Exception e) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "policy report failed: " + e.getMessage());
                    result = null;
                }
                final String answer = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // With no callback the result is dropped.
                        if (callable != null) {
                            callable.call(answer);
                        }
                    }
                });
            }
        }).start();
    }

    public List<String> getFailDatas(Context ctx) {
        return read(ctx, FAIL_DATAS);
    }

    public void setFailDatas(Context ctx, String json) {
        add(ctx, FAIL_DATAS, json);
    }

    public void cleanFailDatas(Context ctx) {
        PreferencesUtil.deletePreferences(ctx, FILE, FAIL_DATAS);
    }

    public List<String> getFailLoginDatas(Context ctx) {
        return read(ctx, FAIL_LOGIN_DATAS);
    }

    public void setFailLoginDatas(Context ctx, String json) {
        add(ctx, FAIL_LOGIN_DATAS, json);
    }

    public void cleanFailLoginDatas(Context ctx) {
        PreferencesUtil.deletePreferences(ctx, FILE, FAIL_LOGIN_DATAS);
    }

    private List<String> read(Context ctx, String key) {
        // A missing key reads as null text, which JsonUtil turns into null, so a new empty list
        // comes back. add relies on the returned list being mutable.
        List<String> list = JsonUtil.getInstance().fromJson(PreferencesUtil.getPreferences(ctx, FILE, key),
                new TypeToken<List<String>>() {
                }.getType());
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * Appends by rewriting the whole list. apply() saves in the background, but the in-memory
     * preferences already hold the new list for the next read.
     */
    private void add(Context ctx, String key, String json) {
        List<String> list = read(ctx, key);
        list.add(json);
        PreferencesUtil.savePreferences(ctx, FILE, key, JsonUtil.getInstance().toJson(list));
    }
}
