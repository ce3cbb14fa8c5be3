/*
 * Carries the four server feature switches for authorization, sharing, screen capture and video
 * edit, which FunctionManager reads after a successful gateway response. Every field starts as
 * true. An object built by its no-argument constructor therefore allows each feature until a value
 * says otherwise. The getters and setters only read and write the fields.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.settings;

import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class SwitchData {

    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * A true default matches FunctionManager's answer when no data has arrived yet.
     */
    @SerializedName("douyin_auth")
    private boolean douyinAuth = true;

    @SerializedName("douyin_share")
    private boolean douyinShare = true;

    @SerializedName("screen_cap")
    private boolean screenCap = true;

    @SerializedName("video_edit")
    private boolean videoEdit = true;

    public boolean getDouyinAuth() {
        return douyinAuth;
    }

    public void setDouyinAuth(boolean douyinAuth) {
        this.douyinAuth = douyinAuth;
    }

    public boolean getDouyinShare() {
        return douyinShare;
    }

    public void setDouyinShare(boolean douyinShare) {
        this.douyinShare = douyinShare;
    }

    public boolean getScreenCap() {
        return screenCap;
    }

    public boolean getVideoEdit() {
        return videoEdit;
    }

    public void setVideoEdit(boolean videoEdit) {
        this.videoEdit = videoEdit;
    }

    public void setScreenCap(boolean screenCap) {
        this.screenCap = screenCap;
    }

    /**
     * Prints all four flags in declaration order as name=value pairs inside braces.
     */
    @Override
    public String toString() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "2dc3f6c63a9d6b2f2b82d39c16dfa103");
        if (proxy != null) {
            return (String) proxy.result;
        }

        return "SwitchData{" +
                "douyinAuth=" + douyinAuth +
                ", douyinShare=" + douyinShare +
                ", screenCap=" + screenCap +
                ", videoEdit=" + videoEdit +
                '}';
    }
}
