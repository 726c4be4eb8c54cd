/*
 * Opens HomePageActivity with a fresh JunkStorage, one 300,000-byte cache file and a BackendServer
 * set as the proxy. settle moves the main looper's clock forward. scanned waits for the junk
 * scanner to reach STATE_SCANNED and pairs the bubble's text with the formatted scan total. opens
 * clicks a view and returns the class of the activity started. One test has storage permission
 * granted and checks the bubble and every entry point. The other starts without permission and
 * checks the dialog, the unstarted scanner and the scan that follows a grant.
 */
package com.zalnevan.clean.master.home

import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import app.clean.format.FileSizeFormatter
import app.core.permission.PermissionHelper
import app.core.storage.AppPrefs
import app.junk.JunkScanner
import app.junk.ScannerRegistry
import com.zalnevan.clean.master.JunkStorage
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.module.main.widget.BackgroundView
import com.zalnevan.clean.master.home.module.main.widget.CircleBubbleView
import com.zalnevan.clean.master.home.second.battery.BatteryOptimizeActivity
import com.zalnevan.clean.master.home.second.junk.JunkOptimizeActivity
import com.zalnevan.clean.master.home.second.memory.MemoryOptimizeActivity
import com.zalnevan.clean.master.home.second.notification.NotificationOptimizeActivity
import com.zalnevan.clean.master.home.second.uninstall.UninstallOptimizeActivity
import com.zalnevan.clean.master.home.second.wechat.WeChatOptimizeActivity
import com.zalnevan.clean.master.module.permission.dialog.PermissionDialog
import com.zalnevan.feedback.activity.FeedbackMainActivity
import org.junit.After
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
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        // setUp clears the registry's providers, so each test gets new scanners.
        JunkStorage.setUp()
        // A fresh synced server time, so signing requests starts no time sync that outlives the test.
        System.currentTimeMillis().let {
            AppPrefs.putLong("common_server_time_saved_in_local_key", it)
            AppPrefs.putLong("common_last_get_server_time_success_key", it)
        }
        // This is the only junk, so the scan total must be 300,000 bytes.
        JunkStorage.put("Android/data/com.example.alpha/cache/a.bin", 300_000)
        server = BackendServer(0, File("stubs/server/switches.properties")).start().useAsProxy()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * idleFor also moves the clock, so work posted with a delay of up to ms runs too.
     */
    private fun settle(ms: Long = 200) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The settle runs the work that was posted while the activity was launching.
     */
    private fun openHome() = Robolectric.buildActivity(HomePageActivity::class.java).setup().get().also { settle() }

    /** The bubble's text once the home page's scan is done, and what the scan found, formatted. */
    private fun HomePageActivity.scanned(): Pair<Pair<String?, String?>, Pair<String, String>> {
        val task = ScannerRegistry.junkScanner!!
        // Polls the looper for up to 20 s of real time while the scan runs off the main thread.
        JunkStorage.waitFor { task.state == JunkScanner.STATE_SCANNED }
        val bubble = findViewById<CircleBubbleView>(R.id.main_fragment_junk_circle_bubble)
        // Both sides are value-and-unit pairs, so the bubble can be compared directly with the
        // formatter.
        return (bubble.valueText to bubble.unitText) to FileSizeFormatter.formatSize(task.totalSize)
    }

    /** Clicks the view and returns the screen it starts. */
    private fun View.opens(id: Int): String? {
        findViewById<View>(id).performClick()
        settle()
        // nextStartedActivity takes the intent off the queue and is null when the click started
        // nothing.
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    @Test
    fun bubbleShowsTheScannedJunkAndEveryEntryOpensItsScreen() {
        shadowOf(app).grantPermissions(*PermissionHelper.STORAGE_PERMISSIONS)
        val home = openHome()
        val (shown, found) = home.scanned()
        assertEquals(FileSizeFormatter.formatSize(300_000), found)
        assertEquals(found, shown)

        val page = home.window.decorView
        val screens = listOf(
                R.id.main_fragment_junk_clean_image_view to JunkOptimizeActivity::class.java,
                R.id.fast_tools_app_uninstall to UninstallOptimizeActivity::class.java,
                R.id.fast_tools_notification_clear to NotificationOptimizeActivity::class.java,
                R.id.fast_tools_wechat_clear to WeChatOptimizeActivity::class.java,
                R.id.memory_power_left_button_view to MemoryOptimizeActivity::class.java,
                R.id.memory_power_right_button_view to BatteryOptimizeActivity::class.java)
        for ((id, screen) in screens) {
            assertEquals(screen.name, page.opens(id))
        }
        // The file-clean entry starts no screen and only shows a toast.
        assertEquals(null, page.opens(R.id.fast_tools_file_clear))
        assertEquals("文件清理", ShadowToast.getTextOfLatestToast())

        page.findViewById<View>(R.id.main_title_more_actions).performClick()
        settle()
        val popup = home.mainFragment!!.popupWindow!!
        assertTrue(popup.isShowing)
        // Help and agreement each start a web view and pass a raw resource id, read with a default
        // of 0.
        val pages = listOf(R.id.more_menu_item_help, R.id.more_menu_item_agreement).map {
            popup.contentView.findViewById<View>(it).performClick()
            settle()
            shadowOf(app).nextStartedActivity.getIntExtra("webview_raw_resid", 0)
        }
        // Help maps to R.raw.protocol, not to a help page.
        assertEquals(listOf(R.raw.protocol, R.raw.agreement), pages)
        // The popup is closed after the menu clicks.
        assertFalse(popup.isShowing)

        // The feedback entry opens the feedback screens.
        page.findViewById<View>(R.id.main_title_more_actions).performClick()
        settle()
        // The popup is looked up again after the menu is reopened.
        val feedback = home.mainFragment!!.popupWindow!!
        assertEquals(FeedbackMainActivity::class.java.name, feedback.contentView.opens(R.id.more_menu_item_feedback))
        assertFalse(feedback.isShowing)
    }

    /** The colour of the circle behind the junk bubble. */
    private val HomePageActivity.circleColor get() = findViewById<BackgroundView>(R.id.main_circle_clean_background_view).let {
        (BackgroundView::class.java.getDeclaredField("paint").apply { isAccessible = true }.get(it) as Paint).color
    }

    @Test
    fun withoutStoragePermissionTheDialogShowsAndGrantingStartsTheScan() {
        val home = openHome()
        // Red while no fresh scan result is known.
        assertEquals(Color.parseColor("#ED5858"), home.circleColor)
        val dialog = home.supportFragmentManager.findFragmentByTag("storage_permission_dialog") as PermissionDialog
        assertTrue(dialog.dialog!!.isShowing)
        // Without storage permission the scanner has not started.
        assertEquals(JunkScanner.STATE_NONE, ScannerRegistry.junkScanner!!.state)

        dialog.view!!.findViewById<View>(R.id.permission_dialog_open_view).performClick()
        settle()
        // The grant is given to the app and the result is then passed to the activity by hand,
        // since the shadow only records the request.
        val request = shadowOf(home).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val (shown, found) = home.scanned()
        assertEquals(FileSizeFormatter.formatSize(300_000), found)
        assertEquals(found, shown)
    }
}
