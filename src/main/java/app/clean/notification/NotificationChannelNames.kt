package app.clean.notification

object NotificationChannelNames {

    // 通知渠道 id 到显示名称的映射
    val channelNames = HashMap<String, String>()

    /**
     * Runs once, on first access to the object.
     */
    init {
        channelNames["default_notification_channel"] = "默认渠道"
    }
}
