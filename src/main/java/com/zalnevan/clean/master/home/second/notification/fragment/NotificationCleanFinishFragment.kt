/*
 * Shows the screen after notifications are cleared: a list of further optimizations to suggest
 * and, when the notification cache still holds entries, a clearing animation. initView builds a
 * list of type codes for ClearFinishAdapter and routes a tapped item to startOptimizeActivity,
 * which opens the matching optimize activity. onLazyLoad sends NotificationService the clear-all
 * action. The adapter is created only when a context exists, so without one the click listener is
 * not attached either.
 */
package com.zalnevan.clean.master.home.second.notification.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import app.base.AppGlobals
import app.core.ui.AppIntents
import app.notification.cache.NotificationCacheHolder
import app.junk.ScannerRegistry
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.battery.BatteryOptimizeActivity
import com.zalnevan.clean.master.home.second.common.adapter.ClearFinishAdapter
import com.zalnevan.clean.master.home.second.junk.JunkOptimizeActivity
import com.zalnevan.clean.master.home.second.memory.MemoryOptimizeActivity
import com.zalnevan.clean.master.home.second.notification.service.NotificationService
import com.zalnevan.clean.master.home.second.notification.widget.NotificationClearAnimView
import com.dordenia.common.app.KiiBaseFragment

class NotificationCleanFinishFragment : KiiBaseFragment() {

    /**
     * Null until initView runs with a context available.
     */
    private var adapter: ClearFinishAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_notification_clean_finish

    override fun initView(rootView: View) {
        context?.let {
            adapter = ClearFinishAdapter(it)
            view?.findViewById<RecyclerView>(R.id.notification_clear_finish_recycler_view)?.adapter = adapter
            view?.findViewById<RecyclerView>(R.id.notification_clear_finish_recycler_view)?.layoutManager = LinearLayoutManager(it)

            // 构建：建议清理列表（垃圾清理、省电优化、内存加速）
            val list = ArrayList<Int>()
            // Junk cleaning (item 0) is offered only when the junk scanner reports it can
            // rescan; otherwise the list starts at item 2.
            val junkScanner = ScannerRegistry.junkScanner
            if (junkScanner?.isReadyToRescan() == true) {
                list.add(0)
            }
            // The order of codes is the display order: with the scanner ready the adapter gets [0,
            // 2, 1], meaning junk, battery, memory; otherwise it gets [2, 1].
            list.add(2)
            list.add(1)
            adapter?.updateItems(list)
        }
        adapter?.itemClickListener = object : ClearFinishAdapter.OnItemClickListener {
            override fun onItemClick(type: Int) {
                startOptimizeActivity(type)
            }
        }

        // Only a non-empty cache gets the clearing animation, so a scan that found nothing arrives
        // here without it; otherwise the view is made visible before its animation starts.
        if (NotificationCacheHolder.notificationList.isEmpty()) {
            view?.findViewById<NotificationClearAnimView>(R.id.notification_clear_finish_clear_anim_view)?.visibility = View.GONE
        } else {
            view?.findViewById<NotificationClearAnimView>(R.id.notification_clear_finish_clear_anim_view)?.visibility = View.VISIBLE
            view?.findViewById<NotificationClearAnimView>(R.id.notification_clear_finish_clear_anim_view)?.startAnim()
        }
    }

    override fun onLazyLoad() {
        // The intent is built on the application context, not the fragment's, and carries an
        // action string that NotificationService must match to handle the clear-all request.
        AppIntents.startServiceSafely(AppGlobals.application.applicationContext, Intent(AppGlobals.application.applicationContext, NotificationService::class.java).apply {
            action = "action_clear_all_notification"
        })
    }

    // 0：垃圾清理，1：内存加速，2：省电优化
    private fun startOptimizeActivity(type: Int) {
        // Returns without navigating if the fragment has no context.
        val context = context ?: return
        // Codes other than 0, 1 and 2 fall through the when without starting anything.
        when (type) {
            0 -> {
                AppIntents.startActivityWithExtras(
                    context,
                    JunkOptimizeActivity::class.java,
                    Bundle().apply {
                        // Only the junk screen receives an extra, a flag asking it to restart its
                        // scanner; the memory and battery screens get no extras.
                        putBoolean("argument_restart_scanner", true)
                    }
                )
            }
            1 -> {
                AppIntents.startActivityWithExtras(
                    context,
                    MemoryOptimizeActivity::class.java,
                    null
                )
            }
            2 -> {
                AppIntents.startActivityWithExtras(
                    context,
                    BatteryOptimizeActivity::class.java,
                    null
                )
            }
        }
    }
}
