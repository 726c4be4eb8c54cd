/*
 * Consumes the back key, which keeps the dialog from closing, only while the fragment disallows
 * cancel on outside touch; every other key passes through.
 */
package app.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import com.dordenia.common.app.BaseDialogFragment

class DialogKeyListener(
    val fragment: BaseDialogFragment
) : DialogInterface.OnKeyListener {


    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return !fragment.canceledOnTouchOutside && keyCode == KeyEvent.KEYCODE_BACK
    }
}
