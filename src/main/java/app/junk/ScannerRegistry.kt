package app.junk

import app.base.AppGlobals
import app.junk.scan.cache.CacheJunkScanner
import app.clean.task.MediaCacheScanner
import app.junk.scan2.AppJunkCleanTask

/**
 * Lazily creates and caches one scanner per id: 0, 1 and 2 are the only known ids, and any other
 * id returns null without caching anything.
 */
object ScannerRegistry {
    private val providers = HashMap<Int, JunkScanner>()
    private val lock = Any()
    fun getProvider(providerId: Int): JunkScanner? {
        val provider = providers[providerId]
        if (provider != null) {
            return provider
        }
        // Creation runs under the lock, so two callers asking for a missing id do not build it at
        // the same time.
        synchronized(lock) {
            // Another caller may have built it while this one waited for the lock.
            providers[providerId]?.let { return it }
            return when (providerId) {
                0 -> {
                    val p = AppJunkCleanTask(AppGlobals.application.applicationContext)
                    providers[providerId] = p
                    p
                }
                1 -> {
                    val p = MediaCacheScanner(AppGlobals.application.applicationContext)
                    providers[providerId] = p
                    p
                }
                2 -> {
                    val p = CacheJunkScanner(AppGlobals.application.applicationContext)
                    providers[providerId] = p
                    p
                }
                else -> null
            }
        }
    }
    /**
     * The typed accessors return null if the cached scanner for that id is not of the expected
     * class.
     */
    val primaryProvider: AppJunkCleanTask?
        get() = getProvider(0) as? AppJunkCleanTask
    val secondaryProvider: MediaCacheScanner?
        get() = getProvider(1) as? MediaCacheScanner
    val tertiaryProvider: CacheJunkScanner?
        get() = getProvider(2) as? CacheJunkScanner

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
