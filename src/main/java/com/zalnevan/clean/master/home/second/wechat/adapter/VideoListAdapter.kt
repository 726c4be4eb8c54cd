/*
 * Shows MediaItem videos as grid cells with a check box. Each bind loads a preview image through
 * ImageLoader and sets the check state. It also attaches a VideoCheckListener and a
 * VideoOpenListener, both built with this adapter and the row position.
 */
package com.zalnevan.clean.master.home.second.wechat.adapter

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.cache.entity.MediaItem
import app.cache.wechat.listener.VideoCheckListener
import app.cache.wechat.listener.VideoOpenListener
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.adapter.BaseRecyclerAdapter
import com.zalnevan.clean.master.common.widget.CheckSelectView
import app.image.ImageLoader
import java.io.File

class VideoListAdapter(context: Context)
    : BaseRecyclerAdapter<MediaItem, VideoListAdapter.VideoViewHolder>(context) {

    var itemCheckListener: OnItemCheckListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val rootView = LayoutInflater.from(context).inflate(R.layout.kii_item_grid_video, parent, false)
        return VideoViewHolder(
            rootView
        )
    }

    override fun onBindViewHolder(viewHolder: VideoViewHolder, position: Int) {
        val mediaItem = getItem(position)

        mediaItem?.apply {
            viewHolder.imageView?.let {
                // The thumb path is used when present; a null or empty thumb falls back to the
                // video file's own path, with no placeholder or error image.
                var imagePath = thumb
                ImageLoader.load(
                    iv = it, placeholder = null, error = null,
                    data = if (imagePath.isNullOrEmpty())
                        Uri.fromFile(File(path)) else Uri.fromFile(File(imagePath))
                )
            }

            // 1 marks a checked cell and 0 an unchecked one.
            viewHolder.checkView?.checkState = if (selected) 1 else 0
            // Rebuilt on every bind because the holder may be recycled for another position.
            viewHolder.checkView?.checkChangedListener = VideoCheckListener(
                adapter = this@VideoListAdapter, position = position
            )

            // Tapping the picture goes to the open listener, while the check box has its own.
            viewHolder.imageView?.setOnClickListener(VideoOpenListener(this@VideoListAdapter, position))
        }
    }

    /**
     * Views are looked up once per holder and may be null.
     */
    class VideoViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

        val imageView = rootView.findViewById<ImageView>(R.id.kii_grid_video_item_image_view)
        val checkView = rootView.findViewById<CheckSelectView>(R.id.kii_grid_video_item_check_view)

    }

    interface OnItemCheckListener {
        fun onItemCheck(position: Int)
    }

}
