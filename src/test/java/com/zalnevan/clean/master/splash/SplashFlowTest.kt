/*
 * Follows the app's first run from its launcher intent: the consent dialog, its two document
 * links, agreeing and granting storage access, then the way home. It also covers the refusal path
 * through a second dialog. setUp drops the cached preferences instance so every test starts with
 * no stored consent, then starts a stub backend from the switches file as proxy. Started
 * activities are read from the shadow application, which consumes them, so the helpers that count
 * or list them also empty that queue.
 */
package com.zalnevan.clean.master.splash

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.core.storage.AppPrefs
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.HomePageActivity
import com.zalnevan.clean.master.module.web.WebViewActivity
import com.zalnevan.clean.master.splash.protocol.ProtocolDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.BackendServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashFlowTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        // Each test starts as a first-time user: the preferences the app caches are dropped.
        AppPrefs::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // A fresh synced server time, so signing requests starts no time sync that outlives the test.
        System.currentTimeMillis().let {
            // Both times are set to now, after the reset above, so they land in the fresh
            // preferences.
            AppPrefs.putLong("common_server_time_saved_in_local_key", it)
            AppPrefs.putLong("common_last_get_server_time_success_key", it)
        }
        // The stub backend starts here for each test and is stopped in tearDown.
        server = BackendServer(0, File("stubs/server/switches.properties")).start().useAsProxy()
    }

    @After
    fun tearDown() = server.stop()

    /** The switch request runs on a real thread and the splash waits at least a second: run the clock until done. */
    private fun waitFor(done: () -> Boolean) {
        // Real sleeps let the request thread make progress, while each pass also advances
        // main-looper time by 100 ms; after 10 s of wall time the test fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun launch(): SplashActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Building from the launcher intent reaches the splash the way an icon tap does; idle()
        // then lets posted main-thread work, such as showing the dialog, run.
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
                .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun SplashActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as ProtocolDialog?

    private fun ProtocolDialog.click(id: Int) = view!!.findViewById<View>(id).performClick()

    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Taps the links of the dialog's text in their order and returns the pages they start. */
    private fun ProtocolDialog.openLinks(): List<Intent> {
        val textView = view!!.findViewById<TextView>(R.id.dialog_description)
        val text = textView.text as Spanned
        // Spans are sorted by where they start, so the clicks happen in reading order.
        text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
                .forEach { it.onClick(textView) }
        // Robolectric hands the latest started activity first.
        return generateSequence { nextStarted() }.toList().reversed()
    }

    /** How many times home was started since the last look. */
    private fun homesStarted() = generateSequence { nextStarted() }.count { it.component?.className == HomePageActivity::class.java.name }

    /**
     * A page is its activity class paired with the raw resource extra, or 0 when that extra is
     * absent.
     */
    private fun List<Intent>.pages() = map { it.component!!.className to it.getIntExtra("webview_raw_resid", 0) }

    @Test
    fun firstLaunchAgreeAndGrantOpensHomeAndTheConsentIsKept() {
        val splash = launch()
        val dialog = splash.dialog("protocol_first")!!
        assertTrue(dialog.dialog!!.isShowing)
        val web = WebViewActivity::class.java.name
        // The protocol link comes before the agreement link in the text.
        assertEquals(listOf(web to R.raw.protocol, web to R.raw.agreement), dialog.openLinks().pages())

        // Agreeing stores the consent flag and asks for both storage permissions.
        dialog.click(R.id.dialog_positive)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AppPrefs.getBoolean("protocol_for_user_1.0", false))
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                request.requestedPermissions.toList())
        // The grant is made in the shadow and then delivered to the callback, as the system would
        // do.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        // The splash finishes only after its minimum wait and the switch request, both of which
        // waitFor drives.
        waitFor { splash.isFinishing }
        assertEquals(1, homesStarted())

        // The next launch skips the dialog and goes home.
        val again = launch()
        // With the consent kept, the new launch shows no dialog and starts home once more;
        // homesStarted counts only since its last call.
        assertNull(again.dialog("protocol_first"))
        waitFor { again.isFinishing }
        assertEquals(1, homesStarted())
    }

    @Test
    fun thinkAgainThenRefuseFinishesEveryActivity() {
        val splash = launch()
        val first = splash.dialog("protocol_first")!!
        // A link's page is opened as a real activity, so the refusal can be shown to close it too.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, first.openLinks().last()).setup().get()

        // Declining once swaps the first dialog for the protocol_stay one.
        first.click(R.id.dialog_negative)
        shadowOf(Looper.getMainLooper()).idle()
        val second = splash.dialog("protocol_stay")!!
        assertTrue(second.dialog!!.isShowing)
        assertNull(splash.dialog("protocol_first"))
        // Declining again finishes both the splash and the open web page, and no consent is
        // stored.
        second.click(R.id.dialog_negative)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(splash.isFinishing)
        assertTrue(page.isFinishing)
        assertFalse(AppPrefs.getBoolean("protocol_for_user_1.0", false))
    }
}
