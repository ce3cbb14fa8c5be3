/*
 * Decides whether share, authorization, screen capture and video edit features are available. init
 * queues an asynchronous request for server switch data and, in the same call, checks a local
 * restriction through RestrictionChecker. The getters combine these two results. Until a
 * successful response arrives, each getter answers true unless the restriction flag or the
 * platform level turns its feature off. Before init runs, restricted stays false.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.settings;

import android.content.Context;
import android.os.Build;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import jaldalix.common.host.ErrorCallback;
import jaldalix.common.host.FunctionSwitchApi;
import jaldalix.common.host.RestrictionChecker;

public class FunctionManager {

    public static ChangeQuickRedirect changeQuickRedirect;
    public static final String TAG = "FunctionManager";
    public static final String GATEWAY_URL = "https://service.example/";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile FunctionManager instance = null;

    private boolean restricted;

    /**
     * Null until a successful response; a failed or empty response leaves the previous value in
     * place.
     */
    private SwitchData switchData;

    public static FunctionManager getInstance(){
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "b055d1237a0b4d2ae6cc3b93602573b0");
        if (proxy != null){
            return (FunctionManager) proxy.result;
        }

        // The outer check avoids locking on every call; the inner one stops two threads that both
        // saw null from each creating an instance.
        if (instance == null){
            synchronized (FunctionManager.class){
                if (instance == null){
                    instance = new FunctionManager();
                }
            }
        }
        return  instance;
    }

    private FunctionManager(){
    }

    /**
     * 从网关获取限制数据
     */
    public void init(Context context){
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, "3ace20707c61183e0f7a25d04c23981b") != null){
            return;
        }

        // The base URL is the config's pointUrl of GATEWAY_URL. The call is enqueued, so init
        // returns before any response.
        ServiceManager.getService(IRetrofitService.class).
                getRetrofit(CommonCoreData.getInstance().getConfig().pointUrl(GATEWAY_URL)).
                create(FunctionSwitchApi.class).
                getFunctionSwitch(true).
                enqueue(new Callback<FunctionSwitchInfo>() {
                    @Override
                    public void onResponse(Call<FunctionSwitchInfo> call, SsResponse<FunctionSwitchInfo> response) {
                        if (PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, "5f12ab0f9e830d35be6889ae6882fde3") != null) {
                            return;
                        }

                        // A failed status, missing body or missing data is logged and ignored,
                        // keeping the server switches as they were.
                        if (!response.isSuccessful() || response.body() == null || response.body().getData() == null){
                            ALogger.e(TAG, "get functionSwitchData fail:" + response.body());
                            return;
                        }
                        // Assigned in the callback; getters that run before this still see the
                        // older value or null.
                        switchData = response.body().getData().getSwitchData();
                    }

                    @Override
                    public void onFailure(Call<FunctionSwitchInfo> call, Throwable t) {
                        if (PatchProxy.proxy(new Object[]{call, t}, this, changeQuickRedirect, false, "2cf231ea51922b049858d15a155f6e39") != null) {
                            return;
                        }

                        ALogger.e(TAG, "get functionSwitchData fail:" + t.getMessage());
                    }
                });

        // Runs right after the request is queued, not after its response, so the restriction is
        // known once init returns; errors reported through the callback are only logged.
        restricted = RestrictionChecker.isRestricted(context, new ErrorCallback() {
            @Override
            public void onError(String message) {
                if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, "9033920c2c3c2eda2dcdd9ac9cc616e7") != null) {
                    return;
                }
                ALogger.e(TAG, message);
            }
        });
    }

    /**
     * 分享功能限制
     */
    public boolean getShareSwitch(){
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "b79fc855940bb3d62a81495531cba09e");
        if (proxy != null){
            return (boolean) proxy.result;
        }

        if (switchData != null){
            return switchData.getDouyinShare();
        }
        return true;
    }

    public boolean getAwemeAuthSwitch(){
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "322b86d817781bceaabd72e4d5c4ae2c");
        if (proxy != null){
            return (boolean) proxy.result;
        }

        // Depends only on the server data, not on the restriction flag.
        if (switchData != null){
            return switchData.getDouyinAuth();
        }
        return true;
    }

    /**
     * 录屏功能限制
     */
    public boolean getScreenSwitch(){
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "fd22d2628fa94bffa6b61150dea32631");
        if (proxy != null){
            return (boolean) proxy.result;
        }

        // Checks run in order: restriction, then API level 21, then the server switch, then true.
        // E.g. not restricted on API 19 gives false even if the server allows capture.
        if (restricted) {
            return false;
        }

        // android 5.0 以下设备不支持
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            return false;
        }

        if (switchData != null){
            return switchData.getScreenCap(); // 开关
        }
        return true;
    }

    /**
     * 视频剪辑功能限制
     */
    public boolean getVideoEditSwitch(){
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "61d26a4fd9e622da25da06f644d741af");
        if (proxy != null){
            return (boolean) proxy.result;
        }

        // Restriction overrides the server switch; with no restriction and no data the answer is
        // true.
        if (restricted) {
            return false;
        }

        if (switchData != null){
            return switchData.getVideoEdit(); // 开关
        }
        return true;
    }
}
