/*
 * Maps junk type keys to an icon resource and a display label. Both methods accept the same seven
 * keys. An unrecognized or null key gets the default junk icon from getIconRes but null from
 * getLabel, so callers must handle a missing label.
 */
package app.junk

import android.support.annotation.DrawableRes
import com.zalnevan.clean.master.R

object JunkTypeResources {
    @DrawableRes
    fun getIconRes(type: String?): Int {
        return when (type) {
            "invalid_apk" -> R.mipmap.ic_junk_type_invalid_apk
            "leaved_file" -> R.mipmap.ic_junk_type_leaved_file
            "leaved_ads" -> R.mipmap.ic_junk_type_leaved_ads
            "run_process" -> R.mipmap.ic_junk_type_run_process
            "cache_files" -> R.mipmap.ic_junk_type_cache_files
            "powerst_app" -> R.mipmap.ic_junk_type_powerst_app
            "power_suggest" -> R.mipmap.ic_junk_type_power_suggest

            else -> R.mipmap.ic_junk_default
        }
    }

    fun getLabel(type: String?): String? {
        // A null result means the type has no label.
        return when (type) {
            "invalid_apk" -> "无用安装包"
            "leaved_file" -> "卸载残留"
            "leaved_ads" -> "广告垃圾"
            "run_process" -> "内存加速"
            "cache_files" -> "缓存垃圾"
            "powerst_app" -> "耗电应用"
            "power_suggest" -> "建议继续运行"

            else -> null
        }
    }

}
