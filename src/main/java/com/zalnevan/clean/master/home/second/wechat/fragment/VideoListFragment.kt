/*
 * Shows a four-column grid of chat videos and deletes the selected ones, with their thumbnails,
 * when the bottom button is pressed. Items arrive through setItems or onLazyLoad, which push them
 * into the adapter and toggle the empty view. The delete handler edits the adapter's list in
 * place. It keeps any entry whose video file still exists after the attempt.
 */
package com.zalnevan.clean.master.home.second.wechat.fragment

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import view.click.DebouncedClickListener
import app.cache.entity.MediaItem
import app.base.AppGlobals
import app.core.ui.ToastUtils
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.wechat.adapter.VideoListAdapter
import com.dordenia.common.app.KiiBaseFragment
import java.io.File

/**
 * 视频列表Fragment
 */
class VideoListFragment : KiiBaseFragment() {

    private var adapter: VideoListAdapter? = null
    /**
     * Stored so onLazyLoad can apply a list that was set before the adapter existed.
     */
    private var items: MutableList<MediaItem>? = null

    override fun getLayoutId(): Int {
        return R.layout.kii_fragment_wechat_video_list
    }

    /**
     * Without a context no adapter is made, and the grid stays unbound.
     */
    override fun initView(view: View) {
        val context = context
        if (context != null) {
            adapter = VideoListAdapter(context)
            this.view?.findViewById<RecyclerView>(R.id.video_fragment_chat_recycler_view)?.let { recyclerView ->
                recyclerView.layoutManager = GridLayoutManager(context, 4)
                recyclerView.adapter = adapter
            }
        }
        // Clicks go through DebouncedClickListener, so the handler runs in onSafeClick.
        this.view?.findViewById<TextView>(R.id.video_fragment_chat_bottom_button)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                // 统计选中数量
                var selectedCount = 0
                adapter?.items?.let { list ->
                    for (item in list) {
                        if (item.selected) selectedCount++
                    }
                }
                // Zero selected, including a null adapter or list, only shows a toast and changes
                // nothing.
                if (selectedCount <= 0) {
                    ToastUtils.showToast("未选中视频")
                    return
                }

                val currentAdapter = adapter
                if (currentAdapter != null) {
                    val list = currentAdapter.items
                    if (list != null) {
                        // An iterator is used so selected entries can be removed mid-loop;
                        // unselected ones are skipped at once.
                        val iterator = list.iterator()
                        while (iterator.hasNext()) {
                            val item = iterator.next()
                            if (!item.selected) continue

                            // The thumbnail is deleted first, but its result never affects whether
                            // the entry is removed.
                            val thumb = item.thumb
                            if (!thumb.isNullOrEmpty()) {
                                val thumbFile = File(thumb)
                                runCatching {
                                    thumbFile.exists() && thumbFile.isFile && thumbFile.delete()
                                }.onFailure {
                                    if (AppGlobals.debugEnabled) it.printStackTrace()
                                }
                            }

                            // Failures of the file calls are caught and printed only in debug
                            // builds; success is judged by the existence check below.
                            val path = item.path
                            if (!path.isNullOrEmpty()) {
                                val pathFile = File(path)
                                runCatching {
                                    pathFile.exists() && pathFile.isFile && pathFile.delete()
                                }.onFailure {
                                    if (AppGlobals.debugEnabled) it.printStackTrace()
                                }
                            }

                            // A video that could not be deleted stays listed.
                            if (path.isNullOrEmpty() || !File(path).exists()) iterator.remove()
                        }
                        // A full refresh is needed because any number of positions may have been
                        // removed.
                        currentAdapter.notifyDataSetChanged()
                    }
                }
                updateEmptyState()
            }
        })
    }

    /**
     * Pushes the stored list into the adapter when the fragment is first shown.
     */
    override fun onLazyLoad() {
        adapter?.items = items
        adapter?.notifyDataSetChanged()
        updateEmptyState()
    }

    /**
     * The empty view replaces the grid when the adapter is missing or holds no items.
     */
    private fun updateEmptyState() {
        val itemCount = adapter?.itemCount ?: 0
        if (itemCount <= 0) {
            view?.findViewById<FrameLayout>(R.id.video_fragment_chat_empty_view)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.video_fragment_chat_recycler_view)?.visibility = View.GONE
        } else {
            view?.findViewById<FrameLayout>(R.id.video_fragment_chat_empty_view)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.video_fragment_chat_recycler_view)?.visibility = View.VISIBLE
        }
    }

    override fun onViewReleased() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Stores the list for onLazyLoad and applies it at once if the adapter already exists.
     */
    fun setItems(list: MutableList<MediaItem>?) {
        items = list
        adapter?.items = list
        adapter?.notifyDataSetChanged()
        updateEmptyState()
    }
}
