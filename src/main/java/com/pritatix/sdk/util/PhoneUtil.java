/*
 * Collects device identifiers and screen metrics. getImei prefers the telephony device id and
 * falls back to ANDROID_ID. getUniqueSerial hashes ANDROID_ID, model and serial into lower-case
 * MD5, and getDeviceInfo dispatches a fact name to these readers. Lookups catch their own errors
 * and fall back instead of throwing, so a missing permission or interface gives another id or an
 * empty string.
 */
package com.pritatix.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowInsets;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device identifiers and screen facts, read from the device.
 */
public class PhoneUtil {
    /** The device id when READ_PHONE_STATE is granted, else ANDROID_ID. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context ctx) {
        try {
            // Even with the permission granted, a SecurityException from getDeviceId is caught
            // below and ends in the ANDROID_ID fallback.
            if (ctx.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                String id = tm.getDeviceId();
                // A null, empty or whitespace-only id also falls through to ANDROID_ID.
                if (!PreCheck.isAnyBlank(id)) {
                    return id;
                }
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "no device id: " + e.getMessage());
        }
        return getAndroidId(ctx);
    }

    /** Game "wd" keys its device on ANDROID_ID alone. */
    public static String getImeiForWd(Context ctx) {
        return getAndroidId(ctx);
    }

    /** Stable per device: md5 of ANDROID_ID, model and serial. */
    public static String getUniqueSerial(Context ctx) {
        // The three parts are joined without separators before hashing. A missing ANDROID_ID adds
        // an empty string, so the hash then rests on model and serial alone.
        return MD5Util.getMD5(getAndroidId(ctx) + getDeviceMODEL() + getSerialno()).toLowerCase();
    }

    @SuppressLint("HardwareIds")
    static String getAndroidId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null becomes empty, so callers can concatenate without a null check.
        return id == null ? "" : id;
    }

    public static String getDeviceMODEL() {
        return Build.MODEL;
    }

    @SuppressLint("HardwareIds")
    public static String getSerialno() {
        // On Android 8 and later this field reads as "unknown" for ordinary apps, so
        // getUniqueSerial then varies only with ANDROID_ID and model.
        return Build.SERIAL;
    }

    /** True when the screen has a display cutout (API 28+). */
    public static boolean needFitNotchInScreen(Activity activity) {
        // getDisplayCutout exists only from API 28, hence the version guard.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // getRootWindowInsets is null until the decor view is attached, so a call before the
        // window is shown answers false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the framework's status_bar_height dimen by name, giving 0 when the platform has
        // no such resource.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * One device fact by name: imei, androidId, serial, uniqueSerial, model, brand, manufacturer,
     * osVersion, sdkInt, mac. Empty for another name.
     */
    public static String getDeviceInfo(Context ctx, String key) {
        // String.valueOf turns a null key into "null", which reaches default instead of making the
        // switch throw.
        switch (String.valueOf(key)) {
            case "imei":
                return getImei(ctx);
            case "androidId":
                return getAndroidId(ctx);
            case "serial":
                return getSerialno();
            case "uniqueSerial":
                return getUniqueSerial(ctx);
            case "model":
                return getDeviceMODEL();
            case "brand":
                return Build.BRAND;
            case "manufacturer":
                return Build.MANUFACTURER;
            case "osVersion":
                return Build.VERSION.RELEASE;
            case "sdkInt":
                return String.valueOf(Build.VERSION.SDK_INT);
            case "mac":
                return getMac(ctx);
            default:
                return "";
        }
    }

    /** The Wi-Fi MAC address: the wlan0 interface, else what WifiManager reports. */
    @SuppressLint("HardwareIds")
    public static String getMac(Context ctx) {
        try {
            // Only an interface named wlan0 with a hardware address counts. Its bytes print as
            // lower-case colon-separated hex: bytes 0A 1B 2C 3D 4E 5F give 0a:1b:2c:3d:4e:5f.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if ("wlan0".equalsIgnoreCase(nif.getName()) && nif.getHardwareAddress() != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : nif.getHardwareAddress()) {
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "no wlan0: " + e.getMessage());
        }
        // Reached when no wlan0 address was found or the interface scan threw. String.valueOf
        // turns a null address into the text "null".
        WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null && wm.getConnectionInfo() != null) {
            return String.valueOf(wm.getConnectionInfo().getMacAddress());
        }
        return "";
    }
}
