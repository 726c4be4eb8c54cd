/*
 * The stay button swaps the current dialog for a fresh ProtocolDialog with variant 1 that ignores
 * outside touches. Both buttons get a ProtocolDialogListener sharing the same controller, with
 * codes 0 and 1. It is shown under the tag protocol_stay.
 */
package app.splash.protocol

import android.support.v4.app.FragmentManager
import android.view.View
import com.zalnevan.clean.master.splash.protocol.ProtocolDialog

class ProtocolStayClickListener(private val controller: ProtocolController, private val dialog: ProtocolDialog, private val fragmentManager: FragmentManager) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismissAllowingStateLoss()
        ProtocolDialog().apply {
            variant = 1
            canceledOnTouchOutside = false
            // Passing this binds each listener to the new dialog, not the dismissed one.
            negativeListener = ProtocolDialogListener(0, controller, this)
            positiveListener = ProtocolDialogListener(1, controller, this)
            show(this@ProtocolStayClickListener.fragmentManager, "protocol_stay")
        }
    }
}
