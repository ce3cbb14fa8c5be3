/*
 * Two-event listener; each call carries the account's uid as a string.
 */
package com.pritatix.sdk.callback;

public interface IOnLoginListener {
    void onLogin(String uid);

    void onLogout(String uid);
}
