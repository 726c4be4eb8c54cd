package app.junk

/**
 * Posted when tryStartScan's scan reaches SCANNED; calls onScanFinished.
 */
class NotifyScanFinishedTask(val observers: List<JunkScanListener>) : Runnable {
    override fun run() {
        observers.forEach { observer -> observer.onScanFinished() }
    }
}
