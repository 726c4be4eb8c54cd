/*
 * Shows memory use and battery level as whole percentages, each in a text label, an arc progress
 * view and an arc button. Tapping a button opens the memory or battery page. refreshUsage reads
 * both values from system services and pushes them into the views. refreshTask calls it and
 * reposts itself every 5 seconds on the view's queue. Init, visibility changes and detach all
 * remove the pending task first, so at most one chain is queued, and none runs while the window is
 * hidden or the view is detached.
 */
package com.zalnevan.clean.master.home.module.main.widget

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.BatteryManager
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import app.base.AppGlobals
import app.core.ui.AppIntents
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.battery.BatteryOptimizeActivity
import com.zalnevan.clean.master.home.second.memory.MemoryOptimizeActivity
import view.click.DebouncedClickListener

/**
 * 内存与电量卡片
 * 
 * 展示内存占用及电量剩余
 */
class MemoryPowerCard @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    
    // 定时刷新内存和电量
    private val refreshTask: Runnable = object : Runnable {
        override fun run() {
            refreshUsage()
            // Reposting from inside run keeps the loop going; only removeCallbacks stops it.
            postDelayed(this, 5000)
        }
    }

    init {
        inflate(context, R.layout.fragment_card_memory_power, this)
        // Placeholder text, which refreshUsage overwrites a few lines below.
        findViewById<TextView>(R.id.memory_power_left_text_view)?.text = "内存占用0%"
        findViewById<TextView>(R.id.memory_power_right_text_view)?.text = "电量剩余0%"
        findViewById<ArcTextView>(R.id.memory_power_left_button_view)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                openMemoryOptimize(this@MemoryPowerCard)
            }
        })
        findViewById<ArcTextView>(R.id.memory_power_right_button_view)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                openBatteryOptimize(this@MemoryPowerCard)
            }
        })
        // Fills the views at once; the posted task repeats this after 100 ms and then every 5 s.
        refreshUsage()
        // The existing callback is removed before posting so only one refresh chain runs.
        removeCallbacks(refreshTask)
        postDelayed(refreshTask, 100)
    }

    private fun openMemoryOptimize(card: MemoryPowerCard) {
        AppIntents.startActivityWithExtras(card.context, MemoryOptimizeActivity::class.java, null)
    }

    private fun openBatteryOptimize(card: MemoryPowerCard) {
        AppIntents.startActivityWithExtras(card.context, BatteryOptimizeActivity::class.java, null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(refreshTask)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Becoming visible restarts the chain after 100 ms. Any other visibility only removes it.
        if (visibility == View.VISIBLE) {
            removeCallbacks(refreshTask)
            postDelayed(refreshTask, 100)
        } else {
            removeCallbacks(refreshTask)
        }
    }

    @SuppressLint("SetTextI18n")
    fun refreshUsage() {
        val context = context
        var memoryRate = 0
        if (context != null) {
            try {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
                val memoryInfo = ActivityManager.MemoryInfo()
                activityManager?.getMemoryInfo(memoryInfo)
                // The used share is computed in Long, then Float, and truncated to an Int. Worked
                // example: a total of 8,000 with 2,000 available gives 6,000*100/8,000 = 75. If
                // the service is null, totalMem stays 0, the division gives NaN and toInt turns it
                // into 0.
                memoryRate = (((memoryInfo.totalMem - memoryInfo.availMem) * 100).toFloat() / memoryInfo.totalMem).toInt()
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) e.printStackTrace()
            }
        }
        // The same value feeds the text, arc and button, so all three stay in step.
        findViewById<TextView>(R.id.memory_power_left_text_view)?.text = "内存占用${memoryRate}%"
        findViewById<ArcProgressView>(R.id.memory_power_left_progress_view)?.setProgress(memoryRate)
        findViewById<ArcTextView>(R.id.memory_power_left_button_view)?.setProgress(memoryRate)
        
        var batteryLevel = 0
        if (context != null) {
            try {
                val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
                if (batteryManager != null) {
                    // Reads the current charge as a percent. A null service or a thrown error
                    // leaves 0.
                    batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                }
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) e.printStackTrace()
            }
        }
        // Updated even when the read failed, so a failed read shows 0% rather than a stale value.
        findViewById<TextView>(R.id.memory_power_right_text_view)?.text = "电量剩余${batteryLevel}%"
        findViewById<ArcProgressView>(R.id.memory_power_right_progress_view)?.setProgress(batteryLevel)
        findViewById<ArcTextView>(R.id.memory_power_right_button_view)?.setProgress(batteryLevel)
    }
}
