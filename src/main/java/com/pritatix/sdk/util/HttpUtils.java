/*
 * Sends blocking HTTP POST requests through HttpURLConnection and returns the response body as
 * UTF-8 text. post form-encodes a parameter map, and httpPostJson parses the answer with JsonUtil.
 * Both build on request(), which HttpUtilsNew also calls, and both turn any failure into a logged
 * null.
 */
package com.pritatix.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Synchronous posts; call them off the main thread.
 */
public class HttpUtils {
    /**
     * Applied to connecting and to each read separately, so a slow answer can take longer than 15
     * seconds in total.
     */
    private static final int TIMEOUT_MS = 15000;

    /** Form post; null when the request fails. */
    public static String post(String url, Map<String, Object> params) {
        try {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are both URL-encoded, values through String.valueOf, so a null
                // value is sent as the text "null". For example, {a: 1, b: "x y"} becomes
                // a=1&b=x+y, in the map's iteration order.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            return request(url, sb.toString(), "application/x-www-form-urlencoded");
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "post " + url + " failed", e);
            return null;
        }
    }

    /** Posts the body as JSON and reads the answer as T; null when either fails. */
    public static <T> T httpPostJson(Class<T> clazz, String url, String body) {
        try {
            // JsonUtil answers null instead of throwing when the text is not JSON of type T. A
            // null result therefore covers both a network failure and a parse failure.
            return JsonUtil.getInstance().fromJson(request(url, body, "application/json; charset=utf-8"), clazz);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "post " + url + " failed", e);
            return null;
        }
    }

    static String request(String url, String body, String contentType) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Status codes of 400 and up carry their body on the error stream. That stream may be
            // null, which the read loop allows for.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while (in != null && (n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            // A 4xx or 5xx answer becomes an exception after its body is read, so callers never
            // receive an error page as a result.
            if (conn.getResponseCode() >= 400) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            return bytes.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws.
            conn.disconnect();
        }
    }
}
