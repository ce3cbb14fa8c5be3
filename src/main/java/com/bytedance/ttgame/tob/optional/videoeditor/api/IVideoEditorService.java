/*
 * Declares the optional video editor module. A caller reads the entrance setting and, when it
 * allows, opens the editor for a source video path, an output path and an entry tag.
 */
package com.bytedance.ttgame.tob.optional.videoeditor.api;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.base.api.service.IOptionalService;

/**
 * The video editor module. This program ships no editor, so nothing implements it and the
 * callers hide their cut entries.
 */
public interface IVideoEditorService extends IOptionalService {

    /**
     * 0: no entrance; 2: the player shows its cut button.
     */
    int getVideoEntranceConfig();

    void startVideoEditor(Context context, String videoPath, String outputPath, String enterFrom);
}
