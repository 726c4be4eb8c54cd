/*
 * Shares one Handler on the main looper; JunkScanner posts its notify tasks through it.
 */
package app.junk

import android.os.Handler
import android.os.Looper

class MainThreadPoster {
    companion object {
        /**
         * Always null.
         */
        val NONE: MainThreadPoster? = null
        val mainHandler: Handler = Handler(Looper.getMainLooper())
    }

}
