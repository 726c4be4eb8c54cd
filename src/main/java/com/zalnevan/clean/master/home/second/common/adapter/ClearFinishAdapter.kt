/*
 * Shows a list of suggestion cards, each built from a numeric type that selects its icon, title,
 * description and button label. The list starts with types 1, 2 and 5, and updateItems replaces it
 * as a whole. onBindViewHolder maps the type of the item at a position to resources and strings.
 * It then wires the card's button to a ClearFinishItemClickListener built from this adapter and
 * that item.
 */
package com.zalnevan.clean.master.home.second.common.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.belteto.adapter.ClearFinishItemClickListener

import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.adapter.BaseRecyclerAdapter

class ClearFinishAdapter(context: Context) : BaseRecyclerAdapter<ClearFinishAdapter.ClearFinishItem, RecyclerView.ViewHolder>(context) {

    /**
     * Seeds three default cards so that something shows before updateItems is called.
     */
    init {
        val finishItems = ArrayList<ClearFinishItem>()
        finishItems.add(ClearFinishItem(1))
        finishItems.add(ClearFinishItem(2))
        finishItems.add(ClearFinishItem(5))
        items = finishItems
        notifyDataSetChanged()
    }

    /**
     * Nothing in this class reads this property; callers set it.
     */
    var itemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ClearFinishViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.layout_clear_finish_item, parent, false))
    }

    /**
     * A null or empty list is ignored and the current cards stay. Otherwise each type becomes one
     * card in the same order, duplicates kept, so [0, 0, 3] gives two junk cards and one uninstall
     * card.
     */
    fun updateItems(itemTypes: List<Int>?) {
        if (itemTypes == null || itemTypes.isEmpty()) {
            return
        }
        val newItems = ArrayList<ClearFinishItem>()
        for (type in itemTypes) {
            newItems.add(ClearFinishItem(type))
        }
        items = newItems
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ClearFinishViewHolder.
        holder as ClearFinishViewHolder
        // A position with no item leaves the recycled view's old contents untouched.
        val item = getItem(position) ?: return

        holder.iconView?.let {
            // Any type outside 1 to 6, including 0, falls to the junk icon.
            val icon = when(item.type) {
                2 -> R.mipmap.ic_suggest_battery
                1 -> R.mipmap.ic_suggest_memory
                3 -> R.mipmap.ic_suggest_uninstall
                4 -> R.mipmap.ic_suggest_files
                5 -> R.mipmap.ic_suggest_notification
                6 -> R.mipmap.ic_suggest_wechat
                else -> R.mipmap.ic_suggest_junk
            }
            it.setImageResource(icon)
        }

        holder.titleView?.let {
            // An unknown type such as 7 yields null, which blanks the text left over from a
            // recycled view instead of keeping it.
            val title = when(item.type) {
                2 -> "超强省电"
                1 -> "一键加速"
                5 -> "通知栏清理"
                4 -> "文件清理"
                3 -> "软件卸载"
                0 -> "垃圾清理"
                6 -> "微信清理"
                else -> null
            }
            it.text = title
        }

        holder.descView?.let {
            val desc = when(item.type) {
                2 -> "这些进程正在大量耗电"
                1 -> "内存占用高，手机运行缓慢"
                5 -> "发现骚扰通知"
                4 -> "手动清理不用的文件"
                3 -> "卸载好久不用的应用"
                0 -> "已检测到大量残留垃圾"
                6 -> "发现大量缓存垃圾"
                else -> null
            }
            it.text = desc
        }

        holder.actionView?.let {
            val action = when(item.type) {
                2 -> "立即省电"
                1 -> "立即加速"
                3 -> "立即卸载"
                4, 5,
                0, 6 -> "立即清理"
                else -> null
            }
            it.text = action
        }

        // The listener is set on every bind, so a recycled button refers to the item now at this
        // position.
        holder.actionView?.setOnClickListener(ClearFinishItemClickListener(this, item))
    }

    /**
     * Passes only the card's type number, not its position.
     */
    interface OnItemClickListener {
        fun onItemClick(type: Int)
    }

    // type: 0 junk, 1 accelerate, 2 power saving, 3 uninstall, 4 files, 5 notification bar, 6 WeChat
    class ClearFinishItem(type: Int) {
        val type = type
    }

    /**
     * Each view is looked up once per holder. They are nullable, so a layout missing an id just
     * skips that part of binding.
     */
    class ClearFinishViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView = itemView.findViewById<ImageView?>(R.id.clear_finish_icon_view)
        val titleView = itemView.findViewById<TextView?>(R.id.clear_finish_title_view)
        val descView = itemView.findViewById<TextView?>(R.id.clear_finish_desc_view)
        val actionView = itemView.findViewById<TextView?>(R.id.clear_finish_action_view)
    }
}
