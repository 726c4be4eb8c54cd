package app.junk

/**
 * Posted only for non-empty paths; calls onPathFound.
 */
class NotifyPathFoundTask(val observers: List<JunkScanListener>,
                          val path: String) : Runnable {
    override fun run() {
        observers.forEach { observer -> observer.onPathFound(path) }
    }

}
