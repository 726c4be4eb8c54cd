/*
 * Passes every size value it receives to the callback's onSizeUpdated, and drops the values when
 * the callback is null.
 */
package app.cache.wechat

import io.reactivex.functions.Consumer

/**
 * 微信垃圾数据源消费者
 */
class JunkSizeConsumer(private val callback: JunkSizeCache.JunkScanCallback?) : Consumer<Long> {

    @Throws(Exception::class)
    override fun accept(t: Long) {
        // Values are JunkSizeScanner running totals.
        callback?.onSizeUpdated(t)
    }
}
