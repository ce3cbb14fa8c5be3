/*
 * Static entry points that call the anchor service and hand the results back on the main thread.
 * readServiceUrl must run first, because each fetch builds its URL by putting serviceUrl in front
 * of an endpoint path. A fetch then creates an AnchorHttpRequest, adds its single parameter and
 * sends it. fetchAnchorInfo turns the JSON reply into a ResultCallback code and message, delivered
 * through postResult and CallbackRunnable. fetchShareInfo pretty-prints the raw reply for a
 * ShareResultCallback. Because OkHttp answers on a worker thread, each result is posted to
 * mainHandler before any callback runs.
 */
package jaldalix.optional.anchor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnchorRequests {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread in posting order.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Base URL of the anchor service: the manifest meta-data "anchor_service_url". */
    public static String serviceUrl;

    /**
     * If the package lookup fails, the stack trace is printed and serviceUrl keeps its previous
     * value.
     */
    public static void readServiceUrl(Context context) {
        try {
            serviceUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("anchor_service_url");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the outcome in a CallbackRunnable and posts it, so callback.onResult runs later on the
     * main thread rather than inline on the caller's thread.
     */
    public static void postResult(int code, String msg, final ResultCallback callback) {
        if (PatchProxy.proxy(new Object[]{new Integer(code), msg, callback}, null, changeQuickRedirect, true,
                "b34e1188eaf5841d8f63537d7fcf2db4") != null) {
            return;
        }
        mainHandler.post(new CallbackRunnable(callback, code, msg));
    }

    /**
     * The result arrives on the main thread. A failure reports (false, "").
     */
    public static void fetchShareInfo(String videoShareUrl, final ShareResultCallback callback) {
        if (PatchProxy.proxy(new Object[]{videoShareUrl, callback}, null, changeQuickRedirect, true,
                "c3d7ae1f35534baf656d2732009830a9") != null) {
            return;
        }
        AnchorHttpRequest request = new AnchorHttpRequest();
        request.url = serviceUrl + "/ttgame_station_anchor/item_anchor_infos";
        if (request.params == null) {
            request.params = new HashMap<>(16);
        }
        request.params.put("video_share_url", videoShareUrl);
        request.send(new HttpCallback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onFailure(String api, String message, int errcode, AnchorHttpRequest request) {
                if (PatchProxy.proxy(new Object[]{api, message, new Integer(errcode), request}, this,
                        changeQuickRedirect, false, "c6b415f4c627b71740fc3c919ec30ad5") != null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                                "2db2bd666dec4a482114dbe43ee47c93") != null) {
                            return;
                        }
                        // Any HTTP error or transport failure is reduced to (false, ""); the
                        // message and the code are dropped.
                        callback.onResult(false, "");
                    }
                });
            }

            @Override
            public void onSuccess(String api, AnchorHttpRequest request, final String body, int errcode) {
                if (PatchProxy.proxy(new Object[]{api, request, body, new Integer(errcode)}, this,
                        changeQuickRedirect, false, "f1358ec033b83e50f46e5ae8d59af699") != null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                                "f8a1a702005ed79c99b0d22b0ab3c25d") != null) {
                            return;
                        }
                        // A null or empty body is passed on as an empty string, with success still
                        // true.
                        String content = "";
                        // Pretty-print the JSON body with line breaks and tab indentation
                        if (!(body == null || "".equals(body))) {
                            StringBuilder sb = new StringBuilder();
                            int indent = 0;
                            boolean inQuotes = false;
                            char last = 0;
                            int i = 0;
                            while (i < body.length()) {
                                char current = body.charAt(i);
                                // Opening brackets outside strings start a new line one tab
                                // deeper. Tracing {"a":[1,2]}: '{' opens level 1, '[' opens level
                                // 2, the comma breaks after 1, and each closer drops a level on
                                // its own line. That gives six lines: {, tab "a":[, two tabs 1,
                                // two tabs 2, tab ], then }.
                                if (current == '[' || current == '{') {
                                    sb.append(current);
                                    if (!inQuotes) {
                                        sb.append('\n');
                                        indent++;
                                        LogUtil.appendIndent(sb, indent);
                                    }
                                } else if (current == ']' || current == '}') {
                                    // Closers break the line and drop the indent before they are
                                    // written. On unbalanced input indent can fall below zero, and
                                    // appendIndent then adds no tabs.
                                    if (!inQuotes) {
                                        sb.append('\n');
                                        indent--;
                                        LogUtil.appendIndent(sb, indent);
                                    }
                                    sb.append(current);
                                } else if (current == ',') {
                                    sb.append(current);
                                    // A comma ends the line only outside strings and when it does
                                    // not follow a backslash, so commas inside values stay on
                                    // their line.
                                    if (last != '\\' && !inQuotes) {
                                        sb.append('\n');
                                        LogUtil.appendIndent(sb, indent);
                                    }
                                } else if (current != '\"') {
                                    sb.append(current);
                                } else {
                                    // A quote that follows a backslash is part of the string and
                                    // does not flip inQuotes.
                                    if (last != '\\') {
                                        inQuotes = !inQuotes;
                                    }
                                    sb.append(current);
                                }
                                i++;
                                // An escaped backslash escapes nothing after it.
                                last = current == '\\' && last == '\\' ? 0 : current;
                            }
                            content = sb.toString();
                        }
                        // Success is reported whenever the HTTP status was 2xx. The body is not
                        // checked to be JSON, so any text is reindented the same way.
                        callback.onResult(true, content);
                    }
                });
            }
        });
    }

    /**
     * Reports CODE_OK with the anchor_info object as JSON text when BaseResp.StatusCode is 0, and
     * CODE_PARTIAL with the status code and message for any other status. It reports CODE_FAILED
     * with a message when the HTTP call fails or the reply lacks BaseResp or anchor_info.
     */
    public static void fetchAnchorInfo(String clientKey, final ResultCallback callback) {
        if (PatchProxy.proxy(new Object[]{clientKey, callback}, null, changeQuickRedirect, true,
                "5b28a6757686a4e3f7f5a77e8a0231ce") != null) {
            return;
        }
        AnchorHttpRequest request = new AnchorHttpRequest();
        request.url = serviceUrl + "/ttgame_station_anchor/anchor_infos";
        if (request.params == null) {
            request.params = new HashMap<>(16);
        }
        request.params.put("client_key", clientKey);
        request.send(new HttpCallback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSuccess(String api, AnchorHttpRequest request, String body, int errcode) {
                int code;
                if (PatchProxy.proxy(new Object[]{api, request, body, new Integer(errcode)}, this,
                        changeQuickRedirect, false, "f7a319e9b3b84ec23ed82f98425aca2b") != null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    JSONObject result = jsonObject.getJSONObject("BaseResp");
                    // A missing StatusCode reads as -1 here, so it counts as partial, yet the
                    // message below then shows "code = 0" because that optInt has no -1 default.
                    // For example, StatusCode 5 with StatusMessage "x" yields CODE_PARTIAL and
                    // "code = 5，msg = x".
                    if (result.optInt("StatusCode", -1) == 0) {
                        code = ResultCallback.CODE_OK;
                        body = jsonObject.getJSONObject("anchor_info").toString();
                    } else {
                        code = ResultCallback.CODE_PARTIAL;
                        body = "code = " + result.optInt("StatusCode") + "，msg = " + result.optString("StatusMessage");
                    }
                    // This runs on OkHttp's thread; postResult moves the delivery to the main
                    // thread.
                    postResult(code, body, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    postResult(ResultCallback.CODE_FAILED, "exception = " + e.getMessage(), callback);
                }
            }

            @Override
            public void onFailure(String api, String message, int errcode, AnchorHttpRequest request) {
                if (PatchProxy.proxy(new Object[]{api, message, new Integer(errcode), request}, this,
                        changeQuickRedirect, false, "9a930766dfa0c17beafdf833bda485a3") != null) {
                    return;
                }
                // message is the exception text for transport failures, or "error" for a non-2xx
                // status; the HTTP code is not passed on.
                postResult(ResultCallback.CODE_FAILED, message, callback);
            }
        });
    }
}
