package com.bytedance.ttgame.replay;

import android.app.Activity;
import android.app.Application;

import jaldalix.optional.screenrecord.ScreenRecordConfig;
import jaldalix.optional.screenrecord.ScreenRecordListener;
import jaldalix.optional.screenrecord.ScreenRecordRequest;

/**
 * Most calls take the host Activity; init takes the Application instead and returns a boolean.
 */
public interface ScreenRecordController {
    void attach(Activity activity);

    void start(Activity activity, ScreenRecordRequest request);

    long getDuration();

    ScreenRecordConfig getConfig();

    String getName();

    void release();

    void setEnabled(boolean z);

    boolean init(Application application);

    void setListener(ScreenRecordListener listener);

}
