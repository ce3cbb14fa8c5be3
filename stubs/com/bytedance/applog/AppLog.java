// Stand-in for the AppLog (device id and event reporting) SDK. init makes a device id once and
// keeps it in the app's preferences, tells the data observers, and starts a session; events are
// printed to logcat, kept in `events`, and handed to the session hooks. No server is called.
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {
    private static final String TAG = "AppLog";
    private static final String PREFS = "applog_stats";

    /** The running engine: its init config, null until init. */
    public static volatile InitConfig e;

    /** Every event reported, in order: {name, params}. */
    public static final List<Object[]> events = new CopyOnWriteArrayList<>();

    private static final List<IDataObserver> sDataObservers = new CopyOnWriteArrayList<>();
    private static final List<ISessionObserver> sSessionHooks = new CopyOnWriteArrayList<>();
    private static final HashMap<String, Object> sHeader = new HashMap<>();
    private static String sDid = "";
    private static String sIid = "";
    private static String sUdid = "";
    private static String sClientUdid = "";
    private static String sSsid = "";
    private static String sUserUniqueId = "";
    private static long sUserId;
    private static String sSessionId = "";
    private static long sSessionSeq;

    public static void init(Context context, InitConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String did = prefs.getString("device_id", null);
        if (did == null) {
            // A decimal id of 16 digits, made once per installation.
            did = String.valueOf(1000000000000000L
                    + (UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE) % 9000000000000000L);
            prefs.edit().putString("device_id", did)
                    .putString("client_udid", UUID.randomUUID().toString()).apply();
        }
        synchronized (AppLog.class) {
            e = config;
            sDid = did;
            sIid = String.valueOf(Math.abs(did.hashCode()));
            sSsid = UUID.nameUUIDFromBytes(did.getBytes()).toString();
            sUdid = did;
            sClientUdid = prefs.getString("client_udid", "");
            sSessionId = UUID.randomUUID().toString();
        }
        // Session hooks run on every init, whatever autoStart says, whereas the SDK with autoStart
        // false starts no session until AppLog.start().
        for (ISessionObserver hook : sSessionHooks) {
            hook.onSessionStart(System.currentTimeMillis(), sSessionId);
        }
        for (IDataObserver observer : sDataObservers) {
            observer.onIdLoaded(sDid, sIid, sSsid);
        }
    }

    public static String getDid() {
        return sDid;
    }

    public static String getIid() {
        return sIid;
    }

    public static String getSsid() {
        return sSsid;
    }

    public static String getAid() {
        InitConfig config = e;
        return config == null ? "" : config.getAid();
    }

    public static String getUdid() {
        return sUdid;
    }

    public static String getClientUdid() {
        return sClientUdid;
    }

    public static void setUserUniqueID(String id) {
        sUserUniqueId = id;
    }

    public static void setUserID(long id) {
        sUserId = id;
    }

    public static String getUserID() {
        return String.valueOf(sUserId);
    }

    public static void setHeaderInfo(HashMap<String, Object> map) {
        synchronized (sHeader) {
            // The header is only stored here and nothing in this stub reads sHeader, while the SDK
            // adds these fields to the reports it sends.
            sHeader.putAll(map);
        }
    }

    public static void onEventV3(String name, JSONObject params) {
        JSONObject event = params == null ? new JSONObject() : params;
        events.add(new Object[]{name, event});
        Log.i(TAG, "event " + name + " " + event);
        if (e != null) {
            JSONObject batch = new JSONObject();
            try {
                batch.put("event", name);
                batch.put("params", event);
            } catch (JSONException ignore) {
            }
            long seq;
            synchronized (AppLog.class) {
                seq = ++sSessionSeq;
            }
            for (ISessionObserver hook : sSessionHooks) {
                hook.onSessionBatchEvent(seq, sSessionId, batch);
            }
        }
    }

    public static void putCommonParams(Context context, Map<String, String> params, boolean isApi, Level level) {
        params.putAll(commonParams());
    }

    public static String addNetCommonParams(Context context, String url, boolean isApi, Level level) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : commonParams().entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    private static Map<String, String> commonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("aid", getAid());
        params.put("device_id", sDid);
        params.put("iid", sIid);
        params.put("ssid", sSsid);
        params.put("user_unique_id", sUserUniqueId);
        InitConfig config = e;
        if (config != null && config.getChannel() != null) {
            params.put("channel", config.getChannel());
        }
        return params;
    }

    public static void addSessionHook(ISessionObserver hook) {
        sSessionHooks.add(hook);
    }

    public static void addDataObserver(IDataObserver observer) {
        sDataObservers.add(observer);
    }

    public static void removeDataObserver(IDataObserver observer) {
        sDataObservers.remove(observer);
    }
}
