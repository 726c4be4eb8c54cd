/*
 * Restores the fragment's window alpha to 1 when the popup it watches is dismissed.
 */
package app.clean.home.listener

import android.widget.PopupWindow
import com.zalnevan.clean.master.home.module.main.HomeMainFragment

class PopupDismissListener(private val fragment: HomeMainFragment) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        fragment.setWindowAlpha(1F)
    }
}
