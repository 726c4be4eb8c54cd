package app.uninstall.callback

/**
 * 卸载列表统计信息监听
 */
interface UninstallStatsCallback {

    /**
     *  回调信息输出
     */
    fun onSizeCalculated(succeeded: Boolean,
                         cacheSize: Long,
                         dataSize: Long,
                         codeSize: Long)
}
