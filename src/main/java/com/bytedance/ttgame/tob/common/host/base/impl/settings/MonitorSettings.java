/*
 * Groups log, crash-monitoring and channel-package settings parsed from cached settings under
 * monitor_settings. Each group field starts with a built-in default object. When the parser
 * returns null, load returns a fresh MonitorSettings carrying those defaults, so load itself never
 * returns null.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.settings;

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser;
import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class MonitorSettings {

    public static final String SETTINGS_NAME = "monitor_settings";

    public static ChangeQuickRedirect changeQuickRedirect;

    /*
     * alog 相关配置
     */
    @SerializedName("alog_settings")
    public AlogSettings alogSettings = new AlogSettings("", 20 * 1024 * 1024, 2 * 1024 * 1024);


    /*
     * apm 相关配置
     */
    @SerializedName("apm_settings")
    public ApmSettings apmSettings = new ApmSettings(new String[]{"com.bytedance", "com.ss", "com.ttgame", "com.ttnet",
            "jaldalix"}, new String[]{"libEncryptorP", "libsscronet", "libEncryptor", "libbyte_rec", "libttvesdk",
            "libtffmpeg", "libgp", "libx264", "libttcrypto", "libfdk-aac", "libCtaApiLib",
            "libttboringssl", "libkeva", "libyuv", "libcjtfccsm", "libalog", "libapminsightb", "libapminsighta",
            "libttmverify"});

    /*
     * 渠道包模块相关设置
     */
    @SerializedName("apk_channel_settings")
    public ApkChannelSettings apkChannelSettings = new ApkChannelSettings(0);


    public static MonitorSettings load() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "69698dcc8985806f2b1172ce59083216");
        if (proxy != null) {
            return (MonitorSettings) proxy.result;
        }

        MonitorSettings config = SettingsJsonParser.parse(MonitorSettings.class, SETTINGS_NAME);
        if (config == null) {
            config = new MonitorSettings();
        }
        return config;
    }

    public static class AlogSettings {
        /**
         * alog 相关
         */
        @SerializedName("alog_debug_md5")
        public String alogDebugMd5;

        @SerializedName("alog_max_dir_size")
        public int alogMaxDirSize;

        @SerializedName("alog_per_size")
        public int alogPerSize;

        /**
         * Leaves the md5 null and both sizes 0; only the three-argument constructor sets values.
         */
        public AlogSettings() {
        }

        /**
         * Argument order is md5, directory limit, then per-file size.
         */
        public AlogSettings(String debugmd5, int dirMaxSize, int fileMaxSize) {
            this.alogDebugMd5 = debugmd5;
            this.alogMaxDirSize = dirMaxSize;
            this.alogPerSize = fileMaxSize;
        }
    }

    public static class ApkChannelSettings {
        @SerializedName("apk_patch_fetch_level")
        public int apkPatchFetchLevel = 0;

        public ApkChannelSettings() {
        }

        public ApkChannelSettings(int apkPatchFetchLevel) {
            this.apkPatchFetchLevel = apkPatchFetchLevel;
        }
    }

    public static class ApmSettings {

        /*
         * apm 相关配置
         */
        @SerializedName("crash_package_name")
        public String[] crashPackageNames;

        @SerializedName("crash_so_list")
        public String[] crashSoList;

        public ApmSettings(){

        }

        /**
         * Keeps the given arrays themselves, so later changes to them show through these fields.
         */
        public ApmSettings(String[] crashPackageNames, String[] crashSoList) {
            this.crashPackageNames = crashPackageNames;
            this.crashSoList = crashSoList;
        }
    }
}
