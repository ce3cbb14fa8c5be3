/*
 * Four result hooks, for login, pay, logout and quit, each taking the whole result as a single
 * string.
 */
package com.pritatix.sdk.callback;

/**
 * Game-side callback: each result arrives as a JSON string.
 */
public interface IPritaTixCallback {
    void loginCallBack(String payload);

    void payCallBack(String payload);

    void loginOutCallBack(String payload);

    void quitCallBack(String payload);
}
