package app.junk

/**
 * Posted after startClean's background step completes; calls onCleanFinished.
 */
class NotifyCleanFinishedTask(val observers: List<JunkScanListener>) : Runnable {
    override fun run() {
        observers.forEach { observer -> observer.onCleanFinished() }
    }
}
