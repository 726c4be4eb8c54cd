/*
 * Fetches the server time and stores it in AppPrefs, converting the seconds to milliseconds and
 * saving the local time of the successful fetch. Two shared fields throttle sync: no request
 * starts while one is in flight or within 5 seconds of the last attempt.
 */
package app.servertime

import app.core.storage.AppPrefs
import app.network.ApiObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * 服务器时间同步工具类
 */
object ServerTimeSync {

    private var syncing = false
    private var lastSyncTime: Long = 0

    fun sync() {
        if (syncing) return
        if (abs(System.currentTimeMillis() - lastSyncTime) < TimeUnit.SECONDS.toMillis(5)) return

        syncing = true
        lastSyncTime = System.currentTimeMillis()
        try {
            TimeApi.holder.api
                    .fetchServerTime(HashMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(TimeCallback())
        } catch (e: Throwable) {
            // The flag is cleared when subscribing throws, so a later call can retry once the
            // 5-second window passes.
            syncing = false
        }
    }

    private class TimeCallback : ApiObserver<TimeResponse>() {
        override fun onNext(t: TimeResponse) {
            syncing = false
            val serverTime: Long = t.serverTime
            // A zero or negative time is ignored, but syncing has already been cleared.
            if (serverTime > 0) {
                AppPrefs
                        .putLong("common_server_time_saved_in_local_key", serverTime * 1000)
                AppPrefs
                        .putLong("common_last_get_server_time_success_key", System.currentTimeMillis())
            }
        }

        override fun onFailure(code: Int, msg: String?) {
            syncing = false
        }
    }

}
