/*
 * Public lifecycle-service contract for screen recording. It covers engine setup, starting and
 * stopping a recording, showing or hiding a save window, saving the result, opening pages and
 * reading or writing switches. Every method returns an int code, and outcomes also reach callers
 * through callbacks. The switch methods take FREE_RECORD_SWITCH_TYPE or AUTO_RECORD_SWITCH_TYPE as
 * their type.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.api;

import android.app.Activity;

import com.bytedance.ttgame.tob.common.host.base.api.service.Public;
import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService;
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionAudioEngineType;
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionVideoEngineType;

import org.jetbrains.annotations.NotNull;

@Public
public interface IScreenRecordService extends ILifecycleService {
    int FREE_RECORD_SWITCH_TYPE = 0;
    int AUTO_RECORD_SWITCH_TYPE = 1;

    int initScreenRecord(UnionVideoEngineType unionVideoEngineType, UnionAudioEngineType unionAudioEngineType);

    int startRecord(UnionReplayCallback callback);

    int stopRecord();

    int showSaveWindow(Activity activity, int marginBottom, int marginEnd);

    int hideSaveWindow();

    int saveRecordResult(Activity activity, UnionSaveCallback callback);

    int openVideosPage(Activity activity);

    int openSRSettingPage(Activity activity);

    int getScreenRecordSwitch(int type, @NotNull RecordSwitchCallback callback);

    int setScreenRecordSwitch(int type, boolean value);

}
