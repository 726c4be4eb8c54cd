/*
 * Logs each received value as an error under tag corekit when debugEnabled is set, and drops it
 * otherwise; a non-Throwable value fails the cast.
 */
package app.dialog

import android.util.Log
import app.base.AppGlobals
import io.reactivex.functions.Consumer

class RxErrorLogger<T> : Consumer<T> {


    companion object {
        val instance: RxErrorLogger<Any> = RxErrorLogger<Any>()
    }


    override fun accept(value: T) {
        val throwable: Throwable = value as Throwable
        if (AppGlobals.debugEnabled) {
            Log.e("corekit", "RxJava uncaught exception", throwable)
        }
    }
}
