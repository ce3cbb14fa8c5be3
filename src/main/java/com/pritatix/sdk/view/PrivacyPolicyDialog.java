/*
 * Loads the page into a WebView that becomes the view of an AlertDialog, shows the dialog and
 * returns it. The URL joins the configured account URL, /mobile/sdk/ and the page name. The
 * buttons map to fixed answers through reply.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.Constant;
import com.pritatix.sdk.util.ResUtil;

/**
 * Shows the privacy policy (type 1) or the user agreement (type 3) page. When agreement is
 * needed it offers agree / decline, and the callable gets "agree" or "cancel"; otherwise a close
 * button, and the callable (if any) gets "close".
 */
public class PrivacyPolicyDialog {
    public static final int TYPE_PRIVACY = 1;
    public static final int TYPE_PROTOCOL = 3;
    static final String PAGE_URL_PRIVACY = "privacy.html";

    private final Activity mActivity;
    private final boolean mNeedAgree;
    private final boolean mCancelable;

    public PrivacyPolicyDialog(Activity activity, boolean needAgree, boolean cancelable) {
        mActivity = activity;
        mNeedAgree = needAgree;
        mCancelable = cancelable;
    }

    @SuppressWarnings("unchecked")
    public AlertDialog show(int type, final Callable callable) {
        WebView webView = new WebView(mActivity);
        // A plain WebViewClient keeps link navigation inside the WebView rather than handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Any type other than 1 gets the agreement page and title, so type 2 would also show the
        // agreement.
        String page = type == TYPE_PRIVACY ? PAGE_URL_PRIVACY : Constant.PAGE_URL_PROTOCOL;
        webView.loadUrl(SdkConfigManager.getInstance().getAccountUrl() + "/mobile/sdk/" + page);
        // When cancelable, back closes the dialog without a button press, and the callable then
        // hears nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(ResUtil.getString(mActivity, type == TYPE_PRIVACY ? "lt_privacy_policy_title" : "lt_user_agreement_title"))
                .setView(webView)
                .setCancelable(mCancelable);
        if (mNeedAgree) {
            builder.setPositiveButton(ResUtil.getString(mActivity, "lt_agree_text"), reply(callable, "agree"))
                    .setNegativeButton(ResUtil.getString(mActivity, "lt_disagree_text"), reply(callable, "cancel"));
        } else {
            builder.setPositiveButton(ResUtil.getString(mActivity, "lt_close_text"), reply(callable, "close"));
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Each button's listener passes its fixed answer. With a null callable the press only closes
     * the dialog, since AlertDialog buttons dismiss on their own.
     */
    private DialogInterface.OnClickListener reply(final Callable callable, final String answer) {
        return new DialogInterface.OnClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onClick(DialogInterface dialog, int which) {
                if (callable != null) {
                    callable.call(answer);
                }
            }
        };
    }
}
