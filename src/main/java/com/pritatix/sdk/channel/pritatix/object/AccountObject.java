/*
 * Exposes methods that the account-center web page calls from JavaScript, so the page can reach
 * SDK state and actions from Java. They share the activity, web view and userBean that are handed
 * to the base class, and several of them end the flow by finishing that activity.
 * getBindPhoneStatus makes a blocking, encrypted request and caches the returned phone on
 * userBean, which getBindPhoneNumber later reads back. So the page must call the status method
 * first to get a fresh number. Other callbacks forward results such as register, bind, real-name
 * auth and delete to UserManager, PritatixSDK or PlugManager.
 */
package com.pritatix.sdk.channel.pritatix.object;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.UserManager;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号中心js回调
 */
public class AccountObject extends BaseObject {

    public AccountObject(Activity activity, WebView webView, UserBean userBean) {
        super(activity, webView, userBean);
    }

    @JavascriptInterface
    public String getAccountSign(String timestamp, String channelCode) {
        // Concatenates timestamp, channelCode, a literal "%" and BaseConstantUtil.G_1, then hashes
        // the result with MD5Util. For example, timestamp "123" and channelCode "ch" hash the
        // string "123ch%" followed by G_1, so the page must send both values in exactly this
        // order.
        return MD5Util.getMD5(new StringBuilder(16).append(timestamp).append(channelCode)
                        .append("%").append(BaseConstantUtil.G_1).toString());
    }
    
    @JavascriptInterface
    public String encrypt(String str) {
        return DesUtil.encrypt(str);
    }
    
    @JavascriptInterface
    public String goProtocol() {
        PritatixSDK.getInstance().protocol(null);
        return "";
    }
    
    @JavascriptInterface
    public void findGm(){
        // Fixed placeholder arguments are passed because the account page has no role or server
        // data of its own.
        PritatixSDK.getInstance().helper("0", "默认名字", "默认区组", null);
    }
    
    @JavascriptInterface
    public void switchAccount() {
        PritatixSDK.getInstance().switchAccount(null);
        // The account activity is closed right after the switch is requested, so the page does not
        // stay open over the new login flow.
        activity.finish();
    }
    
    @JavascriptInterface
    public String getBindPhoneStatus() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("username", userBean.getUsername());
        
        String url = SdkConfigManager.getInstance().getAccountUrl() + "/sdk/v2/account/get_phone_bind_status";
        try {
            String json = JsonUtil.getInstance().toJson(parameters);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "加密前的参数：" + json);
            // This is a synchronous network call that runs on the JavaScript bridge thread, and
            // the page waits for the returned status. The request body is the AES-encrypted JSON,
            // not the plain map.
            json = HttpUtilsNew.postNew(url, AesUtil.encrypt(json));
            if (TextUtils.isEmpty(json)) {
                return "";
            }
            // A reply that carries this network-failure text is treated like an empty reply, and
            // "" is returned.
            if (json.contains("您当前网络不佳，请稍后再试")) {
                return "";
            }
            BaseBean replyBean = JsonUtil.getInstance().fromJson(json,
                            BaseBean.class);
            if (replyBean == null) {
                return "";
            }
            if("1".equals(replyBean.getStatus())) {
                String dataStr = AesUtil.decrypt(replyBean.getData());
                
                BaseUtil.logDebugMsg(ConstantUtil.TAG, dataStr);
                
                JSONObject jsonObject = new JSONObject(dataStr);
                // getString throws if "phone" is missing, and the catch below then returns "" even
                // when the status was "1".
                String phone = jsonObject.getString("phone");
                // A blank phone leaves the previously cached number in place.
                if (!PreCheck.isAnyBlankOrNull(phone)) {
                    userBean.setPhoneNum(phone);
                }
            }
            // Any status other than "1" is returned as is, without touching userBean.
            return replyBean.getStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
    
    @JavascriptInterface
    public String getBindPhoneNumber() {
        return userBean.getPhoneNum();
    }
    
    @JavascriptInterface
    public void cancelRealNameAuth() {
        String resultCode = String.valueOf(-2);
        String resultMsg = ResUtil.getString(activity, "lt_user_cancel_real_name_msg");
        // Reports the cancelled real-name step to UserManager as a failed login with code -2.
        UserManager.getInstance().loginFailNotify(resultCode, resultMsg, false);

        activity.finish();
    }
    
    @JavascriptInterface
    public void realNameAuthSuccess(String realName) {
        // Records true under this user's sid, so that later code reading this preferences file can
        // tell the tips were handled for this account.
        SharedPreferencesUtil.put(activity, "jys_realname_tips_show_info_file", userBean.getSid(), true );
        
        //登录成功
        UserManager.getInstance().login(userBean);
        
        activity.finish();
    }
    
    @JavascriptInterface
    public void bindResult(boolean result) {
        // A false result does nothing, and the page stays open.
        if (result) {
            PritatixSDK.getInstance().logout(null);
            Toast.makeText(activity, "升级成功，请重新登录！", Toast.LENGTH_SHORT).show();
            activity.finish();         
        }
    }
    
    @JavascriptInterface
    public void registerResult(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // The raw JSON goes to PlugManager before it is parsed, so plugins are told about the
        // registration even if the fields below are missing or invalid.
        PlugManager.getInstance().register(json);
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            final String username = jsonObject.getString("username");
            final String password = jsonObject.getString("password");
            
            if (TextUtils.isEmpty(username)) {
                return;
            }
            if (TextUtils.isEmpty(password)) {
                return;
            }
            // Bridge methods run off the main thread, so afterRegister and finish are posted to
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserManager.getInstance().afterRegister(activity, username, password);        
                    activity.finish();
                }
            });
                        
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @JavascriptInterface
    public String getAuthGuide() {
        return "0";
    }
    
    @JavascriptInterface
    public boolean isShowGm() {
        
        // The help entry is shown if either of the two help plugins is supported.
        return PlugManager.getInstance().isPlugSupport("Aihelp") ||
                PlugManager.getInstance().isPlugSupport("Sobot");
    }
    
    @JavascriptInterface
    public boolean hasDeleteAccount() {
        return true;
    }
    
    @JavascriptInterface
    public void deleteAccount(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        
        // Only the exact text "success" logs out, removes the stored account for this username and
        // closes the page. Any other non-empty text is shown verbatim as an error toast.
        if("success".equals(result)) {
            PritatixSDK.getInstance().logout(null);
            UserManager.getInstance().deleteByUsername(activity, userBean.getUsername());
            Toast.makeText(activity, "账号删除成功！", Toast.LENGTH_SHORT).show();
            activity.finish();
        }else {
            Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
        }
    }
    
    @JavascriptInterface
    public String getToken() {
        // Returns "" instead of null, so the page always gets a string.
        if (userBean == null || userBean.getToken() == null) {
            return "";
        }
        return userBean.getToken();
    }
}
