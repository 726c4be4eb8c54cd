/*
 * Applies a check change on one scan result row: the child app at groupPosition and childPosition
 * is marked selected when state is 1, then its row and its group header are redrawn and the
 * adapter's itemCheckListener is told.
 */
package app.clean.battery.result

import com.zalnevan.clean.master.common.widget.CheckSelectView
import com.zalnevan.clean.master.home.second.battery.adapter.BatteryScanResultAdapter

class ScanResultCheckListener(
    private val adapter: BatteryScanResultAdapter,
    private val groupPosition: Int,
    private val childPosition: Int,
    private val holder: BatteryScanResultAdapter.ScanResultViewHolder
) : CheckSelectView.OnCheckChangedListener {

    override fun onCheckChanged(state: Int) {
        val position: Int = holder.getAdapterPosition()
        val appInfo = adapter.getChild(groupPosition, childPosition)
        if (appInfo != null) {
            appInfo.selected = state == 1
            adapter.notifyItemChanged(position)
            // 同时刷新所在组头的勾选状态。
            val groupOffsets: IntArray? = adapter.groupOffsets
            // groupOffsets gives each group's header position; with no array or an out-of-range
            // groupPosition, position 0 is refreshed.
            val headerPos: Int = if (groupOffsets == null) 0 else groupOffsets.getOrElse(groupPosition) { 0 }
            adapter.notifyItemChanged(headerPos)
            adapter.itemCheckListener?.onCheckChanged(appInfo, groupPosition, childPosition)
        }
    }
}
