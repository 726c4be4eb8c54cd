/*
 * Dialog fragment whose texts, callbacks and negative-button visibility are set as properties
 * before it is shown. initViews copies them into the common_dialog layout, falls back to default
 * strings for a null title or button label, and sends button taps through debounced listeners to
 * the optional callbacks.
 */
package com.zalnevan.clean.master.common.widget

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.zalnevan.clean.master.R
import com.dordenia.common.app.BaseDialogFragment
import view.click.DebouncedClickListener
import app.resource.AppResources

class CommonDialog : BaseDialogFragment() {

    /**
     * These are read only when initViews builds the views, so setting them later does not change a
     * dialog already on screen.
     */
    var title: String? = null
    var message: String? = null
    var positiveText: String? = null
    var negativeText: String? = null
    var negativeClickListener: View.OnClickListener? = null
    var positiveClickListener: View.OnClickListener? = null
    var showNegativeButton = true

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // Each view is used through safe calls, so an id missing from the layout is skipped
        // instead of failing.
        val titleView = view.findViewById<TextView>(R.id.title)
        val messageView = view.findViewById<TextView>(R.id.message)
        val positiveButton = view.findViewById<TextView>(R.id.button_ok)
        val negativeButton = view.findViewById<TextView>(R.id.button_cancel)

        positiveButton?.setOnClickListener(object : DebouncedClickListener() {

            override fun onSafeClick(v: View?) {
                positiveClickListener?.onClick(v)
            }
        })
        negativeButton?.setOnClickListener(object : DebouncedClickListener() {

            override fun onSafeClick(v: View?) {
                negativeClickListener?.onClick(v)
            }
        })

        // The message has no fallback, so a null message leaves its view empty.
        titleView?.text = if (title != null) title
        else AppResources.getStringOrNull(R.string.dialog_default_title)
        messageView?.text = message

        positiveButton?.text = if (positiveText != null) positiveText
        else AppResources.getStringOrNull(R.string.dialog_button_ok)
        negativeButton?.text = if(negativeText != null) negativeText
        else AppResources.getStringOrNull(R.string.dialog_button_cancel)
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        negativeButton?.visibility = if(showNegativeButton) View.VISIBLE
        else View.GONE

    }

    override fun releaseResources() {

    }

    override fun getLayoutId(): Int {
        return R.layout.common_dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
