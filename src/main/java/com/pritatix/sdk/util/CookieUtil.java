/*
 * Builds upper-case hex MD5 digests over fields joined with a key, each service using its own
 * field order and separator. createPayCookie takes BaseConstantUtil.G_1 as its key.
 */
package com.pritatix.sdk.util;

/**
 * Keyed digests that the sign-in and pay services check.
 */
public class CookieUtil {
    public static String encryptMobileCookie(String sid, String key) {
        return MD5Util.getMD5(sid + "|" + key);
    }

    public static String encryptMsgMd5(String msg, String key) {
        return MD5Util.getMD5(msg + key);
    }

    /**
     * The key comes first here, while encryptMsgMd5 puts it last, so the two give different
     * digests for the same inputs.
     */
    public static String encryptMsg(String msg, String key) {
        return MD5Util.getMD5(key + msg);
    }

    public static String encryptLoginCookie(String user, String sid, String key) {
        return MD5Util.getMD5(user + "|" + sid + "|" + key);
    }

    public static String createPayCookie(String userId, String game, String money) {
        return MD5Util.getMD5(userId + "|" + game + "|" + money + "|" + BaseConstantUtil.G_1);
    }
}
