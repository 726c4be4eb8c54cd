/*
 * Exercises the notification cleaner end to end under Robolectric: NotificationService runs as a
 * bound listener, and a reflective proxy replaces its system notification manager so cancel calls
 * come back into the service. Helpers post notifications the way the system would and open
 * NotificationOptimizeActivity from the intent the app starts. They also hand any services the app
 * starts to the listener controller, so calls must follow the order post, open, deliver. The tests
 * check that the list holds only other apps' clearable notifications and follows new ones. They
 * also check that cleaning cancels each key and shows the finish page, and that without listener
 * access a dialog sends the user to settings.
 */
package com.zalnevan.clean.master.home.second.notification

import com.zalnevan.clean.master.MainLooperWait

import android.app.INotificationManager
import android.app.Notification
import android.content.ComponentName
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.core.ui.AppIntents
import app.notification.cache.NotificationCacheHolder
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.notification.fragment.NotificationCleanFinishFragment
import com.zalnevan.clean.master.home.second.notification.service.NotificationService
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationCleanTest {

    /**
     * A getter, so every use reads the current test application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var service: ServiceController<NotificationService>
    /**
     * Stays null in tests that never open the screen, so tearDown only winds down one that was
     * opened.
     */
    private var screen: ActivityController<NotificationOptimizeActivity>? = null
    private val cancelled = ArrayList<String>()
    /**
     * Kept as a field so a row's icon can be matched by identity, not just by color.
     */
    private val mailIcon = ColorDrawable(Color.RED)

    @Before
    fun setUp() {
        // EventBus subscribes on the io scheduler; subscribing at once keeps the test in step.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Each package gets its own icon, so a row's image shows which app it came from.
        shadowOf(app.packageManager).setApplicationIcon("com.example.mail", mailIcon)
        shadowOf(app.packageManager).setApplicationIcon("com.example.news", ColorDrawable(Color.BLUE))
        // The system binds the listener, tells it it is connected and routes its cancel calls.
        service = Robolectric.buildService(NotificationService::class.java).create().bind()
        // Every call on the proxy returns null, and only cancelNotificationsFromListener acts. For
        // each key it looks up the active notification before cancelling it, because
        // cancelNotification drops it from the active list. It then records the key in order and
        // reports the removal to the service, as the system would. A key that is not active makes
        // first throw.
        val system = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(INotificationManager::class.java)) { _, method, args ->
            if (method.name == "cancelNotificationsFromListener") {
                for (key in args[1] as Array<String>) {
                    val sbn = service.get().activeNotifications.first { it.key == key }
                    cancelled.add(key)
                    service.get().cancelNotification(key)
                    service.get().onNotificationRemoved(sbn)
                }
            }
            null
        }
        // Puts the proxy into the listener's manager field, so cancel requests the service sends
        // reach the proxy instead of a real system service.
        ReflectionHelpers.setField(service.get(), "mNoMan", system)
        // Runs after the proxy is in place, so any manager calls made on connection already go to
        // it.
        service.get().onListenerConnected()
    }

    @After
    fun tearDown() {
        screen?.pause()?.stop()?.destroy()
        // Restores the default io scheduler, so the trampoline does not leak into other tests.
        RxJavaPlugins.reset()
    }

    /**
     * Advances the main looper by 100 ms, running posted tasks and delays that fall due in that
     * window.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun waitFor(condition: () -> Boolean) = MainLooperWait.until(10000, 100, condition)

    /** Posts as the system does: into the listener's active notifications, then onNotificationPosted. */
    private fun post(pkg: String, id: Int, notification: Notification) {
        // The post time is 1000 ms times the id, so a higher id posts later: id 2 at 2000, id 3 at
        // 3000. Package, id and user differ per call, so each notification gets its own key.
        val sbn = StatusBarNotification(pkg, pkg, id, null, 0, 0, 0, notification, Process.myUserHandle(), 1000L * id)
        // Added before the callback, so the service already finds the notification in
        // activeNotifications while handling the post.
        shadowOf(service.get()).addActiveNotification(sbn)
        service.get().onNotificationPosted(sbn)
    }

    /**
     * Takes the title as a CharSequence, so a spanned title reaches the notification unchanged.
     */
    private fun post(pkg: String, id: Int, title: CharSequence, text: String) = post(pkg, id,
        Notification.Builder(app, "other").setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title).setContentText(text).build())

    /** Hands the services the app started to the listener, as the system does. */
    private fun deliverStartedServices() {
        // Drains the queue of started services in order and feeds each intent to the service as a
        // start command. It returns once the queue is empty.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            service.withIntent(intent).startCommand(0, 1)
        }
    }

    private fun openScreen(): NotificationOptimizeActivity {
        AppIntents.startActivityWithExtras(app, NotificationOptimizeActivity::class.java, null)
        // Builds the activity from the intent the app actually started, so whatever AppIntents put
        // in it reaches the screen.
        screen = Robolectric.buildActivity(NotificationOptimizeActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        idle()
        return screen!!.get()
    }

    private fun rows(activity: NotificationOptimizeActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.notification_scan_result_recycler_view)
        // UNSPECIFIED measure specs, then a fixed 1080x1920 layout, make the list create its row
        // views. Each row is read as "title|description".
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            row.findViewById<TextView>(R.id.notification_list_item_title_view).text.toString() + "|" +
                row.findViewById<TextView>(R.id.notification_list_item_desc_view).text
        }
    }

    private fun openWithNotifications(): NotificationOptimizeActivity {
        // Naming the service as an enabled listener is the access that opening the screen checks.
        // Without it, as in the last test, the permission dialog appears.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationService::class.java).flattenToString())
        // Bolds "Inbox", the first five characters. Rows are compared via toString, so only the
        // characters have to match.
        val styled = SpannableString("Inbox: 3 new").apply { setSpan(StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        post("com.example.mail", 1, styled, "From Ann")
        post("com.example.news", 2, "Headline", "Rain today")
        val activity = openScreen()
        // Opening the screen starts the service, and delivering that start makes it call
        // startForeground. Its notification is then read next.
        deliverStartedServices()
        // The app's own foreground notification, flagged as the system flags it.
        val own = shadowOf(service.get()).lastForegroundNotification
        // Marks it ongoing and foreground, so it counts as not clearable. The list assertions
        // expect it to be left out.
        own.flags = own.flags or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_FOREGROUND_SERVICE
        post(app.packageName, 20200618, own)
        idle()
        return activity
    }

    @Test
    fun listShowsOtherAppsClearableNotificationsAndFollowsNewOnes() {
        val activity = openWithNotifications()
        // Only the two other apps' notifications are listed, in posting order, and the count reads
        // 2.
        assertEquals(listOf("Inbox: 3 new|From Ann", "Headline|Rain today"), rows(activity))
        assertEquals("2", activity.findViewById<TextView>(R.id.notification_scan_result_size_view).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.notification_scan_result_recycler_view)
        assertSame(mailIcon, list.getChildAt(0).findViewById<ImageView>(R.id.notification_list_item_image_view).drawable)

        // A post after the screen is open is appended as the third row, and the count rises to 3.
        post("com.example.news", 3, "Update", "Sun tomorrow")
        idle()
        assertEquals("Update|Sun tomorrow", rows(activity)[2])
        assertEquals("3", activity.findViewById<TextView>(R.id.notification_scan_result_size_view).text.toString())
    }

    @Test
    fun cleanCancelsThemThroughTheServiceAndShowsTheFinishPage() {
        val activity = openWithNotifications()
        // Captured before cleaning, because the holder's list is empty afterwards.
        val keys = NotificationCacheHolder.notificationList.map { it.key }
        activity.findViewById<View>(R.id.notification_scan_result_bottom_button).performClick()
        idle()
        // The clean starts the service. Delivering that start lets it send the cancel request
        // through the proxy.
        deliverStartedServices()
        idle()

        // Every listed key was cancelled, in list order.
        assertEquals(keys, cancelled)
        // Only the app's own non-clearable notification is still active.
        assertEquals(listOf(app.packageName), service.get().activeNotifications.map { it.packageName })
        assertTrue(NotificationCacheHolder.notificationList.isEmpty())
        val finish = activity.supportFragmentManager.findFragmentById(R.id.notification_opt_fragment_container)
        assertTrue(finish is NotificationCleanFinishFragment)
        // At least the two cleaned notifications appear on the finish page.
        assertTrue(finish!!.view!!.findViewById<RecyclerView>(R.id.notification_clear_finish_recycler_view).adapter!!.itemCount >= 2)
        // The clear animation plays its start clip, then its end clip, then fades away.
        val anim = finish.view!!.findViewById<View>(R.id.notification_clear_finish_clear_anim_view)
        waitFor { anim.visibility == View.GONE }
    }

    @Test
    fun withoutAccessTheDialogOpensListenerSettingsAndRefusingClosesTheScreen() {
        // No listener is enabled in this test, so opening the screen shows the access dialog.
        val activity = openScreen()
        fun dialogView(): View {
            // Looked up again by tag on each call, since resuming can show a new dialog instance.
            val dialog = activity.supportFragmentManager.findFragmentByTag("storage_permission_dialog") as DialogFragment
            assertTrue(dialog.dialog.isShowing)
            return dialog.view!!
        }
        dialogView().findViewById<View>(R.id.permission_dialog_open_view).performClick()
        idle()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).nextStartedActivity.action)

        // Back from settings still without access: the dialog asks again; closing it closes the screen.
        screen!!.pause().resume()
        idle()
        dialogView().findViewById<View>(R.id.permission_dialog_close_view).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }
}
