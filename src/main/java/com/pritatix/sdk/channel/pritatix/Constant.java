/*
 * Holds the string constants for the pritatix channel. These are server-relative API paths for
 * guest registration, login, login checks, phone-bind status and tap login or binding, with short
 * API names paired to some of them. There are also two status codes from the tap flows, page names
 * that UserManager appends to the account base URL plus "/mobile/sdk/", a preferences file key and
 * two absolute addresses. Every field is a public static final String, so each is a compile-time
 * constant inlined into its callers.
 */
package com.pritatix.sdk.channel.pritatix;

public class Constant {
    /**
     * A relative path, unlike FIND_GM and REPORT_HEARTBEAT, which already carry a scheme and host.
     */
    public static final String PRITATIX_GET_BIND_PHONE = "/sdk/v2/account/get_phone_bind_status";
    /**-------------------------快速登录--------------------------------*/
    public static final String PRITATIX_FAST_REGISTER = "/sdk/guest_register";
    public static final String FAST_REGISTER_API = "fastRegister";

    /**-------------------------登录通用--------------------------------*/
    public static final String PRITATIX_LOGIN = "/sdk/v2/login";
    public static final String LOGIN_API = "login";
    public static final String GET_BIND_PHONE_API = "getBindPhone";
    public static final String PRITATIX_CHECKLOGIN = "/sdk/v2/check_login";
    public static final String CHECK_LOGIN_API = "checkLogin";
    public static final String FIND_GM = "http://bbs.vendor.example/forum-129-1.html";

    /**-------------------------taptap登录--------------------------------*/
    public static final String TAP_LOGIN_API = "/sdk/v2/taptap_auth_login";
    public static final String TAP_BIND_API = "/sdk/v2/taptap_bind";
    /**
     * Kept as a String rather than an int, so any comparison with it must be a text comparison.
     */
    public static final String TAP_LOGIN_UNBIND_STATUS = "15003";
    public static final String TAP_BIND_REGISTER_STATUS = "15006";

    /**-------------------------页面相对路径--------------------------------*/
    // 注册界面路径
    public static final String PAGE_URL_REGISTER = "register.html";
    // 找回密码路径
    public static final String PAGE_URL_FINDPWD = "find_password.html";
    // 账号中心路径
    public static final String PAGE_URL_ACCOUNT_CENTER = "account_center.html";
    // 游客账号中心路径
    public static final String PAGE_URL_GUEST_ACCOUNT_CENTER = "guest_account_center.html";
    // 激活码路径
    public static final String PAGE_URL_ACTIVATION = "Activation_code.html";
    // 协议路径
    public static final String PAGE_URL_PROTOCOL = "protocol.html";
    // 实名认证路径
    public static final String PAGE_URL_REALNAME_AUTH = "bind_idcard.html?action=login";

    /**-------------------------防沉迷--------------------------------*/
    public static final String JYS_REALNAME_TIPS_SHOW_INFO_FILE = "jys_realname_tips_show_info_file";

    /**-------------------------心跳上报--------------------------------*/
    public static final String REPORT_HEARTBEAT = "https://logmonitor.vendor.example/api/heartbeat!report.action";
}
