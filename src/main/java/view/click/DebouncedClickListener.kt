/*
 * Click listener that ignores clicks within 1000 ms of the last accepted click on this instance.
 */
package view.click

import android.view.View

abstract class DebouncedClickListener : View.OnClickListener {
    private var lastClickTime: Long = 0

    final override fun onClick(v: View?) {
        val currentTime: Long = System.currentTimeMillis()
        // Rejected clicks do not restart the window.
        if (currentTime - lastClickTime < 1000) {
            return
        }
        lastClickTime = currentTime

        onSafeClick(v)
    }

    abstract fun onSafeClick(v: View?)
}
