/*
 * Keeps a shared notification cache in step with the status bar by handing the current active
 * notifications to NotificationCacheHolder on connect, on every posted or removed notification and
 * on each start command. On Android 8.0 and above, onStartCommand first puts the service in the
 * foreground with an ongoing notification whose tap opens this app's launch activity. When the
 * intent action is "action_clear_all_notification", it cancels every cached notification by key
 * and then caches null instead of re-reading the active list.
 */
package com.zalnevan.clean.master.home.second.notification.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.support.v4.app.NotificationCompat
import app.clean.notification.NotificationChannelNames
import app.notification.cache.NotificationCacheHolder
import com.zalnevan.clean.master.R

class NotificationService : NotificationListenerService() {

  override fun onListenerConnected() {
    NotificationCacheHolder.cacheNotifications(this.activeNotifications)
  }

  override fun onNotificationPosted(sbn: StatusBarNotification?) {
    super.onNotificationPosted(sbn)
    // The whole active list is re-read rather than applying sbn alone, so the cache mirrors the
    // status bar even when sbn is null.
    NotificationCacheHolder.cacheNotifications(this.activeNotifications)
  }

  override fun onNotificationRemoved(sbn: StatusBarNotification?) {
    super.onNotificationRemoved(sbn)
    NotificationCacheHolder.cacheNotifications(this.activeNotifications)
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // 如果是Android8.0及以上版本，就要创建NotificationChannel等
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val applicationName = getString(R.string.app_name)
      val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
      NotificationChannelNames.createNotificationChannelIfAbsent("default_notification_channel", notificationManager)

      val builder =
          NotificationCompat.Builder(this, "default_notification_channel")
      builder.setContentTitle(applicationName)
      builder.setContentText("正在管理通知...")
      builder.setSmallIcon(R.mipmap.ic_notification_small)
      builder.setContentIntent(
          PendingIntent.getActivity(
              this, 0x0400,
              packageManager?.getLaunchIntentForPackage(packageName),
              PendingIntent.FLAG_UPDATE_CURRENT
          )
      )
      // The same ID is used on every start command, so repeated commands replace the foreground
      // notification instead of adding another.
      startForeground(20200618, builder.build())
    }

    if (intent != null && intent.action == "action_clear_all_notification") {
      // Keys come from the cache, not from activeNotifications, so only what was last cached is
      // cancelled; entries with a null key are skipped.
      val cancelKeys = arrayListOf<String>()
      for (notification in NotificationCacheHolder.notificationList) {
        val key = notification.key
        if (key != null) {
          cancelKeys.add(key)
        }
      }

      this.cancelNotifications(cancelKeys.toTypedArray())

      // The cache is emptied at once instead of re-read; each onNotificationRemoved that follows
      // the cancel re-reads the active list again.
      NotificationCacheHolder.cacheNotifications(null)
    } else {
      NotificationCacheHolder.cacheNotifications(this.activeNotifications)
    }

    return super.onStartCommand(intent, flags, startId)
  }

}
