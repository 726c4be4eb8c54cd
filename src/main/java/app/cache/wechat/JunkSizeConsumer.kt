package app.cache.wechat

import io.reactivex.functions.Consumer

/**
 * 微信垃圾数据源消费者
 */
class JunkSizeConsumer(private val callback: JunkSizeCache.JunkScanCallback?) : Consumer<Any?> {

    @Throws(Exception::class)
    override fun accept(t: Any?) {
        // Values are JunkSizeScanner running totals, so each one casts to Long.
        callback?.onSizeUpdated(t as Long)
    }
}
