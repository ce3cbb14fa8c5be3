/*
 * Shows the activation page in a WebView inside a non-cancelable AlertDialog, passing the pending
 * user's sid in the URL. The page calls activateResult over the JavaScript bridge on a WebView
 * background thread. That method therefore moves to the UI thread before dismissing the dialog and
 * calling UserManager.login with the stored user. setUserBean must come before showActivatePage,
 * because the sid is read when the page loads.
 */
package com.pritatix.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.Constant;
import com.pritatix.sdk.channel.pritatix.UserManager;
import com.pritatix.sdk.channel.pritatix.object.LoginCallBackBean;
import com.pritatix.sdk.util.ResUtil;

/**
 * The activation-code page for an account that the sign-in service answered with status 9. The
 * page reports through the JS object "ActivateObject": a success logs the account in again; the
 * cancel button ends the login with a cancel and leaves the account logged out.
 */
public class ActivateDialog {
    private final Activity mActivity;
    private final IPritaTixCallback mCallback;
    private UserBean mUserBean;
    private AlertDialog mDialog;

    public ActivateDialog(Activity activity, IPritaTixCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public ActivateDialog setUserBean(UserBean userBean) {
        mUserBean = userBean;
        return this;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void showActivatePage() {
        // A second call replaces the old dialog instead of stacking two.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        WebView webView = new WebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Only methods marked @JavascriptInterface, here activateResult, are reachable from the
        // page under this name.
        webView.addJavascriptInterface(this, "ActivateObject");
        // Without a user the URL ends in sid= with nothing after it.
        String sid = mUserBean == null ? "" : mUserBean.getSid();
        webView.loadUrl(SdkConfigManager.getInstance().getAccountUrl() + "/mobile/sdk/"
                + Constant.PAGE_URL_ACTIVATION + "?sid=" + sid);
        // Not cancelable, so back presses and outside touches do nothing. The dialog closes only
        // through the cancel button or a successful activation.
        mDialog = new AlertDialog.Builder(mActivity)
                .setView(webView)
                .setCancelable(false)
                .setNegativeButton(ResUtil.getString(mActivity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logs out before reporting, so the game receives the cancel with no
                        // account signed in. Status "-2" with the cancel memo marks a user cancel.
                        UserManager.getInstance().userLogout(mActivity);
                        LoginCallBackBean bean = new LoginCallBackBean();
                        bean.setStatus("-2");
                        bean.setMemo(ResUtil.getString(mActivity, "lt_user_cancel_login_msg"));
                        if (mCallback != null) {
                            mCallback.loginCallBack(bean.objToStr());
                        }
                    }
                })
                .create();
        mDialog.show();
    }

    /** Called by the page once the code is accepted. */
    @JavascriptInterface
    public void activateResult(final boolean success) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread queues this behind showActivatePage, so mDialog is already
                // assigned. A failed result leaves the page open for another try, and without a
                // stored user nothing happens even on success.
                if (success && mUserBean != null) {
                    mDialog.dismiss();
                    UserManager.getInstance().login(mUserBean);
                }
            }
        });
    }
}
