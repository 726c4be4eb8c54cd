package app.cache.wechat

import io.reactivex.functions.Action

/**
 * Completion counterpart of ActionConsumer; a null callback makes it a no-op.
 */
class ActionRunnable(val callback: JunkSizeCache.JunkScanCallback?):Action {
    override fun run() {
        callback?.onScanFinished()
    }
}
