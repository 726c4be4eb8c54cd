/*
 * Builds a horizontal card from an inflated layout and wires four buttons, each through
 * DebouncedClickListener. The uninstall and notification pages open directly, and file clear only
 * shows a toast. WeChatOptimizeActivity opens only after a storage-permission check. Every page
 * starts through AppIntents with the card's context and no extras. When permission is missing, the
 * card does not request it itself; it posts a StoragePermissionEvent on the EventBus instead.
 */
package com.zalnevan.clean.master.home.module.main.widget

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.core.ui.AppIntents
import app.core.ui.DimenUtils
import app.core.ui.ToastUtils
import app.event.EventBus
import app.clean.master.core.common.event.StoragePermissionEvent
import app.core.permission.PermissionHelper
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.notification.NotificationOptimizeActivity
import com.zalnevan.clean.master.home.second.uninstall.UninstallOptimizeActivity
import com.zalnevan.clean.master.home.second.wechat.WeChatOptimizeActivity
import view.click.DebouncedClickListener

/**
 * 快捷功能卡片
 *
 * 包括 应用卸载/文件清理/通知栏清理/微信清理 入口
 */
class MainToolsCard @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    init {
        orientation = HORIZONTAL
        setBackgroundResource(R.drawable.bg_cardview_background)
        val verticalPadding = DimenUtils.dpToPx(15f).toInt()
        // Keeps the existing horizontal padding and replaces only the top and bottom with 15dp.
        setPadding(paddingLeft, verticalPadding, paddingRight, verticalPadding)
        
        // Inflates into this card, so the lookups below find the buttons as children. A missing id
        // yields null, and that button simply gets no listener.
        inflate(context, R.layout.fragment_card_main_tools, this)
        
        findViewById<TextView>(R.id.fast_tools_app_uninstall)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                openUninstallPage(this@MainToolsCard)
            }
        })
        findViewById<TextView>(R.id.fast_tools_file_clear)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                showFileClearTip(this@MainToolsCard)
            }
        })
        findViewById<TextView>(R.id.fast_tools_notification_clear)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                openNotificationOptimize(this@MainToolsCard)
            }
        })
        findViewById<TextView>(R.id.fast_tools_wechat_clear)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                openWeChatOptimize(this@MainToolsCard)
            }
        })
    }

    private fun openUninstallPage(view: MainToolsCard) {
        AppIntents.startActivityWithExtras(view.context, UninstallOptimizeActivity::class.java, null)
    }

    private fun showFileClearTip(view: MainToolsCard) {
        // This shows a toast only; no page is opened.
        ToastUtils.showToast("文件清理")
    }

    private fun openNotificationOptimize(view: MainToolsCard) {
        AppIntents.startActivityWithExtras(view.context, NotificationOptimizeActivity::class.java, null)
    }

    private fun openWeChatOptimize(view: MainToolsCard) {
        // 没有权限时发送权限申请事件，否则直接打开微信清理
        if (view.context != null && view.context !is FragmentActivity || PermissionHelper.hasStoragePermissions(view.context as FragmentActivity?)) {
            AppIntents.startActivityWithExtras(view.context, WeChatOptimizeActivity::class.java, null)
        } else {
            EventBus.post(StoragePermissionEvent())
        }
    }
}
