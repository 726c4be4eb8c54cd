package app.junk

/**
 * Posted from onTypeFinished with that type's final accumulated size.
 */
class NotifyProgressTask(val observers: List<JunkScanListener>,
                         val innerType: String, val size: Long) : Runnable {
    override fun run() {
        observers.forEach { observer -> observer.onTypeFound(innerType, size) }
    }
}
