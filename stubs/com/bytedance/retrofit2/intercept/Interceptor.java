// Stand-in for the retrofit2 fork of an outside network SDK: sees each request and its answer.
package com.bytedance.retrofit2.intercept;

import com.bytedance.retrofit2.SsResponse;

import okhttp3.Request;

public interface Interceptor {
    SsResponse<String> intercept(Chain chain) throws Exception;

    interface Chain {
        Request request();

        SsResponse<String> proceed(Request request) throws Exception;
    }
}
