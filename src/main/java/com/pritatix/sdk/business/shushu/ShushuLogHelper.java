/*
 * Writes login-page events as debug log lines under ConstantUtil.TAG through a shared singleton;
 * nothing is sent or stored.
 */
package com.pritatix.sdk.business.shushu;

import android.app.Activity;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * Analytics events of the login pages, written to the log.
 */
public class ShushuLogHelper {
    private static final ShushuLogHelper INSTANCE = new ShushuLogHelper();

    public static ShushuLogHelper getInstance() {
        return INSTANCE;
    }

    /**
     * String concatenation turns a null code into the text null.
     */
    public void ssLoginResultLog(Activity activity, boolean success, int loginType, String code) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "login result: success=" + success + " type=" + loginType + " code=" + code);
    }

    public void clickReport(Activity activity, String name) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "click: " + name);
    }
}
