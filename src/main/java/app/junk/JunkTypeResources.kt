package app.junk

import android.support.annotation.DrawableRes

object JunkTypeResources {
    @DrawableRes
    fun getIconRes(type: String?): Int {
        // Unknown or null types fall back to a default icon.
        return when (type) {
            "invalid_apk" -> 2131492920
            "leaved_file" -> 2131492922
            "leaved_ads" -> 2131492921
            "run_process" -> 2131492925
            "cache_files" -> 2131492918
            "powerst_app" -> 2131492924
            "power_suggest" -> 2131492923

            else -> 2131492908
        }
    }

    fun getLabel(type: String?): String? {
        // Returns null for unknown types, unlike getIconRes, which has a default.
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
