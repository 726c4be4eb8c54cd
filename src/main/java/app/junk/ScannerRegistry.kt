/*
 * Lazily builds one scanner per numeric id (0 app junk, 1 memory process, 2 battery app), each
 * from the application context, and caches it. getScanner first reads the cache without the lock.
 * Under the lock it checks again before building, so a caller that waited reuses an instance
 * another caller just built. The typed properties cast what getScanner returns, and clear empties
 * the cache so the next request builds fresh instances.
 */
package app.junk

import app.base.AppGlobals
import app.junk.scan.cache.BatteryAppScanner
import app.clean.task.MemoryProcessScanner
import app.junk.scan2.AppJunkScanner

object ScannerRegistry {
    private val providers = HashMap<Int, JunkScanner>()
    private val lock = Any()
    /**
     * Any id other than 0, 1 or 2 returns null and caches nothing.
     */
    fun getScanner(scannerId: Int): JunkScanner? {
        val provider = providers[scannerId]
        if (provider != null) {
            return provider
        }
        synchronized(lock) {
            // Another caller may have built it while this one waited for the lock.
            providers[scannerId]?.let { return it }
            return when (scannerId) {
                0 -> {
                    val p = AppJunkScanner(AppGlobals.application.applicationContext)
                    providers[scannerId] = p
                    p
                }
                1 -> {
                    val p = MemoryProcessScanner(AppGlobals.application.applicationContext)
                    providers[scannerId] = p
                    p
                }
                2 -> {
                    val p = BatteryAppScanner(AppGlobals.application.applicationContext)
                    providers[scannerId] = p
                    p
                }
                else -> null
            }
        }
    }
    /**
     * Each typed property yields null when the cached instance for that id is not of the expected
     * type.
     */
    val junkScanner: AppJunkScanner?
        get() = getScanner(0) as? AppJunkScanner
    val memoryScanner: MemoryProcessScanner?
        get() = getScanner(1) as? MemoryProcessScanner
    val batteryScanner: BatteryAppScanner?
        get() = getScanner(2) as? BatteryAppScanner

    /**
     * Drops the cached scanners (the home page does this when it closes); the next request builds
     * them anew.
     */
    fun clear() {
        synchronized(lock) {
            providers.clear()
        }
    }
}
