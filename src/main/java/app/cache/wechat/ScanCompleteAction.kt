package app.cache.wechat

import io.reactivex.functions.Action

/**
 * Completion counterpart of ScanErrorConsumer; a null callback makes it a no-op.
 */
class ScanCompleteAction(val callback: JunkSizeCache.JunkScanCallback?):Action {
    override fun run() {
        callback?.onScanFinished()
    }
}
