/*
 * Writes debug and error logcat messages with "-appdev" appended to each tag, but only while
 * AppGlobals.debugEnabled is true; otherwise both calls do nothing.
 */
package app.core.log

import android.util.Log
import app.base.AppGlobals

/**
 * 日志管理
 */
object Logger : Any() {

    /**
     * 打印调试日志
     */
    fun logDebug(tag: String, msg: String?) {
        if (AppGlobals.debugEnabled) {
            Log.d("$tag-appdev", msg)
        }
    }

    /**
     * 打印异常日志
     */
    fun logError(tag: String, msg: String?) {
        if (AppGlobals.debugEnabled) {
            Log.e("$tag-appdev", msg)
        }
    }

}
