/*
 * Hosts the notification cleanup screen, swapping a scan-result fragment and a clean-finish
 * fragment in one container. initData subscribes to NotificationUpdateEvent. An empty
 * NotificationCacheHolder list then shows the finish fragment; otherwise the current result
 * fragment refreshes its list, or a new result fragment replaces what is shown. initViews wires
 * the back button and shows the first result fragment, and every swap goes through showFragment,
 * which tracks currentFragment.
 */
package com.zalnevan.clean.master.home.second.notification

import android.view.View
import android.widget.ImageView

import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.notification.fragment.NotificationCleanFinishFragment
import com.zalnevan.clean.master.home.second.notification.fragment.NotificationScanResultFragment
import com.dordenia.common.app.KiiBaseActivity
import com.dordenia.common.app.KiiBaseFragment

import app.activity.ActivityStack
import app.base.AppGlobals
import app.cleaner.core.modules.common.event.NotificationUpdateEvent
import app.event.EventBus
import app.notification.cache.NotificationCacheHolder
import io.reactivex.functions.Consumer

import java.util.HashMap

class NotificationOptimizeActivity : KiiBaseActivity() {

    /**
     * Filled lazily by getCachedView from the activity's content views.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Updated only after a replace transaction commits without throwing; the event handler checks
     * its type to choose between refresh and replace.
     */
    private var currentFragment: KiiBaseFragment? = null
    private var scanResultFragment: NotificationScanResultFragment? = null
    private var cleanFinishFragment: NotificationCleanFinishFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_notification_optimize
    }

    override fun getStatusBarView(): View? {
        return getCachedView<View>(R.id.notification_opt_status_fit_view)
    }

    override fun initData() {
        // Registered with this activity as subscriber; the cache holder's list is read again each
        // time an event arrives.
        EventBus.register(this, NotificationUpdateEvent::class.java, Consumer { event->
            if (NotificationCacheHolder.notificationList.isEmpty()) {
                showCleanFinishFragment()
            } else {
                if (currentFragment is NotificationScanResultFragment) {
                    (currentFragment as NotificationScanResultFragment).updateResultList()
                } else {
                    // A fresh instance is created here instead of reusing scanResultFragment.
                    showFragment(NotificationScanResultFragment())
                }
            }
        })
    }

    override fun initViews() {
        getCachedView<ImageView>(R.id.notification_opt_nav_back_view)?.let {
            it.setOnClickListener(BackClickListener)
        }
        // Created once per activity instance and reused on later calls.
        if (scanResultFragment == null) {
            scanResultFragment = NotificationScanResultFragment()
        }
        showFragment(scanResultFragment)
    }

    fun showFragment(fragment: KiiBaseFragment?) {
        if (fragment == null) {
            return
        }
        try {
            val transaction = supportFragmentManager?.beginTransaction()
            transaction?.replace(R.id.notification_opt_fragment_container, fragment)
            // commitAllowingStateLoss lets the replace go through even after the activity state
            // was saved, at the cost of the change not being restored with that state.
            transaction?.commitAllowingStateLoss()
            currentFragment = fragment
        } catch (ex: Throwable) {
            if (AppGlobals.debugEnabled) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Being an object, it holds no reference to the activity and closes the screen by class
     * through ActivityStack.
     */
    private object BackClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            ActivityStack.finishActivityByClass(NotificationOptimizeActivity::class.java)
        }

    }

    fun showCleanFinishFragment() {
        // One finish fragment is reused across repeated empty-list events.
        if (cleanFinishFragment == null) {
            cleanFinishFragment = NotificationCleanFinishFragment()
        }
        showFragment(cleanFinishFragment)
    }

    /**
     * Finds a view once and caches it by id; the unchecked cast means callers must request the
     * view's actual type.
     */
    private fun <T : View> getCachedView(viewId: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var targetView: T? = viewCache?.get(viewId) as? T
        if (targetView == null) {
            targetView = findViewById<T>(viewId)
            viewCache?.put(viewId, targetView)
        }
        return targetView
    }

}
