/*
 * AwemeAuthManager calls exactly one of these for each authorization response.
 */
package com.bytedance.ttgame.tob.optional.aweme.api.callback;

/**
 * The answer of a Douyin authorization.
 */
public interface AwemeAuthCallback {
    void onSuccess(String authCode, String grantedPermissions);

    void onFailed(int errorCode, String errorMsg);
}
