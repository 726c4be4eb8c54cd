/*
 * Binds JunkItem entries to rows inflated from common_grid_item_layout, showing each item's icon
 * drawable and app label. The view holder looks up the icon and label views once when it is
 * created, so binding only sets their contents.
 */
package com.zalnevan.clean.master.home.second.memory.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.clean.model2.JunkItem
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.adapter.BaseRecyclerAdapter

class ProcessListAdapter(context: Context)
    : BaseRecyclerAdapter<JunkItem, ProcessListAdapter.ProcessViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProcessViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.common_grid_item_layout, parent, false)
        return ProcessViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ProcessViewHolder, position: Int) {
        val item = getItem(position)
        // A null item leaves the recycled row showing whatever it held before, since neither view
        // is touched.
        if (item != null) {
            viewHolder.iconView?.setImageDrawable(item.iconDrawable)
            viewHolder.labelView?.text = item.appLabelName
        }
    }

    class ProcessViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView? = itemView.findViewById(R.id.junk_icon_view)
        val labelView: TextView? = itemView.findViewById(R.id.junk_label_view)
    }

}
