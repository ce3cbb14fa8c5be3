/*
 * Process-wide singleton that holds the anchor state. init2 stores the client id and context, then
 * posts a main-thread task that checks network availability every 300 ms until it can request
 * anchor info; the reply fills the shared AnchorInfo. fetchAnchorInfo packs that info, together
 * with caller-supplied game extras, into a JSON string for a callback. initView3 and destroyView2
 * create and close the view holder for an activity, and setSdkDebug2 switches logging and the
 * debug ball. The getters and fetchAnchorInfo reflect the server data only after init2's request
 * succeeds, and setSdkDebug2 shows the ball only after initView3.
 */
package jaldalix.optional.anchor;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinAnchorSdk {
    public static final String TAG = "DouYinAnchorSdk";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed object.
     */
    public static volatile DouYinAnchorSdk instance;

    public AnchorViewHolder anchorViewHolder;

    public AnchorInfo anchorInfo = new AnchorInfo();

    public SdkLifecycleManager tracker;

    public Handler handler;
    public Context context;

    /**
     * Set whenever the info request returns a non-success code; fetchAnchorInfo then logs an error
     * but still builds its result.
     */
    public volatile boolean anchorBound = false;

    public static DouYinAnchorSdk getInstance() {

        // The first check skips the lock once the instance exists. The second check, made under
        // the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (DouYinAnchorSdk.class) {
                if (instance == null) {
                    instance = new DouYinAnchorSdk();
                }
            }
        }

        return instance;
    }

    public void init2(String clientId, Context context) {
        LogUtil.logDebug(TAG, "init() called with: clientId = [" + clientId + "]");

        this.anchorInfo.mClientId = clientId;

        // The handler is bound to the main looper, so the request task and its retries run on the
        // UI thread whichever thread calls init2.
        handler = new Handler(Looper.getMainLooper());
        this.context = context;
        AnchorRequests.readServiceUrl(context);

        // 异步初始化
        handler.post(requestTask);
    }

    /**
     * Checks connectivity before sending the request. When offline, the task reposts itself,
     * retrying every 300 ms until the network is available.
     */
    public Runnable requestTask = new Runnable() {
        @Override
        public void run() {
            Context c = context;
            boolean networkAvailable = false;
            // With no context set, the network counts as unavailable, so the task keeps retrying.
            if (c != null) { // 网络是否可用
                ConnectivityManager connect = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connect.getActiveNetworkInfo();
                // No active network gives null, which is treated as unavailable.
                networkAvailable = activeNetInfo != null ? activeNetInfo.isAvailable() : false;
            }
            if (!networkAvailable) {
                LogUtil.logError(TAG, "mRequestAnchorInfoTask 无网络，请检查网络设置！");
                // 重新请求
                handler.postDelayed(requestTask, 300);
            } else {
                requestAnchorInfo();
            }
        }
    };

    private void requestAnchorInfo() {
        LogUtil.logDebug(TAG, "requestAnchorInfo() called");
        // The reply is handled in the callback; this method itself sets nothing.
        AnchorRequests.fetchAnchorInfo(anchorInfo.mClientId, new ResultCallback() {
            @Override
            public void onResult(int code, String resultContent) {
                LogUtil.logDebug(TAG, "callback() called with: code = [" + code + "], resultData = [" + resultContent + "]");

                try {
                    if (code == INFO_CALLBACK_SUCCESS) {
                        // Missing keys do not throw: optString returns an empty string and optInt
                        // returns 0.
                        JSONObject bindJo = new JSONObject(resultContent);
                        String gameId = bindJo.optString("anchor_id");
                        String gameName = bindJo.optString("anchor_title");
                        String iconUrl = bindJo.optString("icon_url");
                        int anchorType = bindJo.optInt("type");
                        anchorInfo.mAnchorType = anchorType;
                        anchorInfo.mIconUrl = iconUrl;
                        anchorInfo.mGameId = gameId;
                        anchorInfo.mGameName = gameName;
                    } else {
                        // Any non-success code sets anchorBound; only code 1 also shows a toast.
                        if (code == INFO_CALLBACK_CLIENT_ID_NO_ANCHOR) {
                            ToastUtil.showToast(context, "ClientId 未绑定锚点！");
                        }
                        anchorBound = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }


    // code=0 : 获取信息成功，code=1 ：未绑定锚点
    private static final int INFO_CALLBACK_SUCCESS = 0;
    private static final int INFO_CALLBACK_CLIENT_ID_NO_ANCHOR = 1;

    public void fetchAnchorInfo(JSONObject gameExtra, AnchorInfoCallback listener) {
        LogUtil.logDebug(TAG, "getAnchorInfo() called with: gameExtra = [" + gameExtra + "]");

        // 获取到的anchor信息为空
        if (anchorBound) {
            LogUtil.logError(TAG, "getAnchorInfo() called，获取锚点绑定信息失败！");
        }

        // Stays 0 unless the extras are too long. Even when code becomes -1, anchorInfo.mGameExtra
        // is still updated, but the listener receives an empty string.
        int code = 0; // -1 参数有问题, 0 返回正常
        JSONObject ret = new JSONObject();
        JSONObject extraJo = new JSONObject();
        try {
            extraJo.put("client_key", anchorInfo.mClientId);
            extraJo.put("entrance_id", anchorInfo.mEntranceId);

            if (gameExtra != null) {
                // The limit is measured on the JSON text, so an extras object that serialises to
                // 1001 characters sets code to -1.
                int MAX_GAME_EXTRA_SIZE = 1000; // 最大长度
                if (gameExtra.toString().length() > MAX_GAME_EXTRA_SIZE) {
                    code = -1; // 参数超过最大限制
                }
                // Stored before aid is removed, so the saved copy still contains aid.
                anchorInfo.mGameExtra = gameExtra.toString();
                // aid is lifted into the top-level extra and removed from the caller's object.
                // This changes the caller's gameExtra, and game_extra no longer holds aid.
                extraJo.put("aid", gameExtra.opt("aid"));
                gameExtra.remove("aid");
                extraJo.put("game_extra", gameExtra.toString());
            }

            // extra is nested as a string, so the final result carries JSON text inside a JSON
            // string value.
            ret.put("extra", extraJo.toString());
            ret.put("id", anchorInfo.mGameId);
            ret.put("keyword", anchorInfo.mGameName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.logDebug(TAG, "getAnchorInfo() code: " + code + " , anchorContent: " + ret.toString());

        // The listener is called synchronously, on the caller's thread.
        listener.onDone(code, code == 0 ? ret.toString() : "");

    }

    public void initView3(Activity activity) {
        LogUtil.logDebug(TAG, "initView() called with: activity = [" + activity + "]");

        AnchorRequests.readServiceUrl(activity);
        anchorViewHolder = new AnchorViewHolder(activity);

        anchorViewHolder.initView(anchorInfo);

        tracker = new SdkLifecycleManager(TAG, activity);
    }

    public void destroyView2() {
        LogUtil.logDebug(TAG, "destroyView() called");
        if (anchorViewHolder != null) {
            anchorViewHolder.close();
        }
        // Cleared after closing, so a later setSdkDebug2(true) only logs instead of showing the
        // ball until initView3 runs again.
        anchorViewHolder = null;
    }

    public void setSdkDebug2(boolean isDebug) {

        LogUtil.logDebug(TAG, "setSdkDebug() called with: isDebug = [" + isDebug + "]");

        // The flag is set before the ball is shown or closed, and isSdkDebug reads it back.
        LogConfig.enabled = isDebug;
        if (isDebug) {
            if (anchorViewHolder != null) {
                anchorViewHolder.showSuspendBall(anchorInfo);
            } else {
                LogUtil.logDebug(TAG, "setSdkDebug() called, but mAnchorViewHolder == null !");
            }
        } else {
            if (anchorViewHolder != null) {
                anchorViewHolder.close();
            }
        }
    }

    public boolean isSdkDebug() {
        return LogConfig.enabled;
    }

    public String getAnchorTitle() {
        return anchorInfo.mGameName;
    }

    public String getAnchorIconUrl() {
        return anchorInfo.mIconUrl;
    }

    public int getAnchorType() {
        return anchorInfo.mAnchorType;
    }

}
