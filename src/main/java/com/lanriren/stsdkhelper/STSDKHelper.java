/*
 * Exposes static entry points that Unity calls to drive PritatixSDK: lifecycle forwarding, login,
 * reports, payment, product price lookup, permission prompts, ads and plugin launches. onCreate
 * stores the activity and initialises the SDK with the shared pritaTixCallback. Many later calls
 * pass that same callback, so login, logout and quit results return to Unity through
 * UnitySendMessage. Most actions are posted to the stored activity's UI thread, so onCreate must
 * run first. InitPurchaseList fills static product state from an SDK callback, and GetPriceString
 * reads that state, returning "0" until it has arrived.
 */
package com.lanriren.stsdkhelper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between Unity and PritatixSDK. Results go to the Unity object
 * "Boot/UnityMessagesUtils" by method name, so these names must match the receiving script.
 */
public class STSDKHelper {
    public enum LoginPlatform {
        Wechat,
        Guest,
        Google,
        Facebook,
        QQ,
    }

    /**
     * Set by onCreate and dereferenced by every runOnUiThread call below, so those calls need
     * onCreate to have run.
     */
    static Activity mActivity = null;

    /**
     * The same callback object given here is reused by login, quit, account-centre, report and pay
     * calls.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        PritatixSDK.initSDK(activity, pritaTixCallback);
    }

    /**
     * These lifecycle methods pass each host activity event straight to the SDK singleton, so the
     * host must call them from the matching Activity callbacks.
     */
    public static void onDestroy() {
        PritatixSDK.getInstance().onDestroy();
    }

    public static void onPause() {
        PritatixSDK.getInstance().onPause();
    }

    public static void onResume() {
        PritatixSDK.getInstance().onResume();
    }

    public static void onStart() {
        PritatixSDK.getInstance().onStart();
    }

    public static void onStop() {
        PritatixSDK.getInstance().onStop();
    }

    public static void onRestart() {
        PritatixSDK.getInstance().onRestart();
    }

    public static void onNewIntent(Intent intent) {
        PritatixSDK.getInstance().onNewIntent(intent);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        PritatixSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared by initSDK and many calls below; each result is logged and, except for payment,
     * forwarded to Unity as the raw payload string.
     */
    static IPritaTixCallback pritaTixCallback = new IPritaTixCallback() {

        @Override
        public void loginCallBack(String payload) {
            try {
                JSONObject jsonObject = new JSONObject(payload);
                // If "status" is missing or not numeric, the JSONException is caught below and
                // Unity receives nothing.
                int status = jsonObject.getInt("status");
                // Status 1 is success, 9 triggers activation, and any other value is reported as
                // failure; for example, status 0 goes to OnPlatformLoginFailedCbk.
                if (status == 1) {
                    // 登录成功
                    Log.i("LanriRen", "平台登录成功：" + payload);
                    UnityPlayer.UnitySendMessage("Boot/UnityMessagesUtils", "OnPlatformLoginCbk", payload);
                } else if (status == 9) {
                    // 激活SDK
                    PritatixSDK.getInstance().activate(pritaTixCallback);
                } else {
                    Log.i("LanriRen", "平台登录失败：" + payload);
                    UnityPlayer.UnitySendMessage("Boot/UnityMessagesUtils", "OnPlatformLoginFailedCbk", payload);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void payCallBack(String payload) {
            // Payment results are only logged; no message is sent to Unity.
            Log.i("LanriRen", "payCallBack：" + payload);
        }

        @Override
        public void loginOutCallBack(final String payload) {
            Log.i("LanriRen", "loginOutCallBack：" + payload);
            UnityPlayer.UnitySendMessage("Boot/UnityMessagesUtils", "OnLoginOutCbk", payload);
        }

        @Override
        public void quitCallBack(String payload) {
            Log.i("LanriRen", "quitCallBack：" + payload);
            UnityPlayer.UnitySendMessage("Boot/UnityMessagesUtils", "OnQuit", payload);
        }
    };

    //region 登录类
    public static void Login(int nType) {
        // nType 1 selects QQ login and 2 selects WeChat; any other value, such as 0, uses the
        // SDK's default login.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (1 == nType) {
                    PritatixSDK.getInstance().qqLogin(pritaTixCallback);
                } else if (2 == nType) {
                    PritatixSDK.getInstance().wxLogin(pritaTixCallback);
                } else {
                    PritatixSDK.getInstance().login(pritaTixCallback);
                }
            }
        });
    }

    public static void LoginOut() {

    }

    public static void Quit() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // 退出游戏
                PritatixSDK.getInstance().quit(pritaTixCallback);
            }
        });
    }

    public static void ShowUserCenter() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // 用户中心
                PritatixSDK.getInstance().accountCenter(pritaTixCallback);
            }
        });
    }

    /**
     * A null callback is passed, so no result comes back to Unity from this call.
     */
    public static void Helper(final String roleLevel, final String roleName, final String gameZone) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i("LanriRen", "Helper：" + roleName);
                PritatixSDK.getInstance().helper(roleLevel, roleName, gameZone, null);
            }
        });
    }
    //endregion

    //region 上报类
    public static void LoginReport(final String strJson) {
        // Logging happens on the calling thread before the report is posted to the UI thread.
        Log.i("LanriRen", "LoginReport：" + strJson);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                PritatixSDK.getInstance().loginReport(strJson, pritaTixCallback);
            }
        });
    }

    public static void CreateReport(final String strJson) {
        Log.i("LanriRen", "CreateReport：" + strJson);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                PritatixSDK.getInstance().createRoleReport(strJson, pritaTixCallback);
            }
        });
    }

    public static void LevelUpReport(final String strJson) {
        Log.i("LanriRen", "LevelUpReport：" + strJson);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                PritatixSDK.getInstance().levelUpReport(strJson, pritaTixCallback);
            }
        });
    }
    //endregion

    //region 事件上报
    public static void EventReport(String strPlugName, final String strKey, final String strValue) {
        // Only the key is logged; the plugin name, key and value are passed through unchanged with
        // a null callback.
        Log.i("LanriRen", "EventReport：" + strKey);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                PritatixSDK.getInstance().eventReport(strPlugName, strKey, strValue, null);
            }
        });
    }
    //endregion

    //#region 支付类
    public static void setDebug(boolean debug) {

    }

    // The first argument is not used
    public static void Pay(final String unusedArg, final String payload) {
        // The payload is passed through unchanged, and the result arrives in payCallBack, which
        // only logs it.
        Log.i("LanriRen", "Pay：" + payload);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                PritatixSDK.getInstance().pay(payload, pritaTixCallback);
            }
        });
    }

    public static void WeChatPay(String json) {

    }

    public static void AliPay(String data) {

    }

    /**
     * Both fields hold the most recent product list returned by getChannelExtInfo; they are
     * written from its callback and read by GetPriceString.
     */
    private static JSONObject g_PurchaseData = null;
    private static JSONArray arrayPurchaseList = null;

    public static void InitPurchaseList(final String strJson) {
        Log.i("LanriRen", strJson);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The input is a comma-separated ID list: "a,b" becomes
                    // {"productInfo":["a","b"]}. IDs are not trimmed, so spaces stay part of each
                    // ID.
                    String[] productIDList = strJson.split(",");
                    JSONArray productIDArray = new JSONArray();
                    for (int i = 0; i < productIDList.length; i++) {
                        Log.i("LanriRen", "Add PurchaseListID:" + productIDList[i]);
                        productIDArray.put(productIDList[i]);
                    }
                    JSONObject json = new JSONObject();
                    json.put("productInfo", productIDArray);
                    // The raw result goes to Unity first and is then parsed into the price cache.
                    PritatixSDK.getInstance().getChannelExtInfo("googleplay", json.toString(), new Callable<String>() {
                        @Override
                        public void call(String result) {
                            Log.i("LanriRen", "googleplay PurchaseList:" + result);
                            UnityPlayer.UnitySendMessage("Boot/UnityMessagesUtils", "OnGetProductsCbk", result);
                            AnalysisPurchaseData(result);
                        }
                    });
                } catch (Exception e) {
                    // Failures here are only logged, so Unity gets no OnGetProductsCbk.
                    Log.e("PAY_GET", "异常：" + e.getMessage());
                }
            }
        });
    }

    /**
     * A null payload leaves both fields unchanged. If parsing succeeds but there is no
     * "productInfo" array, g_PurchaseData is replaced while arrayPurchaseList keeps its previous
     * list, because the exception is swallowed.
     */
    private static void AnalysisPurchaseData(String payload) {
        try {
            if (payload != null) {
                g_PurchaseData = new JSONObject(payload);
                if (g_PurchaseData != null) {
                    arrayPurchaseList = g_PurchaseData.getJSONArray("productInfo");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Searches the cached list in order for an exact "productId" match and returns its "price"
     * string; for example, {"productId":"p1","price":"1.99"} yields "1.99" for "p1".
     */
    public static String GetPriceString(String productID) {
        if (arrayPurchaseList != null) {
            try {
                for (int idx = 0; idx < arrayPurchaseList.length(); ++idx) {
                    JSONObject object = arrayPurchaseList.getJSONObject(idx);
                    if (object != null) {
                        String MyProductID = object.getString("productId");
                        if (MyProductID.equals(productID)) // find productID
                        {
                            return object.getString("price");
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Reached when the list is not loaded yet, no entry matches, or an entry lacking a field
        // throws and ends the search.
        return "0";
    }
    //#endregion

    //#region 其他
    public static String GetDeviceInfo(String strInfo) {
        // Unlike most methods here, this runs on the caller's thread and returns the SDK's string
        // directly.
        return PritatixSDK.getInstance().getDeviceInfo(strInfo);
    }

    public static String GetMAC() {
        // Calls the no-argument getDeviceInfo overload on the caller's thread.
        return PritatixSDK.getInstance().getDeviceInfo();
    }

    public static String GetPropertiesValue(String strKey) {
        return PritatixSDK.getInstance().getPropertiesValue(strKey);
    }

    public static void ShowPermissionTip(final String strPermission) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // strPermission is passed as the parameter of the "ShowPermissionTip" plugin, and
                // the callback's map is reshaped for Unity.
                PritatixSDK.getInstance().start("ShowPermissionTip", new Callable<Map<String, String[]>>() {
                    @Override
                    public void call(Map<String, String[]> map) {
                        // A null or empty map sends nothing; a non-empty map must contain both the
                        // "AGREE" and "DISAGREE" arrays, since both are read directly.
                        if (map != null && map.size() > 0) {
                            String[] agreepers = map.get("AGREE");
                            String[] disagreepers = map.get("DISAGREE");
                            JSONArray agreepersJson = new JSONArray();
                            for (int i = 0; i < agreepers.length; i++) {
                                Log.i("LanriRen", "agreepers::" + agreepers[i]);
                                agreepersJson.put(agreepers[i]);
                            }
                            JSONArray disagreepersJson = new JSONArray();
                            for (int i = 0; i < disagreepers.length; i++) {
                                Log.i("LanriRen", "disagreepers::" + disagreepers[i]);
                                disagreepersJson.put(disagreepers[i]);
                            }
                            // The output looks like {"agreepers":[...],"disagreepers":[...]} and
                            // keeps each array's order.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("agreepers", agreepersJson);
                                json.put("disagreepers", disagreepersJson);
                                UnityPlayer.UnitySendMessage("Boot/UnityMessagesUtils", "OnShowPermissionTipCBK", json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, strPermission);
            }
        });
    }
    //#endregion

    //region 广告
    public static void ShowAd(final String strAdType, final String strJson) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The ad type is used as the plugin name, and the raw Callable's result must be a
                // String for the cast below.
                PritatixSDK.getInstance().start(strAdType, new Callable() {
                    @Override
                    public void call(Object result) {
                        String strCallback = (String) result;
                        UnityPlayer.UnitySendMessage("Boot/UnityMessagesUtils", "OnShowAdCbk", strCallback);
                        Log.i("LanriRen", "===========广告方法回调数据： " + strCallback);
                    }
                }, strJson);
            }
        });
    }
    //endregion

    //region 启用插件类
    public static void StartPlug(String strPlugName, final String paramJson) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The result is ignored, so Unity gets no completion signal from a started plugin.
                PritatixSDK.getInstance().start(strPlugName, new Callable<Object>() {
                    @Override
                    public void call(Object result) {

                    }
                }, paramJson);
            }
        });
    }
    //endregion

    //region 链接脚本
    public static void ShowPrivacy() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The same string is used as both the plugin name and its parameter, and the
                // result is ignored.
                PritatixSDK.getInstance().start("Privacy", new Callable<Object>() {
                    @Override
                    public void call(Object result) {

                    }
                }, "Privacy");
            }
        });
    }

    public static void ShowProtocol() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // This mirrors ShowPrivacy with "Protocol" as both the name and the parameter, and
                // the result is ignored.
                PritatixSDK.getInstance().start("Protocol", new Callable<Object>() {
                    @Override
                    public void call(Object result) {

                    }
                }, "Protocol");
            }
        });
    }
    //endregion
}
