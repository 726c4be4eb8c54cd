/*
 * The agree button closes the dialog, then persists acceptance under a versioned key, then
 * notifies the listener if one is set.
 */
package app.splash.protocol

import android.view.View
import app.core.storage.AppPrefs
import com.zalnevan.clean.master.splash.protocol.ProtocolDialog

class ProtocolAgreeClickListener(private val controller: ProtocolController, private val dialog: ProtocolDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismissAllowingStateLoss()
        AppPrefs.putBoolean("protocol_for_user_1.0", true)
        controller.listener?.onAgree()
    }
}
