/*
 * Binds cached NotificationInfo entries into rows of a RecyclerView, showing each entry's time as
 * a year-month-day date. onCreateViewHolder inflates one row layout and wraps it in
 * NotificationViewHolder, which looks up its four child views once. onBindViewHolder then fills
 * those views from the item at the given position.
 */
package com.zalnevan.clean.master.home.second.notification.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.notification.model.NotificationInfo
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.adapter.BaseRecyclerAdapter
import util.date.DateUtils
import java.text.SimpleDateFormat
import java.util.Locale

class NotificationListAdapter(context: Context) : BaseRecyclerAdapter<NotificationInfo, RecyclerView.ViewHolder>(context) {

    private val timeFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_notification_list, parent, false)
        return NotificationViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates NotificationViewHolder; any
        // other holder type would throw ClassCastException here.
        holder as NotificationViewHolder

        // If getItem yields null for this position, the row keeps whatever its previous binding
        // left in it.
        val info = getItem(position) ?: return
        holder.iconView?.setImageDrawable(info.iconDrawable)
        holder.titleView?.text = info.title
        holder.contentView?.text = info.content
        holder.timeView?.text = DateUtils.formatDate(info.time, "yyyy-MM-dd")
    }

    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * findViewById returns null when the row layout lacks the id, so each view is nullable and
         * binding skips a missing view through safe calls.
         */
        val iconView: ImageView? = itemView.findViewById(R.id.notification_list_item_image_view)
        val titleView: TextView? = itemView.findViewById(R.id.notification_list_item_title_view)
        val contentView: TextView? = itemView.findViewById(R.id.notification_list_item_desc_view)
        val timeView: TextView? = itemView.findViewById(R.id.notification_list_item_time_view)
    }

}
