/*
 * Builds the notification shown during recording, titled with the app's label and using the app's
 * icon. On Android O and later, it first registers a channel with no importance and builds the
 * notification against that channel id.
 */
package com.bytedance.ttgame.replay

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build


internal object NotificationHelper {
     private var channelId = "g_screenrecord"
     private var channelName = "g_screenrecord"

    fun buildNotification(app: Application, msg: String): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE)
            channel.description = "Reminders"
            val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists does not add a duplicate, so this can run
            // on every call.
            manager.createNotificationChannel(channel)
        }
        val notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(app, channelId)
        } else {
            Notification.Builder(app)
        }
        val labelRes = app.applicationInfo.labelRes
        // A label resource of 0 means the app has no string resource, so the plain
        // nonLocalizedLabel is used instead.
        val title = if (labelRes == 0) {
            app.applicationInfo.nonLocalizedLabel.toString()
        } else {
            app.getString(labelRes)
        }
        notificationBuilder
                .setSmallIcon(app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).icon)
                .setVibrate(longArrayOf(0))
                .setContentTitle(title)
                .setContentText(msg)
        return notificationBuilder.build()
    }
}
