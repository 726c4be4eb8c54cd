/*
 * Callback contract for a junk scan: start, each path and item found, per-type totals, remaining
 * size, scan finish and clean finish.
 */
package app.junk

interface JunkScanListener {
    fun onCleanFinished()
    fun onProgress(totalSize: Long)
    fun onPathFound(path: String)
    fun onItemFound(innerType: String?, size: Long)
    fun onScanStarted()
    fun onTypeFinished(type: String, size: Long)
    fun onRemainingSize(remainingSize: Long)
    fun onScanFinished()
}
