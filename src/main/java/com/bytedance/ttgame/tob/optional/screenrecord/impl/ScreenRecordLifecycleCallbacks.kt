package com.bytedance.ttgame.tob.optional.screenrecord.impl

import android.app.Activity
import android.app.Application
import android.os.Bundle

// Releases the recorder and hides the save window when the activity hosting them goes away.
class ScreenRecordLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity?) = Unit
    override fun onActivityResumed(activity: Activity?) = Unit
    override fun onActivityStopped(activity: Activity?) = Unit
    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) = Unit

    /**
     * Cleaning up on a finishing pause frees the recorder before destroy, which can come much
     * later.
     */
    override fun onActivityPaused(activity: Activity?) {
        if (activity != null) {
            // The recorder is released first, then the manager's reference to the activity is
            // dropped.
            if (activity == ScreenRecordHolder.instance.getManager().getCurrentActivity() && activity.isFinishing) {
                ScreenRecordHolder.instance.getManager().releaseRecorder()
                ScreenRecordHolder.instance.getManager().releaseActivity(activity)
            }
            // This is checked separately from the recorder check because the save window's host
            // may be the same activity or a different one.
            if (activity == ScreenRecordHolder.instance.getManager().getFloatingView()?.hostActivity && activity.isFinishing) {
                ScreenRecordHolder.instance.getManager().hideSaveWindow()
            }
        }
    }

    /**
     * Catches activities destroyed without having been paused while finishing, so no extra
     * finishing check is made here.
     */
    override fun onActivityDestroyed(activity: Activity?) {
        if (activity != null) {
            if (activity == ScreenRecordHolder.instance.getManager().getCurrentActivity()) {
                ScreenRecordHolder.instance.getManager().releaseRecorder()
                ScreenRecordHolder.instance.getManager().releaseActivity(activity)
            }
            if (activity == ScreenRecordHolder.instance.getManager().getFloatingView()?.hostActivity) {
                ScreenRecordHolder.instance.getManager().hideSaveWindow()
            }
        }
    }
}
