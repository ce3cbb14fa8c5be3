/*
 * Static entry points that start PlayerActivity with the URL, title and optional output path as
 * intent extras, plus a static holder for the share service. playVideo puts all three and leaves
 * EXTRA_FUNCTION unset, so the activity reads its default. onlyPlayVideo puts no output path and
 * sets EXTRA_FUNCTION to false. Both do nothing when context is null.
 */
package com.bytedance.ttgame.tob.optional.player.impl.adapter;

import android.content.Context;
import android.content.Intent;

import com.bytedance.ttgame.tob.optional.player.api.AbsShareService;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class PlayerLauncher {

    /**
     * Extras of the launch intent, read back by PlayerActivity.
     */
    public static final String VIDEO_URL = "video_url";
    public static final String VIDEO_OUTPUT_PATH = "video_output_path";
    public static final String TITLE = "title";
    public static final String EXTRA_FUNCTION = "extra_function";

    /**
     * Set through setShareAbility, which PlayerService calls. Being static, one value is shared by
     * every launch and outlives any single activity.
     */
    public static AbsShareService shareAbility;
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void playVideo(Context context, String title, String url, String outputPath) {
        if (PatchProxy.proxy(new Object[]{context, title, url, outputPath}, null, changeQuickRedirect, true,
                "9b07d0d2ede0e6f07b1d2566c3bb33f5") != null) {
            return;
        }
        if (context != null) {
            Intent intent = new Intent(context, PlayerActivity.class);
            intent.putExtra(VIDEO_URL, url);
            intent.putExtra(TITLE, title);
            intent.putExtra(VIDEO_OUTPUT_PATH, outputPath);
            context.startActivity(intent);
        }
    }

    public static void onlyPlayVideo(Context context, String title, String url) {
        if (PatchProxy.proxy(new Object[]{context, title, url}, null, changeQuickRedirect, true,
                "63d0d0fb1489ba6adbe5237fb302816a") != null) {
            return;
        }
        if (context != null) {
            Intent intent = new Intent(context, PlayerActivity.class);
            intent.putExtra(VIDEO_URL, url);
            intent.putExtra(TITLE, title);
            intent.putExtra(EXTRA_FUNCTION, false);
            context.startActivity(intent);
        }
    }

    /**
     * Overwrites any earlier value, and null is stored as given.
     */
    public static void setShareAbility(AbsShareService shareAbility) {
        PlayerLauncher.shareAbility = shareAbility;
    }

}
