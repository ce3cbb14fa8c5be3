// Stand-in for the Douyin open SDK: receives the answer of a request.
package com.bytedance.sdk.open.douyin;

public interface IApiEventHandler {
    void onResp(Authorization.Response response);
}
