/*
 * Relays storage permission outcomes to the flow's listener: true when granted, false when denied
 * or failed. A failure also shows a toast that points the user to settings. When the listener is
 * null, no result is delivered.
 */
package app.permission

import app.core.permission.PermissionCallback
import app.core.ui.ToastUtils

class StorageCallback(val flow: StoragePermissionFlow) : PermissionCallback {

    override fun onGranted(permissions: Array<String>) {
        flow.listener?.onResult(true)
    }

    override fun onDenied(permissions: Array<String>) {
        flow.listener?.onResult(false)
    }

    override fun onFailed(permissions: Array<String>) {
        ToastUtils.showToast("请去设置页手动开启存储权限")
        flow.listener?.onResult(false)
    }
}
