/*
 * Gives a close helper that swallows any Throwable from close, printing its stack trace only when
 * debug output is enabled.
 */
package app.lib.common.util

import app.base.AppGlobals
import java.io.Closeable

object AppUtils {

    /**
     * Closes without throwing; a null is ignored.
     */
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }
    }
}
