/*
 * Stores computed sizes into one app's UninstallAppInfo and redraws that app's row at the index
 * given when the listener was built.
 */
package app.uninstall.listener

import app.uninstall.callback.UninstallStatsCallback
import app.uninstall.model.UninstallAppInfo
import com.zalnevan.clean.master.home.second.uninstall.adapter.UninstallListAdapter

/**
 * 卸载页面缓存状态监听
 */
class UninstallCacheStatsListener(private val adapter: UninstallListAdapter,
                                  private val uninstallInfo: UninstallAppInfo,
                                  private val index: Int) : UninstallStatsCallback {

    override fun onSizeCalculated(
        succeeded: Boolean,
        cacheSize: Long,
        dataSize: Long,
        codeSize: Long
    ) {
        // The succeeded flag is not checked, so a failed lookup writes whatever sizes arrive,
        // which are zeros when PackageStatsObserver reports the failure.
        with(uninstallInfo) {
            this.cacheSize = cacheSize
            this.dataSize = dataSize
            this.codeSize = codeSize
        }
        adapter.notifyItemChanged(index)
    }
}
