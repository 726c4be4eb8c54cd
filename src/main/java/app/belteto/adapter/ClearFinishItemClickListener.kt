/*
 * Turns a debounced click on one clear-finish list row into the adapter's item-click callback,
 * passing that row's type.
 */
package app.belteto.adapter

import android.view.View
import com.zalnevan.clean.master.home.second.common.adapter.ClearFinishAdapter
import view.click.DebouncedClickListener

/**
 * 清理完成页面适配器项点击监听类
 */
class ClearFinishItemClickListener(private val adapter: ClearFinishAdapter,
                                   private val item: ClearFinishAdapter.ClearFinishItem
) : DebouncedClickListener() {

    override fun onSafeClick(v: View?) {
        // Nothing happens when the adapter has no listener set.
        adapter.itemClickListener?.onItemClick(item.type)
    }

}
