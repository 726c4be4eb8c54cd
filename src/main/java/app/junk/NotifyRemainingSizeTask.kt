package app.junk

/**
 * Carries totalSize minus the cleaned sizes from onCleaned to onRemainingSize.
 */
class NotifyRemainingSizeTask(val observers: List<JunkScanListener>,
                              val remainingSize: Long) : Runnable {
    override fun run() {
        observers.forEach{
            observer -> observer.onRemainingSize(remainingSize)
        }
    }
}
