package app.cache.wechat.result

import app.cache.wechat.JunkSizeCache
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File

/**
 * Deletes every recorded cache file, then empties the list and emits a single true.
 */
object WechatCacheClearer:ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        JunkSizeCache.cacheFiles?.apply {
            if(isNotEmpty()) {
                for(it in this) {
                    if (!it.path.isNullOrEmpty()) {
                        File(it.path).deleteRecursively()
                    }
                }
            }
        }
        JunkSizeCache.cacheFiles?.clear()
        // True is emitted even when deletions fail or no list exists.
        emitter.onNext(true)
    }

}
