/*
 * Binds FileItem entries to rows that show the name, a date, the formatted size and a check box.
 * Rows are inflated in onCreateViewHolder and filled in onBindViewHolder from getItem. Check box
 * changes go to a FileCheckListener built with this adapter and the row's position.
 */
package com.zalnevan.clean.master.home.second.wechat.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.cache.entity.FileItem
import app.cache.wechat.listener.FileCheckListener
import app.clean.format.FileSizeFormatter
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.adapter.BaseRecyclerAdapter
import com.zalnevan.clean.master.common.widget.CheckSelectView
import util.date.DateUtils

class FilesListAdapter(context: Context)
    : BaseRecyclerAdapter<FileItem, FilesListAdapter.FilesViewHolder>(context) {

    var itemCheckListener: OnItemCheckListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilesViewHolder {
        val rootView = LayoutInflater.from(context).inflate(R.layout.kii_item_file_list, parent, false)
        return FilesViewHolder(rootView)
    }

    override fun onBindViewHolder(viewHolder: FilesViewHolder, position: Int) {
        // When getItem yields null, nothing is set, so the recycled row keeps what it showed
        // before.
        getItem(position)?.apply {
            viewHolder.nameView?.text = name
            // The date uses a year, month, day pattern with the literal characters given.
            viewHolder.timeView?.text =
                DateUtils.formatDate(
                    time,
                    "yyyy年MM月dd日"
                )
            viewHolder.sizeView?.text = FileSizeFormatter.formatSizeText(size)
            // The check view takes 1 for checked and 0 for unchecked.
            viewHolder.checkView?.checkState = if (selected) 1 else 0
            // A new listener is set on every bind because holders are recycled; an old one would
            // report the position of the row the holder showed before.
            viewHolder.checkView?.checkChangedListener = FileCheckListener(this@FilesListAdapter, position)
        }
    }

    /**
     * Looks up its views once per holder; each is null if the layout lacks that id.
     */
    class FilesViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

        val nameView: TextView? = rootView.findViewById<TextView>(R.id.file_item_name_text)
        val timeView: TextView? = rootView.findViewById<TextView>(R.id.file_item_time_text)
        val checkView: CheckSelectView? = rootView.findViewById<CheckSelectView>(R.id.file_item_check_view)
        val sizeView: TextView? = rootView.findViewById<TextView>(R.id.file_item_size_text)

    }

    interface OnItemCheckListener {
        fun onItemCheck(position: Int)
    }

}
