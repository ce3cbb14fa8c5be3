/*
 * Drives the account login UI as two cached CustomScaleDialog pages. The home page offers
 * register, password recovery, visitor and cancel entries. The login page has username and
 * password fields, a saved-account dropdown and a terms checkbox. showHomePage and showLoginPage
 * each dismiss the other page, build their own on first use, and wire its controls through
 * initHomePage or initLoginPage when the dialog hands over its view; sign-in, registration and
 * cancel reporting go to UserManager and PritatixSDK. Until isAgreement is true, password and tap
 * login first show a consent dialog and resume from its callback.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.UserManager;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.CustomScaleDialog;
import com.pritatix.sdk.view.DeleteableListAdapter;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog {
    private CustomScaleDialog mLoginDialog;

    /**
     * Saved-account dropdown; reset to null whenever the login page is wired, so the next arrow
     * tap rebuilds it against the current username field.
     */
    private PopupWindow mPopupWindow;
    private Activity mActivity;
    /**
     * Counts taps on the avatar image; kept on the instance so taps add up across rebuilt login
     * views, and reset to zero once the tenth tap shows the version toast.
     */
    private int versionTapCount = 0;
    /**
     * Checkbox image assigned by setAgreement; the consent callbacks in initLoginPage tick it, so
     * it must be set before any login click can reach them.
     */
    private ImageView mAgreementBtn;
    /**
     * Guest mode as a string: "3" selects the "home" layout and wires its visitor button to
     * fastRegister, any other value selects "home_v2" and leaves the visitor entry unwired.
     */
    private String guestLoginType = "1";
    /**
     * Whether terms are accepted for the current login view; setAgreement resets it to false each
     * time the login page is wired, and the consent callbacks or the checkbox callback set it.
     */
    private boolean isAgreement = false;

    private CustomScaleDialog mHomeDialog;
    public LoginDialog(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Only the "guestLogin" key is read; a missing or null value keeps the previous mode, and
     * String.valueOf makes a numeric 3 and the string "3" equivalent. It must run before the first
     * showHomePage, because the home layout is chosen only once.
     */
    public void setConfig(Map<String, Object> config) {
        if(config.get("guestLogin") != null) {
            guestLoginType = String.valueOf(config.get("guestLogin"));
        }
    }

    /**
     * Wires the home page controls. The mode argument is not consulted, so every looked-up view
     * must exist in both home layouts, since listeners are attached without null checks.
     */
    private void initHomePage(View view, final int mode) {
        if (mActivity == null) return;
        int forgetPwdIdRes = ResUtil.getResId(mActivity, "id",
                "forget_pwd");
        int registerIdRes = ResUtil.getResId(mActivity, "id",
                "regiser");
        int registeredLoginIdRes = ResUtil.getResId(mActivity, "id",
                "registered_login");
        int leftLoginIdRes = ResUtil.getResId(mActivity, "id",
                "left");
        int ltcloseRes = ResUtil.getResId(mActivity, "id",
                "ltclose");
        LinearLayout forgetPwd = (LinearLayout) view.findViewById(forgetPwdIdRes);
        LinearLayout register = (LinearLayout) view.findViewById(registerIdRes);
        LinearLayout registeredLogin = (LinearLayout) view.findViewById(registeredLoginIdRes);
        ImageView leftLogin = (ImageView) view.findViewById(leftLoginIdRes);
        ImageView ltclose = (ImageView) view.findViewById(ltcloseRes);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().register(mActivity, false, null);
            }
        });
        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().findPwd(null);
            }
        });
        registeredLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoginPage();
            }
        });
        // The visitor view is looked up only in mode "3", which matches the "home" layout picked
        // in showHomePage.
        if("3".equals(guestLoginType)) {
            LinearLayout visitor = (LinearLayout) view.findViewById(ResUtil.getResId(mActivity, "id", "visitor"));
            visitor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PritatixSDK.getInstance().fastRegister(null);
                }
            });
        }

        leftLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // putExtras writes into the activity's own intent, and that same intent is passed
                // to setResult, so the caller receives RESULT holding {"message":"cancel"} with
                // REQUEST_CODE_NO_BACK.
                Intent intent = mActivity.getIntent();
                Bundle bundle = new Bundle();
                JSONObject loginCallDatas = new JSONObject();
                try {
                    loginCallDatas.put("message", "cancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundle.putString(BaseConstantUtil.RESULT, loginCallDatas.toString());
                intent.putExtras(bundle);
                mActivity.setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK, mActivity.getIntent());
                mHomeDialog.dismiss();
                //统一回调已取消
                String code = String.valueOf(-2);
                String msg = ResUtil.getString(mActivity, "lt_user_cancel_login_msg");
                UserManager.getInstance().loginFailNotify(code, msg, false);
            }
        });
        ltclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same cancel sequence as the back arrow: result intent, dismissal, then failure
                // notification with code "-2".
                Intent intent = mActivity.getIntent();
                Bundle bundle = new Bundle();
                JSONObject loginCallDatas = new JSONObject();
                try {
                    loginCallDatas.put("message", "cancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundle.putString(BaseConstantUtil.RESULT, loginCallDatas.toString());
                intent.putExtras(bundle);
                mActivity.setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK, mActivity.getIntent());
                mHomeDialog.dismiss();
                //统一回调已取消
                String code = String.valueOf(-2);
                String msg = ResUtil.getString(mActivity, "lt_user_cancel_login_msg");
                UserManager.getInstance().loginFailNotify(code, msg, false);
            }
        });
    }

    /**
     * Wires the login page. All setup sits in one try block, so an exception in any lookup stops
     * the remaining wiring and is only printed. Mode 1 means the layout carries back and close
     * icons that return to the home page; other modes skip them and leave leftLogin and ltclose
     * null.
     */
    private void initLoginPage(View view, final int mode) {
        try {
            // isDestroyed exists only from API 17, so on older devices the check is skipped and
            // wiring goes ahead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if(mActivity.isDestroyed()) {
                    return;
                }
            }
            int usernameRes = ResUtil.getResId(mActivity, "id",
                    "username");
            int passwordRes = ResUtil.getResId(mActivity, "id",
                    "password");
            int loginRes = ResUtil.getResId(mActivity, "id",
                    "login_submit_text");
            int findPwdRes = ResUtil.getResId(mActivity, "id",
                    "find_pwd");
            int registerRes = ResUtil.getResId(mActivity, "id",
                    "registers");
            int findGmRes = ResUtil.getResId(mActivity, "id",
                    "findGM");
            int pushRes = ResUtil.getResId(mActivity, "id",
                    "push");
            int imageRes = ResUtil.getResId(mActivity, "id",
                    "image_person");

            int leftRes = 0;
            int ltcloseRes = 0;
            if (mode == 1) {
                leftRes = ResUtil.getResId(mActivity, "id",
                        "left");
                ltcloseRes = ResUtil.getResId(mActivity, "id",
                        "ltclose");
            }
            final EditText username = (EditText) view.findViewById(usernameRes);
            final EditText password = (EditText) view.findViewById(passwordRes);
            TextView login = (TextView) view.findViewById(loginRes);
            TextView findPwd = (TextView) view.findViewById(findPwdRes);
            TextView register = (TextView) view.findViewById(registerRes);
            TextView findGm = (TextView) view.findViewById(findGmRes);
            ImageView push = (ImageView) view.findViewById(pushRes);
            ImageView image = (ImageView) view.findViewById(imageRes);
            ImageView leftLogin = null;
            ImageView ltclose = null;
            if (mode == 1) {
                leftLogin = (ImageView) view.findViewById(leftRes);
                ltclose = (ImageView) view.findViewById(ltcloseRes);
            }
            int tapLoginLyRes = ResUtil.getResId(mActivity, "id", "lt_tap_login_ly");
            int tapLoginRes = ResUtil.getResId(mActivity, "id", "lt_tap_login");
            LinearLayout tapLoginLy = (LinearLayout) view.findViewById(tapLoginLyRes);
            LinearLayout tapLogin = (LinearLayout) view.findViewById(tapLoginRes);

            // The tap row shows only when the plugin is supported and its config does not set
            // tapLoginIsOpen to "0". A missing key gives String.valueOf(null), which is "null", so
            // the row stays visible, and a failed config read also leaves it visible.
            if (PlugManager.getInstance().isPlugSupport("TapCollections")) {
                tapLoginLy.setVisibility(View.VISIBLE);
                try {
                    Map<String,Object> map = SdkConfigManager.getInstance().getPlugConfig("tapCollections");
                    if (map != null) {
                        if(String.valueOf(map.get("tapLoginIsOpen")).equals("0")) {
                            tapLoginLy.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                tapLoginLy.setVisibility(View.GONE);
            }

            // Without consent, the privacy dialog runs first, and loginByTap starts only from its
            // callback after the checkbox is ticked and isAgreement set.
            tapLogin.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isAgreement) {
                        SdkConfigManager.getInstance().showAgreePrivacyDialog(mActivity, new Callable() {
                            @Override
                            public void call(Object o) {
                                try {
                                    mAgreementBtn.setImageResource(ResUtil.getMipmapIdWithDark(mActivity, "jys_ic_check_click"));
                                    isAgreement = true;
                                    UserManager.getInstance().loginByTap();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } else {
                        UserManager.getInstance().loginByTap();
                    }
                }
            }));

            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Values are captured as final strings, so the consent callback logs in
                        // with what was typed at click time.
                        final String usernameStr = username.getText().toString();
                        final String passwordStr = password.getText().toString();
                        // Validation runs before the consent check: an empty field shows a
                        // centered toast, and neither the dialog nor login happens.
                        String msg = checkLoginInfo(usernameStr, passwordStr);
                        if (msg != null) {
                            showLoginTip(mActivity, msg);
                        } else {
                            if(!isAgreement) {
                                SdkConfigManager.getInstance().showAgreePrivacyDialog(mActivity, new Callable() {
                                    @Override
                                    public void call(Object o) {
                                        try {
                                            mAgreementBtn.setImageResource(ResUtil.getMipmapIdWithDark(mActivity, "jys_ic_check_click"));
                                            isAgreement = true;
                                            UserManager.getInstance().login(mActivity, usernameStr, passwordStr);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                UserManager.getInstance().login(mActivity, usernameStr, passwordStr);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            findPwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PritatixSDK.getInstance().findPwd(null);
                }
            });
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserManager.getInstance().register(mActivity, false, null);
                }
            });
            findGm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the SDK helper with three empty strings and no callback.
                    PritatixSDK.getInstance().helper("", "", "", null);
                }
            });
            // leftLogin and ltclose are non-null only in this mode, which is why their listeners
            // are guarded by the same check.
            if (mode == 1) {
                leftLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showHomePage();
                    }
                });
                ltclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showHomePage();
                    }
                });
            }

            // Dropping the old window here keeps a dropdown built for a previous login view from
            // anchoring to a stale field.
            mPopupWindow = null;
            push.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First tap builds and shows the dropdown; later taps toggle the same window,
                    // turning focus off when hiding.
                    if (mPopupWindow != null) {
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                            mPopupWindow.setFocusable(false);
                        } else {
                            mPopupWindow.showAsDropDown(username, 10, 0);
                        }
                    } else {
                        popupWindow(username);
                    }
                }
            });
            // 连续点击10次头像显示版本号
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with hotfixVersion "1.2.3" and a stored PatchInfo version "7", the
                    // toast reads "v1.2.7"; with no stored version it reads "v1.2.3". If
                    // hotfixVersion has no dot, lastIndexOf gives -1, the prefix is empty, and
                    // only the stored version is shown.
                    versionTapCount++;
                    if(versionTapCount >= 10) {
                        String fixVersion = PropertiesUtil.getPropertiesValue("hotfixVersion");
                        SharedPreferences patchPrefs = mActivity.getSharedPreferences("PatchInfo", Context.MODE_PRIVATE);
                        String version = patchPrefs.getString("version", null);
                        if(version != null) {
                            fixVersion = fixVersion.substring(0, fixVersion.lastIndexOf(".") + 1) + version;
                        }
                        Toast.makeText(mActivity, "v" + fixVersion,Toast.LENGTH_SHORT).show();
                        versionTapCount = 0;
                    }
                }
            });
            // Passing false starts every freshly wired login page unchecked; this callback is what
            // stores the user's later toggles in isAgreement.
            setAgreement(mActivity, view, false, new Callable<Boolean>() {
                @Override
                public void call(Boolean agreed) {
                    isAgreement = agreed;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The home dialog is built once, so its layout and ratios are fixed on the first call and
     * later guestLoginType changes do not alter it. The login dialog is dismissed first so only
     * one page is visible.
     */
    public void showHomePage() {
        if(mLoginDialog != null) {
            mLoginDialog.dismiss();
        }
        if (mHomeDialog == null) {
            String resName = "home";
            if (!"3".equals(guestLoginType)) {
                resName = "home_v2";
            }
            mHomeDialog = CustomScaleDialog.newInstance(mActivity, 0);
            mHomeDialog.setLayoutRatio(0.87f, -1.0f, 0.8f, 0.80f);
            mHomeDialog.setContentView(resName, false);
            // Not cancelable, so leaving goes through the back or close icons, which report the
            // cancel.
            mHomeDialog.setCancelable(false);
            mHomeDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
                @Override
                public void setViewAction(View view, int mode) {
                    initHomePage(view, mode);
                }
            });
        }
        mHomeDialog.show(mActivity);
    }

    /**
     * Mirror of showHomePage: dismisses home, builds the login dialog once with the "login"
     * layout, then shows it.
     */
    public void showLoginPage() {
        if (mHomeDialog != null) {
            mHomeDialog.dismiss();
        }
        if(mLoginDialog == null) {
            mLoginDialog = CustomScaleDialog.newInstance(mActivity, 0);
            mLoginDialog.setLayoutRatio(0.87f, -1.0f, 0.75f, 0.80f);
            mLoginDialog.setContentView("login", false);
            mLoginDialog.setCancelable(false);
            mLoginDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
                @Override
                public void setViewAction(View view, int mode) {
                    initLoginPage(view, mode);
                }
            });
        }
        mLoginDialog.show(mActivity);
    }

    /**
     * Returns the localized prompt for the first empty field, checking username before password,
     * or null when both are filled; callers treat null as valid input.
     */
    private String checkLoginInfo(String username, String password) {
        if (StringUtil.isEmpty(username)) {
            return ResUtil.getString(mActivity, "lt_input_username_msg");
        }
        if (StringUtil.isEmpty(password)) {
            return ResUtil.getString(mActivity, "lt_input_password_msg");
        }
        return null;
    }

    /**
     * Long, screen-centered toast used for validation messages.
     */
    public void showLoginTip(Activity activity, String msg) {
        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Builds the saved-account dropdown below the given field. The history is read once here, so
     * accounts saved later appear only after the popup is rebuilt, which happens when the login
     * page is wired again.
     */
    public void popupWindow(final EditText username) {
        if (mActivity == null) {
            return;
        }
        final List<String> userList = UserManager.getInstance().getUserHistoryList(mActivity);

        Resources resources = mActivity.getResources();
        // Names are resolved with getIdentifier against the host package; a name that is not found
        // yields 0, and the inflate or lookup that uses it fails.
        int popupwindowId = resources.getIdentifier("popupwindow", "layout",
                mActivity.getPackageName());
        int userListId = resources.getIdentifier("user_list", "layout",
                mActivity.getPackageName());
        int userNameId = resources.getIdentifier("user_name", "id",
                mActivity.getPackageName());
        int listViewId = resources.getIdentifier("listView1", "id",
                mActivity.getPackageName());

        View view = LayoutInflater.from(mActivity).inflate(popupwindowId, null);
        ListView listView = (ListView) view.findViewById(listViewId);
        //	是否需要先确认才能删除
        DeleteableListAdapter adapter = new DeleteableListAdapter(mActivity, userListId, userNameId, userList);
        // The adapter reports deletions here, and the account is removed from UserManager's saved
        // history for this activity.
        adapter.setDeleteListener(new DeleteableListAdapter.OnDeleteListener() {

            @Override
            public void delete(String username) {
                UserManager.getInstance().deleteByUsername(mActivity, username);
            }
        });
        adapter.setNeedConfirm(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Picks from the list captured at build time, fills the username field, then
                // closes the dropdown.
                String name = userList.get(position);
                username.setText(name);
                mPopupWindow.dismiss();
            }
        });

        // Width matches the username field and height is 300 pixels; the field must already be
        // laid out, since getWidth returns 0 before layout.
        mPopupWindow = new PopupWindow(view, username.getWidth(), 300);
        //点击空白处时，隐藏掉pop窗口
        mPopupWindow.setFocusable(true);
        // A background drawable is set alongside focusability; the dropdown opens 10 pixels to the
        // right of the field's left edge.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.showAsDropDown(username, 10, 0);
    }

    /**
     * Null checks let this run before either page was ever built.
     */
    public void dismiss() {
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
        }
        if (mHomeDialog != null) {
            mHomeDialog.dismiss();
        }
    }

    /**
     * Shows the terms row inside the given view, sets the checkbox image from isCheck, and wires
     * the box and its label to toggle. The toggle reads isAgreement to pick a direction but leaves
     * storing the new state to callable.
     */
    public void setAgreement(final Activity activity, View view, boolean isCheck, final Callable<Boolean> callable) {
        try {
            // This first lookup uses mActivity, while the rest use the activity argument;
            // initLoginPage passes the same object for both.
            int itemAgreement = ResUtil.getResId(mActivity, "id", "item_agreement");
            View agreementView = view.findViewById(itemAgreement);
            agreementView.setVisibility(View.VISIBLE);

            int agreementBtn = ResUtil.getResId(activity, "id", "agreement_btn");
            mAgreementBtn = (ImageView) agreementView.findViewById(agreementBtn);
            int agreementText = ResUtil.getResId(activity, "id", "agreement_text");
            TextView agreementTextView = (TextView) agreementView.findViewById(agreementText);
            int protocolText = ResUtil.getResId(activity, "id", "protocol_text");
            TextView protocolTextView = (TextView) agreementView.findViewById(protocolText);
            int privacyPolicyText = ResUtil.getResId(activity, "id", "privacy_policy_text");
            TextView privacyPolicyTextView = (TextView) agreementView.findViewById(privacyPolicyText);


            if(isCheck) {
                mAgreementBtn.setImageResource(ResUtil.getMipmapIdWithDark(activity, "jys_ic_check_click"));
                isAgreement = true;
            } else {
                mAgreementBtn.setImageResource(ResUtil.getMipmapIdWithDark(activity, "jys_ic_check_normal"));
                isAgreement = false;
            }
            View.OnClickListener agreementOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAgreement) {
                        mAgreementBtn.setImageResource(ResUtil.getMipmapIdWithDark(activity, "jys_ic_check_normal"));
                        callable.call(false);
                        // Each toggle is also reported as a click event labelled as withdrawal or
                        // acceptance of the privacy policy and user agreement.
                        ShushuLogHelper.getInstance().clickReport(activity, "取消同意隐私政策和用户协议");
                    } else {
                        mAgreementBtn.setImageResource(ResUtil.getMipmapIdWithDark(activity, "jys_ic_check_click"));
                        callable.call(true);
                        ShushuLogHelper.getInstance().clickReport(activity, "同意隐私政策和用户协议");
                    }
                }
            };

            mAgreementBtn.setOnClickListener(agreementOnClick);
            agreementTextView.setOnClickListener(agreementOnClick);

            // Opens the user agreement in a PrivacyPolicyDialog of type TYPE_PROTOCOL and reports
            // the click; ClickProxy wraps the listener.
            protocolTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(activity, false, false);
                    privacyPolicyDialog.show(PrivacyPolicyDialog.TYPE_PROTOCOL, null);
                    ShushuLogHelper.getInstance().clickReport(activity, "用户协议");
                }
            }));

            // Same as the agreement link, but with the third constructor flag true and type
            // TYPE_PRIVACY.
            privacyPolicyTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(activity, false, true);
                    privacyPolicyDialog.show(PrivacyPolicyDialog.TYPE_PRIVACY, null);
                    ShushuLogHelper.getInstance().clickReport(activity, "隐私政策");
                }
            }));
        } catch (Exception e) {
            // Any failure while wiring the row prints the trace and shows a long toast asking the
            // player to restart the game.
            e.printStackTrace();
            Toast.makeText(mActivity, "检测到程序异常，请重启游戏:0328", Toast.LENGTH_LONG).show();
        }
    }
}
