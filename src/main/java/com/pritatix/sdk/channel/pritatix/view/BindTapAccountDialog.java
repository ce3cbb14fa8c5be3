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
    private Map<String, Object> mDataMap;

    public BindTapAccountDialog(Activity activity, Map<String, Object> map) {
        this.mActivity = activity;
        this.mDataMap = map;
    }

    public void showBindPage() {
        if (this.mBindDialog != null) {
            this.mBindDialog.dismiss();
        }
        if (this.mBindDialog == null) {
            this.mBindDialog = CustomScaleDialog.newInstance(this.mActivity, 1);
            this.mBindDialog.setLayoutRatio(0.85f, -1.0f, 0.75f, -1.0f);
            this.mBindDialog.setContentView("jys_bind_tap_account", true);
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed()) {
            return;
        }
        int username_id = ResUtil.getResId(mActivity, "id", "username");
        int password_id = ResUtil.getResId(mActivity, "id", "password");
        int back_id = ResUtil.getResId(mActivity, "id", "left");
        int close_id = ResUtil.getResId(mActivity, "id", "ltclose");
        int login_submit_text_id = ResUtil.getResId(mActivity, "id", "login_submit_text");
        int register_id = ResUtil.getResId(mActivity, "id", "register");
        final EditText username = (EditText) inflatedView.findViewById(username_id);
        final EditText password = (EditText) inflatedView.findViewById(password_id);
        ImageView back = (ImageView) inflatedView.findViewById(back_id);
        ImageView close = (ImageView) inflatedView.findViewById(close_id);
        TextView register = (TextView) inflatedView.findViewById(register_id);
        TextView login_submit_text = (TextView) inflatedView.findViewById(login_submit_text_id);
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
        login_submit_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    final String username_str = username.getText().toString().trim();
                    final String password_str = password.getText().toString().trim();
                    String checkLoginInfo = checkLoginInfo(username_str, password_str);
                    if (checkLoginInfo != null) {
                        showLoginTip(mActivity, checkLoginInfo);
                        return;
                    }
                    UserManager.getInstance().bindAccount(username_str, password_str, mDataMap, false);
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
        if (this.mBindDialog != null) {
            this.mBindDialog.dismiss();
        }
    }
}
