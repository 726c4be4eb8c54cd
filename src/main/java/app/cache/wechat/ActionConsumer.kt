package app.cache.wechat

import io.reactivex.functions.Consumer

/**
 * Any emitted value, whatever it holds, only signals scan completion.
 */
class ActionConsumer<T:Any>(val callback: JunkSizeCache.JunkScanCallback?):Consumer<T> {
    override fun accept(it: T) {
        callback?.onScanFinished()
    }
}
