package app.splash.protocol

import android.view.View
import app.core.storage.AppPrefs
import com.zalnevan.clean.master.splash.protocol.ProtocolDialog

/**
 * The second protocol dialog's buttons: 0 refuses, 1 agrees and stores the consent as the first
 * dialog's agree button does.
 */
class ProtocolDialogListener(private val which: Int, private val controller: ProtocolController, private val dialog: ProtocolDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismissAllowingStateLoss()
        if (which == 1) {
            AppPrefs.putBoolean("protocol_for_user_1.0", true)
            controller.listener?.onAgree()
        } else {
            controller.listener?.onRefuse()
        }
    }
}
