/*
 * Relays permission outcomes to a StorageRequest's listener, with true only on a grant. A failure
 * is reported like a denial, without a toast.
 */
package app.permission

import app.core.permission.PermissionCallback

class StorageOwnerCallback(val owner: StorageRequest) : PermissionCallback {

    override fun onGranted(permissions: Array<String>) {
        owner.listener?.onResult(true)
    }

    override fun onDenied(permissions: Array<String>) {
        owner.listener?.onResult(false)
    }

    override fun onFailed(permissions: Array<String>) {
        owner.listener?.onResult(false)
    }
}
