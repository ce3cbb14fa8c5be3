package com.bytedance.ttgame.replay;

import android.app.Activity;
import android.app.Application;

import jaldalix.optional.screenrecord.VideoInfo;
import jaldalix.optional.screenrecord.RecordConfig;
import jaldalix.optional.screenrecord.RecordPrepareListener;

/**
 * Most calls take the host Activity; init takes the Application instead and returns a boolean.
 */
public interface ScreenRecordController {
    void attach(Activity activity);

    void start(Activity activity, RecordPrepareListener request);

    long getDuration();

    VideoInfo getConfig();

    String getName();

    void release();

    void setEnabled(boolean z);

    boolean init(Application application);

    void setListener(RecordConfig listener);

}
