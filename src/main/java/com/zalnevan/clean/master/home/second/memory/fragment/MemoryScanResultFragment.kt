/*
 * Runs the memory scan and shows its results. initView registers a listener on the shared scanner,
 * wires the clean button, the process list and the usage-access flow, fills the views, then calls
 * startScan. Scanning happens only with usage access. Otherwise a dialog is shown, and skipping it
 * flags a rescan that onResume performs. When the scan finishes, the listener refreshes the list
 * and header and may end the scanning animation. The button swaps in MemoryCleanFinishFragment.
 */
package com.zalnevan.clean.master.home.second.memory.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import app.activity.ActivityStack
import app.clean.format.FileSizeFormatter
import app.junk.JunkScanListener
import app.junk.JunkScanner
import app.junk.ScannerRegistry
import app.clean.task.MemoryProcessScanner
import app.permission.UsagePermissionFlow
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.memory.MemoryOptimizeActivity
import com.zalnevan.clean.master.home.second.memory.adapter.ProcessListAdapter
import com.zalnevan.clean.master.home.second.memory.widget.MemoryScanningView
import com.dordenia.common.app.KiiBaseFragment
import view.click.DebouncedClickListener

class MemoryScanResultFragment : KiiBaseFragment() {

    override fun getLayoutId(): Int = R.layout.memory_scan_result_fragment

    val memoryManager: MemoryProcessScanner? = ScannerRegistry.memoryScanner

    override fun initView(view: View) {

        // Registered before startScan runs so the scan's callbacks reach this fragment. The
        // matching removal is in onDestroyCleanup.
        memoryManager?.addObserver(scanListener)

        view.findViewById<TextView>(R.id.memory_scan_result_bottom_button)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                // The button works only inside MemoryOptimizeActivity, since it relies on that
                // activity's showFragment to replace this fragment.
                if (activity is MemoryOptimizeActivity) {
                    (activity as MemoryOptimizeActivity).showFragment(MemoryCleanFinishFragment())
                }
            }
        })

        // 列表
        context?.let {
            adapter = ProcessListAdapter(it)
            view.findViewById<RecyclerView>(R.id.memory_scan_result_recycler_view)?.adapter = adapter
            view.findViewById<RecyclerView>(R.id.memory_scan_result_recycler_view)?.layoutManager = LinearLayoutManager(it)
        }

        activity?.let {
            // Created only when an activity is attached. If it stays null, startScan takes the
            // else branch and the dialog call does nothing, so nothing scans.
            usageAccessChecker = UsagePermissionFlow(it)
            usageAccessChecker?.listener = object : UsagePermissionFlow.UsageListener {
                override fun onSkip() {
                    needRescan = true
                }

                override fun onSettings() {
                    // Finishing is posted to run later instead of inside the callback, and it
                    // closes MemoryOptimizeActivity by class through ActivityStack.
                    postRunnable(Runnable {
                        finishMemoryOptimize(this@MemoryScanResultFragment)
                    })
                }
            }
        }

        // Fills the views from whatever the scanner already holds, before startScan resets it.
        updateResultViews()

        //内存扫描
        startScan()
    }

    override fun onDestroyCleanup() {
        memoryManager?.removeObserver(scanListener)
    }

    fun startScan() {
        if (usageAccessChecker?.hasUsageAccess() == true) {
            // 重置扫描状态后重新扫描
            memoryManager?.cancelled = false
            memoryManager?.reset()
            memoryManager?.state = JunkScanner.STATE_NONE
            memoryManager?.tryStartScan()

            view?.findViewById<MemoryScanningView>(R.id.memory_scan_scanning_anim_view)?.apply {
                startScanningAnim()
            }
        } else {
            usageAccessChecker?.showUsageDialog()
        }
    }

    /**
     * Rebuilds everything from the scanner on each call, so it can run repeatedly. The header and
     * the button follow the same rule. A positive byte total is shown formatted, while a total of
     * zero shows the app count and a button with no size.
     */
    fun updateResultViews() {
        val dataList = memoryManager?.junkList
        adapter?.items = dataList
        adapter?.notifyDataSetChanged()

        val totalJunkSize : Long = memoryManager?.totalSize ?: 0
        if (totalJunkSize > 0L) {
            val sizeFormatInfo = FileSizeFormatter.formatSize(totalJunkSize)
            view?.findViewById<TextView>(R.id.memory_scan_result_size_view)?.text = sizeFormatInfo.first
            view?.findViewById<TextView>(R.id.memory_scan_result_unit_view)?.text = sizeFormatInfo.second
            view?.findViewById<TextView>(R.id.memory_scan_result_desc_view)?.text = "内存可清理"
        } else {
            val appCount = memoryManager?.junkList?.size ?: 0
            view?.findViewById<TextView>(R.id.memory_scan_result_size_view)?.text = appCount.toString()
            view?.findViewById<TextView>(R.id.memory_scan_result_unit_view)?.text = "款"
            view?.findViewById<TextView>(R.id.memory_scan_result_desc_view)?.text = "软件可清理"
        }

        if (totalJunkSize > 0L) {
            view?.findViewById<TextView>(R.id.memory_scan_result_bottom_button)?.text =
                    "一键加速：${FileSizeFormatter.formatSizeText(totalJunkSize)}"
        } else {
            view?.findViewById<TextView>(R.id.memory_scan_result_bottom_button)?.text =
                    "一键加速"
        }

    }



    private var usageAccessChecker: UsagePermissionFlow? = null
    /**
     * Set when the user skips the usage-access dialog, and consumed once in onResume.
     */
    private var needRescan = false

    private var adapter: ProcessListAdapter? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Cleared before startScan, so if access is still missing and the dialog shows again, only
        // another skip sets the flag anew.
        if (needRescan) {
            needRescan = false
            startScan()
        }
    }

    val scanListener: JunkScanListener = object : JunkScanListener {
        override fun onCleanFinished() {

        }
        override fun onTypeFinished(innerType: String, size: Long) {

        }
        override fun onPathFound(path: String) {

        }
        override fun onProgress(totalSize: Long) {

        }
        override fun onItemFound(innerType: String?, itemSize: Long) {

        }
        // onScanFinished is the only callback that updates the UI. The animation is finished right
        // away only after scanDurationMs has passed since scanStartTime. For example, with a start
        // at 1000 ms and a duration of 3000 ms, a finish at 2500 ms sets only scanFinished.
        override fun onScanFinished() {
            view?.findViewById<MemoryScanningView>(R.id.memory_scan_scanning_anim_view)?.apply {
                scanFinished = true
                if (System.currentTimeMillis() - scanStartTime >= scanDurationMs) {
                    finishScanningAnim()
                }
            }
            // Runs even when view is null. The view lookups then do nothing, but the adapter still
            // receives the new list.
            updateResultViews()
        }

        override fun onScanStarted() {

        }
        override fun onRemainingSize(remainingSize: Long) {

        }
    }

    companion object {
        fun finishMemoryOptimize(fragment: MemoryScanResultFragment) {
            ActivityStack.finishActivityByClass(MemoryOptimizeActivity::class.java)
        }
    }


}
