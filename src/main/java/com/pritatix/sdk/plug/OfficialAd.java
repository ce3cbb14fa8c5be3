/*
 * Plays rewarded video ads through the TTAdSdk SDK and reports each stage both to a report log and
 * to the caller. init fetches the remote ad config, reads the "pangle" entry's appid and reward
 * slot id, and initializes the SDK; only a successful init sets mTTAdNative. start reads userId,
 * extInfo and place from the request JSON, builds an AdSlot and loads it, and the video is shown
 * once it is cached. Listener callbacks call reportAd, and most also post a status code to
 * mHandler, which wraps it as JSON for the callable. Every report shares the user id, place and
 * slot id kept by these steps, so start needs a completed init.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.Gson;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.AdStatusEnum;
import com.pritatix.sdk.controller.LtCustomController;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.AdConfigUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Map;

public class OfficialAd extends ToolPlug {
    private final static String CONFIG_INFO = "config_info";

    private Callable<Object> callable;
    private Context mCtx;
    /**
     * Set by each start and read by every report; before the first start they are null, so
     * init-time reports carry a null sid and the text "null" in account and sign.
     */
    private Object mUserId;
    private Object mPlace;
    private String mPositionId;

    private AdSlot adSlot;
    private TTAdNative mTTAdNative;

    @Override
    public void init(final Context ctx) {
        super.init(ctx);
        mCtx = ctx;
        AdConfigUtil.getInstance().getConfigInfo(ctx, new AdConfigUtil.AdConfigCallback() {
            @Override
            public void success(Map<String, Object> dataMap) {
                // A missing or empty "pangle" entry takes the same path as a failed fetch: a debug
                // log and an ERROR report.
                Map configMap = (Map) dataMap.get("pangle");
                if (configMap != null && configMap.size() > 0) {
                    String appid = (String)configMap.get("appid");
                    String reward = (String) configMap.get("reward");
                    initAdSdk(appid, reward);
                }else{
                    fail();
                }
            }

            @Override
            public void fail() {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取穿山甲配置信息失败");
                reportAd(AdStatusEnum.ERROR, "pangle", "获取穿山甲配置信息失败");
            }
        });
    }

    private void initAdSdk(String appid, String reward) {
        // The reward slot id serves as the AdSlot code id and as the placeId of every report.
        mPositionId = reward;
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(appid)
                .useTextureView(false)
                .appName(ApkUtil.getAppName(mCtx))
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .directDownloadNetworkType(4) //允许直接下载的网络状态
                .supportMultiProcess(false) //是否支持多进程
                .customController(new LtCustomController())
                .build();
        // Initialization is asynchronous and only success creates mTTAdNative. After a failure, or
        // before the callback arrives, start reports an error instead of loading.
        TTAdSdk.init(mCtx,config, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(mCtx);
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "穿山甲初始化完成！");
            }

            @Override
            public void fail(int code, String msg) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "穿山甲初始化失败："+msg+"("+code+")");
            }
        });
    }

    @Override
    public void start(Context activity, final Callable<Object> callback, String rawJson) {
        super.start(activity, callback, rawJson);
        Map rawMap = JsonUtil.getInstance().fromJson(rawJson, Map.class);
        // mHandler reads callable when a message is handled, so results from an earlier request go
        // to the newest callback.
        callable = callback;

        //公共参数
        Object userId = rawMap.get("userId");
        Object extInfo = rawMap.get("extInfo");
        Object place = rawMap.get("place");
        // Null values become "" so that String.valueOf below does not send the text "null" as the
        // user id or media extra.
        if(userId == null){
            userId = "";
        }
        if(extInfo == null){
            extInfo = "";
        }
        if(place == null){
            place = "";
        }
        mUserId = userId;
        mPlace = place;

        if(mTTAdNative == null) {
            reportAd(AdStatusEnum.ERROR, "激励视频", "初始化未完成，或初始化失败时调用播放广告");
            mHandler.sendEmptyMessage(AdStatusEnum.ERROR.getValue());
            return;
        }

        //请求激励视频广告
        adSlot = new AdSlot.Builder()
                .setCodeId(mPositionId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setExpressViewAcceptedSize(500,500) //期望模板广告view的size
                .setUserID(String.valueOf(userId))
                .setMediaExtra(String.valueOf(extInfo))
                .setOrientation(2)
                .build();

        // START and LOAD are both reported before the request is made, even if loading then fails.
        reportAd(AdStatusEnum.START, "激励视频");

        reportAd(AdStatusEnum.LOAD, "激励视频");

        mTTAdNative.loadRewardVideoAd(adSlot, rewardVideoAdListener);
    }

    //激励视频
    private TTAdNative.RewardVideoAdListener rewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {

        @Override
        public void onError(int code, String msg) {
            //加载失败，错误回调
            //code：错误码； msg：错误信息
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "穿山甲广告加载失败："+msg);
            reportAd(AdStatusEnum.ERROR, "激励视频", msg);
            mHandler.sendEmptyMessage(AdStatusEnum.ERROR.getValue());
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            //激励视频广告加载成功回调
        }

        @Override
        public void onRewardVideoCached() {
            //激励视频缓存回调
        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
            //激励视频缓存完成后上报并播放
            reportAd(AdStatusEnum.LOADSUCCESS, "激励视频");
            mHandler.sendEmptyMessage(AdStatusEnum.LOADSUCCESS.getValue());
            ttRewardVideoAd.setRewardAdInteractionListener(rewardAdInteractionListener);
            // The video is shown on mCtx, the context given to init rather than the one passed to
            // start, so init must have received an Activity for this cast to hold.
            ttRewardVideoAd.showRewardVideoAd((Activity)mCtx);
        }
    };

    /**
     * Show, click and close are reported and forwarded under their own codes; skips and playback
     * errors are both reported and forwarded as ERROR.
     */
    private TTRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {

        @Override
        public void onAdShow() {
            //广告曝光时回调
            reportAd(AdStatusEnum.SHOW, "激励视频");
            mHandler.sendEmptyMessage(AdStatusEnum.SHOW.getValue());
        }

        @Override
        public void onAdVideoBarClick() {
            //广告播放时，点击下载头进行下载时回调
            reportAd(AdStatusEnum.CLICK, "激励视频");
            mHandler.sendEmptyMessage(AdStatusEnum.CLICK.getValue());
        }

        @Override
        public void onAdClose() {
            //广告关闭时回调
            reportAd(AdStatusEnum.CLOSE, "激励视频");
            mHandler.sendEmptyMessage(AdStatusEnum.CLOSE.getValue());
        }

        @Override
        public void onVideoComplete() {
            //广告视频播放结束时回调
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "穿山甲广告视频播放完成");
            // Playback completion is only logged and reported; the caller's COMPLETE code comes
            // from a verified reward instead.
            reportAd(AdStatusEnum.COMPLETE, "激励视频");
        }

        @Override
        public void onVideoError() {
            //广告视频播放错误时回调
            reportAd(AdStatusEnum.ERROR, "激励视频", "videoerror视频播放错误回调-无错误信息");
            mHandler.sendEmptyMessage(AdStatusEnum.ERROR.getValue());
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            //广告播放完成后的奖励校验回调
            //rewardVerify:是否有效，rewardAmount:奖励数量，rewardName:奖励名称，errorCode:错误码，errorMsg:错误信息
            String videoResult = "verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName;
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "穿山甲广告验证："+videoResult);
            // A verified reward is reported as SDKREWARD but forwarded as COMPLETE, which makes
            // mHandler attach reward data. An unverified reward sends nothing to the caller.
            if(rewardVerify) {
                reportAd(AdStatusEnum.SDKREWARD, "激励视频");
                mHandler.sendEmptyMessage(AdStatusEnum.COMPLETE.getValue());
            }
        }

        @Override
        public void onSkippedVideo() {
            //广告视频播放跳过时回调
            reportAd(AdStatusEnum.ERROR, "激励视频", "SkippedVideo视频播放跳过回调-无错误信息");
            mHandler.sendEmptyMessage(AdStatusEnum.ERROR.getValue());
        }
    };

    private void reportAd(AdStatusEnum status, String placeType, String error) {
        Map reportMap = makeReportLogData(status, placeType, error);
        AdConfigUtil.getInstance().doAdReportLog(reportMap);
    }
    /**
     * Passes an empty error, which makeReportLogData checks with PreCheck.isAnyBlank before adding
     * an error entry.
     */
    private void reportAd(AdStatusEnum status, String placeType) {
        reportAd(status, placeType, "");
    }

    /**
     * Builds the fields shared by every report and hands them to AdConfigUtil with the status
     * value. account is the channel id followed by the user id, and sign is the MD5 of game id,
     * user id, account, channel id and SdkConstant.G_2 joined together. For example, game "g1",
     * user "42" and channel "c" give account "c42" and hash "g142c42c" followed by G_2.
     */
    private Map<String, Object> makeReportLogData(AdStatusEnum status, String placeType, String error) {
        String channelId = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        String channelAccount = channelId + mUserId;

        Map dataMap = new HashMap();
        dataMap.put("sid", mUserId); //用户编号
        dataMap.put("account", channelAccount); //渠道登录唯一标识
        dataMap.put("channel", channelId); //渠道标识
        //md5(game+sid+account+channel+sign2)
        // 标识+渠道编号+渠道登录唯一标识+渠道标识+sign2
        String gameId = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String sign = gameId+mUserId+channelAccount+channelId+ SdkConstant.G_2;
        sign = MD5Util.getMD5(sign);
        dataMap.put("sign", sign); //md5(标识+渠道编号+渠道登录唯一标识+渠道标识+sign2)
        dataMap.put("placeType", placeType); //广告类型
        dataMap.put("place", mPlace); //广告位：用于区分广告
        dataMap.put("media", "pangle"); //广告商：穿山甲
        dataMap.put("placeId", mPositionId); //广告位id
        if(!PreCheck.isAnyBlank(error)) {
            dataMap.put("error", error); //错误信息，错误上报时传递
        }
        return AdConfigUtil.getInstance().makeAdReportLog(mCtx, status.getValue(),  dataMap);
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates this plugin, and that thread must have one. Each message carries only a status value
     * in what, which becomes {"code": value}. For COMPLETE, a "data" map built as a GAMEREWARD
     * report for the current user and place is added. Without a callable the result is dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Map retMap = new HashMap();
            retMap.put("code", String.valueOf(msg.what));
            if(msg.what == AdStatusEnum.COMPLETE.getValue()) {
                Map map = makeReportLogData(AdStatusEnum.GAMEREWARD, "激励视频", "");
                retMap.put("data", map);
            }
            if (callable != null) {
                String retJson = new Gson().toJson(retMap);
                callable.call(retJson);
            }
        }
    };
}
