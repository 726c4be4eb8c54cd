package app.junk.util

/**
 * Folders the junk scan looks into besides Android/data. Paths are relative to the external
 * storage root.
 */
object JunkPathConfig {

    /**
     * Package name to the app's own folders, searched for cache, log and ad folders while the app
     * is installed.
     */
    val PACKAGE_PATHS: Map<String, List<String>> = mapOf(
        "com.tencent.mm" to listOf("tencent/MicroMsg"),
        "com.tencent.mobileqq" to listOf("tencent/MobileQQ", "tencent/QQfile_recv"),
        "com.sina.weibo" to listOf("sina/weibo"),
        "com.baidu.searchbox" to listOf("baidu/searchbox")
    )

    /**
     * Ad folder to its label; each folder that holds files is listed as one leftover-ad item.
     */
    val LEAVED_ADS: Map<String, String> = mapOf(
        "ads" to "广告文件夹",
        "adcache" to "广告缓存",
        "splashcache" to "开屏广告缓存",
        ".adnetwork" to "广告联盟缓存"
    )
}
