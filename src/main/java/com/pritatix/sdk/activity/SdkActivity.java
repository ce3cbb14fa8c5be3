/*
 * Builds a full-screen WebView in code with JavaScript and DOM storage on. It restores the user
 * from the userInfo extra, optionally attaches a bridge object created by reflection, and then
 * loads the url extra. The web view is destroyed together with the activity.
 */
package com.pritatix.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;

/**
 * Hosts an SDK web page. Extras: "url", "objectName" (the JS bridge class, a BaseObject made with
 * this activity, the web view and the user, and named in JS by its simple name) and "userInfo"
 * (the user as JSON).
 */
public class SdkActivity extends Activity {
    private WebView mWebView;

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extras bundle is replaced by an empty one, so the getString calls below return
        // null instead of throwing.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Setting a plain WebViewClient makes link navigation load inside this web view instead of
        // leaving it to another app.
        mWebView.setWebViewClient(new WebViewClient());

        UserBean userBean = JsonUtil.getInstance().fromJson(extras.getString("userInfo"), UserBean.class);
        // When fromJson yields null, the bridge still receives a non-null, empty UserBean.
        if (userBean == null) {
            userBean = new UserBean();
        }
        String objectName = extras.getString("objectName");
        if (!TextUtils.isEmpty(objectName)) {
            // Any reflection failure, such as an unknown class or no constructor taking Activity,
            // WebView and UserBean, is logged, and the page then loads without a bridge.
            try {
                Class<?> clazz = Class.forName(objectName);
                Object bridge = clazz.getConstructor(Activity.class, WebView.class, UserBean.class)
                        .newInstance(this, mWebView, userBean);
                // Page scripts reach the bridge under the class's simple name; for example, a
                // class a.b.Bridge is reached as Bridge.
                mWebView.addJavascriptInterface(bridge, clazz.getSimpleName());
            } catch (Exception e) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "no JS object " + objectName, e);
            }
        }
        mWebView.loadUrl(extras.getString("url"));
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
