package com.zalnevan.clean.master.home.second

import android.app.Activity
import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import app.clean.format.FileSizeFormatter
import app.core.ui.AppIntents
import app.junk.JunkScanner
import app.junk.ScannerRegistry
import com.airbnb.lottie.LottieAnimationView
import com.zalnevan.clean.master.JunkStorage
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.widget.CheckSelectView
import com.zalnevan.clean.master.common.widget.CommonDialog
import com.zalnevan.clean.master.home.second.battery.BatteryOptimizeActivity
import com.zalnevan.clean.master.home.second.common.adapter.ClearFinishAdapter
import com.zalnevan.clean.master.home.second.junk.JunkOptimizeActivity
import com.zalnevan.clean.master.home.second.junk.adapter.ScanResultAdapter
import com.zalnevan.clean.master.home.second.junk.adapter.ScanningAdapter
import com.zalnevan.clean.master.home.second.memory.MemoryOptimizeActivity
import com.zalnevan.clean.master.module.permission.dialog.PermissionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OptimizeScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = JunkStorage.setUp()

    /** Starts the screen the way the app does, then builds the activity the started intent names. */
    private fun <T : Activity> open(screen: Class<T>): T {
        AppIntents.startActivityWithExtras(app, screen, null)
        return Robolectric.buildActivity(screen, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** Runs what the main looper has due within the next ms, animation frames and layout included. */
    private fun settle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    /** The row at an adapter position, scrolled into view. */
    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        settle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.click(id: Int) {
        findViewById<View>(id).performClick()
        settle()
    }

    /** Clicks the suggestion row of the given type on a finish page and returns the screen it starts. */
    private fun Activity.openSuggestion(listId: Int, type: Int): String {
        val list = list(listId)
        val types = (list.adapter as ClearFinishAdapter).items!!.map { it.type }
        list.row(types.indexOf(type)).click(R.id.clear_finish_action_view)
        return shadowOf(app).nextStartedActivity.component!!.className
    }

    /**
     * Installs the apps and records their use, which also grants usage access as the app checks it.
     * The app's own use is recorded too: it is never listed.
     */
    private fun useApps(vararg apps: Pair<String, Long>) {
        JunkStorage.used(app.packageName, 500L)
        for ((pkg, ago) in apps) {
            JunkStorage.install(pkg)
            JunkStorage.used(pkg, ago)
            JunkStorage.used(pkg, ago, UsageStatsManager.INTERVAL_DAILY)
        }
    }

    private val killed get() = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).backgroundPackage

    @Test
    fun junkCleanScansShowsCheckableResultsCleansTheCheckedAndOffersBoostAndSaver() {
        val apk = JunkStorage.build()
        val activity = open(JunkOptimizeActivity::class.java)

        // Scanning page: each type's row fills in with its size.
        assertEquals("扫描中", activity.text(R.id.junk_scan_nav_title_view))
        val rows = (activity.list(R.id.junk_scanning_recycler_view).adapter as ScanningAdapter).items!!
        JunkStorage.waitFor { rows.all { it.isLoadingComplete } }
        assertEquals(listOf(1500L, 600L, 550L, apk.length(), 0L), rows.map { it.junkSize })

        // Result page: groups by type, the uninstalled app's APK unchecked.
        JunkStorage.waitFor { ScannerRegistry.junkScanner!!.state == JunkScanner.STATE_SCANNED }
        settle()
        assertEquals("垃圾清理", activity.text(R.id.junk_scan_nav_title_view))
        val list = activity.list(R.id.junk_scan_result_recycler_view)
        val adapter = list.adapter as ScanResultAdapter
        assertEquals(listOf("cache_files", "leaved_file", "leaved_ads", "invalid_apk"), (0..3).map { adapter.getGroupKey(it) })
        assertEquals("清理：" + FileSizeFormatter.formatSizeText(2650), activity.text(R.id.junk_scan_result_bottom_button))

        // Unchecking the orphan folder leaves its group partly checked and takes it off the total.
        val orphan = adapter.getChildren(1)!!.indexOfFirst { it.packageName == "com.gone.app" }
        list.row(adapter.groupOffsets!![1] + 1 + orphan).click(R.id.scan_result_check_view)
        assertEquals("清理：" + FileSizeFormatter.formatSizeText(2250), activity.text(R.id.junk_scan_result_bottom_button))
        val groupCheck = list.row(adapter.groupOffsets!![1]).findViewById<CheckSelectView>(R.id.scan_result_check_view)
        assertEquals(2, groupCheck.checkState)

        // Back asks first; "keep cleaning" stays on the page.
        activity.onBackPressed()
        activity.supportFragmentManager.executePendingTransactions()
        val dialog = activity.supportFragmentManager.findFragmentByTag("exit_scanning_dialog") as CommonDialog
        dialog.view!!.click(R.id.button_ok)
        assertFalse(dialog.isAdded || activity.isFinishing)

        // The button cleans the checked items only; the finish page shows what was freed.
        activity.findViewById<View>(R.id.junk_scan_result_bottom_button).performClick()
        settle()
        JunkStorage.waitFor { ScannerRegistry.junkScanner!!.isCleanFinished() }
        for (gone in listOf("Android/data/com.example.alpha/cache", "Android/data/com.example.alpha/files/ads", "adcache", "BaiduNetdisk/log.txt")) {
            assertFalse(gone, File(JunkStorage.root, gone).exists())
        }
        assertTrue(File(JunkStorage.root, "Android/data/com.gone.app/files/z.bin").exists())
        assertTrue(apk.exists())
        // The overlay's clips play once, so the end clip ends (and the overlay goes) on a phone too.
        assertEquals(0, activity.findViewById<LottieAnimationView>(R.id.junk_clear_anim_end_lottie_view).repeatCount)
        assertEquals(FileSizeFormatter.formatSize(2250),
                activity.text(R.id.junk_clear_finish_size_view) to activity.text(R.id.junk_clear_finish_unit_view))
        assertEquals(MemoryOptimizeActivity::class.java.name, activity.openSuggestion(R.id.junk_clear_finish_recycler_view, 1))
        assertEquals(BatteryOptimizeActivity::class.java.name, activity.openSuggestion(R.id.junk_clear_finish_recycler_view, 2))
    }

    @Test
    fun memoryBoostAsksForUsageAccessThenKillsTheRunningApps() {
        // Without usage access: the dialog, whose button opens the usage-access settings.
        val denied = open(MemoryOptimizeActivity::class.java)
        settle()
        val dialog = denied.supportFragmentManager.findFragmentByTag("storage_permission_dialog") as PermissionDialog
        val dialogView = dialog.view!!
        assertEquals("前往设置", dialogView.findViewById<TextView>(R.id.permission_dialog_open_view).text.toString())
        dialogView.click(R.id.permission_dialog_open_view)
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertTrue(denied.isFinishing)

        // With access: the running apps, least recently used first.
        useApps("com.example.gamma" to 1000L, "com.example.alpha" to 2000L)
        val activity = open(MemoryOptimizeActivity::class.java)
        val list = activity.list(R.id.memory_scan_result_recycler_view)
        JunkStorage.waitFor { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("com.example.alpha", "com.example.gamma"),
                (0..1).map { (list.row(it).findViewById<TextView>(R.id.junk_label_view)).text.toString() })
        // This platform gives no sizes, so the count stands in for them.
        assertEquals(listOf("2", "款", "一键加速"), listOf(R.id.memory_scan_result_size_view,
                R.id.memory_scan_result_unit_view, R.id.memory_scan_result_bottom_button).map { activity.text(it) })

        activity.findViewById<View>(R.id.memory_scan_result_bottom_button).performClick()
        settle()
        JunkStorage.waitFor { ScannerRegistry.memoryScanner!!.isCleanFinished() }
        assertEquals("com.example.gamma", killed)
        // The end clip plays once, so the overlay fades out when it ends.
        assertEquals(0, activity.findViewById<LottieAnimationView>(R.id.memory_clear_anim_end_lottie_view).repeatCount)
        assertEquals(listOf("2", "款", "软件已清理"), listOf(R.id.memory_clear_finish_size_view,
                R.id.memory_clear_finish_unit_view, R.id.memory_clear_finish_desc_view).map { activity.text(it) })
        assertEquals(JunkOptimizeActivity::class.java.name, activity.openSuggestion(R.id.memory_clear_finish_recycler_view, 0))
        assertEquals(BatteryOptimizeActivity::class.java.name, activity.openSuggestion(R.id.memory_clear_finish_recycler_view, 2))
    }

    @Test
    fun batterySaverListsAppsAndStopsTheCheckedOnes() {
        useApps("com.example.gamma" to 1000L, "com.example.alpha" to 2000L)
        val activity = open(BatteryOptimizeActivity::class.java)
        val list = activity.list(R.id.battery_scan_result_recycler_view)
        JunkStorage.waitFor { list.adapter!!.itemCount == 3 }
        assertEquals("2个待休眠应用", list.row(0).findViewById<TextView>(R.id.item_scan_result_desc_view).text.toString())
        assertEquals("延长待机时间12分钟" to "一键优化2个应用",
                activity.text(R.id.battery_scan_result_desc_view) to activity.text(R.id.battery_scan_result_bottom_button))

        // Unchecking gamma leaves one app to stop.
        val gamma = list.row(2)
        assertEquals("com.example.gamma", gamma.findViewById<TextView>(R.id.item_scan_result_label_view).text.toString())
        gamma.click(R.id.item_scan_result_check_view)
        assertEquals("一键优化1个应用", activity.text(R.id.battery_scan_result_bottom_button))

        activity.findViewById<View>(R.id.battery_scan_result_bottom_button).performClick()
        settle()
        JunkStorage.waitFor { ScannerRegistry.batteryScanner!!.isCleanFinished() }
        assertEquals("com.example.alpha", killed)
        // The finish page counts the stopped apps and offers the other screens.
        assertEquals("1" to "/1", activity.text(R.id.battery_clear_anim_percent_view) to activity.text(R.id.battery_clear_anim_unit_view))
        assertEquals(MemoryOptimizeActivity::class.java.name, activity.openSuggestion(R.id.battery_clear_finish_recycler_view, 1))

        // A second visit within the scan's five minutes lists nothing, and the button says so.
        val again = open(BatteryOptimizeActivity::class.java)
        settle()
        assertEquals(0, again.list(R.id.battery_scan_result_recycler_view).adapter!!.itemCount)
        assertEquals("完成", again.text(R.id.battery_scan_result_bottom_button))
    }
}
