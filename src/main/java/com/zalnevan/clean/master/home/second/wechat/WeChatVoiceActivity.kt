/*
 * Lists the voice entries from JunkSizeCache.documentFiles, lets the user tick them, and deletes
 * the ticked files from disk. initViews builds the VoiceListAdapter, attaches it to the
 * RecyclerView and wires the back and delete buttons; onDelayedInit then fills the adapter from
 * the cache. After each change to the list or the selection, updateEmptyView and
 * updateDeleteButton rebuild the screen from the adapter's current items, which are the only state
 * the screen keeps.
 */
package com.zalnevan.clean.master.home.second.wechat

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.wechat.adapter.VoiceListAdapter
import com.dordenia.common.app.KiiBaseActivity
import app.base.AppGlobals
import app.cache.wechat.JunkSizeCache
import app.clean.format.FileSizeFormatter
import view.click.DebouncedClickListener
import java.io.File

class WeChatVoiceActivity : KiiBaseActivity() {

    override fun getLayoutId(): Int = R.layout.kii_activity_wechat_voice

    /**
     * Null until initViews runs; every use goes through a safe call, so anything called before
     * that does nothing.
     */
    var adapter: VoiceListAdapter? = null

    override fun initViews() {
        findViewById<ImageView>(R.id.wechat_voice_nav_back_view)?.setOnClickListener(WeChatVoiceBackListener())
        adapter = VoiceListAdapter(this)
        findViewById<RecyclerView>(R.id.wechat_voice_recycler_view)?.apply {
            layoutManager = LinearLayoutManager(this@WeChatVoiceActivity)
            adapter = this@WeChatVoiceActivity.adapter
        }
        // Any check change reported here refreshes the selected-size total on the delete button.
        adapter?.itemCheckListener = object : VoiceListAdapter.OnItemCheckListener {
            override fun onItemCheck(position: Int) {
                updateDeleteButton()
            }
        }
        findViewById<TextView>(R.id.wechat_voice_bottom_button)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(view: View?) {
                adapter?.apply {
                    // An explicit iterator lets selected rows be removed while walking the list.
                    val iterator = items?.iterator()
                    iterator?.apply {
                        while (hasNext()) {
                            val item = next()
                            if (item.selected) {
                                // A selected item is removed from the list even when its path is
                                // empty or the delete throws; a throw is only printed when
                                // AppGlobals.debugEnabled is set.
                                if (!item.path.isNullOrEmpty()) {
                                    val file = File(item.path)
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
                                iterator.remove()
                            }
                        }
                        notifyDataSetChanged()
                    }
                }
                // Both run after removal, so an emptied list switches to the empty view and the
                // label drops to zero, since every selected row is gone.
                updateEmptyView()
                updateDeleteButton()
            }
        })
    }

    override fun onDelayedInit() {
        adapter?.apply {
            // Loads the cached entries, then refreshes the rows, the empty view and the button
            // label.
            items = JunkSizeCache.documentFiles
            notifyDataSetChanged()
        }
        updateEmptyView()
        updateDeleteButton()
    }

    override fun getStatusBarView(): View? {
        return findViewById(R.id.wechat_voice_status_fit_view)
    }

    @SuppressLint("SetTextI18n")
    fun updateDeleteButton() {
        // Only selected items count; e.g. selected sizes 1024 and 2048 give 3072, which
        // FileSizeFormatter turns into the text after the fixed prefix.
        var totalSize = 0L
        adapter?.apply {
            items?.forEach {
                if (it.selected) {
                    totalSize += it.size
                }
            }
        }
        findViewById<TextView>(R.id.wechat_voice_bottom_button)
            ?.setText("删除${FileSizeFormatter.formatSizeText(totalSize)}")
    }

    fun updateEmptyView() {
        // A missing adapter counts as zero items, so the empty view shows and the list is hidden.
        var itemCount = adapter?.itemCount ?: 0
        if (itemCount <= 0) {
            findViewById<FrameLayout>(R.id.wechat_voice_empty_view)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.wechat_voice_recycler_view)?.visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.wechat_voice_empty_view)?.visibility = View.GONE
            findViewById<RecyclerView>(R.id.wechat_voice_recycler_view)?.visibility = View.VISIBLE
        }
    }

}
