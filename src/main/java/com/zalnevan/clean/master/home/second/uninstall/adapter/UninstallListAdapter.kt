/*
 * Binds each UninstallAppInfo into a row with icon, name, an optional size line and three state
 * views. onCreateViewHolder always inflates item_uninstall_list into an UninstallViewHolder.
 * onBindViewHolder reads the item at the position from the base adapter and, from the item's
 * state, shows only one of the action text, loading spinner or status text. Every bind sets all of
 * these visibility flags, so a recycled row never keeps an earlier item's layout.
 */
package com.zalnevan.clean.master.home.second.uninstall.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import app.clean.format.FileSizeFormatter
import app.uninstall.listener.UninstallItemClickListener
import app.uninstall.model.UninstallAppInfo
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.adapter.BaseRecyclerAdapter
import com.zalnevan.clean.master.common.widget.CircleLoadView

class UninstallListAdapter(context: Context) : BaseRecyclerAdapter<UninstallAppInfo, RecyclerView.ViewHolder>(context) {

    /** 回调点击项目 */
    var listener: ItemClickCallback? = null

    interface ItemClickCallback {

        /**
         * 点击项目回调
         *
         * @param position 点击项目在集合中的位置
         */
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewRoot = LayoutInflater.from(context).inflate(R.layout.item_uninstall_list, parent, false)
        return UninstallViewHolder(viewRoot)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns UninstallViewHolder.
        val viewHolder = holder as UninstallViewHolder

        val info = getItem(position)
        info?.let {
            viewHolder.iconView?.setImageDrawable(it.icon)
            viewHolder.nameView?.text = it.name

            // The size line appears only when codeSize is positive, yet the text shows code, data
            // and cache sizes added together. For example, 10,000 + 4,000 + 1,000 passes 15,000
            // bytes to the formatter. A codeSize of 0 hides the line with isGone, so it takes no
            // space.
            if (info.codeSize > 0) {
                viewHolder.sizeView?.isVisible = true
                viewHolder.sizeView?.text = "应用大小：" +
                    FileSizeFormatter.formatSizeText(info.codeSize + info.dataSize + info.cacheSize)
            } else {
                viewHolder.sizeView?.isGone = true
            }

            // 按状态切换操作按钮、加载视图和状态文字
            when (info.state) {
                // State 0 is the only branch that attaches a click handler to the action view,
                // built from this adapter and the bound position.
                0 -> {
                    viewHolder.actionView?.isVisible = true
                    // The hidden views use isInvisible rather than isGone, so they keep their
                    // space and the row does not reflow as the state changes.
                    viewHolder.loadingView?.isInvisible = true
                    viewHolder.statusView?.isInvisible = true
                    viewHolder.actionView?.setOnClickListener(UninstallItemClickListener(this, position))
                }

                1 -> {
                    viewHolder.actionView?.isInvisible = true
                    viewHolder.loadingView?.isVisible = true
                    viewHolder.statusView?.isInvisible = true
                }

                2 -> {

                    viewHolder.actionView?.isInvisible = true
                    viewHolder.loadingView?.isInvisible = true
                    viewHolder.statusView?.isVisible = true
                }

                else -> {
                    // Any state other than 0, 1 or 2 hides all three views.
                    viewHolder.actionView?.isInvisible = true
                    viewHolder.loadingView?.isInvisible = true
                    viewHolder.statusView?.isInvisible = true
                }
            }
        }
    }


    class UninstallViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each lookup is typed nullable, so a layout without that id leaves the field null, and
         * every bind step skips it through a safe call.
         */
        val iconView = itemView.findViewById<ImageView?>(R.id.id_item_uninstall_list_icon_view)
        val nameView = itemView.findViewById<TextView?>(R.id.id_item_uninstall_list_name_view)
        val sizeView = itemView.findViewById<TextView?>(R.id.id_item_uninstall_list_size_view)
        val actionView = itemView.findViewById<TextView?>(R.id.id_item_uninstall_list_action_view)
        val loadingView = itemView.findViewById<CircleLoadView?>(R.id.id_item_uninstall_list_loading_view)
        val statusView = itemView.findViewById<TextView?>(R.id.id_item_uninstall_list_status_view)
    }
}
