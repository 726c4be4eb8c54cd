/*
 * Shows the result of a junk clean: the total size of the selected items, a cleaning animation and
 * a list of follow-up optimizations. The shared AppJunkScanner is read from ScannerRegistry once;
 * onLazyLoad tells it to start cleaning. initView sums its selected items and decides whether the
 * animation still has to run. The clearAnimDone flag links the animation to back handling: until
 * it becomes true, isBackHandled shows a confirmation dialog instead of letting the user leave.
 * Option clicks go to handleOptionClick, which opens the matching optimize screen.
 */
package com.zalnevan.clean.master.home.second.junk.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import app.core.ui.AppIntents
import app.junk.ScannerRegistry
import app.junk.scan2.AppJunkScanner
import app.clean.format.FileSizeFormatter
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.widget.CommonDialog
import com.zalnevan.clean.master.home.second.battery.BatteryOptimizeActivity
import com.zalnevan.clean.master.home.second.common.adapter.ClearFinishAdapter
import com.zalnevan.clean.master.home.second.common.fragment.OptimizeBaseFragment
import com.zalnevan.clean.master.home.second.junk.JunkOptimizeActivity
import com.zalnevan.clean.master.home.second.junk.widget.JunkClearAnimView
import com.zalnevan.clean.master.home.second.memory.MemoryOptimizeActivity

class JunkClearFinishFragment : OptimizeBaseFragment() {

    /**
     * 清理动画是否结束
     */
    private var clearAnimDone = false

    /**
     * 清理扫描管理
     */
    private var junkScanner: AppJunkScanner? = ScannerRegistry.junkScanner

    private var clearAdapter: ClearFinishAdapter? = null


    override fun getLayoutId(): Int {
        return R.layout.layout_junk_clear_finish_view
    }

    override fun onLazyLoad() {
        junkScanner?.startClean()
    }

    override fun initView(rootView: View) {
        // Adds junkTotalSize for every selected item in all categories and skips null item lists.
        // For example, selected items of size 1000 and 2500 plus one unselected item give 3500.
        var totalSize = 0L
        val groups = junkScanner?.buildCategoryMap()
        if (groups != null && groups.isNotEmpty()) {
            groups.forEach {
                val junkItems = it.value
                junkItems?.forEach { item ->
                    if (item.selected) {
                        totalSize += item.junkTotalSize
                    }
                }
            }
        }
        // formatSize returns the number and the unit separately, so each goes into its own text
        // view.
        val totalSizePair = FileSizeFormatter.formatSize(totalSize)
        rootView.findViewById<TextView>(R.id.junk_clear_finish_size_view)?.text = totalSizePair.first
        rootView.findViewById<TextView>(R.id.junk_clear_finish_unit_view)?.text = totalSizePair.second
        //清理进度动画
        rootView.findViewById<JunkClearAnimView>(R.id.junk_clear_finish_clear_anim_view)?.totalJunkSize = totalSize
        // Without a context, no adapter is created, and the safe call below then sets no click
        // listener.
        val context = context
        if (context != null) {
            clearAdapter = ClearFinishAdapter(context)
            rootView.findViewById<RecyclerView>(R.id.junk_clear_finish_recycler_view)?.adapter = clearAdapter
            rootView.findViewById<RecyclerView>(R.id.junk_clear_finish_recycler_view)?.layoutManager = LinearLayoutManager(context)
            //1: 内存优化，2: 电池优化
            val list = ArrayList<Int>()
            // These codes must match the cases in handleOptionClick.
            list.add(1)
            list.add(2)
            clearAdapter?.updateItems(list)
        }
        clearAdapter?.itemClickListener = object : ClearFinishAdapter.OnItemClickListener {
            override fun onItemClick(type: Int) {
                handleOptionClick(this@JunkClearFinishFragment, type)
            }
        }
        // If the clean has already finished, the animation is skipped and back is allowed at once.
        // Otherwise the animation runs and back stays blocked until onClearFinished sets
        // clearAnimDone.
        if (junkScanner != null && junkScanner!!.isCleanFinished()) {
            clearAnimDone = true
            rootView.findViewById<JunkClearAnimView>(R.id.junk_clear_finish_clear_anim_view)?.visibility = View.GONE
        } else {
            clearAnimDone = false
            rootView.findViewById<JunkClearAnimView>(R.id.junk_clear_finish_clear_anim_view)?.visibility = View.VISIBLE
            rootView.findViewById<JunkClearAnimView>(R.id.junk_clear_finish_clear_anim_view)?.startClearAnimView()
        }
        rootView.findViewById<JunkClearAnimView>(R.id.junk_clear_finish_clear_anim_view)?.clearAnimListener = object : JunkClearAnimView.ClearAnimListener {
            override fun onClearStarted() {
                val fragment = this@JunkClearFinishFragment
                // The title changes only when the host is JunkOptimizeActivity.
                if (fragment.context != null && fragment.context is JunkOptimizeActivity) {
                    (fragment.context as JunkOptimizeActivity).findViewById<TextView>(R.id.junk_scan_nav_title_view)?.text = "清理完成"
                }
            }

            override fun onClearFinished() {
                // From here on, a back press leaves without showing the dialog.
                clearAnimDone = true
            }
        }
    }

    /**
     * Returns true to consume the back press while the animation is still running, or false to let
     * normal back handling go ahead.
     */
    override fun isBackHandled(): Boolean {
        if (!clearAnimDone) {
            val commonDialog = CommonDialog()
            commonDialog.title = "确认要退出吗？"
            commonDialog.message = "当前正在清理中，请耐心等待清理完成。"
            commonDialog.positiveText = "继续清理"
            commonDialog.negativeText = "确认退出"
            // Tapping outside closes the dialog, the same as choosing to continue.
            commonDialog.canceledOnTouchOutside = true
            // Continuing only dismisses the dialog and stays on this screen.
            commonDialog.positiveClickListener = View.OnClickListener { commonDialog.dismiss() }
            commonDialog.negativeClickListener = View.OnClickListener {
                commonDialog.dismiss()
                // Leaving finishes the whole host activity, not only this fragment.
                commonDialog.activity?.finish()
            }
            commonDialog.show(activity?.supportFragmentManager, "exit_scanning_dialog")
            return true
        } else {
            return false
        }
    }


    companion object {
        /**
         * Option点击操作
         */
        fun handleOptionClick(fragment: JunkClearFinishFragment, type: Int) {
            val context = fragment.context
            if (context != null) {
                when {
                    type == 2 -> {
                        AppIntents.startActivityWithExtras(context, BatteryOptimizeActivity::class.java, null)
                    }
                    type == 1 -> {
                        AppIntents.startActivityWithExtras(context, MemoryOptimizeActivity::class.java, null)
                    }
                    type == 0 -> {
                        val args = Bundle()
                        args.putBoolean("argument_restart_scanner", true)
                        AppIntents.startActivityWithExtras(context, JunkOptimizeActivity::class.java, args)
                    }
                }
            }
        }
    }


}
