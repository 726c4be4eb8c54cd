/*
 * Shows ScanItem images as grid cells with a check box. Each bind loads the file at the item's
 * path through ImageLoader with no placeholder or error image, and sets the check state. It also
 * attaches an ImageCheckListener to the check box and an ImageOpenListener to the picture, both
 * built with this adapter and the row position.
 */
package com.zalnevan.clean.master.home.second.wechat.adapter

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.cache.entity.ScanItem
import app.cache.wechat.listener.ImageCheckListener
import app.cache.wechat.listener.ImageOpenListener
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.adapter.BaseRecyclerAdapter
import com.zalnevan.clean.master.common.widget.CheckSelectView
import app.image.ImageLoader
import java.io.File

class ImageListAdapter(context: Context)
    : BaseRecyclerAdapter<ScanItem, ImageListAdapter.ImageViewHolder>(context) {

    var itemCheckListener: OnItemCheckListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val rootView = LayoutInflater.from(context).inflate(R.layout.kii_item_grid_image, parent, false)
        return ImageViewHolder(rootView)
    }

    override fun onBindViewHolder(viewHolder: ImageViewHolder, position: Int) {

        // A null item leaves the recycled cell untouched.
        val scanItem = getItem(position)

        scanItem?.apply {
            // <editor-fold desc="display image">
            viewHolder.imageView?.let {
                ImageLoader.load(
                    iv = it, placeholder = null, error = null,
                    data = Uri.fromFile(File(path))
                )
            }
            // </editor-fold>

            viewHolder.checkView?.checkState = if (selected) 1 else 0
            // Replaced on every bind, so a recycled holder reports its current position and not an
            // earlier one.
            viewHolder.checkView?.checkChangedListener = ImageCheckListener(
                adapter = this@ImageListAdapter, position = position
            )

            // Tapping the picture goes to the open listener; the check box keeps its own listener.
            viewHolder.imageView?.setOnClickListener(ImageOpenListener(this@ImageListAdapter, position))
        }

    }

    /**
     * Views are found once when the holder is created and may be null.
     */
    class ImageViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

        val imageView = rootView.findViewById<ImageView>(R.id.kii_grid_image_item_image_view)
        val checkView = rootView.findViewById<CheckSelectView>(R.id.kii_grid_image_item_check_view)

    }

    interface OnItemCheckListener {
        fun onItemCheck(position: Int)
    }

}
