package app.junk

/**
 * Callbacks a scanner reports to while it runs; sizes are passed as Long.
 */
interface JunkScanListener {
    fun onStart()
    fun onProgress(totalSize: Long)
    fun onPathFound(path: String)
    fun onItemFound(packageName: String?, size: Long)
    fun onFinish()
    fun onTypeFound(type: String, size: Long)
    fun onTotalSize(totalSize: Long)
    fun onCancel()
}
