package com.bytedance.ttgame.replay;

import android.app.Activity;
import android.app.Application;

import jaldalix.optional.screenrecord.VideoInfo;
import jaldalix.optional.screenrecord.RecordConfig;
import jaldalix.optional.screenrecord.RecordPrepareListener;

/**
 * Most calls take the host Activity; isSupported takes the Application instead and returns a
 * boolean.
 */
public interface ScreenRecordController {
    void stopRecord(Activity activity);

    void prepare(Activity activity, RecordPrepareListener listener);

    long getDuration();

    VideoInfo getVideoInfo();

    String getOutputPath();

    void startRecord();

    void setDebug(boolean debug);

    boolean isSupported(Application application);

    void setConfig(RecordConfig config);

}
