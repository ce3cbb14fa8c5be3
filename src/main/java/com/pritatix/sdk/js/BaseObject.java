/*
 * Holds the activity, WebView and user that a JS bridge object needs; subclasses read the
 * protected fields directly.
 */
package com.pritatix.sdk.js;

import android.app.Activity;
import android.webkit.WebView;

import com.pritatix.sdk.bean.UserBean;

/**
 * Base of the JS bridge objects that SdkActivity hands to its pages.
 */
public class BaseObject {
    protected Activity activity;
    protected WebView webView;
    protected UserBean userBean;

    /**
     * Stores the three references as given; none of them is checked for null.
     */
    public BaseObject(Activity activity, WebView webView, UserBean userBean) {
        this.activity = activity;
        this.webView = webView;
        this.userBean = userBean;
    }
}
