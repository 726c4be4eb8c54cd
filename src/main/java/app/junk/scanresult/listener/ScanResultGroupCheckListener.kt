/*
 * Sets every child of a group to the group checkbox's new state, where 1 means selected. It then
 * redraws the group and its children and reports the group's key to the adapter's listener.
 */
package app.junk.scanresult.listener

import com.zalnevan.clean.master.common.widget.CheckSelectView
import com.zalnevan.clean.master.home.second.junk.adapter.ScanResultAdapter

/**
 * 扫描结果 组群选择状态切换
 */
class ScanResultGroupCheckListener(
    private val scanResultAdapter: ScanResultAdapter,
    private val groupPosition: Int,
    private val holder: ScanResultAdapter.ScanResultViewHolder
) :
    CheckSelectView.OnCheckChangedListener {

    override fun onCheckChanged(checked: Int) {
        val adapterPosition = holder.adapterPosition
        val children = scanResultAdapter.getChildren(groupPosition)
        val size: Int
        // A group with null or no children changes nothing and reports nothing.
        if (children != null && children.isNotEmpty()) {
            size = children.size
            for (i in 0 until size) {
                children[i].selected = checked == 1
            }
            // 刷新组条目及其全部子条目
            scanResultAdapter.notifyItemRangeChanged(adapterPosition, size + 1)
            scanResultAdapter.listener?.onGroupCheckChanged(
                scanResultAdapter.getGroupKey(
                    groupPosition
                ) as String, groupPosition
            )
        }
    }
}
