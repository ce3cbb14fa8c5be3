/*
 * Launches LanriRenUnityActivity through Robolectric, which also creates the application named in
 * the manifest, because no @Config override applies here. It then drains the main looper and
 * passes only if a LanriRen INFO log carries the BYTE_REC success message. The log is cleared
 * first so that only this run's entries count.
 */
package com.bytedance.ttgame.tob.common.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import calsabex.lanriren.com.unityutiljar.LanriRenUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * From the start: Android creates the host application and launches the game activity; the game
 * SDK init ends in success.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStartTest {

    @Test
    public void startLogsGameSdkInitSuccess() {
        ShadowLog.clear();
        Robolectric.buildActivity(LanriRenUnityActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        boolean success = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LanriRen")) {
            // Both the INFO level and the exact message must match; a success text at another
            // level does not count.
            success |= item.type == Log.INFO && "BYTE_REC:初始化成功".equals(item.msg);
        }
        assertTrue(success);
    }
}
