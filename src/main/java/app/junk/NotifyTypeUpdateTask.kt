/*
 * Runnable that gives each observer one type's accumulated size through onItemFound;
 * JunkCallbackHolder posts it.
 */
package app.junk

class NotifyTypeUpdateTask(val observers: List<JunkScanListener>,
                           val innerType: String, val size: Long) : Runnable {
    override fun run() {
        observers.forEach { observer -> observer.onItemFound(innerType, size) }
    }
}
