package app.junk

/**
 * Posted only for non-empty types; calls onPathFound.
 */
class NotifyTypeStartTask(val observers: List<JunkScanListener>,
                          val innerType: String) : Runnable {
    override fun run() {
        observers.forEach { observer -> observer.onPathFound(innerType) }
    }

}
