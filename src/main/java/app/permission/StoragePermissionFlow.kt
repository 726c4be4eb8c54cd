/*
 * Shows a storage permission dialog. On confirm, it asks PermissionHelper for the storage
 * permissions with a StorageCallback, which reports back through listener. Set listener before the
 * user confirms, because the callback reads it when the result arrives. The dialog cannot be
 * dismissed by touching outside it.
 */
package app.permission

import android.graphics.Color
import android.support.v4.app.FragmentActivity
import app.core.permission.PermissionHelper
import app.core.ui.SpanBuilder
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.module.permission.dialog.PermissionDialog

class StoragePermissionFlow(val mActivity: FragmentActivity) {
    var listener: PermissionListener? = null

    fun showDialog() {
        val dialog = PermissionDialog()
        dialog.iconResId = R.mipmap.ic_permission_storage
        dialog.title = "开启存储空间权限"
        val builder = SpanBuilder()
        builder.append("蜻蜓清理大师需要获取")
        // Only this phrase is colored; the rest of the sentence stays plain.
        builder.appendColored("存储空间权限", Color.parseColor("#4DC186"))
        builder.append("，以保证清理功能正常使用。")
        dialog.content = builder.builder
        dialog.buttonText = "立即开启"
        dialog.canceledOnTouchOutside = false
        dialog.actionListener = object : PermissionDialog.OnActionListener {
            // Cancel sends no result, so listener is never called on this path.
            override fun onCancel() {

            }

            override fun onConfirm() {
                PermissionHelper.requestPermissions(mActivity, PermissionHelper.STORAGE_PERMISSIONS,
                        StorageCallback(this@StoragePermissionFlow))
            }

        }
        dialog.show(mActivity.supportFragmentManager, "storage_permission_dialog")
    }
}
