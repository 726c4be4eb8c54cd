/*
 * Runnable that hands the running total to each observer's onProgress on the posting Handler's
 * thread.
 */
package app.junk

class NotifyTotalUpdateTask(val observers: List<JunkScanListener>,
                            val total: Long) : Runnable {
    override fun run() {
        observers.forEach { observer -> observer.onProgress(total) }
    }
}
