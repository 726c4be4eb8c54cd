/*
 * Shows the screen after a memory clean. initView fills the header from the shared memory scanner,
 * sets up the clear animation, and lists follow-up entries that open other optimize screens. The
 * header shows the formatted byte total when it is positive, and otherwise the count of listed
 * apps. The clean itself starts in onLazyLoad, after these views are filled, so the header
 * reflects the scanner's totals as they stood before the clean. When the clear animation reports
 * it is finished, the host activity's title text is changed.
 */
package com.zalnevan.clean.master.home.second.memory.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import app.clean.format.FileSizeFormatter
import app.core.ui.AppIntents
import app.junk.ScannerRegistry
import app.clean.task.MemoryProcessScanner
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.battery.BatteryOptimizeActivity
import com.zalnevan.clean.master.home.second.common.adapter.ClearFinishAdapter
import com.zalnevan.clean.master.home.second.junk.JunkOptimizeActivity
import com.zalnevan.clean.master.home.second.memory.MemoryOptimizeActivity
import com.zalnevan.clean.master.home.second.memory.widget.MemoryClearAnimView
import com.dordenia.common.app.KiiBaseFragment

class MemoryCleanFinishFragment : KiiBaseFragment() {

    override fun getLayoutId(): Int = R.layout.memory_clean_finish_fragment

    /**
     * Read once from ScannerRegistry when the fragment is constructed. A null scanner gives a
     * total of zero and a count of zero, so the header shows "0" with the app-count unit.
     */
    val memoryManager: MemoryProcessScanner? = ScannerRegistry.memoryScanner

    override fun initView(view: View) {

        val totalJunkSize : Long = memoryManager?.totalSize ?: 0
        if (totalJunkSize > 0L) {
            // formatSize returns a pair: the first part goes to the number view and the second to
            // the unit view.
            val sizeFormatInfo = FileSizeFormatter.formatSize(totalJunkSize)

            view.findViewById<TextView>(R.id.memory_clear_finish_size_view)?.text = sizeFormatInfo.first
            view.findViewById<TextView>(R.id.memory_clear_finish_unit_view)?.text = sizeFormatInfo.second
            view.findViewById<TextView>(R.id.memory_clear_finish_desc_view)?.text = "内存已清理"
        } else {
            val appCount = memoryManager?.junkList?.size ?: 0
            view.findViewById<TextView>(R.id.memory_clear_finish_size_view)?.text = appCount.toString()
            view.findViewById<TextView>(R.id.memory_clear_finish_unit_view)?.text = "款"
            view.findViewById<TextView>(R.id.memory_clear_finish_desc_view)?.text = "软件已清理"
        }

        // （1）清理动画
        val clearAnimView = view.findViewById<MemoryClearAnimView>(R.id.memory_clear_finish_clear_anim_view)
        // The animation gets the same total that the header uses, which is zero when the scanner
        // is null.
        clearAnimView?.setTotalJunkSize(totalJunkSize)

        // （2）引导页
        context?.let {
            // Without an attached context nothing is listed and adapter stays null, so the
            // click-listener assignment below is skipped as well.
            adapter = ClearFinishAdapter(it)
            view.findViewById<RecyclerView>(R.id.memory_clear_finish_recycler_view)?.adapter = adapter
            view.findViewById<RecyclerView>(R.id.memory_clear_finish_recycler_view)?.layoutManager = LinearLayoutManager(it)

            // 0：垃圾清理入口，2：电池优化入口
            val dataSet = ArrayList<Int>()
            // The junk entry (0) is offered only when the junk scanner is ready to rescan. The
            // battery entry (2) is always added.
            if (ScannerRegistry.junkScanner?.isReadyToRescan() == true) {
                dataSet.add(0)
            }
            dataSet.add(2)
            adapter?.updateItems(dataSet)
        }

        // 开启清理按钮引导清理
        adapter?.itemClickListener = object : ClearFinishAdapter.OnItemClickListener {
            override fun onItemClick(type: Int) {
                // Each entry reports its type number, which jumpToPage maps to an activity. For
                // example, a tap on entry 2 opens BatteryOptimizeActivity.
                jumpToPage(this@MemoryCleanFinishFragment, type)
            }
        }

        // The clear animation plays only while the clean is not finished. It is hidden once the
        // clean is done.
        if (memoryManager?.isCleanFinished() == true) {
            view.findViewById<MemoryClearAnimView>(R.id.memory_clear_finish_clear_anim_view)?.visibility = View.GONE
        } else {
            view.findViewById<MemoryClearAnimView>(R.id.memory_clear_finish_clear_anim_view)?.visibility = View.VISIBLE

            if (clearAnimView != null) {
                clearAnimView.startClearAnim()
            }
        }

        // The title update runs only when the fragment's context is a MemoryOptimizeActivity. Any
        // other host leaves the title unchanged.
        view.findViewById<MemoryClearAnimView>(R.id.memory_clear_finish_clear_anim_view)?.setClearAnimListener(object : MemoryClearAnimView.ClearAnimListener {
            override fun onFinished() {
                if (context != null && context is MemoryOptimizeActivity) {
                    (context as MemoryOptimizeActivity).findViewById<TextView>(R.id.memory_opt_nav_title_view)?.text = "清理完成"
                }
            }
        })
    }

    /**
     * The clean starts on lazy load, after initView has already filled the views from the scanner's
     * current totals.
     */
    override fun onLazyLoad() {
        memoryManager?.startClean()
    }

    companion object {

        /**
         * Types without a branch do nothing, as does a detached fragment.
         */
        fun jumpToPage(fragment: MemoryCleanFinishFragment, type: Int) {
            val context = fragment.context
            if (context != null) {
                when (type) {
                    // Type 0 sends argument_restart_scanner set to true in the extras bundle.
                    // Types 1 and 2 start their screens with no extras.
                    0 -> {
                        val bundle = Bundle()
                        bundle.putBoolean("argument_restart_scanner", true)
                        AppIntents.startActivityWithExtras(context, JunkOptimizeActivity::class.java, bundle)
                    }
                    1 -> {
                        AppIntents.startActivityWithExtras(context, MemoryOptimizeActivity::class.java, null)
                    }
                    2 -> {
                        AppIntents.startActivityWithExtras(context, BatteryOptimizeActivity::class.java, null)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Null until initView runs with an attached context.
     */
    var adapter: ClearFinishAdapter? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
