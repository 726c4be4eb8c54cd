/*
 * Relays a platform package-size result to UninstallStatsCallback. A null result or a failure
 * reports false with all sizes 0; otherwise it reports true with the cache, data and code sizes.
 */
package app.uninstall.callback

import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageStats

class PackageStatsObserver(private val callback: UninstallStatsCallback?) : IPackageStatsObserver.Stub() {

    override fun onGetStatsCompleted(pStats: PackageStats?, succeeded: Boolean) {
        if (pStats == null || !succeeded) {
            callback?.onSizeCalculated(false, 0, 0, 0)
        } else {
            callback?.onSizeCalculated(true, pStats.cacheSize, pStats.dataSize, pStats.codeSize)
        }
    }
}
