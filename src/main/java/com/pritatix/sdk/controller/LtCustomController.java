/*
 * Privacy switches handed to the ad SDK config: it may not read Wi-Fi state or location, but may
 * write to external storage.
 */
package com.pritatix.sdk.controller;

import com.bytedance.sdk.openadsdk.TTCustomController;

/**
 * 穿山甲隐私权限开关设置
 */
public class LtCustomController extends TTCustomController {

    @Override
    public boolean isCanUseWifiState() {
        return false;
    }

    //地理位置授权开关
    @Override
    public boolean isCanUseLocation() {
        return false;
    }

    //SD卡写权限授权开关
    @Override
    public boolean isCanUseWriteExternal() {
        return true;
    }

}
