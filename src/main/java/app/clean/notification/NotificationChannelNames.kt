package app.clean.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

object NotificationChannelNames {

    // 通知渠道 id 到显示名称的映射
    val channelNames = HashMap<String, String>()

    /**
     * Runs once, on first access to the object.
     */
    init {
        channelNames["default_notification_channel"] = "默认渠道"
    }

    /**
     * Creates the channel on Android 8.0 and above unless the manager already holds it; its name
     * comes from channelNames, falling back to the id.
     */
    fun createNotificationChannelIfAbsent(channelId: String, manager: NotificationManager?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || manager == null
            || manager.getNotificationChannel(channelId) != null) {
            return
        }
        val name = channelNames[channelId] ?: channelId
        manager.createNotificationChannel(NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW))
    }
}
