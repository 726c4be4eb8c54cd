/*
 * Shows the end of a battery optimization. On lazy load it either starts cleaning through the
 * shared battery scanner and runs the clear animation, or hides that animation when cleaning is
 * already finished. A list of follow-up shortcuts sits below. The animation view receives the
 * scanner's category map, and when its clear animation finishes it changes the host activity's
 * title. Shortcut clicks pass from ClearFinishAdapter to openTarget, which starts the activity
 * that matches the type.
 */
package com.zalnevan.clean.master.home.second.battery.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import app.junk.ScannerRegistry
import app.junk.scan.cache.BatteryAppScanner
import app.clean.battery.anim.BatteryClearAnimRepeatListener
import app.clean.battery.anim.BatteryClearAnimUpdateListener
import app.clean.battery.anim.BatteryRadarRotateListener
import app.core.ui.AppIntents
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.battery.BatteryOptimizeActivity
import com.zalnevan.clean.master.home.second.battery.widget.BatteryClearAnimView
import com.zalnevan.clean.master.home.second.common.adapter.ClearFinishAdapter
import com.zalnevan.clean.master.home.second.junk.JunkOptimizeActivity
import com.zalnevan.clean.master.home.second.memory.MemoryOptimizeActivity
import com.dordenia.common.app.KiiBaseFragment
import kotlinx.android.synthetic.main.activity_battery_optimize.*
import kotlinx.android.synthetic.main.fragment_battery_opt_finish.*

class BatteryOptFinishFragment : KiiBaseFragment() {

    // Taken from ScannerRegistry when the fragment is created, the same source
    // BatteryScannerFragment uses. When it is null, the animation gets null information and no
    // cleaning starts.
    private var manager: BatteryAppScanner? = ScannerRegistry.batteryScanner

    private var adapter: ClearFinishAdapter? = null


    override fun initView(view: View) {
        // This runs before the adapter exists and passes the category map even when it is null.
        battery_clear_finish_clear_anim_view?.setBatteryInformation(manager?.buildCategoryMap())
        context?.let {
            adapter = ClearFinishAdapter(it)
            battery_clear_finish_recycler_view?.adapter = adapter
            battery_clear_finish_recycler_view?.layoutManager = LinearLayoutManager(it)

            // Item 0 (restart junk scan) is added only when the junk scanner is ready to
            // rescan. Item 1 is always present. These values are the types handled by
            // openTarget.
            var items: ArrayList<Int> = ArrayList()
            if (ScannerRegistry.junkScanner?.isReadyToRescan() == true) {
                items.add(0)
            }
            items.add(1)
            adapter?.updateItems(items)
        }

        // This is set after the context block, so when there was no context the adapter is null
        // and this does nothing.
        adapter?.itemClickListener = object : ClearFinishAdapter.OnItemClickListener {
            override fun onItemClick(type: Int) {
                openTarget(this@BatteryOptFinishFragment, type)
            }
        }

        battery_clear_finish_clear_anim_view?.setClearAnimListener(object : BatteryClearAnimView.ClearAnimListener {
            override fun onClearFinished() {
                // The title lives in the activity's layout, so it changes only when the host is
                // BatteryOptimizeActivity; any other host leaves it alone.
                if (context != null && context is BatteryOptimizeActivity) {
                    (context as BatteryOptimizeActivity).battery_opt_nav_title_view?.text = "省电完成"
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_battery_opt_finish
    }

    override fun onLazyLoad() {
        // If the clean has already finished, the clear animation is hidden. Otherwise cleaning
        // starts and both animators run.
        if (manager?.isCleanFinished() == true) {
            battery_clear_finish_clear_anim_view?.visibility = View.GONE
        } else {
            manager?.startClean()
            battery_clear_finish_clear_anim_view?.visibility = View.VISIBLE
            val targetView: BatteryClearAnimView? = battery_clear_finish_clear_anim_view
            if (targetView != null) {
                // Each animator starts only when it is not already running. Its old update
                // listeners are cleared first, so a repeated load does not stack a second rotate
                // or update listener.
                val radarAnimator = targetView.radarAnimator
                if (!radarAnimator.isRunning()) {
                    radarAnimator.removeAllUpdateListeners()
                    radarAnimator.addUpdateListener(BatteryRadarRotateListener(targetView))
                    radarAnimator.start()
                }

                val animator = targetView.imageAnimator
                if (!animator.isRunning()) {
                    animator.removeAllUpdateListeners()
                    animator.addUpdateListener(BatteryClearAnimUpdateListener(targetView))
                    // The repeat listener is added next to the update listener and drives the view
                    // on each animation repeat.
                    animator.addListener(BatteryClearAnimRepeatListener(targetView))
                    animator.start()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Type 0 opens junk optimize with argument_restart_scanner set, 1 opens memory and 2
         * opens battery. Other types do nothing, and nothing happens while the fragment has no
         * context.
         */
        private fun openTarget(fragment: BatteryOptFinishFragment, type: Int) {
            fragment.context?.let {
                when (type) {
                    // Type 0 appears only when the junk scanner was ready to rescan at initView.
                    // It passes the boolean extra argument_restart_scanner set to true.
                    0 -> {
                        AppIntents.startActivityWithExtras(it, JunkOptimizeActivity::class.java,
                                Bundle().apply {
                                    putBoolean("argument_restart_scanner",
                                            true)
                                })
                    }
                    1 -> {
                        AppIntents.startActivityWithExtras(it, MemoryOptimizeActivity::class.java, null)
                    }
                    2 -> {
                        AppIntents.startActivityWithExtras(it, BatteryOptimizeActivity::class.java, null)
                    }
                }
            }
        }

    }
}
