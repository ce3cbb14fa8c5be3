/*
 * Sends one asynchronous GET request through an OkHttp client shared by all instances, then
 * reports the outcome to an HttpCallback. The caller fills url, headers and params. send then adds
 * a timestamp, an SDK version and device fields to params, folds every param into the query
 * string, sets the User-Agent from DeviceInfo and enqueues the call. OkHttp invokes the callback
 * on its own worker thread, so callers that touch UI must switch threads themselves, as
 * AnchorRequests does. Each outcome reports the URL with its query removed.
 */
package jaldalix.optional.anchor;

import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AnchorHttpRequest {
    /**
     * Handed to PatchProxy.proxy on entry to each method so a hot patch can take over the call; a
     * non-null proxy result ends the method at once.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Built by the first constructor call and then reused by every request; volatile so that other
     * threads see the assignment.
     */
    public static volatile OkHttpClient client = null;

    public String url;
    public HashMap<String, String> headers;

    /**
     * Query parameters. Values are turned into text with String.valueOf, so a null value is sent
     * as "null".
     */
    public HashMap<String, Object> params;

    static {
        MediaType.parse("application/json; charset=utf-8");
    }

    public void send(final HttpCallback callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false,
                "4eff590468b5acec117b87234544558e") != null) {
            return;
        }
        if (this.params == null) {
            this.params = new HashMap<>(16);
        }
        // These entries overwrite any caller values under the same keys, and calling send again
        // refreshes the timestamp.
        this.params.put("timestamp", Long.valueOf(System.currentTimeMillis()));
        this.params.put("sdk_ver", "2.0");
        if (this.params == null) {
            this.params = new HashMap<>(16);
        }
        this.params.put("os_version", DeviceInfo.osVersion);
        this.params.put("device_type", DeviceInfo.deviceModel);
        this.params.put("device_platform", "android");
        HashMap<String, Object> params = this.params;
        String requestUrl = this.url;
        if (params != null) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(requestUrl);
                if (requestUrl.indexOf('&') > 0 || requestUrl.indexOf('?') > 0) {
                    sb.append("&");
                } else {
                    sb.append("?");
                }
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    sb.append(entry.getKey());
                    sb.append("=");
                    // Only values are URL-encoded; keys are appended raw.
                    sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    sb.append("&");
                }
                // Assigned only after the whole loop, so if encoding throws, the request goes out
                // with the bare url and no params.
                requestUrl = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Request.Builder builder = new Request.Builder().addHeader("User-Agent", DeviceInfo.userAgent).url(requestUrl);
        HashMap<String, String> headers = this.headers;
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        // An exception thrown while enqueuing is logged when logging is on and then swallowed, and
        // the callback is not called.
        Call call = client.newCall(builder.build());
        try {
            call.enqueue(new Callback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onFailure(Call call, IOException exception) {
                    if (PatchProxy.proxy(new Object[]{call, exception}, this, changeQuickRedirect, false,
                            "b7e78e7f121c14af8a219d6f83f11879") != null) {
                        return;
                    }
                    String url = call.request().url().toString();
                    if (url.contains("?")) {
                        url = url.substring(0, url.indexOf("?"));
                    }
                    if (LogConfig.enabled) {
                        LogUtil.logError("【 GET 】请求失败", "onFailure：" + exception.getMessage());
                    }
                    // Transport failures report code -1 and the exception message.
                    callback.onFailure(url, exception.getMessage(), -1, AnchorHttpRequest.this);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result;
                    if (PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false,
                            "82c2a11970626d2c55477fa2ef8f21b0") != null) {
                        return;
                    }
                    int code = response.code();
                    if (response.body() != null) {
                        // string() reads the body to the end, so it can be read only once; a
                        // missing body gives an empty string.
                        result = response.body().string();
                    } else {
                        result = "";
                    }
                    String url = call.request().url().toString();
                    if (url.contains("?")) {
                        url = url.substring(0, url.indexOf("?"));
                    }
                    // isSuccessful covers HTTP 200 to 299. Any other status goes to onFailure with
                    // the fixed message "error" and the HTTP code, and the body is only logged.
                    if (response.isSuccessful()) {
                        if (LogConfig.enabled) {
                            LogUtil.logError("【 GET 】请求成功", "" + result);
                        }
                        callback.onSuccess(url, AnchorHttpRequest.this, result, code);
                        return;
                    }
                    if (LogConfig.enabled) {
                        LogUtil.logError("【 GET 】请求错误", "" + code);
                        LogUtil.logError("【 GET 】错误结果", "" + result);
                    }
                    callback.onFailure(url, "error", code, AnchorHttpRequest.this);
                }
            });
        } catch (Exception e) {
            if (LogConfig.enabled) {
                Log.e("DOUYIN_ANCHOR_TAG AnchorOkHttpClient", "", e);
            }
        }
    }

    /**
     * Creates the shared client only when none exists yet; later instances reuse it.
     */
    public AnchorHttpRequest() {
        if (client == null) {
            synchronized (this) {
                client = new OkHttpClient.Builder().build();
            }
        }
    }
}
