package app.clean.model2

import android.graphics.drawable.Drawable
import java.io.Serializable

/**
 * One scanned junk entry. MemoryProcessScanner kills by packageName and sums junkTotalSize, and a
 * pid of 0 means there is no fallback pid.
 */
class JunkItem : Serializable {

    // 垃圾总数量
    var junkTotalCount: Int = 0
    // 垃圾总大小
    var junkTotalSize: Long = 0
    // 垃圾类型
    var junkType: String? = null
    /**
     * Starts empty rather than null, so callers can append without a check.
     */
    var junkPathList: ArrayList<JunkFile> = ArrayList()

    // 应用名称
    var appLabelName: String? = null
    // 应用图标
    var iconDrawable: Drawable? = null
    // 应用包名
    var packageName: String? = null
    // 应用版本名称
    var versionName: String? = null
    // 应用版本号
    var versionCode: Int = 0
    // 是否是已经安装的应用
    var isInstalled: Boolean = false
    // 是否是系统应用
    var isSystemApp: Boolean = false
    // 是否是隐藏文件
    var isHidden: Boolean = false
    // 缓存文件路径
    var packagePath: String? = null
    // 进程ID
    var pid: Int = 0

    // 选择状态，默认选中
    var selected: Boolean = true
}
