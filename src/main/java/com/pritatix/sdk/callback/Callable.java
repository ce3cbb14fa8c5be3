/*
 * Callers in this code pass either null (KickOutHelper) or a result map (ShowPermissionTip) as T.
 */
package com.pritatix.sdk.callback;

/**
 * Single-result callback used across the SDK.
 */
public interface Callable<T> {
    void call(T t);
}
