package app.junk

import app.base.AppGlobals
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * State flow: tryStartScan moves NONE to SCANNING, then to SCANNED after scan; startClean moves
 * SCANNED to CLEANING, then to CLEANED. Completion steps run on the main thread.
 */
abstract class JunkScanner : Cancellable {

    var state: Int = STATE_NONE
    var lastCleanTime: Long = 0L

    val timeoutMs: Long = TimeUnit.MINUTES.toMillis(5)

    /**
     * The same list object is handed to notify tasks, so changes made before a task runs alter who
     * is notified.
     */
    val observers: MutableList<JunkScanListener> = ArrayList()
    var cancelled: Boolean = false

    val callbackHolder = JunkCallbackHolder()

    fun addObserver(o: JunkScanListener?) {
        if (o != null && !observers.contains(o)) {
            observers.add(o)
        }
    }

    fun removeObserver(o: JunkScanListener?) {
        if (o != null) {
            observers.remove(o)
        }
    }

    fun startClean() {
        // Only a SCANNED scanner cleans, so tryStartScan must have finished its scan first.
        if (state != STATE_SCANNED) {
            // already cleaning or not scanned
            return
        }
        state = STATE_CLEANING
        runInBackground({
            clean(callbackHolder)
            // Set only if clean returned; a throw skips this line.
            lastCleanTime = System.currentTimeMillis()
        }, {
            // The clean is marked finished even when clean threw.
            state = STATE_CLEANED
            if (observers.isNotEmpty()) {
                MainThreadPoster.mainHandler.post(NotifyCleanFinishedTask(observers))
            }
        })
    }

    fun isCleanFinished(): Boolean = (state == STATE_CLEANED)

    fun isExpired(): Boolean {
        // With lastCleanTime 0, any current time exceeds 300000 ms, so a clean that was never
        // stamped reads as expired.
        return Math.abs(System.currentTimeMillis() - lastCleanTime) > timeoutMs
    }

    fun tryStartScan() {
        // A cleaned but expired scanner is reset to NONE so the scan below can run again.
        if (state == STATE_CLEANED && isExpired()) {
            // 需要重新扫描，所以状态重置为未启动
            cancelled = false
            reset()
            state = STATE_NONE
        }
        // A cancel, or any state other than NONE, means the scan already ran or is running.
        if (cancelled || state != STATE_NONE) {
            // 已经启动，防止重复调用
            return
        }
        if (!cancelled) {
            // Counters are cleared before the next scan accumulates into them.
            callbackHolder.typeSizes.clear()
            callbackHolder.totalSize = 0
            callbackHolder.cleanedSize = 0
            if (observers.isNotEmpty()) {
                // NotifyScanStartedTask calls onScanStarted on each observer, and it is posted
                // before the scan begins.
                MainThreadPoster.mainHandler.post(NotifyScanStartedTask(observers))
            }
        }
        // SCANNING blocks repeat calls until the completion step below sets SCANNED.
        state = STATE_SCANNING
        runInBackground({
            scan(callbackHolder)
        }, {
            // A scan that was cancelled or hit an error keeps its state, so startClean refuses to
            // run.
            if (cancelled || state == STATE_ERROR) {
                // 出错
                return@runInBackground
            }
            state = STATE_SCANNED
            if (cancelled) {
                return@runInBackground
            }
            if (observers.isNotEmpty()) {
                // NotifyScanFinishedTask calls onScanFinished on each observer.
                MainThreadPoster.mainHandler.post(NotifyScanFinishedTask(observers))
            }
        })
    }

    fun isReadyToRescan(): Boolean {
        // 扫描未完成的，也是可以重新扫描的
        if (state != STATE_CLEANED) return true
        return isExpired() // 扫描已经完成，需要判断是否已经过期，过期了才能重新扫描
    }

    abstract fun clean(callback: JunkCallback?)
    abstract fun scan(callback: JunkCallback?)

    abstract fun reset()

    override fun isCancelled(): Boolean = cancelled

    // 内部回调
    inner class JunkCallbackHolder : JunkCallback {

        val typeSizes = HashMap<String, Long>()
        var totalSize = 0L
        var cleanedSize: Long = 0

        /**
         * Null or empty paths are not forwarded.
         */
        override fun onPathStarted(path: String?) {
            if (cancelled) return
            if (observers.isEmpty() || path.isNullOrEmpty()) {
                return
            }
            MainThreadPoster.mainHandler.post(NotifyPathFoundTask(observers, path))
        }

        override fun onTypeProgress(innerType: String, size: Long) {
            if (cancelled) return
            // Sizes of zero or less are ignored, so totals only grow.
            if (size <= 0) {
                return
            } else {
                // Accumulates per type: 100 then 50 for one type posts 100, then 150.
                val innerSize = size + (typeSizes[innerType] ?: 0L)
                typeSizes[innerType] = innerSize
                // A sum that overflowed Long to a negative value is not posted.
                if (observers.isNotEmpty() && innerSize >= 0) {
                    MainThreadPoster.mainHandler.post(NotifyTypeUpdateTask(observers, innerType, innerSize))
                }

                // Sums across types: 100 in one type and 50 in another gives 150.
                totalSize += size
                if (observers.isNotEmpty() && totalSize >= 0) {
                    MainThreadPoster.mainHandler.post(NotifyTotalUpdateTask(observers, totalSize))
                }
            }
        }

        override fun onCleaned(size: Long) {
            // Not gated on cancelled; cleaned sizes are subtracted from the total, so a total of
            // 150 after 50 cleaned posts 100.
            cleanedSize += size
            val remainingSize = totalSize - cleanedSize
            if (observers.isNotEmpty()) {
                MainThreadPoster.mainHandler.post(NotifyRemainingSizeTask(observers, remainingSize))
            }
        }

        override fun onTypeFinished(innerType: String) {
            if (cancelled) return
            val size = typeSizes[innerType] ?: 0L
            if (observers.isNotEmpty() && size >= 0) {
                MainThreadPoster.mainHandler.post(NotifyTypeFinishedTask(observers, innerType, size))
            }
        }
    }

    /**
     * Runs the callback on completion and on error alike.
     */
    class CompleteObserver(val callback: () -> Unit) : NoOpObserver<Int>() {
        override fun onComplete() {
            callback.invoke()
        }

        override fun onError(e: Throwable) {
            callback.invoke()
        }
    }

    fun runInBackground(
            threadExecute: () -> Unit,
            completeExecute: () -> Unit) {
        // Exceptions from threadExecute are caught, so the stream still completes and
        // completeExecute runs.
        val obs = Observable.create<Int> {
            try {
                threadExecute.invoke()
            } catch (t: Throwable) {
                if (AppGlobals.debugEnabled) t.printStackTrace()
            }
            it.onComplete()
        }
        // completeExecute is delivered on the Android main thread.
        obs.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CompleteObserver(completeExecute))
    }

    companion object {
        /**
         * Values are compared for equality and, in JunkOptimizeActivity, also ordered.
         */
        const val STATE_NONE = 0
        const val STATE_SCANNING = 1
        const val STATE_ERROR = 2
        const val STATE_SCANNED = 3
        const val STATE_CLEANING = 4
        const val STATE_CLEANED = 5

    }
}
