/*
 * Holds one cached notification's key, source package, app icon, title, text, sub text and post
 * time, as filled by NotificationCacheHolder.
 */
package app.notification.model

import android.graphics.drawable.Drawable
import java.io.Serializable

/**
 * 通知栏元数据
 */
class NotificationInfo : Serializable {

    var key: String? = null
    var packageName: String? = null
    var iconDrawable: Drawable? = null
    var title: String? = null
    var content: String? = null
    var subText: String? = null
    var time: Long = 0L

}
