/*
 * Backs the scanning-progress list: a fixed set of five junk types, each row showing the type's
 * icon and label, a loading indicator and the size found so far. The rows are built once in init,
 * and updateJunkItem changes one ScanItem in place and then redraws the whole list.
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
import app.junk.JunkTypeResources
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.adapter.BaseRecyclerAdapter
import com.zalnevan.clean.master.home.second.junk.widget.ScanLoadingView

/**
 * Scanning列表适配器
 *
 */
class ScanningAdapter(context: Context) : BaseRecyclerAdapter<ScanningAdapter.ScanItem, RecyclerView.ViewHolder>(context) {

    /**
     * Row order is fixed here, from cache_files first to run_process last; every later update
     * finds its row by this type key.
     */
    init {
        val scanItems = ArrayList<ScanItem>()
        scanItems.add(ScanItem("cache_files"))
        scanItems.add(ScanItem("leaved_file"))
        scanItems.add(ScanItem("leaved_ads"))
        scanItems.add(ScanItem("invalid_apk"))
        scanItems.add(ScanItem("run_process"))
        items = scanItems
        notifyDataSetChanged()
    }


    /**
     * 更新Item大小和加载状态
     */
    fun updateJunkItem(junkType: String?, junkSize: Long, loadingComplete: Boolean) {
        // A null or empty type, or a type with no row, changes nothing and triggers no redraw;
        // only the first matching row is updated.
        var scanItem: ScanItem? = null
        if (!junkType.isNullOrEmpty()) {
            scanItem = items?.firstOrNull { it.junkType == junkType }
        }
        if (scanItem != null) {
            scanItem.isLoadingComplete = loadingComplete
            scanItem.junkSize = junkSize
            // Refreshes every row, not only the one that changed.
            notifyDataSetChanged()
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ScanningViewHolder
        // When getItem gives null, the recycled row keeps its old content.
        val scanItem = getItem(position)
        if (scanItem != null) {
            itemHolder.iconView?.setImageResource(JunkTypeResources.getIconRes(scanItem.junkType))
            itemHolder.titleView?.text = JunkTypeResources.getLabel(scanItem.junkType)
            itemHolder.loadingView?.loadingComplete = scanItem.isLoadingComplete
            itemHolder.sizeView?.text = FileSizeFormatter.formatSizeText(scanItem.junkSize)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_scanning_item_view, parent, false)
        return ScanningViewHolder(view);
    }

    class ScanningViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val iconView: ImageView? = itemView.findViewById(R.id.scanning_icon_view)

        val titleView: TextView? = itemView.findViewById(R.id.scanning_title_view)

        val loadingView: ScanLoadingView? = itemView.findViewById(R.id.scanning_loading_view)

        val sizeView: TextView? = itemView.findViewById(R.id.scanning_size_view)
    }

    /**
     * Mutable per-row state that starts as not complete with size 0 until updateJunkItem reports
     * progress.
     */
    class ScanItem(val junkType: String) {
        var isLoadingComplete = false

        var junkSize = 0L

    }
}
