/*
 * Binds DocItem entries to the voice rows that WeChatVoiceActivity lists, showing the name, a
 * date, the formatted size and a check box. Check box changes go to a VoiceCheckListener built
 * with this adapter and the row position. The activity reads each item's selected flag and size to
 * total the delete label and to pick the files to delete.
 */
package com.zalnevan.clean.master.home.second.wechat.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.cache.entity.DocItem
import app.cache.wechat.listener.VoiceCheckListener
import app.clean.format.FileSizeFormatter
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.adapter.BaseRecyclerAdapter
import com.zalnevan.clean.master.common.widget.CheckSelectView
import util.date.DateUtils

class VoiceListAdapter(context: Context) : BaseRecyclerAdapter<DocItem, VoiceListAdapter.VoiceViewHolder>(context) {

    /**
     * Set by WeChatVoiceActivity so that a check change can refresh its delete button label.
     */
    var itemCheckListener: OnItemCheckListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoiceViewHolder {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.kii_item_wechat_voice, parent, false)
        return VoiceViewHolder(
            rootView
        )
    }

    override fun onBindViewHolder(viewHolder: VoiceViewHolder, position: Int) {
        getItem(position)?.apply {
            viewHolder.nameView?.text = name
            // The date uses a year, month, day pattern with the literal characters given.
            viewHolder.timeView?.text =
                DateUtils.formatDate(
                    time,
                    "yyyy年MM月dd日"
                )
            viewHolder.sizeView?.text = FileSizeFormatter.formatSizeText(size)
            viewHolder.checkView?.checkState = if (selected) 1 else 0
            // Set afresh on each bind, since a recycled holder would otherwise carry an earlier
            // row's position.
            viewHolder.checkView?.checkChangedListener = VoiceCheckListener(this@VoiceListAdapter, position)
        }
    }

    /**
     * Holds the row views, found once per holder; any of them may be null.
     */
    class VoiceViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

        val nameView: TextView? = rootView.findViewById<TextView>(R.id.wechat_voice_item_name_text)
        val timeView: TextView? = rootView.findViewById<TextView>(R.id.wechat_voice_item_time_text)
        val checkView: CheckSelectView? =
            rootView.findViewById<CheckSelectView>(R.id.wechat_voice_item_check_view)
        val sizeView: TextView? = rootView.findViewById<TextView>(R.id.wechat_voice_item_size_text)

    }

    interface OnItemCheckListener {
        fun onItemCheck(position: Int)
    }

}
