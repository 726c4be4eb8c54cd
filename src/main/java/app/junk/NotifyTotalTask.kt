package app.junk

/**
 * Carries totalSize minus the reported sizes from onTotalChanged to onTotalSize.
 */
class NotifyTotalTask(val observers: List<JunkScanListener>,
                      val total: Long) : Runnable {
    override fun run() {
        observers.forEach{
            observer -> observer.onTotalSize(total)
        }
    }
}
