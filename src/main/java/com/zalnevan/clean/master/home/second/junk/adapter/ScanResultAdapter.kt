/*
 * Feeds an expandable RecyclerView with scan results grouped by a junk type key, with JunkItem
 * children under each group. Group rows show the type label, the formatted selected size and a
 * check state, both taken from JunkSizeCalculator. Child rows show one item's icon, name, check
 * mark and a status and size that depend on its type. Both row kinds use ScanResultViewHolder, and
 * every bind attaches a new check listener built from this adapter, the current positions and the
 * holder.
 */
package com.zalnevan.clean.master.home.second.junk.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.clean.format.FileSizeFormatter
import app.clean.junk.selection.JunkSizeCalculator
import app.junk.scanresult.listener.ScanResultChildCheckListener
import app.junk.scanresult.listener.ScanResultGroupCheckListener
import app.junk.JunkTypeResources
import app.clean.model2.JunkItem
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.adapter.BaseExpandAdapter
import com.zalnevan.clean.master.common.widget.CheckSelectView

class ScanResultAdapter(context: Context, groups: LinkedHashMap<String, List<JunkItem>>? = null) : BaseExpandAdapter<String, JunkItem, RecyclerView.ViewHolder>(groups) {
    /**
     * Created once from the constructor context and reused to inflate both group and child
     * layouts.
     */
    private val inflater = LayoutInflater.from(context)

    /**
     * 点击事件监听
     */
    var listener: OnCheckChangeListener? = null;

    /**
     * Group and child rows inflate different layouts but share one holder class.
     */
    override fun onCreateGroupViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.layout_scan_result_item, parent, false)
        return ScanResultViewHolder(view)
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        val itemHolder = holder as ScanResultViewHolder
        // A null group key throws here.
        val groupKey = getGroupKey(groupPosition)!!
        itemHolder.labelView?.text = JunkTypeResources.getLabel(groupKey)
        //计算分组大小和选中值
        val children = getChildren(groupPosition)
        // The pair holds the selected size first and the group check state second, so the size
        // text and the check view come from one pass over the children.
        val selectionSummary = JunkSizeCalculator.summarizeSelection(children, false)
        val selectedSize = selectionSummary.first
        val checkState = selectionSummary.second
        // Running-process groups hide the size with INVISIBLE, which keeps its space in the row,
        // unlike GONE.
        itemHolder.sizeView?.visibility = if (groupKey == "run_process") View.INVISIBLE else View.VISIBLE
        itemHolder.checkView?.visibility = View.VISIBLE
        //设置视图值
        itemHolder.sizeView?.text = FileSizeFormatter.formatSizeText(selectedSize)
        itemHolder.checkView?.checkState = checkState
        // A new listener is made on every bind because a recycled holder can move to another
        // position; it captures the group position in use now.
        itemHolder.checkView?.checkChangedListener = ScanResultGroupCheckListener(this, groupPosition, itemHolder)
    }

    override fun onGroupExpandChanged(holder: RecyclerView.ViewHolder, groupPosition: Int, expanded: Boolean) {
        val itemHolder = holder as ScanResultViewHolder
        // Shows the up arrow when the group is open and the down arrow when it is closed.
        itemHolder.arrowView?.setImageResource(if (expanded) R.drawable.optimize_arrow_up else R.drawable.optimize_arrow_down)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.layout_scan_result_child_item, parent, false)
        return ScanResultViewHolder(view)
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        val itemHolder = holder as ScanResultViewHolder
        // When the child is null, the recycled row keeps whatever it showed from its last bind.
        val junkItem = getChild(groupPosition, childPosition)
        junkItem?.let {
            // The background view is hidden on the first child of each group and shown on every
            // later child.
            itemHolder.backgroundView?.visibility = if (childPosition == 0) View.INVISIBLE else View.VISIBLE
            //设置图标和文字
            itemHolder.iconView?.setImageDrawable(it.iconDrawable)
            itemHolder.labelView?.text = it.appLabelName
            //设置选中状态
            itemHolder.checkView?.checkState = if (it.selected) 1 else 0
            itemHolder.checkView?.checkChangedListener = ScanResultChildCheckListener(this, groupPosition, childPosition, itemHolder)
            //根据垃圾类型设置状态和大小视图
            when (it.junkType) {
                "leaved_file" -> {
                    itemHolder.statusView?.visibility = View.GONE
                    itemHolder.sizeView?.visibility = View.VISIBLE
                    itemHolder.sizeView?.text = FileSizeFormatter.formatSizeText(it.junkTotalSize)
                }

                "invalid_apk" -> {
                    itemHolder.statusView?.visibility = View.VISIBLE
                    // For example, an installed apk with versionName 2.1 shows "[已安装] v2.1".
                    val installPrefix = if (it.isInstalled) "[已安装] v" else "[未安装] v"
                    val statusText = installPrefix + it.versionName
                    itemHolder.statusView?.text = statusText
                    itemHolder.sizeView?.visibility = View.VISIBLE
                    itemHolder.sizeView?.text = FileSizeFormatter.formatSizeText(it.junkTotalSize)
                }

                "run_process" -> {
                    itemHolder.statusView?.visibility = View.GONE
                    // Matches the group row: process entries show no size but keep its space.
                    itemHolder.sizeView?.visibility = View.INVISIBLE
                }

                "cache_files" -> {
                    itemHolder.statusView?.visibility = View.VISIBLE
                    itemHolder.statusView?.text = "建议清理"
                    itemHolder.sizeView?.visibility = View.VISIBLE
                    itemHolder.sizeView?.text = FileSizeFormatter.formatSizeText(it.junkTotalSize)
                }

                "leaved_ads" -> {
                    itemHolder.statusView?.visibility = View.GONE
                    itemHolder.sizeView?.visibility = View.VISIBLE
                    itemHolder.sizeView?.text = FileSizeFormatter.formatSizeText(it.junkTotalSize)
                }
                else -> {
                    itemHolder.statusView?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Children report the item and both positions, and groups report their key and position.
     */
    interface OnCheckChangeListener {
        /**
         * 子节点点击事件
         */
        fun onChildCheckChanged(junkItem: JunkItem, groupPosition: Int, childPosition: Int)

        /**
         * 组节点点击事件
         */
        fun onGroupCheckChanged(groupKey: String, groupPosition: Int)
    }

    /**
     * Serves both row layouts; each lookup is nullable, and every use goes through ?., so an id
     * missing from a layout just skips that update.
     */
    class ScanResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val backgroundView: View? = itemView.findViewById(R.id.scan_result_bg_view)

        val iconView: ImageView? = itemView.findViewById(R.id.scan_result_icon_view)

        val labelView: TextView? = itemView.findViewById(R.id.scan_result_label_view)

        val statusView: TextView? = itemView.findViewById(R.id.scan_result_status_view)

        val arrowView: ImageView? = itemView.findViewById(R.id.scan_result_arrow_view)

        val checkView: CheckSelectView? = itemView.findViewById(R.id.scan_result_check_view)

        val sizeView: TextView? = itemView.findViewById(R.id.scan_result_size_view)
    }
}
