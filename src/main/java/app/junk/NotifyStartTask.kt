package app.junk

/**
 * Posted after startScan's background step completes; calls onStart.
 */
class NotifyStartTask(val observers: List<JunkScanListener>) : Runnable {
    override fun run() {
        observers.forEach { observer -> observer.onStart() }
    }
}
