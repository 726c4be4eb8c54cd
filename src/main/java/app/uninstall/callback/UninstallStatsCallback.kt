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

    /** The form the size lookups call: onSizeCalculated, with zero sizes unless given. */
    fun onResult(succeeded: Boolean, cacheSize: Long = 0, dataSize: Long = 0, codeSize: Long = 0) =
        onSizeCalculated(succeeded, cacheSize, dataSize, codeSize)
}
