package com.bytedance.ttgame.tob.optional.player.api;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.base.api.service.IOptionalService;

/**
 * The player module: opens a recorded video in the player screen.
 */
public interface IPlayerService extends IOptionalService {

    /**
     * Plays with share, delete and cut; outputPath is where the editor exports a cut.
     */
    void playVideo(Context context, String title, String url, String outputPath);

    /**
     * Plays without share, delete or cut.
     */
    void onlyPlayVideo(Context context, String title, String url);

    /**
     * A host-supplied share that the share icon calls instead of the share panel.
     */
    void setShareAbility(AbsShareService shareAbility);
}
