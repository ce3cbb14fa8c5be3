/*
 * Watches every activity's lifecycle and frees two things held by ScreenRecordManager once their
 * activity ends: the recorder and the floating save view. The two are checked separately, because
 * the recorder's activity and the floating view's host activity need not be the same. Pause
 * handles the finishing case early, and destroy repeats the checks for activities that end without
 * a finishing pause.
 */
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

    override fun onActivityPaused(activity: Activity?) {
        if (activity != null) {
            // Only a finishing activity counts at pause, so a pause that just moves the activity
            // to the background leaves the recorder in place.
            if (activity == ScreenRecordManager.getInstance().getActivity() && activity.isFinishing) {
                // The recorder is released while the manager still holds the activity, and the
                // activity itself is dropped afterwards.
                ScreenRecordManager.getInstance().releaseRecorder()
                ScreenRecordManager.getInstance().releaseActivity(activity)
            }
            if (activity == ScreenRecordManager.getInstance().getFloatingView()?.hostActivity && activity.isFinishing) {
                ScreenRecordManager.getInstance().hideFloatingView()
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity?) {
        if (activity != null) {
            if (activity == ScreenRecordManager.getInstance().getActivity()) {
                ScreenRecordManager.getInstance().releaseRecorder()
                ScreenRecordManager.getInstance().releaseActivity(activity)
            }
            if (activity == ScreenRecordManager.getInstance().getFloatingView()?.hostActivity) {
                ScreenRecordManager.getInstance().hideFloatingView()
            }
        }
    }
}
