/*
 * Turns a debounced click on an uninstall list row into the adapter listener's onItemClick, with
 * the row index fixed at construction. If there is no listener, nothing happens.
 */
package app.uninstall.listener

import android.view.View
import com.zalnevan.clean.master.home.second.uninstall.adapter.UninstallListAdapter
import view.click.DebouncedClickListener

/**
 * 卸载页条目点击事件
 */
class UninstallItemClickListener(private val adapter: UninstallListAdapter,
                                 private val index: Int) : DebouncedClickListener() {

    override fun onSafeClick(v: View?) {
        adapter.listener?.onItemClick(index)
    }
}
