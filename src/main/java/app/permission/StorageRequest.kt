/*
 * Pairs an activity with a listener that StorageOwnerCallback reports to.
 */
package app.permission

import android.support.v4.app.FragmentActivity

class StorageRequest(val mActivity: FragmentActivity) {
    var listener: PermissionListener? = null
}
