/*
 * Checks and requests usage access. hasUsageAccess decides by whether recent usage stats can be
 * read. showUsageDialog replaces any open dialog with a new one. Confirming sends the user to the
 * usage access settings and then calls onSettings, while cancelling calls onSkip. The current
 * dialog is kept in dialog so that the next call can dismiss it.
 */
package app.permission

import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import app.core.ui.ToastUtils
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.module.permission.dialog.PermissionDialog
import java.util.concurrent.TimeUnit

class UsagePermissionFlow(val mActivity: FragmentActivity) {

    var listener: UsageListener? = null
    var dialog: PermissionDialog? = null

    /**
     * Below API 22 access is assumed; a missing service counts as no access.
     */
    fun hasUsageAccess(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val usageStatsManager = mActivity.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?

            // 尝试读取最近 1 分钟内的 UsageStats
            if (usageStatsManager != null) {
                val nowTime = System.currentTimeMillis()
                // The window covers the last minute: at a current time of 1,000,000 ms it spans
                // 940,000 to 1,000,000. A non-empty result is taken as access granted.
                val stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                        nowTime - TimeUnit.MINUTES.toMillis(1), nowTime)
                return stats.isNotEmpty()
            } else {
                return false
            }
        } else {
            return true
        }
    }

    fun showUsageDialog() {
        // Dismissing with state loss allowed avoids a failure when the activity state was already
        // saved.
        dialog?.dismissAllowingStateLoss()
        dialog = null

        val dialog = PermissionDialog()
        dialog.iconResId = R.mipmap.ic_permission_usage
        dialog.title = "系统需要开启权限"
        dialog.content = "一键加速，通知清理，超级省电等功能均受限制，需要手动开启权限。"
        dialog.buttonText = "前往设置"
        dialog.canceledOnTouchOutside = false
        this.dialog = dialog
        dialog.actionListener = object : PermissionDialog.OnActionListener {
            override fun onCancel() {
                listener?.onSkip()
            }

            override fun onConfirm() {
                try {
                    val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mActivity.startActivity(intent)
                } catch (e: Exception) {
                    ToastUtils.showToast("请到设置中手动设置")
                }
                // Called even when starting the settings screen failed and a toast was shown.
                listener?.onSettings()
            }
        }
        this.dialog?.show(mActivity.supportFragmentManager, "storage_permission_dialog")
    }

    interface UsageListener {
        fun onSettings()
        fun onSkip()
    }
}
