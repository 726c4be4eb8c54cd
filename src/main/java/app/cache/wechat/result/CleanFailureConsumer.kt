package app.cache.wechat.result

import com.zalnevan.clean.master.home.second.wechat.fragment.WeChatScanResultFragment
import io.reactivex.functions.Consumer

/**
 * Failure is handled like success: the error is discarded and the clean ends.
 */
class CleanFailureConsumer<T:Any>(val fragment: WeChatScanResultFragment):Consumer<T> {
    override fun accept(it: T) {
        fragment.onCleanFinished()
    }
}
