/*
 * Implements the share module for a single case, video to the Douyin channel. Any other type or
 * content combination is answered at once with DouyinShareApi.ERR_PARAM. In the supported case, it
 * reads douyin_key from the core config's clientKey JSON, passes that key and the video list to
 * DouyinShareApi.shareVideo, and turns the returned code into a message. Every result is logged
 * and then handed to the model's callback when one is set.
 */
package com.bytedance.ttgame.tob.optional.share.impl;

import android.app.Activity;

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.share.api.IShareService;
import com.bytedance.ttgame.tob.optional.share.api.TTShareContentType;
import com.bytedance.ttgame.tob.optional.share.api.TTShareItemType;
import com.bytedance.ttgame.tob.optional.share.api.TTShareModel;
import com.bytedance.ttgame.tob.optional.share.api.TTShareResult;

import org.json.JSONObject;

import douyin.share.DouyinShareApi;

/**
 * The share module: shares videos to Douyin with the app's douyin_key from config.json's
 * clientKey, and tells the model's callback the result.
 */
public class ShareService extends AbsOptionalService implements IShareService {
    private static final String TAG = "ShareService";

    @Override
    public void share(Activity activity, TTShareModel model) {
        TTShareResult result;
        // A null type or null content type also fails this check and lands in the error branch, so
        // the model's getters never need a null guard here.
        if (model.getShareType() != TTShareItemType.DY || model.getShareContentType() != TTShareContentType.VIDEO) {
            result = new TTShareResult(DouyinShareApi.ERR_PARAM, "unsupported share " + model.getShareType()
                    + " " + model.getShareContentType());
        } else {
            JSONObject clientKey = ServiceManager.getService(ICoreDataService.class).getConfig().clientKey;
            // optString with a null fallback returns null when the key is absent, so
            // DouyinShareApi receives null both then and when clientKey itself is missing.
            String douyinKey = clientKey == null ? null : clientKey.optString("douyin_key", null);
            int code = new DouyinShareApi(douyinKey).shareVideo(activity, model.getVideoList());
            result = new TTShareResult(code, message(code));
        }
        ALogger.i(TAG, "share " + model.getVideoList() + " " + result);
        if (model.getEventCallBack() != null) {
            model.getEventCallBack().onShareResultEvent(result);
        }
    }

    /**
     * Maps the code from shareVideo to text. Only OK and ERR_NOT_INSTALLED have their own
     * messages, and every other code shares one generic message.
     */
    private static String message(int code) {
        switch (code) {
            case DouyinShareApi.OK:
                return "success";
            case DouyinShareApi.ERR_NOT_INSTALLED:
                return "douyin not installed";
            default:
                return "invalid client key or video";
        }
    }

    @Override
    public int getVersionCode() {
        return 21002;
    }

    @Override
    public String getVersionName() {
        return "2.1.0.2";
    }

    @Override
    public int getMinHostVersionCode() {
        return 21002;
    }
}
