/*
 * Shows a four-column grid of chat images and deletes the selected ones from storage when the
 * bottom button is pressed. The list comes in through setItems or onLazyLoad. Both hand it to the
 * adapter and refresh the empty state. The delete handler reads the adapter's own list, so it
 * works on whatever list was last pushed. After a delete, only entries whose file is really gone
 * are dropped from that list.
 */
package com.zalnevan.clean.master.home.second.wechat.fragment

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import view.click.DebouncedClickListener
import app.cache.entity.ScanItem
import app.base.AppGlobals
import app.core.ui.ToastUtils
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.wechat.adapter.ImageListAdapter
import com.dordenia.common.app.KiiBaseFragment
import java.io.File

/**
 * 微信图片列表 Fragment
 *
 * 结构：
 * [RecyclerView 网格列表]
 * [底部按钮：删除选中的图片]
 *
 * 交互逻辑：
 * 点击删除按钮：
 *    - 未选中任何图片时弹出提示 Toast
 *    - 否则删除选中图片并刷新列表
 */
class ImageListFragment : KiiBaseFragment() {

    /**
     * Only created in initView when a context is available; every later use is null-safe, so
     * without it nothing is shown and the button does nothing beyond the empty-selection toast.
     */
    private var adapter: ImageListAdapter? = null
    /**
     * Kept so that a list given before the view exists can still be applied by onLazyLoad.
     */
    private var items: MutableList<ScanItem>? = null

    override fun getLayoutId(): Int {
        return R.layout.kii_fragment_wechat_image_list
    }

    override fun initView(view: View) {
        val context = context
        if (context != null) {
            adapter = ImageListAdapter(context)
            // All lookups go through the fragment's root view, not the parameter.
            this.view?.findViewById<RecyclerView>(R.id.image_fragment_chat_recycler_view)?.let { recyclerView ->
                recyclerView.layoutManager = GridLayoutManager(context, 4)
                recyclerView.adapter = adapter
            }
        }

        this.view?.findViewById<TextView>(R.id.image_fragment_chat_bottom_button)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                // 统计选中数量
                var selectedCount = 0
                // A null adapter or null list counts as zero selected, which leads to the toast
                // below.
                adapter?.items?.let { list ->
                    for (item in list) {
                        if (item.selected) selectedCount++
                    }
                }
                if (selectedCount <= 0) {
                    ToastUtils.showToast("未选中图片")
                    return
                }

                val currentAdapter = adapter
                if (currentAdapter != null) {
                    val list = currentAdapter.items
                    if (list != null) {
                        // The explicit iterator lets entries be removed while looping without a
                        // ConcurrentModificationException.
                        val iterator = list.iterator()
                        while (iterator.hasNext()) {
                            val item = iterator.next()
                            if (item.selected) {
                                val filePath = item.path
                                if (!filePath.isNullOrEmpty()) {
                                    val file = File(filePath)
                                    // Any exception from the file calls is swallowed and only
                                    // printed in debug builds; the delete result is ignored
                                    // because existence is checked again below.
                                    runCatching {
                                        file.exists() && file.isFile && file.delete()
                                    }.onFailure {
                                        if (AppGlobals.debugEnabled) it.printStackTrace()
                                    }
                                }
                                // A file that could not be deleted stays listed.
                                if (filePath.isNullOrEmpty() || !File(filePath).exists()) iterator.remove()
                            }
                        }
                        currentAdapter.notifyDataSetChanged()
                    }
                }
                updateEmptyState()
            }
        })
    }

    /**
     * Reapplies the stored list when the fragment becomes visible.
     */
    override fun onLazyLoad() {
        adapter?.items = items
        adapter?.notifyDataSetChanged()
        updateEmptyState()
    }

    /**
     * A missing adapter or zero items shows the empty view and hides the grid; otherwise the
     * reverse.
     */
    private fun updateEmptyState() {
        val itemCount = adapter?.itemCount ?: 0
        if (itemCount <= 0) {
            view?.findViewById<FrameLayout>(R.id.image_fragment_chat_empty_view)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.image_fragment_chat_recycler_view)?.visibility = View.GONE
        } else {
            view?.findViewById<FrameLayout>(R.id.image_fragment_chat_empty_view)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.image_fragment_chat_recycler_view)?.visibility = View.VISIBLE
        }
    }

    override fun onViewReleased() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Safe to call before initView: the list is stored and the adapter calls are skipped while it
     * is null.
     */
    fun setItems(list: MutableList<ScanItem>?) {
        items = list
        adapter?.items = list
        adapter?.notifyDataSetChanged()
        updateEmptyState()
    }
}
