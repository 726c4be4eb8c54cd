/*
 * Describes one app in the uninstall list: icon, display name, package, code, cache and data
 * sizes, and a state value.
 */
package app.uninstall.model

import android.graphics.drawable.Drawable
import java.io.Serializable

/**
 * 卸载应用信息描述
 */
class UninstallAppInfo : Serializable {

    var icon: Drawable? = null

    var name: String? = null
    var packageName: String? = null
    var codeSize: Long = 0
    var cacheSize: Long = 0
    var dataSize: Long = 0
    var state: Int = 0
}
