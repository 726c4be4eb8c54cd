package app.cache.wechat.result

import com.zalnevan.clean.master.home.second.wechat.fragment.WeChatScanResultFragment
import io.reactivex.functions.Consumer

/**
 * The value is ignored; any success just ends the fragment's clean state.
 */
class CleanSuccessConsumer<T:Any>(val fragment: WeChatScanResultFragment):Consumer<T> {
    override fun accept(it: T) {
        fragment.onCleanFinished()
    }
}
