package app.cleaner.main.feature.module.permission

import android.content.Intent
import android.provider.Settings
import app.core.ui.ToastUtils
import app.permission.PermissionHolder
import com.zalnevan.clean.master.module.permission.dialog.PermissionDialog

/**
 * Answers the notification-access dialog for a PermissionHolder: the button opens the
 * notification-listener settings and reports grant, so the caller checks again on return;
 * closing the dialog reports deny.
 */
class PermissionDialogListener(private val holder: PermissionHolder) : PermissionDialog.OnActionListener {

    override fun onConfirm() {
        try {
            val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            holder.mActivity.startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.showToast("请到设置中手动设置")
        }
        holder.callback?.grant()
    }

    override fun onCancel() {
        holder.callback?.deny()
    }
}
