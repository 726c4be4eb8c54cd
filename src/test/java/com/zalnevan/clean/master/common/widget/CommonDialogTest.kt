/*
 * Shows CommonDialog twice in a bare FragmentActivity. It checks that the title, message and both
 * button texts reach their views, and that clicking a button runs that button's listener. Because
 * each listener dismisses the dialog, the fragment is no longer added once the pending
 * transactions have run.
 */
package com.zalnevan.clean.master.common.widget

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.zalnevan.clean.master.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonDialogTest {

    @Test
    fun showsTextsAndEachButtonCallsItsListener() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val clicks = ArrayList<String>()

        fun show(): CommonDialog {
            val dialog = CommonDialog()
            dialog.title = "Leave?"
            dialog.message = "Cleaning is not finished."
            dialog.positiveText = "Keep cleaning"
            dialog.negativeText = "Leave"
            // As the app's callers do, each listener closes the dialog.
            dialog.positiveClickListener = View.OnClickListener { clicks.add("positive"); dialog.dismiss() }
            dialog.negativeClickListener = View.OnClickListener { clicks.add("negative"); dialog.dismiss() }
            dialog.show(activity.supportFragmentManager, "common")
            // Running the pending transactions creates the dialog's view now, so view!! below is
            // not null.
            activity.supportFragmentManager.executePendingTransactions()
            return dialog
        }

        val first = show()
        val view = first.view!!
        assertEquals("Leave?", view.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Cleaning is not finished.", view.findViewById<TextView>(R.id.message).text.toString())
        assertEquals("Keep cleaning", view.findViewById<TextView>(R.id.button_ok).text.toString())
        assertEquals("Leave", view.findViewById<TextView>(R.id.button_cancel).text.toString())
        assertTrue(first.dialog!!.isShowing)

        view.findViewById<View>(R.id.button_ok).performClick()
        // Dismissing is a fragment transaction, so it is flushed before isAdded is checked.
        activity.supportFragmentManager.executePendingTransactions()
        assertEquals(listOf("positive"), clicks)
        assertFalse(first.isAdded)

        // A new instance is shown because the first one has already been dismissed.
        val second = show()
        second.view!!.findViewById<View>(R.id.button_cancel).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        // The list grows in click order, so each button ran only its own listener.
        assertEquals(listOf("positive", "negative"), clicks)
        assertFalse(second.isAdded)
    }
}
