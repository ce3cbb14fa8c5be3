/*
 * Shows a non-cancellable dialog where the user enters a username and password to bind an account,
 * or jumps to registration. The dialog is created lazily on the first showBindPage call and kept
 * for reuse. Its buttons are wired in the create-view callback, initBindPage. The data map given
 * at construction is passed unchanged to UserManager for both the bind and register actions.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.channel.pritatix.UserManager;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

import java.util.Map;

/**
 * 绑定TapTap账号的对话框
 *
 */
public class BindTapAccountDialog {
    private Activity mActivity;
    private CustomScaleDialog mBindDialog;
    /**
     * Extra data that is forwarded as is to bindAccount and register. This class never reads or
     * changes it.
     */
    private Map<String, Object> mDataMap;

    public BindTapAccountDialog(Activity activity, Map<String, Object> map) {
        this.mActivity = activity;
        this.mDataMap = map;
    }

    public void showBindPage() {
        // An existing dialog is dismissed and then shown again, so a repeat call reuses the same
        // instance instead of building a second one.
        if (this.mBindDialog != null) {
            this.mBindDialog.dismiss();
        }
        if (this.mBindDialog == null) {
            this.mBindDialog = CustomScaleDialog.newInstance(this.mActivity, 1);
            this.mBindDialog.setLayoutRatio(0.85f, -1.0f, 0.75f, -1.0f);
            this.mBindDialog.setContentView("jys_bind_tap_account", true);
            // The user cannot dismiss the dialog with back or an outside touch, only with the back
            // or close icons.
            this.mBindDialog.setCancelable(false);
            this.mBindDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
                public void setViewAction(View view, int type) {
                    initBindPage(view, type);
                }
            });
        }
        this.mBindDialog.show(this.mActivity);
    }

    private void initBindPage(View inflatedView, int type) {
        // Skips wiring when the activity is already destroyed. The check is guarded because
        // isDestroyed exists only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed()) {
            return;
        }
        // View ids are looked up by name at runtime, so the layout must contain views with these
        // names. Otherwise findViewById returns null and the setOnClickListener calls below throw.
        int usernameId = ResUtil.getResId(mActivity, "id", "username");
        int passwordId = ResUtil.getResId(mActivity, "id", "password");
        int backId = ResUtil.getResId(mActivity, "id", "left");
        int closeId = ResUtil.getResId(mActivity, "id", "ltclose");
        int loginSubmitTextId = ResUtil.getResId(mActivity, "id", "login_submit_text");
        int registerId = ResUtil.getResId(mActivity, "id", "register");
        final EditText username = (EditText) inflatedView.findViewById(usernameId);
        final EditText password = (EditText) inflatedView.findViewById(passwordId);
        ImageView back = (ImageView) inflatedView.findViewById(backId);
        ImageView close = (ImageView) inflatedView.findViewById(closeId);
        TextView register = (TextView) inflatedView.findViewById(registerId);
        TextView loginSubmitText = (TextView) inflatedView.findViewById(loginSubmitTextId);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                dismiss();
            }
        });
        loginSubmitText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    final String usernameStr = username.getText().toString().trim();
                    final String passwordStr = password.getText().toString().trim();
                    // Empty fields stop here with a centered tip, and bindAccount is called only
                    // when both fields are non-empty after trimming.
                    String msg = checkLoginInfo(usernameStr, passwordStr);
                    if (msg != null) {
                        showLoginTip(mActivity, msg);
                        return;
                    }
                    // The dialog is not dismissed here, so it stays open while UserManager handles
                    // the bind.
                    UserManager.getInstance().bindAccount(usernameStr, passwordStr, mDataMap, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                UserManager.getInstance().register(mActivity, true, mDataMap);
            }
        });
    }

    /**
     * Returns null when both values are present. The username is checked first, so when both are
     * empty only the username message is shown.
     */
    private String checkLoginInfo(String userName, String password) {
        if (StringUtil.isEmpty(userName)) {
            return ResUtil.getString(mActivity, "lt_input_username_msg");
        }
        if (StringUtil.isEmpty(password)) {
            return ResUtil.getString(mActivity, "lt_input_password_msg");
        }
        return null;
    }

    public void showLoginTip(Activity activity, String msg) {
        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void dismiss() {
        // Only hides the dialog. The instance is kept so that showBindPage can show it again.
        if (this.mBindDialog != null) {
            this.mBindDialog.dismiss();
        }
    }
}
