/*
 * Shows the notifications found by a scan, gated on notification-listener access. onLazyLoad calls
 * checkPermissionAndScan, which reads the system's enabled_notification_listeners setting. If this
 * app is listed, it starts NotificationService and either fills the list from
 * NotificationCacheHolder or, when the cache is empty, asks NotificationOptimizeActivity to switch
 * to the clean-finish screen. Without access it shows a PermissionDialog, and the PermissionHolder
 * callback either sets needsRecheck on grant, so onResume repeats the check, or finishes the
 * optimize activity on deny. The bottom button also moves to the clean-finish screen.
 */
package com.zalnevan.clean.master.home.second.notification.fragment

import android.content.Intent
import android.provider.Settings
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import app.activity.ActivityStack
import app.base.AppGlobals
import app.core.ui.AppIntents
import app.notification.cache.NotificationCacheHolder
import app.cleaner.main.feature.module.permission.PermissionDialogListener
import app.permission.PermissionHolder
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.notification.NotificationOptimizeActivity
import com.zalnevan.clean.master.home.second.notification.adapter.NotificationListAdapter
import com.zalnevan.clean.master.home.second.notification.service.NotificationService
import com.zalnevan.clean.master.module.permission.dialog.PermissionDialog
import com.dordenia.common.app.KiiBaseFragment
import view.click.DebouncedClickListener

// 通知管理 - 扫描结果
class NotificationScanResultFragment : KiiBaseFragment() {

    /**
     * Created in initView only when an activity is attached; while it is null,
     * checkPermissionAndScan does nothing.
     */
    private var permissionHelper: PermissionHolder? = null
    /**
     * Set by the grant callback and cleared in onResume, so each grant causes exactly one recheck
     * on the next resume.
     */
    private var needsRecheck: Boolean = false

    private var listAdapter: NotificationListAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_notification_scan_result

    override fun initView(rootView: View) {
        // 底部按钮，进入清理完成页
        view?.findViewById<TextView>(R.id.notification_scan_result_bottom_button)?.setOnClickListener(
            object : DebouncedClickListener() {
                // Does nothing when the host activity is not NotificationOptimizeActivity.
                override fun onSafeClick(v: View?) {
                    activity?.let {
                        if (it is NotificationOptimizeActivity) {
                            it.showCleanFinishFragment()
                        }
                    }
                }
            }
        )

        activity?.let {
            permissionHelper = PermissionHolder(it)
            listAdapter = NotificationListAdapter(it)
            view?.findViewById<RecyclerView>(R.id.notification_scan_result_recycler_view)?.adapter = listAdapter
            view?.findViewById<RecyclerView>(R.id.notification_scan_result_recycler_view)?.layoutManager = LinearLayoutManager(it)
        }
        permissionHelper?.callback = object : PermissionHolder.Callback {
            override fun grant() {
                needsRecheck = true
            }

            override fun deny() {
                // A denial closes the whole optimize activity through ActivityStack rather than
                // only this fragment.
                postRunnable(Runnable { finishOptimizeActivity() })
            }
        }
    }

    override fun onLazyLoad() {
        checkPermissionAndScan()
    }

    private fun checkPermissionAndScan() {
        this.permissionHelper?.let {
            val isPermissionGranted: Boolean = try {
                val ownPackageName = it.mActivity.packageName
                if (ownPackageName != null) {
                    // The setting holds the enabled listener component names as one string, and a
                    // plain substring check for the package name counts as access; for example
                    // "com.x/com.x.Svc" contains "com.x".
                    val enabledListeners = Settings.Secure.getString(it.mActivity.contentResolver, "enabled_notification_listeners")
                    (enabledListeners?.contains(ownPackageName) == true)
                } else {
                    false
                }
            } catch (t: Throwable) {
                // Any exception while reading the setting is treated as no access, which leads to
                // the permission dialog.
                false
            }
            if (isPermissionGranted) {
                AppIntents.startServiceSafely(AppGlobals.application.applicationContext, Intent(AppGlobals.application.applicationContext, NotificationService::class.java))
                // An empty cache skips the result list and goes straight to the clean-finish
                // screen.
                if (NotificationCacheHolder.notificationList.isEmpty()) {
                    activity?.let {
                        if (it is NotificationOptimizeActivity) {
                            it.showCleanFinishFragment()
                        }
                    }
                } else {
                    updateResultList()
                }
            } else {
                // Any earlier dialog held by the helper is dismissed and dropped first, so
                // repeated checks do not stack dialogs.
                it.dialog?.dismissAllowingStateLoss()
                it.dialog = null
                val permissionDialog = PermissionDialog().apply {
                    iconResId = R.mipmap.ic_permission_notification
                    title = "系统需要开启权限"
                    content = "一键加速，通知清理，超级省电等功能均受限。"
                    buttonText = "前往设置"
                    canceledOnTouchOutside = false
                }
                it.dialog = permissionDialog
                permissionDialog.actionListener = PermissionDialogListener(it)
                // The dialog is shown on the activity's support fragment manager under a fixed
                // tag.
                it.dialog?.show(it.mActivity.supportFragmentManager, "storage_permission_dialog")
            }
        }
    }

    fun updateResultList() {
        // The adapter's items are set from the cache list, and notifyDataSetChanged redraws every
        // row.
        listAdapter?.items = NotificationCacheHolder.notificationList
        listAdapter?.notifyDataSetChanged()

        // The count text is the adapter's itemCount after the assignment, for example "7" for
        // seven items; if listAdapter is null the text is set to null.
        view?.findViewById<TextView>(R.id.notification_scan_result_size_view)?.text = listAdapter?.itemCount?.toString()
    }

    override fun onResume() {
        super.onResume()
        if (needsRecheck) {
            // The flag is cleared before rechecking, so a check that shows the dialog again does
            // not repeat on every later resume.
            needsRecheck = false
            checkPermissionAndScan()
        }
    }

    private fun finishOptimizeActivity() {
        // Finishes the activity by class through ActivityStack instead of through this fragment's
        // own activity reference.
        ActivityStack.finishActivityByClass(NotificationOptimizeActivity::class.java)
    }
}
