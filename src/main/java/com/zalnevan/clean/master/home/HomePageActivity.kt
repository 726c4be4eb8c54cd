/*
 * Hosts the home screen's content container and its startup work. initData wires the
 * storage-permission dialog so that a grant starts the junk scan and each StoragePermissionEvent
 * reopens the dialog. initViews shows the main page. onDelayedInit schedules the upgrade check,
 * asks for storage permission if it is missing, and posts the notification-service rebind. The
 * back key returns to the main page, or closes every activity if pressed twice there.
 */
package com.zalnevan.clean.master.home

import android.os.Bundle
import android.view.KeyEvent
import app.clean.master.core.common.event.StoragePermissionEvent
import app.clean.callback.BundleCallback
import app.cache.tab.TabType
import app.junk.ScannerRegistry
import app.permission.PermissionListener
import app.permission.StoragePermissionFlow
import app.clean.master.core.logic.upgrade.UpgradeManager
import app.base.AppGlobals
import app.activity.ActivityStack
import app.event.EventBus
import app.core.permission.PermissionHelper
import app.core.storage.AppPrefs
import app.core.ui.ToastUtils
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.module.main.HomeMainFragment
import com.dordenia.common.app.KiiBaseActivity
import io.reactivex.functions.Consumer

class HomePageActivity : KiiBaseActivity(), BundleCallback {

    var currentFragment: HomeNavFragment? = null
    var mainFragment: HomeMainFragment? = null
    var lastBackPressTime:Long = 0

    private var upgradeManager: UpgradeManager = UpgradeManager(this)
    private val storagePermissionFlow: StoragePermissionFlow = StoragePermissionFlow(this)

    /**
     * Only the main tab is handled. The main fragment is created once and reused on later calls.
     */
    override fun onResult(type: TabType, bundle: Bundle?) {
        when (type) {
            TabType.TAB_TYPE_MAIN -> {
                if (mainFragment == null) {
                    mainFragment = HomeMainFragment()
                }
                showFragment(mainFragment)
            }
        }
    }

    override fun initData() {
        // Granting the storage permission from the dialog starts the junk scan.
        storagePermissionFlow.listener = object : PermissionListener {
            override fun onResult(result: Boolean) {
                // If junkScanner is null, a grant starts nothing.
                if (result) ScannerRegistry.junkScanner?.tryStartScan()
            }
        }
        EventBus.register(this, StoragePermissionEvent::class.java,
                Consumer<StoragePermissionEvent> { event ->
                    storagePermissionFlow.showDialog()
                })
    }

    override fun initViews() {
        onResult(TabType.TAB_TYPE_MAIN, null)
    }

    override fun onDelayedInit() {
        postRunnable(Runnable { upgradeManager.start() }, 150)
        if (!PermissionHelper.hasStoragePermissions(this)) {
            storagePermissionFlow.showDialog()
        }
        postRunnable(NotificationServiceRebinder)
    }

    override fun onDestroy() {
        ScannerRegistry.clear()
        // Clears the stored new-or-upgrade time when the activity is destroyed.
        AppPrefs.prefsInstance.prefs.putValue("new_or_upgrade_set_time_key", null)
        super.onDestroy()
    }

    override public fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment != mainFragment) {
                onResult(TabType.TAB_TYPE_MAIN, null)
            } else {
                // A press more than 2500 ms after the last recorded one only shows a toast and
                // records the time. A closer press finishes all activities. For example, presses
                // at t and t+1800 ms exit, while presses at t and t+3000 ms show the toast twice.
                if (System.currentTimeMillis() - lastBackPressTime > 2500) {
                    ToastUtils.showToast("再按一次退出程序")
                    lastBackPressTime = System.currentTimeMillis()
                } else {
                    ActivityStack.finishAll()
                }
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @Synchronized
    fun showFragment(fragment: HomeNavFragment?) {
        try {
            fragment?.run {
                if (this != currentFragment) {
                    val transaction = supportFragmentManager.beginTransaction()
                    val current = currentFragment
                    if (current != null && current.isAdded) {
                        transaction.hide(current)
                    }
                    // Runs earlier pending transactions first, so isAdded reflects a fragment
                    // whose add from a previous call has not run yet.
                    supportFragmentManager.executePendingTransactions()
                    if (this.isAdded) {
                        transaction.show(this)
                    } else {
                        transaction.add(R.id.main_content_container, this, this::class.java.simpleName)
                    }
                    transaction.addToBackStack(null)
                    // Allowing state loss lets the switch commit even after the activity's state
                    // has been saved.
                    transaction.commitAllowingStateLoss()

                    currentFragment = this
                }
            }
        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_home_page
    }


}
