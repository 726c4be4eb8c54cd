/*
 * Keeps the app's snapshot of the current status-bar notifications. cacheNotifications rebuilds
 * the shared notificationList from a platform array and then posts NotificationUpdateEvent so
 * others reread it. supportNotify tells whether the device can supply such an array at all.
 */
package app.notification.cache

import android.app.ActivityManager
import android.app.Notification
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.service.notification.StatusBarNotification
import app.base.AppGlobals
import app.cleaner.core.modules.common.event.NotificationUpdateEvent
import app.event.EventBus
import app.notification.model.NotificationInfo

/**
 * 通知栏缓存持有者
 */
object NotificationCacheHolder {

    /**
     * Replaced, not appended to, on every cacheNotifications call.
     */
    val notificationList = ArrayList<NotificationInfo>()

    /**
     * Whether this device lets the app read notifications: NotificationListenerService exists from
     * Android 4.3 (API 18) on, and from Android 10 on low-RAM devices grant no notification access.
     */
    fun supportNotify(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false
        }
        // A missing ActivityManager counts as not low-RAM, so in that case the result is true.
        val activityManager = AppGlobals.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || activityManager?.isLowRamDevice != true
    }

    /**
     * 缓存通知
     */
    fun cacheNotifications(notifyArray: Array<StatusBarNotification?>?) {
        // An empty or null array clears the list but returns before the event is posted, so
        // listeners are not told that the list emptied.
        if (notifyArray.isNullOrEmpty()) {
            notificationList.clear()
            return
        }
        notificationList.clear()
        for (item in notifyArray) {
            if (item != null) {
                val notification = item.notification
                // Ongoing notifications, those without a Notification object, and those from one
                // fixed package are left out.
                if (notification == null || notification.flags and Notification.FLAG_ONGOING_EVENT == Notification.FLAG_ONGOING_EVENT
                    || "com.tencent.mm" == item.packageName) {
                    continue
                }
                val tag = item.tag
                val extras = notification.extras
                // Read as CharSequence: styled (spanned) text is not a String and getString drops it.
                val title = extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()
                val content = notification.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()


                // Skipped only when title and text are both empty and the tag equals ranker_group;
                // a titled notification with that tag stays.
                if (title.isNullOrEmpty() && content.isNullOrEmpty() && "ranker_group" == tag) {
                    // App集合
                    continue
                }
                val bean = NotificationInfo()
                bean.key = item.key
                bean.packageName = item.packageName
                bean.title = title
                bean.content = content
                bean.subText = notification.extras?.getString(Notification.EXTRA_SUB_TEXT)
                // postTime is in milliseconds since the epoch, as the platform reports it.
                bean.time = item.postTime
                val packageName = bean.packageName
                if (!packageName.isNullOrEmpty()) {
                    // 获取应用图标; a package this app cannot see has none
                    bean.iconDrawable = try {
                        AppGlobals.application.applicationContext.packageManager?.getApplicationIcon(packageName)
                    } catch (e: PackageManager.NameNotFoundException) {
                        null
                    }
                }
                // The list keeps the order of the input array.
                notificationList.add(bean)
            }
        }
        // 缓存完成
        EventBus.post(NotificationUpdateEvent())
    }

}
