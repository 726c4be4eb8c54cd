/*
 * Toggles a CheckSelectView on a debounced click: the change runs later through post, turns state
 * 1 into 0 and any other state into 1, refreshes the image, and notifies checkChangedListener only
 * if the state changed.
 */
package app.clean.select.click

import android.view.View
import com.zalnevan.clean.master.common.widget.CheckSelectView
import view.click.DebouncedClickListener

class CheckSelectClickListener(private val checkView: CheckSelectView) : DebouncedClickListener() {

    override fun onSafeClick(view: View?) {
        checkView.post {
            // 在选中(1)与未选中(0)之间切换
            val previousState: Int = checkView.checkState
            checkView.checkState = if (previousState != 1) 1 else 0
            checkView.updateImage()
            if (checkView.checkState != previousState) {
                checkView.checkChangedListener?.onCheckChanged(checkView.checkState)
            }
        }
    }
}
