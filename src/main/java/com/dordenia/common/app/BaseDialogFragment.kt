/*
 * Base for dialog fragments in which subclasses give the layout, wire views in initViews once it
 * is inflated, and free them in releaseResources before the view is torn down; window settings are
 * applied in onStart, each time the dialog starts.
 */
package com.dordenia.common.app

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.dialog.DialogKeyListener

/**
 * A dialog with a title-less window whose content is getLayoutId(). canceledOnTouchOutside also
 * governs the back key (see DialogKeyListener).
 */
abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Read only in onStart, so a change takes effect the next time the dialog starts.
     */
    var canceledOnTouchOutside = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Requested before the inflated content is attached, since a window feature cannot be
        // requested after content is added.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            setCanceledOnTouchOutside(canceledOnTouchOutside)
            setOnKeyListener(DialogKeyListener(this@BaseDialogFragment))
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDestroyView() {
        releaseResources()
        super.onDestroyView()
    }

    open fun getDialogWidth(): Int {
        // Default width is 85% of the screen width, truncated; for example, 1080 px gives 918 px.
        return (resources.displayMetrics.widthPixels * 0.85f).toInt()
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initViews(view: View, savedInstanceState: Bundle?)

    abstract fun releaseResources()
}
