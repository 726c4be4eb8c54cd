package app.cache.wechat

import io.reactivex.functions.Consumer

/**
 * Any error, whatever it holds, only signals scan completion.
 */
class ScanErrorConsumer<T:Any>(val callback: JunkSizeCache.JunkScanCallback?):Consumer<T> {
    override fun accept(it: T) {
        callback?.onScanFinished()
    }
}
