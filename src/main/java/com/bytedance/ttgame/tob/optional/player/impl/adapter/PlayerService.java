/*
 * Carries out the player service interface by delegating to PlayerLauncher's static methods, so
 * the service holds no state of its own. playVideo and setShareAbility log their arguments before
 * delegating, while onlyPlayVideo does not log. Those three first offer the call to
 * PatchProxy.proxy and return if it is taken. The version getters return constants, and the
 * minimum host version code equals the service's own version code.
 */
package com.bytedance.ttgame.tob.optional.player.impl.adapter;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.optional.player.api.AbsShareService;
import com.bytedance.ttgame.tob.optional.player.api.IPlayerService;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class PlayerService extends AbsOptionalService implements IPlayerService {
    private static final String TAG = "PlayerService";
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void playVideo(Context context, String title, String url, String outputPath) {
        if (PatchProxy.proxy(new Object[]{context, title, url, outputPath}, this, changeQuickRedirect, false,
                "983e36390ae137b60948a045e3610e38") != null) {
            return;
        }
        // Null arguments print as "null" in this log line, and the context prints through its
        // toString.
        ALogger.i(TAG, "playVideo " + context + " " + title + " " + url + " " + outputPath);
        PlayerLauncher.playVideo(context, title, url, outputPath);
    }

    @Override
    public void setShareAbility(AbsShareService shareAbility) {
        if (PatchProxy.proxy(new Object[]{shareAbility}, this, changeQuickRedirect, false,
                "7187544463765f7968d18f78604b27ac") != null) {
            return;
        }
        ALogger.i(TAG, "setShareAbility " + shareAbility);
        PlayerLauncher.setShareAbility(shareAbility);
    }

    @Override
    public void onlyPlayVideo(Context context, String title, String url) {
        if (PatchProxy.proxy(new Object[]{context, title, url}, this, changeQuickRedirect, false,
                "d0a7951d16a8907e90eefc0eee2f4360") != null) {
            return;
        }
        PlayerLauncher.onlyPlayVideo(context, title, url);
    }

    @Override
    public int getVersionCode() {
        return 21002;
    }

    @Override
    public String getVersionName() {
        // The name is a literal separate from the numeric code, and nothing in this class derives
        // one from the other.
        return "2.1.0.2";
    }

    @Override
    public int getMinHostVersionCode() {
        return 21002;
    }
}
