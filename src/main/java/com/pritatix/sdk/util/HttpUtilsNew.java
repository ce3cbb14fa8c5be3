/*
 * Posts JSON asynchronously and always answers with text. asyncPostJson serializes the map with
 * Gson, calls postNew on a new thread and hands the result to the callback on the main looper.
 * postNew never throws: a failure yields NET_ERROR followed by the exception's simple class name
 * in parentheses.
 */
package com.pritatix.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.pritatix.sdk.callback.Callable;

import java.util.Map;

/**
 * JSON posts. A failed request answers NET_ERROR, which the callers look for.
 */
public class HttpUtilsNew {
    public static final String NET_ERROR = "您当前网络不佳，请稍后再试";

    /** Posts the map as JSON on a worker thread; the answer comes back on the main thread. */
    public static void asyncPostJson(final String url, final Map<String, Object> params, final Callable<String> callable) {
        // Serialized on the caller's thread before the worker starts, so later changes to the map
        // do not reach the body.
        final String body = JsonUtil.getInstance().toJson(params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = postNew(url, body);
                // Posting to the main looper lets the callback touch views. It is called with the
                // error text too, so it runs once per request.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callable.call(result);
                    }
                });
            }
        }).start();
    }

    public static String postNew(String url, String body) {
        try {
            return HttpUtils.request(url, body, "application/json; charset=utf-8");
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "post " + url + " failed", e);
            return NET_ERROR + "(" + e.getClass().getSimpleName() + ")";
        }
    }
}
