/*
 * Holds an activity with an optional callback and permission dialog; Callback reports grant or
 * deny.
 */
package app.permission

import android.support.v4.app.FragmentActivity
import com.zalnevan.clean.master.module.permission.dialog.PermissionDialog

class PermissionHolder(val mActivity: FragmentActivity) {

    var callback: Callback? = null
    var dialog: PermissionDialog? = null

    interface Callback {
        fun grant()
        fun deny()
    }
}
