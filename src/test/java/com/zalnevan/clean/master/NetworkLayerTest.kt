/*
 * Sends real app requests through RetrofitClient to a BackendServer that is started on a free port
 * and set as the JVM's proxy. The server reads its switch values from a temporary properties file
 * written before each test. Each request is subscribed on io and observed on the main thread, and
 * awaitMain runs the looper until a callback has set a local variable. The checks cover where the
 * switch answer and the synced server time land in AppPrefs, and the error code when the server
 * has stopped.
 */
package com.zalnevan.clean.master

import android.os.Looper
import app.core.storage.AppPrefs
import app.network.ApiObserver
import app.network.RetrofitClient
import app.servertime.ServerTimeSync
import app.splash.api.SwitchApi
import app.splash.api.SwitchResultCallback
import app.splash.api.SwitchSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.BackendServer
import java.io.File

/**
 * The app's requests against the replacement server (stubs/server), reached through the JVM's
 * HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {

    /**
     * Each test instance gets its own file, deleted again in stopServer.
     */
    private val settings = File.createTempFile("switches", ".properties")
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        // Per the checks below, 1 and 0 become true and false under the matching enable_advertise
        // keys. The days value becomes an int interval, and the contact value is stored as a
        // string.
        settings.writeText("ads.switch_screen=1\nads.switch_exit_app_ad=0\nads.switch_baping_ad=1\n" +
                "extra.hidden_upgrade_days=3\nextra.contact_wechat_number=help-desk\n")
        // Port 0 lets the server pick a free port; port() reads it back for the failure message.
        server = BackendServer(0, settings).start().useAsProxy()
    }

    @After
    fun stopServer() {
        server.stop()
        settings.delete()
    }

    /** RxJava works on real threads and answers on the main looper: run it until done. */
    private fun awaitMain(done: () -> Boolean) = MainLooperWait.until(10_000, done = done)

    /** A fresh synced time, so signing a request starts no time sync of its own. */
    private fun storeFreshServerTime() {
        val now = System.currentTimeMillis()
        AppPrefs.putLong("common_server_time_saved_in_local_key", now)
        // Both keys are set to now, so the stored time counts as fresh.
        AppPrefs.putLong("common_last_get_server_time_success_key", now)
    }

    @Test
    fun switchAnswerIsStoredAndReported() {
        storeFreshServerTime()
        var result: Boolean? = null
        // As SplashActivity sends it; the server answers only requests signed as the app signs them.
        RetrofitClient.defaultRetrofit.create(SwitchApi::class.java).fetchSwitches()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SwitchSubscriber(object : SwitchResultCallback {
                    override fun onResult(success: Boolean) {
                        result = success
                    }
                }))
        awaitMain { result != null }

        assertEquals(true, result)
        assertTrue(AppPrefs.getBoolean("enable_advertise_splash_key", false))
        assertFalse(AppPrefs.getBoolean("enable_advertise_exit_dialog_key", true))
        assertTrue(AppPrefs.getBoolean("enable_advertise_baping_key", false))
        // This value is stored as an int, so it is read through the underlying preferences rather
        // than a typed helper.
        assertEquals(3, AppPrefs.prefsInstance.prefs.getPreferences().getInt("extra_upgrade_check_interval_key", 0))
        assertEquals("help-desk", AppPrefs.getString("extra_contact_wechat_number_key", null))
    }

    @Test
    fun serverTimeSyncStoresServerTimeAndArrival() {
        val before = System.currentTimeMillis()
        ServerTimeSync.sync()
        // The wait ends only when the success time has been written by this sync, not by an
        // earlier one.
        awaitMain { AppPrefs.getLong("common_last_get_server_time_success_key", 0L) >= before }
        val after = System.currentTimeMillis()

        // The server answers seconds; the app keeps milliseconds.
        assertTrue(AppPrefs.getLong("common_server_time_saved_in_local_key", 0L) in before / 1000 * 1000..after)
        assertTrue(AppPrefs.getLong("common_last_get_server_time_success_key", 0L) in before..after)
    }

    @Test
    fun stoppedServerReachesOnFailureAsUnknownError() {
        storeFreshServerTime()
        // With the server stopped before the request, the connection is refused.
        server.stop()
        var failure: Pair<Int, String?>? = null
        RetrofitClient.defaultRetrofit.create(SwitchApi::class.java).fetchSwitches()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiObserver<JSONObject>() {
                    override fun onNext(t: JSONObject) {}

                    override fun onFailure(code: Int, message: String?) {
                        failure = code to message
                    }
                })
        awaitMain { failure != null }

        // 9999 is the code this connection failure reaches onFailure with; the message names the
        // refused port.
        assertEquals(9999, failure!!.first)
        assertEquals("Failed to connect to /127.0.0.1:${server.port()}", failure!!.second)
    }
}
