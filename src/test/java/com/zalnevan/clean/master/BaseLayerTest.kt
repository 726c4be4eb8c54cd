/*
 * Tests the app's base classes and process-wide helpers inside the Robolectric application built
 * from the manifest. EventBus, AppPrefs and ActivityStack are singletons shared by every test in
 * the process, so each test here isolates the state it checks with its own owner object, its own
 * keys or a cleared stack.
 */
package com.zalnevan.clean.master

import android.content.res.Resources
import android.os.Looper
import android.view.View
import app.activity.ActivityStack
import app.base.AppGlobals
import app.core.ui.DimenUtils
import app.core.storage.AppPrefs
import app.event.EventBus
import com.dordenia.common.app.KiiBaseActivity
import com.zalnevan.clean.master.home.HomeNavFragment
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.math.ceil

@RunWith(RobolectricTestRunner::class)
class BaseLayerTest {

    /**
     * A KiiBaseActivity with a small layout and no view setup, so building it runs only the base
     * class's lifecycle; setup also puts it on ActivityStack, which
     * finishAllFinishesEveryStackedActivity relies on.
     */
    class PlainActivity : KiiBaseActivity() {
        override fun getLayoutId() = R.layout.common_toast_tip_loading_layout
        override fun initViews() {}
    }

    /**
     * Counts onViewReleased calls so a test can tell that the hook ran exactly once when the
     * fragment's view went away.
     */
    class CountingNavFragment : HomeNavFragment() {
        var released = 0
        override fun getLayoutId() = R.layout.common_toast_tip_loading_layout
        override fun initView(rootView: View) {}
        override fun onViewReleased() { released++ }
    }

    @Test
    fun navFragmentReleasesItsViewOnce() {
        val activity = Robolectric.buildActivity(PlainActivity::class.java).setup().get()
        val fragment = CountingNavFragment()
        // commitNow runs the add and then the remove at once, so the view is created and torn down
        // before the count is checked.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertEquals(1, fragment.released)
    }

    @Test
    fun spSizesFollowTheUsersFontScale() {
        // With a font scale of 2, scaledDensity must be twice density, and spToPx must round up;
        // at density 1.5, for example, 10 sp gives ceil(30) = 30 px.
        RuntimeEnvironment.setFontScale(2f)
        val metrics = Resources.getSystem().displayMetrics
        assertEquals(2f * metrics.density, metrics.scaledDensity)
        assertEquals(ceil(10f * metrics.scaledDensity), DimenUtils.spToPx(10f))
    }

    @Test
    fun manifestApplicationIsPublished() {
        val application = RuntimeEnvironment.getApplication()
        assertTrue(application is MasterApplication)
        // assertSame requires the very object Robolectric created, not just some Application.
        assertSame(application, AppGlobals.application)
    }

    @Test
    fun eventBusDeliversUntilUnregistered() {
        val owner = Any()
        val received = ArrayList<String>()
        EventBus.register(owner, String::class.java, Consumer { received.add(it) })
        val deadline = System.currentTimeMillis() + 5000
        // Posts only once busSubject has an observer, waiting up to 5 s, so a registration that
        // attaches late does not miss "first".
        while (!EventBus.busSubject.hasObservers() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        EventBus.post("first")
        // An Int is posted to check that the String subscription ignores other types.
        EventBus.post(42)
        // Idling the main looper lets queued deliveries run before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("first"), received)

        EventBus.unregister(owner)
        EventBus.post("second")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("first"), received)
        // Unregistering the only owner must leave the subject with no observers.
        assertFalse(EventBus.busSubject.hasObservers())
    }

    @Test
    fun prefsRoundTripAndTypeMismatchFallsBack() {
        assertTrue(AppPrefs.putString("k_string", "value"))
        assertTrue(AppPrefs.putLong("k_long", 7L))
        assertEquals("value", AppPrefs.getString("k_string", null))
        assertEquals(7L, AppPrefs.getLong("k_long", 0L))
        // A null value is refused and the stored one stays.
        assertFalse(AppPrefs.putString("k_string", null))
        assertEquals("value", AppPrefs.getString("k_string", null))
        // Read under another type, the default comes back.
        assertEquals(3L, AppPrefs.getLong("k_string", 3L))
    }

    @Test
    fun finishAllFinishesEveryStackedActivity() {
        // The stack is process-wide: activities other test classes left open are not this test's.
        ActivityStack.activities.clear()
        val first = Robolectric.buildActivity(PlainActivity::class.java).setup().get()
        val second = Robolectric.buildActivity(PlainActivity::class.java).setup().get()
        // The stack keeps activities in creation order.
        assertEquals(listOf(first, second), ActivityStack.activities.toList())

        ActivityStack.finishAll()

        assertTrue(first.isFinishing)
        assertTrue(second.isFinishing)
        // finishAll must both finish each activity and empty the stack.
        assertTrue(ActivityStack.activities.isEmpty())
    }
}
