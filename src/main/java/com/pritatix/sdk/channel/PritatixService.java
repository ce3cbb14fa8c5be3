/*
 * Runs the channel's side of the game SDK on Android: login, guest registration, payment, logout,
 * quit, account pages and lifecycle forwarding. Public calls from the game hand work to
 * PritatixSdkUser, which posts its results back as numbered messages to mHandler. mHandler turns
 * those results into JSON callbacks for mCallBackService and for the game's mIPritaTixCallback. A
 * successful login passes through doAfterLoginSuccess, finalAfterLoginSuccess and loginComplete,
 * which may show privacy, welcome and real-name dialogs and may start a heartbeat loop. initSDK
 * must run before the config observable notifies, because update configures the LoginDialog that
 * initSDK creates.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.helper.KickOutHelper;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUser;
import com.pritatix.sdk.channel.pritatix.UserManager;
import com.pritatix.sdk.channel.pritatix.object.AccountObject;
import com.pritatix.sdk.channel.pritatix.object.LoginCallBackBean;
import com.pritatix.sdk.channel.pritatix.view.LoginDialog;
import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.pritatix.sdk.pay.PritatixPay;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.ActivateDialog;
import com.pritatix.sdk.view.CustomAlertDialog;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * Implements Observer so that channel configuration, the pay level and the API paths are applied
 * only once the shared config source reports it has loaded.
 */
public class PritatixService extends BaseService implements Observer {
    /**
     * Gates payment on the official channel. "0" lets guests and unverified users pay. "1" blocks
     * guests but lets unverified registered users pay. Any other value blocks both. Stays "1"
     * until update finds a payLevel entry.
     */
    private String mPayLevel = "1";

    private LoginDialog mLoginDialog;
    private PritatixSdkUser mPritatixSdkUser;
    private CallBackService mCallBackService;
    private ActivateDialog activateDialog;
    /**
     * 1000 * 60 * 10 = 600000 ms between heartbeat reports after the first one.
     */
    private static final long HEARTBEAT_INTERVAL = 1000 * 60 * 10;   //十分钟上报一次心跳

    /**
     * 官方渠道服务实现
     *
     * @param observable      配置加载完成的通知源
     * @param callBackService 回调接口
     */
    public PritatixService(Observable observable, CallBackService callBackService) {
        // Registration happens in the constructor, so update can run as soon as the source
        // notifies. That may be before the game calls initSDK.
        observable.addObserver(this);
        mCallBackService = callBackService;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this service, so
     * ticks are handled there.
     */
    private Handler mHeartbeatHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                // Pending tick-3 messages, for example from a second login, are dropped here, so
                // several logins merge into one chain instead of multiplying reports.
                removeMessages(3);
                //心跳逻辑
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The HTTP post in reportHeartbeat blocks, so it runs on a fresh thread
                        // and the handler's thread is not held up.
                        reportHeartbeat();
                    }
                }).start();
                // Reschedules whether or not the report worked, so the chain only stops when
                // messages are removed in onDestroy. After logout each tick returns early in
                // reportHeartbeat.
                sendEmptyMessageDelayed(3, HEARTBEAT_INTERVAL);
            }
        }

    };

    /**
     * Receives results posted by PritatixSdkUser and this class: 0 login success, 2 login failure,
     * 5 pay success, 6 pay failure, 7 logout, 8 quit, 11 tip text, 12 close dialogs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            String loginData;
            String resultData;
            String status;
            String memo;
            boolean isRegister;
            LoginCallBackBean loginCallBackBean;
            boolean isAuto;
            // Message codes outside the listed set fall through the switch and are ignored.
            switch (msg.what) {
                // 登录成功
                case 0:
                    ProgressUtil.dismiss();
                    mLoginDialog.dismiss();
                    bundle = msg.getData();
                    // arg1 == 1 marks a fresh registration. loginComplete later uses it to choose
                    // registerCallBack over loginCallBack.
                    isRegister = msg.arg1 == 1;
                    final UserBean userBean = (UserBean) msg.obj;
                    // Passed to the guest and real-name reminder dialogs. When one of them reports
                    // onLogin, the normal success flow resumes with the welcome bar shown.
                    IOnLoginListener onLoginListener = new IOnLoginListener() {
                        @Override
                        public void onLogin(String uid) {
                            doAfterLoginSuccess(userBean, isRegister, true);
                        }

                        @Override
                        public void onLogout(String uid) {

                        }
                    };
                    // A user counts as a guest if the username matches the stored guest name or
                    // isFast is already "1". Forcing isFast to "1" makes the later isGuest field
                    // and accountCenter treat the user as a guest.
                    if (userBean.getUsername().equals(UserManager.getInstance().getGuestUserName()) || "1".equals(userBean.getIsFast())) {
                        userBean.setIsFast("1");
                        String visitorRemind = PropertiesUtil.getPropertiesValue("visitorRemind");
                        // Only a visitorRemind property of exactly "1" skips the fast-register
                        // reminder. The login then completes at once without the welcome bar. Any
                        // other or missing value shows the reminder.
                        if (TextUtils.isEmpty(visitorRemind) || !"1".equals(visitorRemind)) {
                            UserManager.getInstance().remindFastRegister(mActivity, onLoginListener,
                                    userBean);
                        } else {
                            doAfterLoginSuccess(userBean, isRegister, false);
                        }
                        // Guests leave here before the real-name check below, so they are never
                        // asked for real-name verification in this path.
                        return;   //游客处理完直接返回
                    }

                    //官方渠道未实名时弹出实名弹窗
                    if (BaseUtil.isOfficial(mChannelNo)) {
                        // The real-name prompt applies only on the official channel, and only a
                        // getRealNameAuth value of "1" counts as verified. Other channels complete
                        // directly.
                        if ("1".equals(userBean.getRealNameAuth())) {
                            doAfterLoginSuccess(userBean, isRegister, true);
                        } else {
                            UserManager.getInstance().remindRealnameAuth(mActivity, onLoginListener, userBean);
                        }
                    } else {
                        doAfterLoginSuccess(userBean, isRegister, true);
                    }
                    break;
                // 登录失败
                case 2:
                    ProgressUtil.dismiss();
                    bundle = msg.getData();
                    // Status "1" is the success value elsewhere in this class (pay success, and
                    // the logout and quit defaults). A failure arriving with "1" is therefore
                    // reported as "2", and a missing status also becomes "2".
                    status = bundle.getString("status", "2");
                    if ("1".equals(status)) {
                        status = "2";
                    }
                    memo = bundle.getString("memo");
                    isAuto = bundle.getBoolean("isAuto");
                    loginCallBackBean = new LoginCallBackBean();
                    loginCallBackBean.setStatus(status);
                    loginCallBackBean.setMemo(memo);
                    loginData = loginCallBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, loginData);
                    if (null != mIPritaTixCallback) {
                        mIPritaTixCallback.loginCallBack(loginData);
                    }
                    // isAuto is true when the failure came from an auto-login with a saved user.
                    // The saved uid and sid are then cleared and the full login page is shown. A
                    // manual failure only shows the memo inside the open dialog.
                    if (isAuto) {
                        mLoginDialog.showHomePage(); //返回登录界面
                        Toast.makeText(mActivity, memo, Toast.LENGTH_SHORT).show();
                        SdkConfigManager.getInstance().setLoginUid("");
                        SdkConfigManager.getInstance().setLoginSid(mActivity, "");
                    } else {
                        mLoginDialog.showLoginTip(mActivity, memo);
                    }
                    //上报登录失败日志
                    SdkConfigManager.getInstance().loginErrorLog(mActivity, memo);
                    break;

                // 支付成功
                case 5:
                    ProgressUtil.dismissPayTip();
                    bundle = msg.getData();
                    PayBackBean payBackBean = new PayBackBean();
                    payBackBean.setStatus("1");
                    payBackBean.setPritatixNo(bundle.getString("pritatixNo"));
                    payBackBean.setMoney(bundle.getString("money"));
                    payBackBean.setCurrency(bundle.getString("currency"));
                    payBackBean.setResultMsg(ResUtil.getString(mActivity, "lt_pay_success_msg"));
                    String payData = payBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, payData);
                    if (mCallBackService != null) {
                        // With reportData, the two JSON objects are joined for mCallBackService
                        // only. For example, payData {"status":"1"} and reportData {"k":"v"} give
                        // {"status":"1","k":"v"}. The game callback always gets the plain payData.
                        String reportData = bundle.getString("reportData");
                        if (TextUtils.isEmpty(reportData)) {
                            mCallBackService.payCallBack(payData, mIPritaTixCallback);
                        } else {
                            String reportPayData = payData.replace("}", ",") + reportData.substring(1);
                            mCallBackService.payCallBack(reportPayData, mIPritaTixCallback);
                        }
                    }
                    if (null != mIPritaTixCallback) {
                        mIPritaTixCallback.payCallBack(payData);
                    }
                    break;

                // 支付失败
                case 6:
                    ProgressUtil.dismissPayTip();
                    bundle = msg.getData();
                    // The failure text comes from the bundle's resultMsg when present and
                    // non-empty, otherwise from the localized lt_pay_fail_msg string.
                    resultData = bundle != null && (!TextUtils.isEmpty(bundle.getString("resultMsg")))
                            ? bundle.getString("resultMsg")
                            : ResUtil.getString(mActivity, "lt_pay_fail_msg");
                    PayBackBean failBackBean = new PayBackBean();
                    failBackBean.setStatus("2");
                    failBackBean.setResultMsg(resultData);
                    String payDataFail = failBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, payDataFail);
                    if (null != mIPritaTixCallback) {
                        mIPritaTixCallback.payCallBack(payDataFail);
                    }
                    break;
                // 登出
                case 7:
                    bundle = msg.getData();
                    loginCallBackBean = new LoginCallBackBean();
                    // logout() posts an empty message, so its bundle has no status or memo. Status
                    // "1" and the localized logout text are used as defaults.
                    if (bundle != null && (!TextUtils.isEmpty(bundle.getString("status")))) {
                        loginCallBackBean.setStatus(bundle.getString("status"));
                    } else {
                        loginCallBackBean.setStatus("1");
                    }
                    if (bundle != null && (!TextUtils.isEmpty(bundle.getString("memo")))) {
                        loginCallBackBean.setMemo(bundle.getString("memo"));
                    } else {
                        loginCallBackBean.setMemo(ResUtil.getString(mActivity, "lt_logout_success_msg"));
                    }
                    resultData = loginCallBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                    // The logging uid and sid are cleared before callbacks fire, so anything
                    // logged after logout carries no session ids.
                    SdkConfigManager.getInstance().setLoginUid("");
                    SdkConfigManager.getInstance().setLoginSid(mActivity, "");
                    if (mCallBackService != null) {
                        mCallBackService.logoutCallBack(resultData, mIPritaTixCallback);
                    }
                    if (null != mIPritaTixCallback) {
                        mIPritaTixCallback.loginOutCallBack(resultData);
                    }
                    break;

                // 提示信息
                case 11:
                    ProgressUtil.dismiss();
                    // Expects the text under the "message" key. A tip posted without it shows a
                    // null message.
                    mLoginDialog.showLoginTip(mActivity, msg.getData().getString("message"));
                    break;

                // 退出
                case 8:
                    // Quit reports only to the game callback. Unlike logout, nothing goes to
                    // mCallBackService and no session state is cleared.
                    loginCallBackBean = new LoginCallBackBean();
                    bundle = msg.getData();
                    if (bundle != null && (!TextUtils.isEmpty(bundle.getString("status")))) {
                        loginCallBackBean.setStatus(bundle.getString("status"));
                    } else {
                        loginCallBackBean.setStatus("1");
                    }
                    if (bundle != null && (!TextUtils.isEmpty(bundle.getString("memo")))) {
                        loginCallBackBean.setMemo(bundle.getString("memo"));
                    } else {
                        loginCallBackBean.setMemo(ResUtil.getString(mActivity, "lt_quit_success_msg"));
                    }
                    String quitData = loginCallBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, quitData);
                    if (null != mIPritaTixCallback) {
                        mIPritaTixCallback.quitCallBack(quitData);
                    }
                    break;


                // 关闭提示与登录框
                case 12:
                    // Closes the progress spinner and the login dialog without sending any
                    // callback.
                    ProgressUtil.dismiss();
                    mLoginDialog.dismiss();

                    break;
            }
        }
    };

    /**
     * 登录成功后的具体处理流程
     *
     * @param userBean
     * @param isRegister
     * @param showWelcomeTip
     */
    private void doAfterLoginSuccess(final UserBean userBean, final boolean isRegister, final boolean showWelcomeTip) {
        LoginCallBackBean loginCallBackBean;
        // The game code and channel number are stamped onto the user here, so the copy saved in
        // finalAfterLoginSuccess carries them.
        userBean.setGame(mGame);
        userBean.setChannelNo(mChannelNo);
        String loginData;
        loginCallBackBean = new LoginCallBackBean();
        loginCallBackBean.setUserId(userBean.getSid());
        loginCallBackBean.setChannelNo(mChannelNo);
        loginCallBackBean.setGame(mGame);
        loginCallBackBean.setUserName(userBean.getUsername());
        loginCallBackBean.setStatus(userBean.getStatus());
        loginCallBackBean.setMemo(ResUtil.getString(mActivity, "lt_login_success_msg"));

        // Every successful login reports statusCode "0", whatever status the server returned in
        // userBean.
        loginCallBackBean.setStatusCode("0");

        loginCallBackBean.setBind(userBean.getBind());
        loginCallBackBean.setToken(userBean.getToken());
        loginCallBackBean.setAuth(userBean.getAdult());
        loginCallBackBean.setAge("" + userBean.getAge());

        // A registTime of ten or more digits is divided by 1000: "1234567890123" becomes
        // "1234567890". An empty, shorter or non-numeric value leaves the field unset.
        String registTime = userBean.getRegistTime();
        if (!TextUtils.isEmpty(registTime) && registTime
                .matches("^\\d{10,}$")) {
            loginCallBackBean.setRegistTime("" + Long.parseLong(registTime) / 1000);
        }
        // isGuest mirrors isFast, which the handler has set to "1" for every guest.
        loginCallBackBean.setIsGuest(userBean.getIsFast());

        loginData = loginCallBackBean.objToStr();
        BaseUtil.logDebugMsg(ConstantUtil.TAG, loginData);
        finalAfterLoginSuccess(userBean, loginData, isRegister, showWelcomeTip);
    }

    /**
     * 最终的登录流程
     *
     * @param userBean
     * @param loginData
     * @param isRegister
     * @param showWelcomeTip
     */
    private void finalAfterLoginSuccess(final UserBean userBean, final String loginData, final boolean isRegister, final boolean showWelcomeTip) {
        // The user is saved before any privacy dialog, so it stays stored even if the player
        // declines and the app exits.
        UserManager.getInstance().saveNewUser(mActivity, userBean);
        //判断是否已同意隐私协议
        if (!SdkConfigManager.getInstance().isPrivacyPolicyExist(mActivity, "protocol_exist_file", "protocol_exist_type")) {
            // A showProtocol of "2" skips the dialog without recording agreement, so the local
            // check repeats at every login until agreement is stored.
            if (!PreCheck.isAnyBlank(userBean.getShowProtocol())
                    && userBean.getShowProtocol().equals("2")) {
                //无需弹出协议
                loginComplete(userBean, loginData, isRegister, showWelcomeTip);
            } else {
                PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(mActivity, true, false);
                privacyPolicyDialog.show(PrivacyPolicyDialog.TYPE_PROTOCOL, new Callable() {
                    @Override
                    public void call(Object param) {
                        // Declining reports refusal first. The activity is finished and the
                        // process exits only inside that report's callback.
                        if ("cancel".equals(String.valueOf(param))) {
                            SdkConfigManager.getInstance().reportPrivacyPolicyPermission(userBean, false, "2", "1", new Callable() {
                                @Override
                                public void call(Object param) {
                                    mActivity.finish();
                                    System.exit(0);
                                }
                            });
                        } else {
                            //记录已同意协议
                            SdkConfigManager.getInstance().addAgreePrivacyPolicy(mActivity, "protocol_exist_file", "protocol_exist_type");
                            // Agreement is recorded just above, before completing, so later logins
                            // take the outer else branch and skip the dialog.
                            loginComplete(userBean, loginData, isRegister, showWelcomeTip);
                        }

                    }
                });
            }
        } else {
            loginComplete(userBean, loginData, isRegister, showWelcomeTip);
        }
    }

    /**
     * Ends every successful login: stores session ids, reports privacy consent, sends callbacks,
     * shows tips, and may start the heartbeat.
     */
    private void loginComplete(final UserBean userBean, String loginData, boolean isRegister, boolean showWelcomeTip) {
        //保存日志Uid,Sid
        SdkConfigManager.getInstance().setLoginUid("" + userBean.getUid());
        // The uid and sid are set before the reports below, so those reports and later logs carry
        // this session.
        SdkConfigManager.getInstance().setLoginSid(mActivity, "" + userBean.getSid());
        //隐私协议上报流程
        if (!SdkConfigManager.getInstance().isPrivacyPolicyReport("PrivacyPolicyData.txt")) {
            // Each of the two consent records is sent once per install. The marker file is written
            // only in the report callback, so a report that never calls back is retried on the
            // next login.
            SdkConfigManager.getInstance().reportPrivacyPolicyPermission(userBean, isRegister, "1", "2", new Callable() {
                @Override
                public void call(Object param) {
                    SdkConfigManager.getInstance().addAgreePrivacyPolicyRecord("PrivacyPolicyData.txt");
                }
            });
        }
        if (!SdkConfigManager.getInstance().isPrivacyPolicyReport("ProtocolData.txt")) {
            SdkConfigManager.getInstance().reportPrivacyPolicyPermission(userBean, isRegister, "1", "1", new Callable() {
                @Override
                public void call(Object param) {
                    SdkConfigManager.getInstance().addAgreePrivacyPolicyRecord("ProtocolData.txt");
                }
            });
        }
        //补报协议失败记录
        reportFailedPolicyLog();
        //补报一键登录失败记录
        reportFailedLoginPolicyLog();

        // mCallBackService gets the raw loginData. The game gets a copy passed through
        // jysLoginCallBackFilter, so the two payloads can differ.
        if (null != mCallBackService) {
            if (isRegister) {
                mCallBackService.registerCallBack(loginData, mIPritaTixCallback);
            } else {
                mCallBackService.loginCallBack(loginData, mIPritaTixCallback);
            }
        }

        if (null != mIPritaTixCallback) {
            loginData = UserManager.getInstance().jysLoginCallBackFilter(loginData);
            mIPritaTixCallback.loginCallBack(loginData);
        }

        if (showWelcomeTip) {
            // The welcome bar is skipped when the activity is already destroyed, which avoids
            // showing a dialog on a dead window.
            int styleId = ResUtil.getResId(mActivity, "style", "CustomDialog");
            if (!ProgressUtil.isDestroyed(mActivity)) {
                new WelcomeBar(mActivity, styleId).show(userBean.getUsername());
            }
        }

        //根据登录信息处理弹窗
        dealLoginTip(userBean);

        //上报app信息  再登录成功之后调用
        SdkConfigManager.getInstance().reportAppInfo(mActivity, userBean);

        // The same firstLoginLog call is made with "8" in login when the home page opens. This
        // call marks the completed login.
        SdkConfigManager.getInstance().firstLoginLog(mActivity, "12");

        //心跳上报
        try {
            // The heartbeat starts only when the "hart" plug config maps key "hart" to the string
            // "2". A non-string value throws ClassCastException, which the catch below absorbs.
            Map<String, Object> hartConfig = SdkConfigManager.getInstance().getPlugConfig("hart");
            if (hartConfig != null && hartConfig.size() > 0) {
                String hartValue = (String) hartConfig.get("hart");
                if (!PreCheck.isAnyBlank(hartValue) && "2".equals(hartValue)) {
                    Random random = new Random();
                    // The first heartbeat fires 10 to 59 seconds after login, because nextInt(50)
                    // returns 0..49, giving 10000..59000 ms. Later beats are spaced by
                    // HEARTBEAT_INTERVAL.
                    mHeartbeatHandler.sendEmptyMessageDelayed(3, (10 + random.nextInt(50)) * 1000);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报心跳信息
     */
    private void reportHeartbeat() {
        try {
            // The heartbeat chain keeps running after logout, so each tick checks the login first
            // and sends nothing when no user is logged in.
            if (!(UserManager.getInstance().isUserLogin())) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "heartbeat fail -- no login！！");
                return;
            }

            String sid = UserManager.getInstance().getLoginUser().getSid();

            // The timestamp is in seconds. The signature concatenates sid, game code, channel,
            // timestamp and the constant in that exact order, so the server must rebuild the same
            // string.
            long time = new Date().getTime() / 1000;

            //签名：MD5 后转小写
            String md5 = MD5Util.getMD5(sid + mGame + mChannelNo + time + SdkConstant.G_2);
            md5 = md5.toLowerCase();

            Map<String, Object> params = new HashMap<>();
            params.put("sid", sid);
            params.put("gameCode", mGame);
            params.put("type", "1");
            params.put("channel", mChannelNo);
            params.put("gameType", "1");
            params.put("loginType", "1");
            // Game code "wd" uses its own IMEI getter. Every other game uses the common one.
            if ("wd".equals(mGame)) {
                params.put("imei", PhoneUtil.getImeiForWd(mActivity));
            } else {
                params.put("imei", PhoneUtil.getImei(mActivity));
            }

            params.put("timestamp", time);
            params.put("sign", md5);

            String openApiServer = "https://logmonitor.example";
            String result = HttpUtils.post(openApiServer + "/api/heartbeat!report.action", params);
            // An empty reply is turned into an exception so the catch logs it. There is no retry
            // apart from the next scheduled tick.
            if (null == result || result.isEmpty()) {
                throw new Exception("heartbeat return null！！");
            }
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "heartbeat request result: " + result);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Maps logical API names to paths. update calls it once the config has loaded, so the login
     * calls must not run before that.
     */
    private void initApi() {
        SdkConfigManager.getInstance().setUrlApi("login", "/sdk/v2/login");
        SdkConfigManager.getInstance().setUrlApi("checkLogin", "/sdk/v2/check_login");
        SdkConfigManager.getInstance().setUrlApi("fastRegister", "/sdk/guest_register");
        SdkConfigManager.getInstance().setUrlApi("getBindPhone", "/sdk/v2/account/get_phone_bind_status");
    }


    @Override
    public void initSDK(Activity activity, IPritaTixCallback iPritaTixCallback, Callable<Boolean> callable) {
        super.initSDK(activity, iPritaTixCallback, callable);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 initSDK 接口");

        // Sets the platform tag "jys" on the shared config manager as soon as initSDK runs.
        SdkConfigManager.getInstance().setPlatform("jys");

        // PritatixSdkUser posts its results to mHandler, so it must be created with it before any
        // login call.
        mPritatixSdkUser = new PritatixSdkUser(mActivity, mHandler);
        UserManager.getInstance().setPritatixSdkUser(mPritatixSdkUser);
        // update calls setConfig on this dialog, so the dialog must exist before the config source
        // notifies.
        mLoginDialog = new LoginDialog(mActivity);
    }

    @Override
    public void update(Observable o, Object arg) {
        //获取渠道配置
        Map<String, Object> channelConfig = SdkConfigManager.getInstance().getChannelConfig("pritatix");
        // String.valueOf turns whatever type the config holds into text for the comparisons in
        // pay.
        if (null != channelConfig.get("payLevel")) {
            //支付等级配置
            mPayLevel = String.valueOf(channelConfig.get("payLevel"));
        }
        initApi();
        mLoginDialog.setConfig(channelConfig);
        // login refuses to proceed until this flag is set, and the initSDK callable is told true
        // only here.
        isServiceInit = true;
        if (null != mCallback) {
            mCallback.call(true);
        }

        BaseUtil.logDebugMsg(ConstantUtil.TAG, "回调游戏initSDK 完成");
    }

    @Override
    public boolean logout(IPritaTixCallback callback) {
        // The user is cleared synchronously, but the logout callback arrives later through message
        // 7. Results go to mIPritaTixCallback as last set, not to the callback argument.
        UserManager.getInstance().userLogout(mActivity);
        mHandler.sendEmptyMessage(7);
        return true;
    }

    @Override
    public void pritatixLogin(IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 pritatixLogin 接口");

        // Only logs up to ten frames of the current stack, naming each caller's class and method.
        // No login is started here.
        StackTraceElement[] stes = (new Exception()).getStackTrace();
        if (stes != null) {
            int length = stes.length;
            for (int i = 0; i < length && i < 10; ++i) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName=" + stes[i].getClassName()
                        + "\r\n MethodName=" + stes[i].getMethodName());
            }
        }
    }

    @Override
    public void fastRegister(IPritaTixCallback callback) {
        // A null callback keeps the previously registered one.
        if (null != callback) {
            mIPritaTixCallback = callback;
        }
        // A stored guest logs in again with isAuto false, so a failure shows a tip in the dialog.
        // Otherwise a new guest is created and registered. If creation returns null, nothing
        // happens and no callback is sent.
        UserBean userBean = UserManager.getInstance().loadGuestUser();
        if (null != userBean) {
            mPritatixSdkUser.doSdkLogin(userBean, false);
        } else {
            userBean = UserManager.getInstance().createGuestUser(mActivity);
            if (null != userBean) {
                userBean.setGame(mGame);
                userBean.setChannelNo(mChannelNo);
                userBean.setMedia(mMedia);
                mPritatixSdkUser.fastRegister(userBean);
            }
        }
    }

    @Override
    public void login(IPritaTixCallback callback) {
        // The callback is replaced even with null, unlike fastRegister and accountCenter.
        mIPritaTixCallback = callback;
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 login");
        // Before update has run, the login fails at once with code -6 instead of waiting for
        // configuration.
        if (!isServiceInit) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "==============未初始化完成，请稍后重试==============");
            UserManager.getInstance().loginFailNotify(String.valueOf(-6),
                    "初始化过程中，请稍后~", false);
            return;
        }
        // A repeat call inside BaseUtil's fast-click window is dropped silently, with no callback.
        if (BaseUtil.isFastClick()) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "请勿重复调用login");
            return;
        }

        // A saved user logs in with isAuto true, so a failure clears the session and returns to
        // the home page in message 2.
        UserBean userBean = UserManager.getInstance().getAutoLoginUser(mActivity);
        if (null != userBean) {
            mPritatixSdkUser.doSdkLogin(userBean, true);
        } else {
            // The home page is shown only when there is no saved user, with firstLoginLog code
            // "8".
            if (null != mLoginDialog) {
                mLoginDialog.showHomePage();
                SdkConfigManager.getInstance().firstLoginLog(mActivity, "8");
            }
        }
    }

    @Override
    public void showHelpPage() {
    }

    @Override
    public void register(IPritaTixCallback callback) {
        // Opens registration through UserManager. The callback argument is not stored here.
        UserManager.getInstance().register(mActivity, false, null);
    }

    @Override
    public void findPwd(IPritaTixCallback callback) {
        // Opens the page with the logged-in user's JSON, or an empty user's JSON if nobody is
        // logged in.
        openSDKActivity("find_password.html");
    }

    @Override
    public void pay(String params, IPritaTixCallback callback) {
        mIPritaTixCallback = callback;
        UserBean userBean;
        String username;

        if (UserManager.getInstance().isUserLogin()) {
            userBean = UserManager.getInstance().getLoginUser();
            username = userBean.getUsername();
            if (BaseUtil.isOfficial(mChannelNo)) {
                //判断是否支持游客支付
                boolean isGuestUserPay = "0".equals(mPayLevel);
                boolean isRealNameUserPay = "0".equals(mPayLevel);
                if (!isRealNameUserPay) {
                    isRealNameUserPay = "1".equals(mPayLevel);
                }
                if (!isGuestUserPay && UserManager.getInstance().isGuestUser(username)) {
                    // The reminder dialogs get mHandler, so whatever they report arrives as
                    // messages handled above.
                    UserManager.getInstance().remindGuestUserPay(mActivity, mHandler);
                } else if (!isRealNameUserPay
                        && !"1".equals(UserManager.getInstance().getLoginUser().getRealNameAuth())) {
                    UserManager.getInstance().remindUnAuthUserPay(mActivity, mHandler);
                } else {
                    mPritatixSdkUser.doSdkPay(params);
                }
            } else {
                mPritatixSdkUser.doSdkPay(params);
            }
        } else {
            // When no user is logged in, only a toast is shown and no pay callback is sent.
            String noLoginMsg = ResUtil.getString(mActivity, "lt_no_login_msg");
            Toast.makeText(mActivity, noLoginMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean quit(IPritaTixCallback callback) {
        mIPritaTixCallback = callback;
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用  quit 接口");
        // The quit result is delivered asynchronously through message 8. The return value only
        // signals that the request was queued.
        mHandler.sendEmptyMessage(8);
        return true;
    }

    @Override
    public void security(IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 security 接口");

        // Logs up to ten stack frames of the caller and does nothing else.
        StackTraceElement[] stes = (new Exception()).getStackTrace();
        if (stes != null) {
            int length = stes.length;
            for (int i = 0; i < length && i < 10; ++i) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName=" + stes[i].getClassName()
                        + "\r\n MethodName=" + stes[i].getMethodName());
            }
        }
    }

    @Override
    public void protocol(IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 protocol 接口");
        openSDKActivity("protocol.html");
    }

    @Override
    public void accountCenter(IPritaTixCallback callback) {
        // A null callback leaves the earlier one in place.
        if (null != callback) {
            mIPritaTixCallback = callback;
        }
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 accountCenter 接口");
        if (UserManager.getInstance().isUserLogin()) {
            // Guest users (isFast "1") get the guest account page, everyone else the normal
            // account page.
            String isFast = UserManager.getInstance().getLoginUser().getIsFast();
            if ("1".equals(isFast)) {
                openSDKActivity("guest_account_center.html");
            } else {
                openSDKActivity("account_center.html");
            }
        } else {
            // Without a logged-in user, this posts a logout callback and then shows the login home
            // page.
            logout(callback);
            //返回登录界面
            if (null != mLoginDialog) {
                mLoginDialog.showHomePage();
            }
        }
    }

    @Override
    public void helper(String roleLevel, String roleName, String gameZone, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用  helper 接口");
        // Aihelp is preferred over Sobot. If neither plug is supported, the call does nothing.
        if (PlugManager.getInstance().isPlugSupport("Aihelp")) {
            PlugManager.getInstance().getToolPlug("Aihelp", mActivity)
                    .start(mActivity, null, null);
        } else if (PlugManager.getInstance().isPlugSupport("Sobot")) {
            PlugManager.getInstance().getToolPlug("Sobot", mActivity)
                    .start(mActivity, null, null);
        }
    }

    @Override
    public void helperUnLogin(IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用  helperUnLogin 接口");
        if (PlugManager.getInstance().isPlugSupport("Aihelp")) {
            PlugManager.getInstance().getToolPlug("Aihelp", mActivity)
                    .start(mActivity, null, null);
        } else if (PlugManager.getInstance().isPlugSupport("Sobot")) {
            PlugManager.getInstance().getToolPlug("Sobot", mActivity)
                    .start(mActivity, null, null);
        }
    }

    /**
     * 登出后弹出登录弹框
     *
     * @param callback
     */
    @Override
    public void switchAccount(IPritaTixCallback callback) {
        // A null callback keeps the earlier one, and that callback receives the logout result.
        if (null != callback) {
            mIPritaTixCallback = callback;
        }
        logout(mIPritaTixCallback);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 switchAccount 接口");
        // The login page is not reopened for the games "fog" and "caveonline", which must start
        // the login themselves after switching.
        if (mLoginDialog != null && !"fog".equals(mGame) && !"caveonline".equals(mGame)) {
            mLoginDialog.showHomePage();
        }
    }

    @Override
    public void modifyPwd(IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 modifyPwd 接口");
    }

    @Override
    public void rechargeList(IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 rechargeList 接口");

        // Only logs the first ten calling frames.
        StackTraceElement[] stes = (new Exception()).getStackTrace();
        if (stes != null) {
            int length = stes.length;
            for (int i = 0; i < length && i < 10; ++i) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName=" + stes[i].getClassName()
                        + "\r\n MethodName=" + stes[i].getMethodName());
            }
        }
    }

    @Override
    public void spendingList(IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 spendingList 接口");

        StackTraceElement[] stes = (new Exception()).getStackTrace();
        if (stes != null) {
            int length = stes.length;
            for (int i = 0; i < length && i < 10; ++i) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName=" + stes[i].getClassName()
                        + "\r\n MethodName=" + stes[i].getMethodName());
            }
        }
    }

    @Override
    public void bindAccount(IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 bindAccount 接口");

        StackTraceElement[] stes = (new Exception()).getStackTrace();
        if (stes != null) {
            int length = stes.length;
            for (int i = 0; i < length && i < 10; ++i) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName=" + stes[i].getClassName()
                        + "\r\n MethodName=" + stes[i].getMethodName());
            }
        }
    }

    @Override
    public void upgradePhone(IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 upgradePhone 接口");

        StackTraceElement[] stes = (new Exception()).getStackTrace();
        if (stes != null) {
            int length = stes.length;
            for (int i = 0; i < length && i < 10; ++i) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName=" + stes[i].getClassName()
                        + "\r\n MethodName=" + stes[i].getMethodName());
            }
        }
    }

    @Override
    public void bindPhone(IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 bindPhone 接口");

        StackTraceElement[] stes = (new Exception()).getStackTrace();
        if (stes != null) {
            int length = stes.length;
            for (int i = 0; i < length && i < 10; ++i) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName=" + stes[i].getClassName()
                        + "\r\n MethodName=" + stes[i].getMethodName());
            }
        }
    }

    @Override
    public void activate(IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 activate 接口");

        //获取当前登录用户
        UserBean userBean = UserManager.getInstance().getLoginUser();
        // The dialog is created once and reused, so the callback given on the first call stays
        // with it. The user is refreshed on every call and may be null if nobody is logged in.
        if (activateDialog == null) {
            activateDialog = new ActivateDialog(mActivity, callback);
        }
        activateDialog.setUserBean(userBean);
        activateDialog.showActivatePage();
    }

    @Override
    public void getChannelExtInfo(String type, String param, Callable<String> callable) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void createRoleReport(String roleJson, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用createRoleReport 接口--》" + roleJson);
        // Only channel "310002" forwards role creation, as a Kochava "CreateRole" event carrying
        // the role JSON.
        if ("310002".equals(mChannelNo)) {
            eventReport("Kochava", "CreateRole", roleJson);
        }
    }

    @Override
    public void levelUpReport(String roleJson, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用levelUpReport 接口--》" + roleJson);
    }

    private void openSDKActivity(String url) {
        // An empty UserBean stands in when nobody is logged in, so the page still receives a JSON
        // object.
        UserBean userBean = UserManager.getInstance().getLoginUser();
        if (null == userBean) {
            userBean = new UserBean();
        }
        String data = userBean.objToStr();
        openSDKActivity(data, url);
    }

    private void openSDKActivity(String data, String url) {
        // Page names are resolved under the account server, for example "protocol.html" becomes
        // accountUrl + "/mobile/sdk/protocol.html".
        String urlRoot = SdkConfigManager.getInstance().getAccountUrl() + "/mobile/sdk/";
        url = urlRoot + url;
        openSDKActivity(AccountObject.class.getName(), url, data, null);
    }

    /**
     * 外部通知登录结果，解析用户数据后通知登录
     *
     * @param notifyData
     */
    @Override
    public void loginNotify(String notifyData) {

        // Notifications that arrive before initSDK has created mPritatixSdkUser are dropped
        // without a callback.
        if (null == mPritatixSdkUser) {
            return;
        }
        boolean result = true;
        Gson gson = new Gson();
        UserBean userBean = null;
        try {
            // A JSON parse error and a null result from Gson (for example for empty input) both
            // fall into the -3 data-format failure below.
            userBean = gson.fromJson(notifyData, UserBean.class);
        } catch (Exception error) {
            result = false;
            error.printStackTrace();
        }
        if (null == userBean) {
            result = false;
        }
        if (!result) {
            String errorCode = String.valueOf(-3);
            String memo = ResUtil.getString(mActivity, "lt_data_format_msg");
            mPritatixSdkUser.loginFailNotify(errorCode, memo, false);
            return;
        }

        // Passes isAuto false, so the notified login goes through the same handler path as a
        // manual login.
        mPritatixSdkUser.loginSuccessNotify(userBean, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lifecycle events reach PritatixPay only when channel pay alone is in use.
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onStart();
        }
    }

    @Override
    public void onDestroy() {
        // Removing every pending message stops the heartbeat chain and drops undelivered results,
        // so nothing runs against a destroyed activity.
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onDestroy();
        }
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (null != mHeartbeatHandler) {
            mHeartbeatHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onResume();
        }
    }

    @Override
    public void onPause() {
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onStop();
        }
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onRestart();
        }
    }

    /**
     * 补报之前记录失败的隐私权限流程
     */
    private void reportFailedPolicyLog() {
        // Re-sends consent reports saved after earlier failures. Each record is removed from the
        // in-memory list when its reply contains "success", and the stored file is cleared once
        // the list is empty.
        try {
            //先获取失败的文件
            final List datas = PolicyReportUtil.getInstance().getFailDatas(mActivity);
            if (datas != null && datas.size() > 0) {
                String requestUrl = PolicyReportUtil.POLICY_REPORT_URL_XIEYI + "/api/policy/report";
                for (int i = 0; i < datas.size(); i++) {
                    final String param = (String) datas.get(i);
                    // Reports run asynchronously, so the callbacks may fire after the loop ends.
                    // Records that still fail remain in the stored file for the next login.
                    PolicyReportUtil.getInstance().report(mActivity, requestUrl, param, new Callable<String>() {
                        @Override
                        public void call(String result) {
                            if (!PreCheck.isAnyBlank(result) && result.contains("success")) {
                                //上报成功，移除子项，判断子项是否为空，为空置空文件
                                datas.remove(param);
                                // The stored file is cleared only when every record in this batch
                                // succeeded. Otherwise it keeps all of them, including ones
                                // already resent.
                                if (datas.size() < 1) {
                                    PolicyReportUtil.getInstance().cleanFailDatas(mActivity);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 补报之前上报失败的一键登录记录
     */
    private void reportFailedLoginPolicyLog() {
        // Same retry scheme as reportFailedPolicyLog, for the separate store of failed one-tap
        // login records.
        try {
            //先获取失败的文件
            final List datas = PolicyReportUtil.getInstance().getFailLoginDatas(mActivity);
            if (datas != null && datas.size() > 0) {
                String requestUrl = PolicyReportUtil.POLICY_REPORT_URL_XIEYI + "/api/policy/report";
                for (int i = 0; i < datas.size(); i++) {
                    final String param = (String) datas.get(i);
                    PolicyReportUtil.getInstance().report(mActivity, requestUrl, param, new Callable<String>() {
                        @Override
                        public void call(String result) {
                            if (!PreCheck.isAnyBlank(result) && result.contains("success")) {
                                //上报成功，移除子项，判断子项是否为空，为空置空文件
                                datas.remove(param);
                                if (datas.size() < 1) {
                                    PolicyReportUtil.getInstance().cleanFailLoginDatas(mActivity);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据登录信息处理弹窗
     *
     * @param userBean
     */
    private void dealLoginTip(final UserBean userBean) {
        // The preference flag is kept per sid, so each account sees the real-name tip once on this
        // device.
        boolean isShown = (boolean) SharedPreferencesUtil.get(mActivity, "jys_realname_tips_show_info_file", userBean.getSid(), false);
        //是否有防沉迷时长限制
        boolean isGmChecked = false;
        //可用时间
        Long usableTime = userBean.getUsableTime();
        //防沉迷强制下线
        if (usableTime != null && usableTime > 0) {
            // A positive usableTime arms a kick-out timer. A null or zero value means no time
            // limit and no timer.
            isGmChecked = true;
            KickOutHelper.getInstance().kickOut(mActivity, userBean.getUsableTime(), new Callable() {
                @Override
                public void call(Object o) {
                    // When the timer fires, the logout goes through the public SDK and the kick
                    // dialog appears only if a user is still logged in. A player who already
                    // logged out is left alone.
                    if (UserManager.getInstance().isUserLogin()) {
                        PritatixSDK.getInstance().logout(null);
                        KickOutHelper.getInstance().showKickDialog(mActivity);
                    }
                }
            });
        }

        if (isShown) {
            if (isGmChecked) {
                // Remaining minutes are usableTime / 60 with a floor of 1, so 59 shows 1 and 125
                // shows 2.
                String timeString = "您今日的剩余游戏时长还有" + (usableTime / 60 >= 1 ? usableTime / 60 : 1) + "分钟，" +
                        "请合理安排时间，享受健康生活。";
                CustomAlertDialog dialog = new CustomAlertDialog(mActivity);
                dialog.setTitle("温馨提示");
                dialog.setMessage(timeString);
                dialog.create().show();
            }

        } else {
            // On the first login for this sid, only verified users (auth "1") get a tip.
            // Unverified users see nothing here.
            String isAuth = userBean.getRealNameAuth();
            //已经实名认证
            if (!PreCheck.isAnyBlank(isAuth) && "1".equals(isAuth)) {
                //实名提示已显示过则不再弹
                if (UserManager.getInstance().getIsRealnameAuthShowed()) {
                    // UserManager's in-session flag also suppresses the tip, even when the per-sid
                    // preference is still unset.
                    return;
                }
                String resValue;
                // The server-provided text wins. The bundled string is used only when getResValue
                // returns blank or null. The limited case appends the remaining time.
                if (isGmChecked) {
                    resValue = SdkConfigManager.getInstance().getResValue(mActivity, "lt_jys_realname_authed_toast_msg2");
                    if (PreCheck.isAnyBlankOrNull(resValue)) {
                        resValue = ResUtil.getString(mActivity, "lt_jys_realname_authed_toast_msg2");
                    }

                    String timeString = "您今日的剩余游戏时长还有" + (usableTime / 60 >= 1 ? usableTime / 60 : 1) + "分钟，" +
                            "请合理安排时间，享受健康生活。";
                    CustomAlertDialog dialog = new CustomAlertDialog(mActivity);
                    dialog.setTitle("实名提示");
                    dialog.setMessage(resValue + timeString);
                    dialog.create().show();

                    // Setting the flag sends later logins with this sid into the isShown branch,
                    // where only the time-limit notice can appear.
                    SharedPreferencesUtil.put(mActivity, "jys_realname_tips_show_info_file",
                            userBean.getSid(), true);
                } else {
                    resValue = SdkConfigManager.getInstance().getResValue(mActivity, "lt_jys_realname_authed_toast_msg1");
                    if (PreCheck.isAnyBlankOrNull(resValue)) {
                        resValue = ResUtil.getString(mActivity, "lt_jys_realname_authed_toast_msg1");
                    }
                    CustomAlertDialog dialog = new CustomAlertDialog(mActivity);
                    dialog.setTitle("实名提示");
                    dialog.setMessage(resValue);
                    dialog.create().show();

                    SharedPreferencesUtil.put(mActivity, "jys_realname_tips_show_info_file",
                            userBean.getSid(), true);
                }
            }
        }

    }
}
