/*
 * Holds one share request: the video paths, the target channel, the content type and the result
 * callback. Instances are made only through the nested Builder, whose build copies its four
 * current fields into a new model with final fields. Any field never set stays null. The list
 * reference is kept rather than copied, so later changes to the caller's list show through
 * getVideoList.
 */
package com.bytedance.ttgame.tob.optional.share.api;

import com.bytedance.ttgame.tob.optional.share.api.callback.TTShareEventCallback;

import java.util.ArrayList;

/**
 * What to share, where, and whom to tell the result.
 */
public class TTShareModel {
    private final ArrayList<String> videoList;
    private final TTShareItemType shareType;
    private final TTShareContentType shareContentType;
    private final TTShareEventCallback eventCallBack;

    private TTShareModel(Builder builder) {
        videoList = builder.videoList;
        shareType = builder.shareType;
        shareContentType = builder.shareContentType;
        eventCallBack = builder.eventCallBack;
    }

    public ArrayList<String> getVideoList() {
        return videoList;
    }

    public TTShareItemType getShareType() {
        return shareType;
    }

    public TTShareContentType getShareContentType() {
        return shareContentType;
    }

    public TTShareEventCallback getEventCallBack() {
        return eventCallBack;
    }

    /**
     * Each setter returns the builder so calls chain. Calling a setter twice keeps the last value.
     * One builder can build several models, and those models then share the same list object.
     */
    public static class Builder {
        private ArrayList<String> videoList;
        private TTShareItemType shareType;
        private TTShareContentType shareContentType;
        private TTShareEventCallback eventCallBack;

        public Builder setVideoList(ArrayList<String> videoList) {
            this.videoList = videoList;
            return this;
        }

        public Builder setShareType(TTShareItemType shareType) {
            this.shareType = shareType;
            return this;
        }

        public Builder setShareContentType(TTShareContentType shareContentType) {
            this.shareContentType = shareContentType;
            return this;
        }

        public Builder setEventCallBack(TTShareEventCallback eventCallBack) {
            this.eventCallBack = eventCallBack;
            return this;
        }

        /**
         * Performs no checks. A model with a null type or content type is still built and is
         * rejected only later, by ShareService.
         */
        public TTShareModel build() {
            return new TTShareModel(this);
        }
    }
}
