package app.junk

/**
 * Posted when tryStartScan's setup reaches IDLE; calls onCancel.
 */
class NotifyFinishTask(val observers: List<JunkScanListener>) : Runnable {
    override fun run() {
        observers.forEach { observer -> observer.onCancel() }
    }
}
