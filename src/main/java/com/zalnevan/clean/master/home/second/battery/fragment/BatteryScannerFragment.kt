/*
 * Runs the battery scan step. It registers a listener on the shared battery scanner, starts a scan
 * and the scanning animation once usage access is granted, and fills BatteryScanResultAdapter with
 * the grouped results when the scan finishes. Selections in the list change the bottom button
 * text. The button replaces this fragment with BatteryOptFinishFragment when anything is selected
 * and otherwise finishes the activity. Without usage access a dialog is shown: skipping it sets
 * needsRescan so onResume tries again, and choosing settings finishes the activity. The listener
 * is removed in onDestroyCleanup.
 */
package com.zalnevan.clean.master.home.second.battery.fragment

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import view.click.DebouncedClickListener
import app.junk.JunkScanListener
import app.junk.ScannerRegistry
import app.clean.model2.JunkItem
import app.junk.scan.cache.BatteryAppScanner
import app.permission.UsagePermissionFlow
import app.clean.battery.anim.BatteryScanAnimTextListener
import app.clean.battery.anim.BatteryScanAnimUpdateListener
import app.activity.ActivityStack
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.battery.BatteryOptimizeActivity
import com.zalnevan.clean.master.home.second.battery.adapter.BatteryScanResultAdapter
import com.zalnevan.clean.master.home.second.battery.widget.BatteryScanningAnimView
import com.dordenia.common.app.KiiBaseFragment
import kotlinx.android.synthetic.main.fragment_battery_scan.*
import java.util.Random

class BatteryScannerFragment : KiiBaseFragment() {

    private var manager: BatteryAppScanner? = ScannerRegistry.batteryScanner

    private var adapter: BatteryScanResultAdapter? = null

    override fun initView(view: View) {
        context?.let {
            adapter = BatteryScanResultAdapter(it)
            battery_scan_result_recycler_view?.adapter = adapter
            battery_scan_result_recycler_view?.layoutManager = LinearLayoutManager(it)
        }

        // The observer is registered before startScan runs at the end of initView, so it is in
        // place before tryStartScan is called.
        manager?.addObserver(scanListener)

        adapter?.itemCheckListener = object : BatteryScanResultAdapter.ItemCheckListener {
            override fun onCheckChanged(item: JunkItem, groupPosition: Int, childPosition: Int) {
                // The count is recomputed over all groups on every change; for example, two
                // selected apps put 2 into the button text, and zero shows the plain finish text.
                val selectCount: Int? = adapter?.getSelectedCount()

                if (selectCount != null && selectCount > 0) {
                    battery_scan_result_bottom_button?.text = "一键优化" + selectCount + "个应用"
                } else {
                    battery_scan_result_bottom_button?.text = "完成"
                }
            }
        }

        battery_scan_result_bottom_button?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                val selectCount: Int? = adapter?.getSelectedCount()
                if (selectCount != null && selectCount > 0) {
                    // The finish step is shown only when the host is BatteryOptimizeActivity; with
                    // any other host, a click with selections does nothing.
                    if (context != null && context is BatteryOptimizeActivity) {
                        (context as BatteryOptimizeActivity).replaceFragment(BatteryOptFinishFragment())
                    }
                } else {
                    ActivityStack.finishActivityByClass(BatteryOptimizeActivity::class.java)
                }
            }
        })

        activity?.let {
            // This checker is created before startScan is called. If there is no activity it stays
            // null, and startScan then neither scans nor shows a dialog, because the null check
            // result is not true and the dialog call is skipped.
            usageAccessChecker = UsagePermissionFlow(it)
            usageAccessChecker?.listener = object : UsagePermissionFlow.UsageListener {
                override fun onSkip() {
                    needsRescan = true
                }

                override fun onSettings() {
                    // The activity is finished from a posted Runnable rather than directly inside
                    // the dialog callback.
                    postRunnable(Runnable { finishBatteryOptimize(this@BatteryScannerFragment) })
                }
            }
        }

        startScan()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_battery_scan
    }

    override fun onResume() {
        super.onResume()
        if (needsRescan) {
            // The flag is cleared before startScan, so skipping the dialog again sets it for the
            // next resume.
            needsRescan = false
            startScan()
        }
    }

    private var usageAccessChecker: UsagePermissionFlow? = null
    /**
     * Set only by onSkip and consumed once by onResume.
     */
    private var needsRescan: Boolean = false


    private val scanListener: JunkScanListener = object : JunkScanListener {
        override fun onItemFound(innerType: String?, size: Long) {
        }

        override fun onTypeFinished(innerType: String, size: Long) {
        }

        // Only onScanFinished does work here. It loads the grouped results and fills in the summary
        // and button text.
        override fun onScanFinished() {
            adapter?.refreshData(manager?.buildCategoryMap())
            val selectCount: Int? = adapter?.getSelectedCount()
            if (selectCount != null && selectCount > 0) {
                // Six minutes are counted per selected app. 9 apps give 54, which is kept. 10 apps
                // give 60, which is replaced by nextInt(15) + 40, a value from 40 to 54.
                var extraMinutes = selectCount * 6
                // large estimates are replaced by a random value between 40 and 54
                if (extraMinutes >= 60) {
                    extraMinutes = Random(System.currentTimeMillis()).nextInt(15) + 40
                }
                battery_scan_result_desc_view?.text = "延长待机时间" + extraMinutes + "分钟"
                battery_scan_result_bottom_button?.text = "一键优化" + selectCount + "个应用"
            } else {
                // With no selections, both texts are shown without numbers.
                battery_scan_result_desc_view?.text = "延长待机时间"
                battery_scan_result_bottom_button?.text = "一键优化"
            }
        }

        override fun onCleanFinished() {

        }

        override fun onProgress(size: Long) {
        }

        override fun onPathFound(path: String) {
        }

        override fun onScanStarted() {
        }

        override fun onRemainingSize(remainingSize: Long) {
        }
    }


    /**
     * The animation starts only when it is not already running, and its old update listeners are
     * removed first, so a rescan from onResume does not stack them.
     */
    private fun startScan() {
        if (usageAccessChecker?.hasUsageAccess() == true) {
            manager?.tryStartScan()
            val animView: BatteryScanningAnimView? = battery_scan_scanning_anim_view
            if (animView != null) {
                val animator = animView.animator
                if (!animator.isRunning()) {
                    animator.removeAllUpdateListeners()
                    animator.addUpdateListener(BatteryScanAnimUpdateListener(animView))
                    animator.addListener(BatteryScanAnimTextListener(animView))
                    animator.start()
                }
            }
        } else {
            // Without access no scan starts, and the dialog's listener decides what happens next.
            usageAccessChecker?.showUsageDialog()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroyCleanup() {
        // This pairs with addObserver in initView, so the shared scanner stops calling into this
        // fragment's views.
        manager?.removeObserver(scanListener)
    }


    companion object {
        fun finishBatteryOptimize(fragment: BatteryScannerFragment) {
            // Closes BatteryOptimizeActivity by class through ActivityStack, the same call the
            // bottom button uses when nothing is selected.
            ActivityStack.finishActivityByClass(BatteryOptimizeActivity::class.java)
        }
    }


}
