/*
 * Applies a child row's checkbox change to its entity, where 1 means selected and any other value
 * clears it. It then redraws the row and its group header and tells the adapter's listener.
 */
package app.junk.scanresult.listener

import com.zalnevan.clean.master.common.widget.CheckSelectView
import com.zalnevan.clean.master.home.second.junk.adapter.ScanResultAdapter

/**
 * 扫描结果项选中状态切换监听类
 */
class ScanResultChildCheckListener(
    private val scanResultAdapter: ScanResultAdapter,
    private val groupPosition: Int,
    private val childPosition: Int,
    private val holder: ScanResultAdapter.ScanResultViewHolder
) :
    CheckSelectView.OnCheckChangedListener {

    override fun onCheckChanged(checked: Int) {
        val adapterPosition = holder.adapterPosition
        val entity =
            scanResultAdapter.getChild(groupPosition, childPosition) ?: return
        entity.selected = checked == 1
        scanResultAdapter.notifyItemChanged(adapterPosition)
        // The group header position comes from groupOffsets. If that array or index is missing,
        // row 0 is redrawn instead.
        scanResultAdapter.notifyItemChanged(scanResultAdapter.groupOffsets?.getOrNull(groupPosition) ?: 0)
        scanResultAdapter.listener?.onChildCheckChanged(entity, groupPosition, childPosition)
    }

}
