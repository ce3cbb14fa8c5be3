/*
 * Provides static hooks that a host activity calls from its own callbacks. onCreate stores the
 * activity in a package-visible static field. The two result hooks only log what they receive and
 * keep no state.
 */
package com.lanriren.calsabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

/**
 * Unity util: holds the game activity and receives the activity and permission results that
 * LanriRenUnityActivity hands on.
 */
public class CalsaBex {
    private static final String TAG = "CalsaBex";

    /**
     * Never cleared here, so it holds the last activity passed to onCreate, and it is null before
     * the first call.
     */
    static Activity mActivity;

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        Log.i(TAG, "onCreate " + activity.getClass().getName());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult requestCode=" + requestCode + " permissions="
                + Arrays.toString(permissions) + " grantResults=" + Arrays.toString(grantResults));
    }
}
