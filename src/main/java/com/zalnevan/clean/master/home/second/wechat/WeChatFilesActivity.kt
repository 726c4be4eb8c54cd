/*
 * Lists the cached residual files with checkboxes and deletes the checked files when the bottom
 * button is pressed. The button's label always shows the total size of the checked entries.
 * initViews creates the adapter, attaches it to the recycler view and makes every check change
 * recompute that label. initData loads JunkSizeCache.residualFiles into the adapter. After a load
 * or a delete pass, updateEmptyState switches between the empty view and the list by item count,
 * and updateDeleteLabel refreshes the total.
 */
package com.zalnevan.clean.master.home.second.wechat

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.base.AppGlobals
import app.activity.ActivityStack
import view.click.DebouncedClickListener
import app.clean.format.FileSizeFormatter
import app.cache.wechat.JunkSizeCache
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.wechat.adapter.FilesListAdapter
import com.dordenia.common.app.KiiBaseActivity
import java.io.File

class WeChatFilesActivity : KiiBaseActivity() {

    /**
     * The adapter stays null until initViews creates it, which is why every use goes through a
     * safe call.
     */
    var adapter: FilesListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.kii_activity_wechat_files
    }

    override fun getStatusBarView(): View? {
        return findViewById<View?>(R.id.wechat_files_status_fit_view)
    }

    override fun initViews() {
        findViewById<ImageView?>(R.id.wechat_files_nav_back_view)?.setOnClickListener(WeChatFilesBackListener())

        adapter = FilesListAdapter(this)
        findViewById<RecyclerView?>(R.id.wechat_files_recycler_view)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView?>(R.id.wechat_files_recycler_view)?.adapter = adapter
        adapter?.itemCheckListener = object : FilesListAdapter.OnItemCheckListener {
            override fun onItemCheck(position: Int) {
                updateDeleteLabel()
            }
        }

        findViewById<TextView?>(R.id.wechat_files_bottom_button)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(view: View?) {
                adapter?.let {
                    val items = it.items
                    if (items != null) {
                        // An explicit iterator lets entries be removed while the list is being
                        // walked without a ConcurrentModificationException.
                        val iterator = items.iterator()
                        while (iterator.hasNext()) {
                            val item = iterator.next()

                            // 删除选中的文件并从列表中移除
                            if (item.selected) {
                                val path = item.path
                                if (path != null && path.isNotEmpty()) {
                                    // Only an existing regular file is deleted, and directories
                                    // and missing paths are skipped. Any thrown error is printed
                                    // only when debug output is enabled.
                                    val file = File(path)
                                    try {
                                        if (file.exists() && file.isFile) {
                                            file.delete()
                                        }
                                    } catch (e: Throwable) {
                                        if (AppGlobals.debugEnabled) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                                // A selected entry leaves the list in every case, even when its
                                // path was null or empty or its file was not deleted.
                                iterator.remove()
                            }
                        }

                        // A full refresh is used because any number of rows may have been removed
                        // at any positions.
                        it.notifyDataSetChanged()
                    }
                }

                // Both views are refreshed after the pass, so the empty view appears once the last
                // entry is removed and the label drops the deleted sizes.
                updateEmptyState()
                updateDeleteLabel()
            }
        })
    }

    override fun initData() {
        adapter?.items = JunkSizeCache.residualFiles
        adapter?.notifyDataSetChanged()

        updateEmptyState()
        updateDeleteLabel()
    }

    class WeChatFilesBackListener : DebouncedClickListener() {
        override fun onSafeClick(view: View?) {
            ActivityStack.finishActivityByClass(WeChatFilesActivity::class.java)
        }
    }

    /** 更新删除标签 */
    @SuppressLint("SetTextI18n")
    fun updateDeleteLabel() {
        // Adds up the size of every selected entry. For example, selected entries of 2,048 and
        // 1,024 bytes give 3,072 bytes to the formatter. A null or empty list leaves 0.
        var size: Long = 0
        adapter?.items?.let {
            if (it.isNotEmpty()) {
                it.forEach { entity ->
                    if (entity.selected) {
                        size += entity.size
                    }
                }
            }
        }
        val text = FileSizeFormatter.formatSizeText(size)
        findViewById<TextView?>(R.id.wechat_files_bottom_button)?.text = "删除" + text
    }

    fun updateEmptyState() {
        // A null adapter counts as zero items, so the empty view is shown.
        if ((adapter?.itemCount ?: 0) > 0) {
            findViewById<FrameLayout>(R.id.wechat_files_empty_view)?.isGone = true
            findViewById<RecyclerView>(R.id.wechat_files_recycler_view)?.isVisible = true
        } else {
            findViewById<FrameLayout>(R.id.wechat_files_empty_view)?.isVisible = true
            findViewById<RecyclerView>(R.id.wechat_files_recycler_view)?.isGone = true
        }
    }
}
