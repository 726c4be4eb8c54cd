package app.junk

/**
 * Posted by tryStartScan before the scan begins; calls onScanStarted.
 */
class NotifyScanStartedTask(val observers: List<JunkScanListener>) : Runnable {
    override fun run() {
        observers.forEach { observer -> observer.onScanStarted() }
    }
}
