/*
 * Shows battery scan results as an expandable list in which each group key is a type string and
 * its children are JunkItem entries. One ScanResultViewHolder class serves both group and child
 * rows, built from different layouts. Group rows show the type's icon, label and a count text.
 * Child rows show the app icon, label and a check view bound to the item's selected flag. A check
 * change writes into the JunkItem, refreshes the row and then notifies itemCheckListener, which
 * can call getSelectedCount to total selections across all groups.
 */
package com.zalnevan.clean.master.home.second.battery.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.junk.JunkTypeResources
import app.clean.model2.JunkItem
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.adapter.BaseExpandAdapter
import com.zalnevan.clean.master.common.widget.CheckSelectView

class BatteryScanResultAdapter(context: Context, data: LinkedHashMap<String, List<JunkItem>>? = null) : BaseExpandAdapter<String, JunkItem, RecyclerView.ViewHolder>(data) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    var itemCheckListener: ItemCheckListener? = null

    /**
     * Every view is looked up as nullable, so the group and child layouts can leave out views they
     * don't use; all binds reach them through safe calls.
     */
    class ScanResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView? = itemView.findViewById(R.id.item_scan_result_icon_view)
        val labelView: TextView? = itemView.findViewById(R.id.item_scan_result_label_view)
        val descView: TextView? = itemView.findViewById(R.id.item_scan_result_desc_view)
        val arrowView: ImageView? = itemView.findViewById(R.id.item_scan_arrow_view)
        val checkView: CheckSelectView? = itemView.findViewById(R.id.item_scan_result_check_view)
        val dividerView: View? = itemView.findViewById(R.id.item_scan_result_divider_view)
    }


    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        val viewHolder = holder as ScanResultViewHolder
        getChild(groupPosition, childPosition)?.let {
            // The first child of a group hides its divider with INVISIBLE rather than GONE, so the
            // row keeps the same height.
            viewHolder.dividerView?.visibility =
                    if (childPosition == 0) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }

            viewHolder.iconView?.setImageDrawable(it.iconDrawable)
            viewHolder.labelView?.text = it.appLabelName

            viewHolder.checkView?.checkState =
                    if (it.selected) 1
                    else 0

            // Each bind replaces the previous listener, so a recycled holder reports the item it
            // now shows, using the groupPosition and childPosition captured at bind time.
            viewHolder.checkView?.checkChangedListener = object : CheckSelectView.OnCheckChangedListener {
                override fun onCheckChanged(state: Int) {
                    // The selected flag is written before the listener fires, so a
                    // getSelectedCount call made from the listener already includes this change.
                    it.selected = state == 1
                    notifyItemChanged(viewHolder.adapterPosition)
                    itemCheckListener?.onCheckChanged(it, groupPosition, childPosition)
                }
            }

            viewHolder.descView?.visibility = View.GONE
        }
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ScanResultViewHolder(inflater.inflate(R.layout.item_scan_result_group, parent, false))
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        val viewHolder = holder as ScanResultViewHolder

        val type: String? = getGroupKey(groupPosition)
        viewHolder.iconView?.setImageResource(JunkTypeResources.getIconRes(type))
        viewHolder.labelView?.text = JunkTypeResources.getLabel(type)

        val items: List<Any>? = getChildren(groupPosition)

        // Only the "powerst_app" type gets the first wording, and every other type, null included,
        // gets the second. A non-empty list puts its size in front of the text; for example, 3
        // children give "3" followed by the label text.
        val desc: String = when (type) {
            "powerst_app" -> {
                if (items.isNullOrEmpty()) {
                    "待休眠应用"
                } else {
                    "${items.size}个待休眠应用"
                }
            }
            else -> {
                if (items.isNullOrEmpty()) {
                    "必要的应用"
                } else {
                    "${items.size}个必要的应用"
                }
            }
        }

        viewHolder.descView?.text = desc

    }

    override fun onGroupExpandChanged(holder: RecyclerView.ViewHolder, groupPosition: Int, isExpanded: Boolean) {
        val viewHolder = holder as ScanResultViewHolder
        // The arrow image follows the expand state reported by the base adapter.
        viewHolder.arrowView?.setImageResource(
                if (isExpanded) R.mipmap.scan_result_expand_bg
                else R.mipmap.scan_result_spread_bg
        )
    }


    override fun onCreateChildViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ScanResultViewHolder(inflater.inflate(R.layout.item_scan_result_child, parent, false))
    }

    /**
     * Counts selected children across all groups and returns 0 when there is no data.
     */
    fun getSelectedCount(): Int {
        var count = 0
        var groupCount = groups?.size ?: 0
        // Groups are walked by position through getChildren, the same lookup the binders use, and
        // a null child list adds nothing.
        for (groupPos in 0 until groupCount) {
            var children = getChildren(groupPos)
            if (children != null) {
                for (item in children) {
                    if (item.selected) ++count
                }
            }
        }
        return count
    }

    /**
     * Called after the item's selected flag has already been updated, with the positions captured
     * when the row was last bound.
     */
    interface ItemCheckListener {
        fun onCheckChanged(item: JunkItem, groupPosition: Int, childPosition: Int)
    }


}
