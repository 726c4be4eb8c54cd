package app.junk

/**
 * Posted by tryStartScan before setup begins; calls onFinish.
 */
class NotifyCompleteTask(val observers: List<JunkScanListener>) : Runnable {
    override fun run() {
        observers.forEach { observer -> observer.onFinish() }
    }
}
