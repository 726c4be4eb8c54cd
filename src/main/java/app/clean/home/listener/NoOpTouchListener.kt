/*
 * Touch listener that never consumes an event, always returning false.
 */
package app.clean.home.listener

import android.view.MotionEvent
import android.view.View

object NoOpTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return false
    }
}
