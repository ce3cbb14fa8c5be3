/*
 * Writes each login, register, logout or pay result string to the debug log under
 * ConstantUtil.TAG; no method here changes state or returns anything.
 */
package com.pritatix.sdk.callback;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * SDK-side record of login, register, logout and pay results. The channel service calls the
 * game callback itself, so nothing here is handed on to it.
 */
public class CallBackService {
    /**
     * data is logged as given, so a null result shows up as the text null.
     */
    public void loginCallBack(String data, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "login result: " + data);
    }

    public void registerCallBack(String data, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "register result: " + data);
    }

    public void logoutCallBack(String data, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "logout result: " + data);
    }

    public void payCallBack(String data, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "pay result: " + data);
    }
}
