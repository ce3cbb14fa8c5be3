/*
 * Keeps the SDK's single in-memory record of the logged-in user and the guest account, and passes
 * login, registration and binding requests to the PritatixSdkUser given to setPritatixSdkUser.
 * saveNewUser copies a login in, stamps a check string and writes an AES-encrypted auto-login
 * record to preferences. isUserLogin recomputes that string to judge the session, and userLogout
 * clears both. Guest credentials come first from an older DES file, then from an AES file. The
 * remind methods show non-cancelable dialogs whose buttons open SdkActivity on an account web page
 * or report through a listener or Handler.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.channel.pritatix.object.AccountObject;
import com.pritatix.sdk.channel.pritatix.object.LoginCallBackBean;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DbUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lazily created singleton whose constructor reads any stored guest account at once, so
 * mGuestName and mGuestPwd are filled before other calls.
 */
public class UserManager {
    /** 游客用户存储文件名 */
    private static final String GUEST_STORE_FILE = ".jys.data";
    /** 游客用户数据文件名 */
    private static final String GUEST_DATA_FILE = "data.txt";
    /** 配置文件名 */
    private static final String CONFIG_FILE_NAME = "jys";
    /** SDK用户管理 */
    private PritatixSdkUser mPritatixSdkUser;

    /** 游客账户用户名 */
    private String mGuestName;
    /** 游客账户密码 */
    private String mGuestPwd;
    /** 是否来自tap绑定逻辑 */
    private boolean mFromTapBind = false;
    /**
     * Tap data given to register and kept until afterRegister passes it to bindAccount while
     * mFromTapBind is set.
     */
    private Map<String, Object> mDataMap;

    private static UserManager _instance;

    /**
     * The current logged-in user. It is null until saveNewUser or register creates it, and
     * userLogout sets it back to null. isUserLogin validates its check string.
     */
    private UserBean mUserBean;
    
    /**
     * Set by remindRealnameAuth and reset to false whenever a new PritatixSdkUser is set, so the
     * prompt is tracked per SDK user instance.
     */
    private boolean isRealnameAuthShowed;

    /**
     * Instantiates a new user manager.
     */
    private UserManager() {
        // Runs loadGuestUser only for its side effect on the cached guest name and password. The
        // returned bean is discarded.
        loadGuestUser();
    }

    /**
     * Gets the single instance of UserManager.
     *
     * @return single instance of UserManager
     */
    public static UserManager getInstance() {
        // There is no locking here. The instance is built on the first access and reused on every
        // later call.
        if (_instance == null) {
            _instance = new UserManager();
        }
        return _instance;
    }

    /**
     * Sets the pritatix sdk user.
     *
     * @param user
     *            the new pritatix sdk user
     */
    public void setPritatixSdkUser(PritatixSdkUser user) {
        this.mPritatixSdkUser = user;
        // 防沉迷实名认证提示只显示一次
        isRealnameAuthShowed = false;
    }

    /**
     * 判断是否已经登录成功
     * 
     * @return true, if is user login
     */
    public boolean isUserLogin() {
        // All three fields must be non-empty. An empty sid, for example, makes the user count as
        // logged out even though a bean exists.
        if (mUserBean != null && !TextUtils.isEmpty(mUserBean.getUsername())
                && !TextUtils.isEmpty(mUserBean.getSid()) && !TextUtils.isEmpty(mUserBean.getCheckStr())) {
            // Recomputes the check string from username and sid with the same key that saveNewUser
            // used. If either field changes after saving, the comparison fails and the method
            // returns false.
            String checkStr = CookieUtil.encryptLoginCookie(mUserBean.getUsername(), mUserBean.getSid(), BaseConstantUtil.G_1);
            if(mUserBean.getCheckStr().equals(checkStr)){
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if is guest user.
     *
     * @param userName
     *            the user name
     * @return true, if is guest user
     */
    public boolean isGuestUser(String userName) {
        // Reads the guest record from storage on every call instead of using the cached name.
        // userName must not be null, because equals is called on it.
        UserBean bean = loadGuestUser();
        if (bean != null && userName.equals(bean.getUsername())) {
            return true;
        }
        return false;
    }
    
    /**
     * Store user.
     *
     * @param activity
     *            the activity
     * @param bean
     *            the bean
     */
    public void saveNewUser(Activity activity, UserBean bean) {
        // 第一次登录后保存数据
        if (mUserBean == null) {
            mUserBean = new UserBean();
        }
        // Copies fields one by one into the existing bean, so a second login overwrites the
        // earlier user in place. Fields not copied here, such as userpwd, keep their earlier
        // values.
        mUserBean.setGame(SdkConfigManager.getInstance().getGame());
        mUserBean.setCookie(bean.getCookie());
        mUserBean.setUsername(bean.getUsername());
        mUserBean.setSid(bean.getSid());
        mUserBean.setIsFast(bean.getIsFast());
        mUserBean.setStatus(bean.getStatus());
        mUserBean.setPwd(bean.getPwd());
        mUserBean.setMessage(bean.getMessage());
        mUserBean.setRealNameAuth(bean.getRealNameAuth());
        mUserBean.setAdult(bean.getAdult());
        mUserBean.setAge(bean.getAge());
        mUserBean.setChannelNo(bean.getChannelNo());
        mUserBean.setBind(bean.getBind());
        mUserBean.setTimestamp(bean.getTimestamp());
        mUserBean.setToken(bean.getToken());
        mUserBean.setLoginType(bean.getLoginType());
        mUserBean.setUsableTime(bean.getUsableTime());

        // This is the stored check string that isUserLogin compares against. It must be computed
        // after username and sid are set above.
        mUserBean.setCheckStr(CookieUtil.encryptLoginCookie(mUserBean.getUsername(), mUserBean.getSid(),
                BaseConstantUtil.G_1));
        String userJsonStr = null;
        try {
            // Only username, timestamp, token and sid go into the auto-login record.
            // getAutoLoginUser also reads a userpwd key, which this writer never sets, so
            // optString yields an empty string for it.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", bean.getUsername());
            jsonObject.put("timestamp", bean.getTimestamp());
            jsonObject.put("token", bean.getToken());
            jsonObject.put("sid", bean.getSid());
            userJsonStr = AesUtil.encrypt(jsonObject.toString());
        } catch (Exception e) {

        }
        // If the JSON build or the encryption throws, the exception is swallowed and userJsonStr
        // stays null. The earlier auto-login record is then left untouched.
        if (!TextUtils.isEmpty(userJsonStr)) {
            PreferencesUtil.savePreferences(activity, CONFIG_FILE_NAME, "AUTO_LOGIN_USER", userJsonStr);
        }
    }
    
    /**
     * 保存登录账号
     * @param activity
     * @param bean
     */
    public void saveLoginUser(Activity activity, UserBean bean) {
    	// Persists the account in the local database, which is separate from the single auto-login
    	// record kept in preferences.
    	DbUtil.defaultDB().newUserLogin(activity, bean);
    }

    /**
     * 更新账号
     *
     * @param activity
     * @param bean
     */
    public void updateUserAccount(Activity activity, UserBean bean) {
        // Updating an account behaves exactly like saving a new login: both the in-memory user and
        // the auto-login record are overwritten.
        saveNewUser(activity, bean);
    }

    /**
     * Gets the user.
     *
     * @param activity
     *            the activity
     * @return the user
     */
    public UserBean getAutoLoginUser(Activity activity) {
        // Decrypts the record written by saveNewUser. A decryption or parse failure falls through
        // to return null, the same result as having no record.
        String userJsonStr = PreferencesUtil.getPreferences(activity, CONFIG_FILE_NAME, "AUTO_LOGIN_USER");
        if (!TextUtils.isEmpty(userJsonStr)) {
            try {
                userJsonStr = AesUtil.decrypt(userJsonStr);
                JSONObject jsonObject = new JSONObject(userJsonStr);
                UserBean user = new UserBean();
                user.setUsername(jsonObject.optString("username"));
                user.setUserpwd(jsonObject.optString("userpwd"));
                user.setTimestamp(jsonObject.optString("timestamp"));
                user.setToken(jsonObject.optString("token"));
                user.setSid(jsonObject.optString("sid"));
                return user;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 获取当前登录用户信息
     * @return
     */
    public UserBean getLoginUser() {
        return mUserBean;
    }

    /**
     * User logout.清楚用户登录状态
     *
     * @param activity
     *            the activity
     */
    public void userLogout(Activity activity) {
        // Deleting the preference stops getAutoLoginUser from finding a user, and clearing
        // mUserBean makes isUserLogin false. The database history and the guest files are
        // untouched.
        PreferencesUtil.deletePreferences(activity, CONFIG_FILE_NAME, "AUTO_LOGIN_USER");
        mUserBean = null;
    }

    /**
     * 保存游客用户
     * @param user
     */
    public void saveGuestUser(UserBean user) {
        // Writes username and userpwd as AES-encrypted JSON to the data file. The cached guest
        // fields are updated only after the write returns, so a write that throws leaves them
        // unchanged.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", user.getUsername());
            jsonObject.put("userpwd", user.getUserpwd());
            FileUtil.savePritatixData(AesUtil.encrypt(jsonObject.toString()), GUEST_DATA_FILE);
            mGuestName = user.getUsername();
            mGuestPwd = user.getUserpwd();
        } catch (IOException e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 装载游客用户信息
     *
     * @param usertext
     * @return
     * @throws Exception
     */
    private UserBean parseGuestUser(String usertext) throws Exception {
        // Updates the cached guest name and password as a side effect. Missing keys become empty
        // strings through optString.
        JSONObject jsonObject = new JSONObject(usertext);
        mGuestName = jsonObject.optString("username");
        mGuestPwd = jsonObject.optString("userpwd");
        UserBean bean = new UserBean();
        bean.setUsername(mGuestName);
        bean.setUserpwd(mGuestPwd);
        // isFast "1" marks the bean as a guest account. Every other field keeps its default.
        bean.setIsFast("1");
        return bean;
    }

    /**
     * 加载游客用户信息
     *
     * @return
     */
    public UserBean loadGuestUser() {
        try {
            // The older store file takes priority. When it decrypts to non-empty text, the data
            // file is never read.
            String data = FileUtil.loadPritatixData(GUEST_STORE_FILE);
            // 判断老游客文件是否存在
            if (data != null && !data.equals("")) {
                // The DES key is BaseConstantUtil.G_1 followed by the device model and serial
                // number, so the key changes if either device value changes.
                String text = DesUtil.decrypt(data, BaseConstantUtil.G_1 + PhoneUtil.getDeviceMODEL()
                        + PhoneUtil.getSerialno());
                if (text != null && !text.equals("")) {
                    return parseGuestUser(text);
                }
            }
            // 加载保存在data.txt的游客信息
            data = FileUtil.loadPritatixData(GUEST_DATA_FILE);
            // Falls back to the AES file written by saveGuestUser. Any exception from either path
            // is printed, and the method returns null.
            if (data != null && !data.equals("")) {
                String userinfo = AesUtil.decrypt(data);
                if (userinfo != null && !userinfo.equals("")) {
                    return parseGuestUser(userinfo);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Gets the guest user name.
     *
     * @return the guest user name
     */
    public String getGuestUserName() {
        // Returns the cached name when it is non-empty and reads storage only otherwise. When no
        // store exists, the result stays as it was, possibly null or empty.
        if (!TextUtils.isEmpty(mGuestName)) {
            return mGuestName;
        }
        UserBean bean = loadGuestUser();
        if (bean != null) {
            mGuestName = bean.getUsername();
        }
        return mGuestName;
    }

    /**
     * 创建游客用户
     *
     * @param activity
     *            the activity
     * @return the user bean
     */
    public UserBean createGuestUser(Activity activity) {
        // Fills in only device and app-version fields. It sets no username or password and saves
        // nothing.
        UserBean bean = new UserBean();
        // 获取IMEI
        bean.setImei(PhoneUtil.getImei(activity));
        // 获取手机型号
        bean.setPhoneModel(Build.MODEL);
        // 获取手机操作系统
        bean.setOs("1");
        bean.setSerial(PhoneUtil.getUniqueSerial(activity));
        bean.setVersionCode(ApkUtil.getVersionCode(activity));
        bean.setVersionName(ApkUtil.getVersionName(activity));
        return bean;
    }

    /**
     * Delete by username.
     *
     * @param activity
     *            the activity
     * @param username
     *            the username
     */
    public void deleteByUsername(Activity activity, String username) {
        DbUtil.defaultDB().deleteByUsername(activity, username);
    }

    /**
     * Load user.
     *
     * @param activity
     *            the activity
     * @param username
     *            the username
     * @return the user bean
     */
    public UserBean loadUser(Activity activity, String username) {
        // Returns whatever the database lookup gives for the name, including its result for an
        // unknown name.
        return DbUtil.defaultDB().queryByUsername(activity, username);
    }

    /**
     * Gets the password.
     *
     * @param activity
     *            the activity
     * @param username
     *            the username
     * @return the password
     */
    public String getPassword(Activity activity, String username) {
        // The bean from the query is used directly, so the username must already exist in the
        // database. Its userpwd is decrypted with the one-argument DesUtil.decrypt.
        UserBean bean = DbUtil.defaultDB().queryByUsername(activity, username);
        return DesUtil.decrypt(bean.getUserpwd());
    }

    /**
     * Gets the user history.
     *
     * @param activity
     *            the activity
     * @return the user history
     */
    public String[] getUserHistory(Activity activity) {
        // Stays null when the database returns no list, so callers get null instead of an empty
        // array in that case.
        String[] usernames = null;
        List<UserBean> userList = DbUtil.defaultDB().getSavedAccount(activity);
        if (userList != null) {
            // 去掉游客用户
            if (mGuestName != null) {
                // Removes the entry that matches the cached guest name from the database list, in
                // place. While mGuestName is null the list is used as it is.
                for (int i = 0; i < userList.size(); i++) {
                    UserBean bean = userList.get(i);
                    if (mGuestName.equals(bean.getUsername())) {
                        userList.remove(i);
                    }
                }
            }
            usernames = new String[userList.size()];
            for (int i = 0; i < userList.size(); i++) {
                usernames[i] = userList.get(i).getUsername();
            }
        }
        return usernames;
    }

    /**
     * 获取下登录数据
     * @param activity
     * @return
     */
    public List<String> getUserHistoryList(Activity activity) {
        // Unlike getUserHistory, this keeps the guest account. It returns an empty list, never
        // null, when the database returns none.
        List<String> usernames = new ArrayList<String>();
        List<UserBean> userList = DbUtil.defaultDB().getSavedAccount(activity);
        if (userList != null) {
            for (int i = 0; i < userList.size(); i++) {
                usernames.add(userList.get(i).getUsername());
            }
        }
        return usernames;
    }

    /**
     * Guest to user remind.提示游客用户绑定账号
     *
     * @param activity
     *            the activity
     */
    public void remindFastRegister(final Activity activity, final IOnLoginListener listener, final UserBean bean) {
        // Real-name status "0" picks the first message, and any other value picks the second. For
        // example, status "2" shows the second message and also hides the skip button below.
        String tips ="0".equals(bean.getRealNameAuth())? SdkConfigManager.getInstance().getResValue(activity, "lt_fast_login_toast_msg1"):SdkConfigManager.getInstance().getResValue(activity, "lt_fast_login_toast_msg2");
        CustomAlertDialog dialog = new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_fast_login_title"))
                .setMessage(tips)
                .setPositiveButton(ResUtil.getString(activity, "lt_fast_login_button1_text"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The guest account-center page sits under the account base URL
                                // followed by "/mobile/sdk/".
                                String url = SdkConfigManager.getInstance().getAccountUrl() + "/mobile/sdk/"
                                        + Constant.PAGE_URL_GUEST_ACCOUNT_CENTER;
                                openSDKActivity(activity, AccountObject.class.getName(), bean, url);
                            }
                        }).setCancelable(false);
        // Only a status other than "2" gets a negative button that continues login. With "2", the
        // non-cancelable dialog leaves the account page as the only way out.
        if(!"2".equals(bean.getRealNameAuth())){
        	dialog.setNegativeButton(ResUtil.getString(activity, "lt_fast_login_button2_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        // Continues with a null argument rather than a user bean.
                        listener.onLogin(null);
                    }
                }
            });
        }
        dialog.create().show();
    }

    /**
     * 游客用户充值提示
     *
     * @param activity the activity
     * @param handler  the handler
     */
    public void remindGuestUserPay(final Activity activity, final Handler handler) {
        // The dialog is non-cancelable, so the user must choose either the upgrade page or the
        // later button.
        CustomAlertDialog dialog = new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_remind_text"))
                .setMessage(SdkConfigManager.getInstance().getResValue(activity, "lt_fast_login_pay_toast_msg"))
                .setPositiveButton(ResUtil.getString(activity, "lt_upgrade_account_text"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String url = SdkConfigManager.getInstance().getAccountUrl() + "/mobile/sdk/"
                                        + Constant.PAGE_URL_GUEST_ACCOUNT_CENTER;
                                // Uses mUserBean as it is when the button is clicked, not a passed
                                // bean. A null mUserBean sends an empty userInfo.
                                openSDKActivity(activity, AccountObject.class.getName(), mUserBean, url);
                            }
                        })
                .setNegativeButton(ResUtil.getString(activity, "lt_next_time_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends message code 6 to the caller's Handler, which decides what
                                // it means.
                                handler.sendEmptyMessage(6);
                            }
                        }).setCancelable(false);
        dialog.create().show();
    }

    /**
     * 提示实名认证
     *
     * @param activity the activity
     * @param bean     the bean
     */
    public void remindRealnameAuth(final Activity activity, final IOnLoginListener listener, final UserBean bean) {
        // Chooses the message the same way as remindFastRegister: status "0" gets the first text,
        // and any other value gets the second.
        String tips ="0".equals(bean.getRealNameAuth())? SdkConfigManager.getInstance().getResValue(activity, "lt_realname_auth_toast_msg1"):SdkConfigManager.getInstance().getResValue(activity, "lt_realname_auth_toast_msg2");
        CustomAlertDialog dialog = new CustomAlertDialog(activity)
        				.setTitle(ResUtil.getString(activity, "lt_remind_text"))
                        .setMessage(tips)
                        .setPositiveButton(ResUtil.getString(activity, "lt_go_realname_auth_text"),
                        		new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											String url = SdkConfigManager.getInstance().getAccountUrl() + "/mobile/sdk/"
	                                        + Constant.PAGE_URL_REALNAME_AUTH;
	                                		openSDKActivity(activity, AccountObject.class.getName(), bean, url);
										}
                        		}).setCancelable(false);
        // The skip button exists only for status "0". For any other status, the real-name page is
        // the only button.
        if("0".equals(bean.getRealNameAuth())){
        	dialog.setNegativeButton(ResUtil.getString(activity, "lt_skip_text"),
        			new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                        	   if (listener != null) {
                                   listener.onLogin(null);
                               }
                           }
                       });
        }
        dialog.create().show();
        // Each time the dialog is shown, this reports code "4" to the log monitor and marks the
        // prompt as shown, before the user answers.
        SdkConfigManager.getInstance().logmonitorVerified(activity, "4");
        isRealnameAuthShowed = true;
    }
    
    /**
     * 未实名认证用户充值提示
     *
     * @param activity the activity
     * @param handler  the handler
     */
    public void remindUnAuthUserPay(final Activity activity, final Handler handler) {
        CustomAlertDialog dialog = new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_remind_text"))
                .setMessage(SdkConfigManager.getInstance().getResValue(activity, "lt_realname_auth_toast_msg1"))
                .setPositiveButton(ResUtil.getString(activity, "lt_go_realname_auth_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String url = SdkConfigManager.getInstance().getAccountUrl() + "/mobile/sdk/"
                                        + Constant.PAGE_URL_REALNAME_AUTH;
                                // Like remindGuestUserPay, this reads mUserBean at click time.
                                openSDKActivity(activity, AccountObject.class.getName(), mUserBean, url);
                            }
                        })
                .setNegativeButton(ResUtil.getString(activity, "lt_next_time_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(6);
                            }
                        }).setCancelable(false);
        dialog.create().show();
    }

    /**
     * 提示充值登录处理
     */
    public void remindPayLogin(final Activity activity, final UserBean bean, final String message,
                               final boolean isAutoLogin, final boolean isGuestUser) {
        String title;
        String content;
        // Guests get a different title and text. Their confirm button opens the guest account
        // center instead of retrying the pay login.
        if (isGuestUser) {
            title = ResUtil.getString(activity, "lt_guest_pay_login");
            content = SdkConfigManager.getInstance().getResValue(activity, "lt_guest_pay_login_tip");
        } else {
            title = ResUtil.getString(activity, "lt_pay_login");
            content = SdkConfigManager.getInstance().getResValue(activity, "lt_pay_login_tip");
        }
        new CustomAlertDialog(activity).setTitle(title).setMessage(content).setCancelable(false)
                .setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isGuestUser) {
                            String url = SdkConfigManager.getInstance().getAccountUrl() + "/mobile/sdk/"
                                    + Constant.PAGE_URL_GUEST_ACCOUNT_CENTER;
                            openSDKActivity(activity, AccountObject.class.getName(), bean, url);
                        } else {
                            // mPritatixSdkUser is used here without a null check, so
                            // setPritatixSdkUser must have been called before the dialog is
                            // confirmed.
                            mPritatixSdkUser.payLogin(message, bean, isAutoLogin);
                        }
                    }
                }).setNegativeButton(ResUtil.getString(activity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reports failure code "10019" with the pay-login failure text and passes
                // isAutoLogin through.
                mPritatixSdkUser.loginFailNotify("10019", ResUtil.getString(activity, "lt_pay_login_fail"), isAutoLogin);
            }
        }).setCancelable(false).create().show();
    }

    /**
     * 打开指定SDKActivity。
     *
     * @param activity    the activity
     * @param objectName  the object name
     * @param bean the user bean
     * @param url         the url
     */
    protected void openSDKActivity(final Activity activity, final String objectName, final UserBean bean,
                                   final String url) {
        // An empty userInfo string is sent when no bean is given.
        String userInfo = "";
        if(bean != null){
            userInfo = bean.objToStr();
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("objectName", objectName);
        bundle.putString("userInfo", userInfo);
        Intent intent = new Intent();
        intent.setClass(activity, SdkActivity.class);
        intent.putExtras(bundle);
        // Request code 1 is also the one register uses, so results from both pages reach the
        // calling activity under the same code.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Register.
     *
     * @param activity the activity
     */
    public void register(final Activity activity, boolean fromTapBind, Map<String, Object> dataMap) {
        // Stores the tap flag and data for afterRegister, which runs once the register page is
        // done. A later register call overwrites them.
        mFromTapBind = fromTapBind;
        mDataMap = dataMap;
        final String url = SdkConfigManager.getInstance().getAccountUrl() + "/mobile/sdk/" + Constant.PAGE_URL_REGISTER;
        // Creates an empty bean when nobody is logged in, so objToStr has an object to serialize.
        // As a result, mUserBean is non-null before any login.
        if(mUserBean == null){
            mUserBean = new UserBean();
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("objectName", AccountObject.class.getName());
        bundle.putString("userInfo", mUserBean.objToStr());
        // Passes an explicit null layout, while openSDKActivity omits this key.
        bundle.putString("layout", null);
        Intent intent = new Intent();
        intent.setClass(activity, SdkActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * After register.
     *
     * @param activity the activity
     * @param userName the user name
     * @param password the password
     */
    public void afterRegister(final Activity activity, final String userName, final String password) {
        // In the tap-bind case, the new account is bound with the stored data and isRegistSuccess
        // set to true, instead of being logged in.
        if (mFromTapBind) {
            bindAccount(userName, password, mDataMap, true);
        } else {
            login(activity, userName, password);
        }
    }

    /**
     * Login.
     *
     * @param username the username
     * @param userpwd  the userpwd
     */
    public void login(final Activity activity, final String username, final String userpwd) {
        // All the delegating methods return silently when no SDK user is set, so calls made before
        // setPritatixSdkUser are ignored.
        if (mPritatixSdkUser == null) {
            return;
        }
        mPritatixSdkUser.doSdkLogin(username, userpwd);
    }

    /**
     * 通过taptap登录调起sdk
     */
    public void loginByTap() {
        if (mPritatixSdkUser == null) {
            return;
        }
        mPritatixSdkUser.loginByTap();
    }

    /**
     * 校验通过tap登陆
     *
     * @param dataMap taptap的信息
     */
    public void verifyTapLogin(Map<String, Object> dataMap) {
        if (mPritatixSdkUser == null) {
            return;
        }
        mPritatixSdkUser.verifyTapLogin(dataMap);
    }

    /**
     * 绑定帐号
     *
     * @param username 用户名
     * @param password 密码
     */
    public void bindAccount(String username, String password, Map<String, Object> dataMap, boolean isRegistSuccess) {
        if (mPritatixSdkUser == null) {
            return;
        }
        mPritatixSdkUser.bindAccount(username, password, dataMap, isRegistSuccess);
    }

    /**
     * Login.
     *
     * @param bean the bean
     */
    public void login(UserBean bean) {
        if (mPritatixSdkUser == null) {
            return;
        }
        // Logs in from a saved bean rather than from a name and password pair.
        mPritatixSdkUser.doSdkLogin(bean, true);
    }

    /**
     * Login fail notify.
     *
     * @param errorCode the error code
     * @param message   the message
     * @param isAutoLogin whether the failed login was the automatic one
     */
    public void loginFailNotify(String errorCode, String message, boolean isAutoLogin) {
        if (mPritatixSdkUser != null) {
            mPritatixSdkUser.loginFailNotify(errorCode, message, isAutoLogin);
        }
    }

    public String jysLoginCallBackFilter(String str) {
        try {
            // Blanks userName and returns the JSON again, first through LoginCallBackBean and, if
            // that parse gives null, through a plain Map. Malformed input, or a Map with no
            // userName key, produces an empty string.
            LoginCallBackBean bean = JsonUtil.getInstance().fromJson(str, LoginCallBackBean.class);
            if (bean != null) {
                bean.setUserName("");
                return JsonUtil.getInstance().toJson(bean);
            }else {
                Map map =JsonUtil.getInstance().fromJson(str, Map.class);
                if (map != null && map.containsKey("userName")){
                    map.put("userName", "");
                    return JsonUtil.getInstance().toJson(map);
                }
            }
        }catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 防沉迷实名认证提示
     *
     * @return boolean
     */
    public boolean getIsRealnameAuthShowed() {
        return isRealnameAuthShowed;
    }

    /**
     * Lets callers set or reset the flag directly, outside setPritatixSdkUser and
     * remindRealnameAuth.
     */
    public void setIsRealnameAuthShowed(boolean isRealnameAuthShowed) {
        this.isRealnameAuthShowed = isRealnameAuthShowed;
    }
}
