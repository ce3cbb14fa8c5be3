/*
 * Runs the SDK's account flows and reports each outcome to the host by posting Messages to the
 * Handler given at construction. The flows are password and auto login, guest registration, TapTap
 * login with account binding, login that first requires a payment, ordinary payment, and consent
 * reporting. Network work runs in AsyncTasks, threads, or HttpUtilsNew and PritatixPay callbacks,
 * so results never come back as return values. Instead they arrive as Message what codes: 0 for
 * login success with the UserBean in obj, 2 for login failure with a Bundle, and 5 and 6 for
 * payment success and failure. The Tap flow spans loginByTap, bindAccount and verifyTapLogin,
 * which share the bind dialog field so that the final success can close it.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.custom.toast.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SocketHelper;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.PayLoginBean;
import com.pritatix.sdk.bean.PolicyReportTypeItemBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.view.BindTapAccountDialog;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.pay.IPayCallback;
import com.pritatix.sdk.pay.PritatixPay;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PritatixSdkUser {

    /**
     * Provides the context for resources, device identifiers, dialogs, toasts and UI-thread work
     * throughout the object's lifetime.
     */
    private final Activity mActivity;
    /**
     * Every result leaves through this Handler with what codes 0, 2, 5, 6 or 12, so its receiver
     * must dispatch on those values; it also schedules the one-second login retry.
     */
    private final Handler mHandler;
    /**
     * Assigned only when the Tap plugin returns status 15003 and the bind page is shown;
     * verifyTapLogin closes it on success and skips it while it is still null.
     */
    private BindTapAccountDialog mBindTapAccountDialog;

    public PritatixSdkUser(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * Manual login entry: both fields are trimmed, so name and pwd must be non-null. The password
     * is DES-encrypted before it is stored on a new bean and passed on as a non-auto login. An
     * empty ciphertext counts as encryption failure and is reported as status "-3" without any
     * network call.
     */
    public void doSdkLogin(final String name, final String pwd) {
        final UserBean userbean = new UserBean();
        userbean.setUsername(name.trim());
        String password = DesUtil.encrypt(pwd.trim());
        if(TextUtils.isEmpty(password)){
            loginFailNotify(String.valueOf(-3), ResUtil.getString(mActivity,"lt_encrypt_fail_msg"), false);
        }else{
            userbean.setUserpwd(password);
            doSdkLogin(userbean, false);
        }
    }

    public void doSdkLogin(final UserBean userbean, final boolean isAutoLogin) {
        // Without a login base URL no endpoint can be built, so the call re-posts itself every
        // 1000 ms on mHandler until SdkConfigManager has one; there is no retry count.
        if (SdkConfigManager.getInstance().getLoginUrl() == null) {
            // login url not loaded yet, retry later
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doSdkLogin(userbean, isAutoLogin);
                }
            }, 1000l);
        } else {
            // setUserBean fills in and returns the same instance, so userBean and userbean are one
            // object from here on, and the background task reads the fields set here.
            final UserBean userBean = setUserBean(userbean, isAutoLogin);
            try{
                // A failure while recording the uid is only printed, so it cannot stop the login
                // request.
                SdkConfigManager.getInstance().setLoginUid(""+userbean.getUid());
            }catch(Exception e){
                e.printStackTrace();
            }
            // login builds and sends the request from a background thread; its outcome still
            // reaches the caller only through mHandler.
            new AsyncTask<Void, Integer, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    login(userBean, isAutoLogin);
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Mutates and returns the given bean. doSdkLogin passes isAutoLogin here. True selects the
     * "checkLogin" API with a key derived from the bean's sid. False selects the "login" API with
     * a key over "username|userpwd|game", plus device serial, media, phone model and os "1". Game,
     * channel and version fields are set in both cases, so they are always current before a
     * request.
     */
    public UserBean setUserBean(UserBean userbean, boolean isCheckLogin) {
        userbean.setGame(SdkConfigManager.getInstance().getGame());
        userbean.setChannelNo(SdkConfigManager.getInstance().getChannelNo());
        userbean.setVersionCode(ApkUtil.getVersionCode(mActivity));
        userbean.setVersionName(ApkUtil.getVersionName(mActivity));
        if (isCheckLogin) {
            // The URL is the configured login base URL followed by the path that getUrlApi returns
            // for the API name.
            userbean.setUrl(SdkConfigManager.getInstance().getLoginUrl() + SdkConfigManager.getInstance().getUrlApi("checkLogin"));
            userbean.setKey(CookieUtil.encryptMobileCookie(userbean.getSid(), BaseConstantUtil.G_1));
        } else {
            userbean.setUrl(SdkConfigManager.getInstance().getLoginUrl() + SdkConfigManager.getInstance().getUrlApi("login"));
            userbean.setSerial(PhoneUtil.getUniqueSerial(mActivity));
            userbean.setKey(CookieUtil.encryptMsgMd5(userbean.getUsername() + "|" + userbean.getUserpwd() + "|" + userbean.getGame(), BaseConstantUtil.G_1));
            userbean.setMedia(PropertiesUtil.getPropertiesValue("media"));
            userbean.setPhoneModel(PhoneUtil.getDeviceMODEL());
            userbean.setOs("1");
        }
        return userbean;
    }

    /**
     * Sends the login form as JSON to the URL set by setUserBean and handles the reply
     * asynchronously. The outer catch covers only building and sending the request and reports
     * status "-5". Exceptions raised while the reply is handled are caught inside the callback.
     */
    public void login(final UserBean userBean, final boolean isAutoLogin) {
        try {
            // Fields come partly from the bean and partly from live config and device lookups.
            // Values the bean does not hold yet, such as token on a first manual login, are sent
            // as the bean currently has them.
            Map<String, Object> postDataMap = new HashMap<>();
            postDataMap.put("username", userBean.getUsername());
            postDataMap.put("game", SdkConfigManager.getInstance().getGame());
            postDataMap.put("channelNo", SdkConfigManager.getInstance().getChannelNo());
            postDataMap.put("media", PropertiesUtil.getPropertiesValue("media"));
            postDataMap.put("timestamp", userBean.getTimestamp());
            postDataMap.put("token", userBean.getToken());
            postDataMap.put("sid", userBean.getSid());
            postDataMap.put("phoneModel", PhoneUtil.getDeviceMODEL());
            postDataMap.put("userpwd", userBean.getUserpwd());
            postDataMap.put("serial", PhoneUtil.getUniqueSerial(mActivity));
            postDataMap.put("os", "1");

            HttpUtilsNew.asyncPostJson(userBean.getUrl(), postDataMap, new Callable<String>() {

                @Override
                public void call(String s) {
                    try {
                        // An empty body is treated as a network failure and reported as status
                        // "-1001", with the localized network message and a "：-1001" suffix.
                        if (TextUtils.isEmpty(s)) {
                            loginFailNotify("-1001",
                                    ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg)
                                            + "：-1001", isAutoLogin);
                            return;
                        }
                        // A reply containing this fixed "network is poor, try later" text is
                        // passed through verbatim as the failure memo under status "-1001".
                        if (s.contains("您当前网络不佳，请稍后再试")) {
                            loginFailNotify("-1001", s, isAutoLogin);
                            return;
                        }
                        // The step "10" first-login event is logged only for manual logins, after
                        // a non-empty reply arrives and before it is parsed.
                        if (!isAutoLogin)
                            SdkConfigManager.getInstance().firstLoginLog(mActivity, "10");

                        // A null bean from the parser is reported as status "-3". An exception
                        // thrown while parsing goes to this callback's catch instead.
                        final BaseBean baseBean = JsonUtil.getInstance().fromJson(s, BaseBean.class);
                        if (baseBean == null) {
                            String status = String.valueOf(-3);
                            loginFailNotify(status, ResUtil.getString(mActivity,"lt_data_format_msg"), isAutoLogin);
                            return;
                        }

                        // The data field arrives AES-encrypted and is decrypted back into the
                        // bean, so later getData calls return plaintext. Blank or null data is
                        // left unchanged.
                        String dataJson = baseBean.getData();
                        if(!PreCheck.isAnyBlankOrNull(dataJson)){
                            dataJson = AesUtil.decrypt(baseBean.getData());
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "解密后的data：" + dataJson);
                            baseBean.setData(dataJson);
                        }
                        // Either "success" or "1" counts as a successful status.
                        if ("success".equals(baseBean.getStatus()) || "1".equals(baseBean.getStatus())) {
                            // The decrypted data must be a JSON object; a null map is reported as
                            // status "-4".
                            Map<String, Object> data = JsonUtil.fromJson(baseBean.getData());
                            if (data == null) {
                                String status = String.valueOf(-4);
                                loginFailNotify(status, ResUtil.getString(mActivity,
                                        "lt_login_fail_msg"), isAutoLogin);
                                return;
                            }

                            userBean.setToken(StringUtil.getString(data.get("token")));
                            userBean.setTimestamp(StringUtil.getString(data
                                    .get("timestamp")));
                            userBean.setRealNameAuth(StringUtil.getString(data.get("realNameAuth")));

                            // The flag is true only when the value equals the string "1".
                            boolean isGuest = "1".equals(data.get("isGuest"));
                            boolean isRegister = false;
                            // Guests get fixed values: fast flag "1", adult "2" and age 0. Other
                            // users take auth and age from the reply, and age must parse as an
                            // integer.
                            if (isGuest) {
                                userBean.setIsFast("1");
                                userBean.setAdult("2");
                                userBean.setAge(0);
                            } else {
                                userBean.setAdult(StringUtil.getString(data.get("auth")));
                                userBean.setAge(Integer.valueOf(StringUtil.getString(data.get("age"))));
                            }
                            // Only manual logins take the new sid from the reply and read
                            // isRegister; auto logins keep the sid already on the bean. Only
                            // non-guest users are saved as the remembered login user.
                            if (!isAutoLogin) {
                                userBean.setSid(StringUtil
                                        .getString(data.get("sid")));
                                isRegister = "1".equals(data.get("isRegister"));
                                if (!isGuest)
                                    UserManager.getInstance()
                                            .saveLoginUser(mActivity, userBean);
                            }
                            userBean.setStatus(baseBean.getStatus());
                            try {
                                // usableTime is optional. A blank value leaves the bean's earlier
                                // value in place, and a non-numeric one is printed and ignored
                                // without failing the login.
                                String usableTimeStr = StringUtil.getString(data.get("usableTime"));
                                if (!PreCheck.isAnyBlankOrNull(usableTimeStr)) {
                                    long usableTime = Long.parseLong(usableTimeStr);
                                    userBean.setUsableTime(usableTime);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Consent is reported only for manual logins, before the success
                            // message is posted.
                            if (!isAutoLogin) {
                                reportPolicyLog(mActivity, userBean);
                            }
                            // arg1 becomes 1 only when a manual login's reply had isRegister equal
                            // to "1".
                            loginSuccessNotify(userBean, isRegister);
                        } else {
                            // Type "10019" goes to UserManager.remindPayLogin; payLogin also
                            // reports its own failures under this code. The message field holds
                            // JSON that is parsed as HttpReturnBean for sid and bind. Any other
                            // non-success type is forwarded as a failure with the server's type
                            // and message.
                            if ("10019".equals(baseBean.getType())) {
                                final String message = baseBean.getMessage();
                                final HttpReturnBean returnData = new Gson()
                                        .fromJson(message, HttpReturnBean.class);
                                if (returnData == null) {
                                    String status = String.valueOf(-4);
                                    loginFailNotify(status, ResUtil.getString(mActivity,
                                            "lt_login_fail_msg"), isAutoLogin);
                                    return;
                                }
                                // Message 12 is sent to the host before the reminder is shown; its
                                // handling is left to the Handler's receiver.
                                mHandler.sendEmptyMessage(12);
                                userBean.setSid(returnData.getSid());
                                userBean.setBind(returnData.getBind());
                                // The reminder shows UI, so it runs on the UI thread. The last
                                // argument is true when the username equals the stored guest name
                                // or the bean is flagged fast; the bean must have a username here.
                                mActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        UserManager.getInstance()
                                                .remindPayLogin(
                                                        mActivity,
                                                        userBean,
                                                        baseBean.getMessage(),
                                                        isAutoLogin,
                                                        userBean.getUsername()
                                                                .equals(UserManager
                                                                        .getInstance()
                                                                        .getGuestUserName())
                                                                || "1"
                                                                .equals(userBean
                                                                        .getIsFast()));
                                    }
                                });
                            } else {
                                loginFailNotify(baseBean.getType(), baseBean.getMessage(),
                                        isAutoLogin);
                            }
                        }
                    } catch (Exception e2) {
                        // Any exception during reply handling, including a non-numeric age, is
                        // logged and shown as a toast only, and no what=2 message follows.
                        e2.printStackTrace();
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "登录发生错误", e2);
                        Toast.makeText(mActivity, ResUtil.getString(mActivity,ResId.string.lt_data_format_msg),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
            loginFailNotify(String.valueOf(-5), ResUtil.getString(mActivity,"lt_login_fail_msg"), isAutoLogin);
        }
    }

    /**
     * tap登录, 调起第三方插件接口
     */
    public void loginByTap() {
        // The progress tip is dismissed in the plugin callback, or in the outer catch if starting
        // fails. Each show and dismiss is wrapped in its own try, so a display error cannot abort
        // the login.
        try {
            ProgressUtil.showTip(mActivity, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The JSON tells the "TapOtherLogin" plugin its flow type and the verification path.
            // verifyTapLogin posts to the same path on the login base URL.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tapLoginUrl", "/sdk/v2/taptap_auth_login");
            jsonObject.put("type", "tapLogin");
            // Step "17" of the first-login events is logged before the plugin is launched.
            SdkConfigManager.getInstance().firstLoginLog(mActivity, "17");
            PritatixSDK.getInstance().start("TapOtherLogin", jsonObject.toString(), new Callable<Object>() {
                @Override
                public void call(Object o) {
                    try {
                        ProgressUtil.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The plugin result is turned into a string and parsed as a map. Every Tap
                        // failure below logs through ssLoginResultLog with false, 12 and its own
                        // code; a null map uses code "-201" and sends no Handler message.
                        Map<String, Object> resultMap = JsonUtil.getInstance().fromJson(String.valueOf(o), new TypeToken<Map<String, Object>>() {
                        }.getType());
                        if(resultMap==null){
                            ShushuLogHelper.getInstance().ssLoginResultLog(mActivity, false, 12, "-201");
                            ToastUtils.show("Tap登录失败-201");
                            return;
                        }
                        // A missing status defaults to "-10001", which falls through to the
                        // generic failure branch.
                        String status="-10001";
                        if(resultMap.get("status")==null){
                            status="-10001";
                        }else{
                            status=String.valueOf(resultMap.get("status"));
                        }
                        // Status "15003" passes the parsed data map to a new bind dialog, which is
                        // kept in mBindTapAccountDialog. bindAccount later needs a map that
                        // carries unionId. Blank data here logs and shows code "-202".
                        if (status.equals("15003")) {
                            String data = String.valueOf(resultMap.get("data"));
                            if (!PreCheck.isAnyBlankOrNull(data)) {
                                Map<String, Object> dataMap = JsonUtil.getInstance().fromJson(data, new TypeToken<Map<String, Object>>() {
                                }.getType());
                                mBindTapAccountDialog = new BindTapAccountDialog(mActivity, dataMap);
                                mBindTapAccountDialog.showBindPage();
                            } else {
                                ShushuLogHelper.getInstance().ssLoginResultLog(mActivity, false, 12, "-202");
                                ToastUtils.show("Tap登录失败-202");
                                BaseUtil.logErrorMsg(ConstantUtil.TAG, "Tap登录返回unionId为空");
                            }
                        } else if(status.equals("0")) {
                            String dataMapStr=String.valueOf(resultMap.get("data"));
                            if(PreCheck.isAnyBlankOrNull(dataMapStr)){
                                ShushuLogHelper.getInstance().ssLoginResultLog(mActivity, false, 12, "-203");
                                ToastUtils.show("Tap登录失败-203");
                                BaseUtil.logErrorMsg(ConstantUtil.TAG, "Tap登录失败：插件返回data为空 "+status);
                                return;
                            }
                            UserBean userBean = JsonUtil.getInstance().fromJson(dataMapStr,new TypeToken<UserBean>() {}.getType());
                            loginSuccessNotify(userBean,false);
                        }else {
                            String msg = "Tap登录失败";
                            if(resultMap.get("msg")==null){
                                msg = "Tap登录失败";
                            }else{
                                msg = String.valueOf(resultMap.get("msg"));
                            }
                            loginFailNotify(status,msg,false);
                            ShushuLogHelper.getInstance().ssLoginResultLog(mActivity, false, 12, msg+" "+status);
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, "Tap登录失败 "+status+" "+msg);
                        }
                    } catch (Exception e) {
                        ShushuLogHelper.getInstance().ssLoginResultLog(mActivity, false, 12, "-204");
                        ToastUtils.show("Tap登录失败-204");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            try {
                ProgressUtil.dismiss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            ShushuLogHelper.getInstance().ssLoginResultLog(mActivity, false, 12, "-205");
            ToastUtils.show("Tap登录失败-205");
            e.printStackTrace();
        }
    }

    /**
     * 校验tap登录
     */
    public void verifyTapLogin(Map<String, Object> postDataMap) {
        // Posts the given map to the Tap verification endpoint. Every failure is reported as
        // status "-2" and manual. After the network checks, the numbered suffix names the failing
        // step: -104 no bean, -105 status not 0, -106 blank data, -107 no user, -108 exception.
        // bindAccount calls this after a successful bind.
        HttpUtilsNew.asyncPostJson(SdkConfigManager.getInstance().getLoginUrl() + "/sdk/v2/taptap_auth_login", postDataMap, new Callable<String>() {
            @Override
            public void call(String result) {
                // Closes the progress tip opened by loginByTap. A dismissal error is printed, and
                // processing of the reply continues.
                try {
                    ProgressUtil.dismiss();
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        loginFailNotify("-2" , "绑定成功，请重新登录(-108)" , false);
                        e1.printStackTrace();
                        return;
                    }
                }

                try {
                    // Blank replies and replies with the fixed poor-network text become status
                    // "-2" failures before any parsing.
                    if (PreCheck.isAnyBlankOrNull(result)) {
                        loginFailNotify("-2" , "您当前网络不佳，请稍后再试" , false);
                        return;
                    }
                    if (result.contains("您当前网络不佳，请稍后再试")) {
                        loginFailNotify("-2" , result , false);
                        return;
                    }
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "TAP登录校验返回：" + result);

                    // NewBaseBean carries an integer status, and only 0 counts as success. login,
                    // by contrast, checks the strings "success" and "1".
                    NewBaseBean<String> baseBean = JsonUtil.getInstance().fromJson(result, new TypeToken<NewBaseBean<String>>() {
                    }.getType());
                    if(baseBean==null){
                        loginFailNotify("-2" , "绑定成功，请重新登录(-104)" , false);
                        return;
                    }
                    if(!(baseBean.getStatus()==0)){
                        loginFailNotify("-2" , "绑定成功，请重新登录(-105)" , false);
                        return;
                    }
                    if(PreCheck.isAnyBlankOrNull(baseBean.getData())){
                        loginFailNotify("-2" , "绑定成功，请重新登录(-106)" , false);
                        return;
                    }
                    // data is AES-encrypted user JSON, decrypted with the same helper that login
                    // uses.
                    String userJson= AesUtil.decrypt(baseBean.getData());
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "TapTap登录 解密后的data"+userJson);

                    UserBean userBean =new Gson().fromJson(userJson,new TypeToken<UserBean>(){}.getType());
                    if(userBean==null){
                        loginFailNotify("-2" , "绑定成功，请重新登录(-107)" , false);
                        return;
                    }
                    // Status is set to "1", one of the success values login accepts. Then any open
                    // bind dialog is closed before success is posted.
                    userBean.setStatus("1");
                    if (mBindTapAccountDialog != null) {
                        mBindTapAccountDialog.dismiss();
                    }
                    loginSuccessNotify(userBean,false);
                } catch (Exception e2) {
                    loginFailNotify("-2" , "绑定成功，请重新登录(-108)" , false);
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * tap登录方式下绑定已有账号
     *
     * @param isRegistSuccess 是否是注册成功去绑定
     */
    public void bindAccount(String phone, String pwd, Map<String, Object> dataMap, boolean isRegistSuccess) {
        // Binds the Tap unionId in dataMap to an existing account given by phone and password. The
        // text prefix depends on isRegistSuccess, and each failure appends a code: -101 no
        // unionId, -100 encryption failure, -1001 empty reply, -102 unparsable reply, -103
        // exception. Failures here only show toasts and send nothing to mHandler.
        try {
            String msg = "绑定失败，请重试";
            if (isRegistSuccess) {
                msg = "注册成功，请重新绑定";
            }
            if(dataMap==null||dataMap.get("unionId")==null){
                ToastUtils.show(msg+"(-101)");
                return;
            }
            // pwd must be non-null because it is trimmed. It is DES-encrypted the same way as in
            // doSdkLogin.
            String password = DesUtil.encrypt(pwd.trim());
            if(TextUtils.isEmpty(password)){
                ToastUtils.show(msg+"(-100)");
                return;
            }
            final String finalMsg = msg;
            String unionId = String.valueOf(dataMap.get("unionId"));
            Map<String, Object> postDataMap = new HashMap<>();
            postDataMap.put("game", SdkConfigManager.getInstance().getGame());
            postDataMap.put("channelNo", SdkConfigManager.getInstance().getChannelNo());
            postDataMap.put("password", password);
            postDataMap.put("serial", PhoneUtil.getUniqueSerial(mActivity));
            postDataMap.put("os", "1");
            postDataMap.put("phone", phone);
            postDataMap.put("unionId", unionId);
            // After a status "0" bind, verifyTapLogin is called with the original dataMap from the
            // plugin, not with the postDataMap built here.
            HttpUtilsNew.asyncPostJson(SdkConfigManager.getInstance().getLoginUrl() + "/sdk/v2/taptap_bind", postDataMap, new Callable<String>() {
                @Override
                public void call(String s) {
                    try {
                        if (TextUtils.isEmpty(s)) {
                            ToastUtils.show(finalMsg + "(-1001)");
                            return;
                        }
                        if (s.contains("您当前网络不佳，请稍后再试")) {
                            ToastUtils.show(s);
                            return;
                        }
                        final BaseBean baseBean = JsonUtil.getInstance().fromJson(s, BaseBean.class);
                        if (baseBean == null) {
                            ToastUtils.show(finalMsg + "(-102)");
                            return;
                        }
                        String status = baseBean.getStatus();
                        if ("0".equals(status)) {
                            verifyTapLogin(dataMap);
                        } else if ("15006".equals(status)) {
                            final CustomAlertDialog builder = new CustomAlertDialog(mActivity);
                            builder.setTitle(ResUtil.getString(mActivity,"lt_remind_text"));
                            builder.setCancelable(false);
                            builder.setMessage("您尚未注册吉游社账号，是否前往注册？");
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    builder.dismiss();
                                }
                            });
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    builder.dismiss();
                                    UserManager.getInstance().register(mActivity, true, dataMap);
                                }
                            });
                            builder.create().show();
                        } else {
                            // Other statuses show the server message. When that message is blank,
                            // or after a registration, the text becomes the prefix plus the status
                            // in brackets. For example, status "15010" with a blank message shows
                            // msg + "(15010)".
                            String message = baseBean.getMessage();
                            if (PreCheck.isAnyBlankOrNull(message) || isRegistSuccess) {
                                message = finalMsg + "(" + status + ")";
                            }
                            ToastUtils.show(message);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        ToastUtils.show(finalMsg + "(-103)");
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions while the request is being prepared are only printed; no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * 支付登录
     */
    public void payLogin(String payLoginBeanStr, final UserBean userBean, final boolean isAutoLogin) {
        // Parses the pay-login description outside the try, so a Gson error there reaches the
        // caller. It then pays the stated amount, and on success re-runs login with the same bean
        // and flag on a background thread. A payment failure or a JSON error becomes a "10019"
        // failure.
        PayLoginBean payLoginBean = new Gson().fromJson(payLoginBeanStr, PayLoginBean.class);
        try {
            // Only these four keys are set, so getPayParams finds no userId, orderId, notifyUri or
            // other game fields. The amount must parse as a number there, because money goes
            // through Double.valueOf.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("game", userBean.getGame());
            jsonObject.put("username", userBean.getUsername());
            jsonObject.put("money", payLoginBean.getAmount());
            jsonObject.put("isPayLogin", payLoginBean.getMsg());
            Map<String, Object> payParams = getPayParams(jsonObject.toString());
            PritatixPay.getInstance().pay(mActivity, payParams, new IPayCallback() {
                @Override
                public void success() {
                    new AsyncTask<Void, Integer, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            login(userBean, isAutoLogin);
                            return null;
                        }
                    }.execute();
                }

                @Override
                public void fail(String msg) {
                    loginFailNotify("10019", ResUtil.getString(mActivity,"lt_pay_login_fail"), isAutoLogin);
                }
            });
        } catch (JSONException e) {
            loginFailNotify("10019", ResUtil.getString(mActivity,"lt_pay_login_fail"), isAutoLogin);
        }
    }

    /**
     * Success message: what 0, obj the UserBean, and arg1 1 for a new registration or 0 otherwise.
     */
    public void loginSuccessNotify(UserBean userBean, boolean isRegister) {
        Message msg = mHandler.obtainMessage();
        msg.obj = userBean;
        if (isRegister) {
            msg.arg1 = 1;
        } else {
            msg.arg1 = 0;
        }
        msg.what = 0;
        mHandler.sendMessage(msg);
    }

    /**
     * Failure message: what 2, with Bundle keys "status", "memo" and "isAuto". The login, Tap,
     * pay-login and guest paths all report failure through here.
     */
    public void loginFailNotify(String errorCode, String errorMsg, boolean isAutoLogin) {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("status", errorCode);
        bundle.putString("memo", errorMsg);
        bundle.putBoolean("isAuto", isAutoLogin);
        msg.what = 2;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Starts guest registration. It sets the fastRegister URL, a username from
     * StringUtil.getRandomByUUID(10), and a key over "username|game". The bean must already carry
     * its game, because setUserBean is not called. guestRegister then runs on a background thread.
     */
    public void fastRegister(final UserBean userbean) {
        userbean.setUrl(SdkConfigManager.getInstance().getLoginUrl()
                + SdkConfigManager.getInstance().getUrlApi("fastRegister"));
        userbean.setUsername(StringUtil.getRandomByUUID(10));
        userbean.setKey(CookieUtil.encryptMsg(userbean.getUsername()
                + "|" + userbean.getGame(), BaseConstantUtil.G_1));

        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                guestRegister(userbean);
                return null;
            }
        }.execute();
    }

    /**
     * A synchronous post whose body is the bean's toString, so it must run off the main thread, as
     * fastRegister arranges. A null result is reported as status "-3".
     */
    public void guestRegister(UserBean userBean) {
        BaseBean result = HttpUtils.httpPostJson(BaseBean.class, userBean.getUrl(), userBean.toString());
        if (result == null) {
            loginFailNotify(String.valueOf(-3), ResUtil.getString(mActivity,"lt_data_format_msg"), false);
            return;
        }

        // Three outcomes count as success: the HTTP success status, type "10019", or the
        // need-activate status. All three read the account from the message field, not from data
        // as login does, and no decryption is applied.
        if (BaseConstantUtil.HTTP_RESULT_SUC.equals(result.getStatus()) || "10019".equals(result.getType()) || BaseConstantUtil.STATUS_NEED_ACTIVATE.equals(result.getStatus())) {
            Map<String, Object> data = JsonUtil.fromJson(result.getMessage());
            if (data == null) {
                loginFailNotify(String.valueOf(-4), ResUtil.getString(mActivity,
                        "lt_login_fail_msg"), false);
                return;
            }

            // The server's username and password replace the generated name that was sent. Guests
            // always get fast "1", adult "2" and age 0, as in login.
            userBean.setSid(StringUtil.getString(data.get("sid")));
            userBean.setBind(StringUtil.getString(data.get("bind")));
            userBean.setTimestamp(StringUtil.getString(data.get("timestamp")));
            userBean.setRealNameAuth(StringUtil.getString(data.get("realNameAuth")));
            userBean.setToken(StringUtil.getString(data.get("token")));
            userBean.setIsFast("1");
            userBean.setAdult("2");
            userBean.setAge(0);
            userBean.setUsername(StringUtil.getString(data.get("username")));
            userBean.setUserpwd(StringUtil.getString(data.get("userpwd")));
            userBean.setStatus(result.getStatus());

            // Saved as the guest user and reported with arg1 1, as a registration.
            UserManager.getInstance().saveGuestUser(userBean);
            loginSuccessNotify(userBean, true);
        } else {
            // Any other result fails with the fixed status "2" and the server's message.
            loginFailNotify("2", result.getMessage(), false);
        }
    }

    public void doSdkPay(String rechargeJson) {
        // Converts the game's recharge JSON into pay parameters and starts payment. The outcome
        // reaches mHandler as what 5 on success or 6 on failure.
        Map<String, Object> payParams = getPayParams(rechargeJson);
        PritatixPay.getInstance().pay(mActivity, payParams, new IPayCallback() {
            @Override
            public void success() {
                // Order details come from PritatixPay's stored pay info, not from the request.
                // Missing entries become the text "null" through String.valueOf. reportData is a
                // JSON string of chargeChannel, productName and productId.
                Map<String, Object> payInfo = PritatixPay.getInstance().getPayInfo();
                Message msg = mHandler.obtainMessage();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putString("pritatixNo", String.valueOf(payInfo.get("pritatixNo")));
                bundle.putString("money", String.valueOf(payInfo.get("money")));
                bundle.putString("currency", String.valueOf(payInfo.get("currency")));
                Map<String, Object> reportParams = new HashMap<>();
                reportParams.put("chargeChannel", String.valueOf(payInfo.get("chargeChannel")));
                reportParams.put("productName", String.valueOf(payInfo.get("productName")));
                reportParams.put("productId", String.valueOf(payInfo.get("productId")));
                String reportDataJson = new Gson().toJson(reportParams);
                bundle.putString("reportData", reportDataJson);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

            @Override
            public void fail(String msg) {
                // On failure, the pay module's message is passed on unchanged under "resultMsg".
                Message message = mHandler.obtainMessage();
                message.what = 6;
                Bundle bundle = new Bundle();
                bundle.putString("resultMsg", msg);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 获取SDk支付参数
     */
    public Map<String, Object> getPayParams(String payData) {
        // Builds the map PritatixPay.pay consumes from config, device data and the recharge JSON.
        // Gson parses the JSON into an untyped map, so JSON numbers become Double values.
        // Unparsable input returns null.
        Map<String, Object> dataMap = new HashMap<>();
        try {
            dataMap = new Gson().fromJson(payData, dataMap.getClass());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Map<String, Object> payParams = new HashMap<>();
        String gameNo = SdkConfigManager.getInstance().getGame();
        String channelNo = SdkConfigManager.getInstance().getChannelNo();
        payParams.put("isJys", true);
        payParams.put("channelNo", channelNo);
        payParams.put("game", gameNo);
        payParams.put("serial", PhoneUtil.getImei(mActivity));
        payParams.put("apkMd5", SdkConfigManager.getInstance().getApkSign());
        payParams.put("apkSize", ApkUtil.getApkSize(mActivity));

        // For game "wd" the product name is fixed. Otherwise the caller's productName is used when
        // it is non-null and non-empty, and the localized "lt_product_name" string when it is not.
        Object productName = null;
        if ("wd".equals(gameNo)) {
            productName = "金元宝";
        } else {
            Object givenProductName = dataMap.get("productName");
            if (givenProductName!=null&&!"".equals(givenProductName)) {
                productName = givenProductName;
            } else {
                productName = ResUtil.getString(mActivity, "lt_product_name");
            }
        }
        payParams.put("productName", productName);
        String gameName = PropertiesUtil.getPropertiesValue("gameName");
        payParams.put("gameName", gameName);
        // money is reduced to an int by truncation, so 6.99 or "6.0" becomes 6. A missing money
        // turns into "null", whose NumberFormatException is not caught in this method.
        dataMap.put("money", Double.valueOf(String.valueOf(dataMap.get("money"))).intValue());
        // Currency falls back to "CNY" when the recharge JSON has none.
        String currency = dataMap.get("currency") != null ? String.valueOf(dataMap.get("currency")) : "CNY";
        // The signing key is payOrderKey from the "pritatix" channel config when present,
        // otherwise SocketHelper.G4(). The channel config map must not be null.
        String key = SocketHelper.G4();
        Map<String, Object> pritatixMap = SdkConfigManager.getInstance().getChannelConfig("pritatix");
        String payOrderKey = pritatixMap.get("payOrderKey") != null ? String.valueOf(pritatixMap.get("payOrderKey")) : key;
        // The sign is the lower-case MD5 of userId, money, channelNo, orderId, game and notifyUri
        // joined with no separators, then "&" and the key. For example, userId "1001", money 6,
        // channel "c1", order "o9", game "g", notifyUri "u" and key "k" hash the text
        // "10016c1o9gu&k".
        String sign = MD5Util.getMD5(dataMap.get("userId") + "" + dataMap.get("money") + channelNo + dataMap.get("orderId") + gameNo + dataMap.get("notifyUri") + "&" + payOrderKey)
                .toLowerCase();
        payParams.put("sign", sign);
        // The cookie is built from the same userId, game and truncated money used in the sign.
        String cookie = CookieUtil.createPayCookie(String.valueOf(dataMap.get("userId")), gameNo, String.valueOf(dataMap.get("money")));
        payParams.put("cookie", cookie);
        // username comes from the logged-in UserManager user when there is one, otherwise from the
        // recharge data.
        payParams.put("username", UserManager.getInstance().getLoginUser() != null ? UserManager.getInstance().getLoginUser().getUsername() : String.valueOf(dataMap.get("username")));
        // sid and userId both carry the game's userId, and money and amount both carry the same
        // truncated int.
        payParams.put("sid", String.valueOf(dataMap.get("userId")));
        payParams.put("userId", dataMap.get("userId"));
        payParams.put("roleId", dataMap.get("roleId"));
        payParams.put("roleName", dataMap.get("roleName"));
        payParams.put("money", dataMap.get("money"));
        payParams.put("amount", dataMap.get("money"));
        payParams.put("currency", currency);
        // Game-side keys are renamed for the pay module: orderId to gameOrderNo, zoneId to
        // gameArea, notifyUri to notifyUrl. The remaining fields pass through unchanged and may be
        // null.
        payParams.put("gameOrderNo", dataMap.get("orderId"));
        payParams.put("gameArea", dataMap.get("zoneId"));
        payParams.put("notifyUrl", dataMap.get("notifyUri"));
        payParams.put("extInfo", dataMap.get("extInfo"));
        payParams.put("showGameArea", dataMap.get("showGameArea"));
        payParams.put("productId", dataMap.get("productId"));
        payParams.put("pageMode", dataMap.get("pageMode"));
        payParams.put("isPayLogin", dataMap.get("isPayLogin"));
        return payParams;
    }

    /**
     * 上报隐私政策的用户选择
     */
    public void reportPrivacyPolicyPermission(Map<String, String> policyMap) {
        // Adds updateTime, version "1.0" and a sign over updateTime + "lt_report_log" to the
        // caller's map, which is modified in place. It then posts "params=<json>" to the
        // log-monitor endpoint on a new thread; the result is only logged.
        String newDate = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        policyMap.put("updateTime", newDate);
        policyMap.put("version", "1.0");
        String sign = MD5Util.getMD5(newDate + "lt_report_log");
        policyMap.put("sign", sign);
        final String params = String.format("params=%s", ObjectUtil.toJson(policyMap));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String logmonitorUrl = SdkConfigManager.getInstance().getLogmonitorUrl();
                    BaseBean baseBean = HttpUtils.httpPostJson(BaseBean.class, logmonitorUrl + "/api/log_report!gdprAgreeLog.action", params);
                    if (baseBean != null && "success".equals(baseBean.getStatus())) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission success");
                    } else {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 上报隐私协议
     * type 隐私政策 0、用户协议 2、权限附件 5
     */
    private void reportPolicyLog(final Activity activity, final UserBean userBean) {
        // Records uid and sid in config, then reports consent for the privacy policy (0), user
        // agreement (2) and permission annex (5). Nothing is sent if all three are already marked
        // for this sid and each document's current version. The marks are preference keys made of
        // prefix + sid + version: sid "s1" with privacy version "3" gives "privacys13". A new
        // version or sid gives a fresh key and a new report.
        try {
            SdkConfigManager.getInstance().setLoginUid(""+userBean.getUid());
            SdkConfigManager.getInstance().setLoginSid(activity,""+userBean.getSid());

            String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            String channelType = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            boolean isPrivacyReport = false;
            boolean isLicenseReport = false;
            boolean isAnnexReport = false;
            List<PolicyReportTypeItemBean> policyReportTypeList = new ArrayList<>();
            // Versions default to "0" and hashes to an empty string when nothing is stored. The
            // stored hashes are what each report item carries.
            String privacyAgreementVersion = (String) SharedPreferencesUtil.get(activity , "privacy_version_code", "0");
            String agreementVersion = (String) SharedPreferencesUtil.get(activity , "license_version_code", "0");
            String privacyPermissionVersion = (String) SharedPreferencesUtil.get(activity , "policy_permission_version_code", "0");
            String privacyMd5 = (String) SharedPreferencesUtil.get(activity , "policy_privacy_md5", "");
            String agreementMd5 = (String) SharedPreferencesUtil.get(activity , "policy_license_md5", "");
            String privacyPermissionMd5 = (String) SharedPreferencesUtil.get(activity , "policy_privacy_annex_md5", "");
            String sid = userBean.getSid();
            isPrivacyReport = (boolean) SharedPreferencesUtil.get(activity, "privacy" + sid + privacyAgreementVersion, false);
            isLicenseReport = (boolean) SharedPreferencesUtil.get(activity, "license" + sid + agreementVersion, false);
            isAnnexReport = (boolean) SharedPreferencesUtil.get(activity, "annex" + sid + privacyPermissionVersion, false);
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "reportPolicyLog: isPrivacyReport=" + isPrivacyReport + " ,isLicenseReport=" + isLicenseReport + " ,isAnnexReport=" + isAnnexReport);
            // any one not yet reported: report all three together
            if (!isPrivacyReport || !isLicenseReport || !isAnnexReport) {
                policyReportTypeList.add(new PolicyReportTypeItemBean(0, privacyMd5));
                policyReportTypeList.add(new PolicyReportTypeItemBean(2, agreementMd5));
                policyReportTypeList.add(new PolicyReportTypeItemBean(5, privacyPermissionMd5));
            }

            //上报隐私政策
            if (policyReportTypeList.size() > 0) {
                // A null parameter map is logged, and nothing is sent.
                String url = PolicyReportUtil.POLICY_REPORT_URL_XIEYI + "/api/policy/report";
                Map<String, Object> params = PolicyReportUtil.getPolicyReportParams(activity, game, channelType, 0, userBean, policyReportTypeList);
                if (params != null) {
                    final String paramsJson = new Gson().toJson(params);
                    // A reply containing "success" sets all three marks under the keys read above.
                    // Any other non-blank reply hands the JSON to setFailLoginDatas, and a blank
                    // reply does neither.
                    PolicyReportUtil.getInstance().report(activity, url, paramsJson, new Callable<String>() {
                        @Override
                        public void call(String data) {
                            if (!PreCheck.isAnyBlank(data)) {
                                if (!PreCheck.isAnyBlank(data)) {
                                    if (data.contains("success")) {
                                        SharedPreferencesUtil.put(activity, "privacy" + sid + privacyAgreementVersion, true);
                                        SharedPreferencesUtil.put(activity, "license" + sid + agreementVersion, true);
                                        SharedPreferencesUtil.put(activity, "annex" + sid + privacyPermissionVersion, true);
                                    } else {
                                        PolicyReportUtil.getInstance().setFailLoginDatas(activity, paramsJson);
                                    }
                                }

                            }
                        }
                    });
                } else {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "上报用户协议和隐私政策失败，params=null");
                }
            }
        } catch (Exception e) {
            // Errors are printed and logged here, so a reporting failure never stops login, which
            // posts success right after this call.
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "上报用户协议和隐私政策失败:" + e.getMessage());
        }
    }

}
