/*
 * Passes one inner type's finished size to each observer, in list order, when run.
 */
package app.junk

class NotifyTypeFinishedTask(val observers: List<JunkScanListener>,
                             val innerType: String, val size: Long) : Runnable {
    override fun run() {
        observers.forEach { observer -> observer.onTypeFinished(innerType, size) }
    }
}
