/*
 * Serves as an Observable source that deletes every path held in JunkSizeCache.cacheFiles, empties
 * that list and emits true.
 */
package app.cache.wechat.result

import app.cache.wechat.JunkSizeCache
import app.clean.util.FileUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File

object WechatCacheClearer:ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        JunkSizeCache.cacheFiles?.apply {
            if(isNotEmpty()) {
                for(it in this) {
                    if (!it.path.isNullOrEmpty()) {
                        FileUtils.deleteRecursively(File(it.path))
                    }
                }
            }
        }
        // The list is emptied even when some entries were skipped, so a second run finds nothing
        // to delete.
        JunkSizeCache.cacheFiles?.clear()
        emitter.onNext(true)
    }

}
