package com.zalnevan.clean.master.module.permission.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dordenia.common.app.BaseDialogFragment
import com.zalnevan.clean.master.R
import view.click.DebouncedClickListener

/**
 * Asks the user to open a permission: an icon, a title, the reason and one button. The button
 * reports onConfirm and the close view onCancel; both close the dialog first.
 */
class PermissionDialog : BaseDialogFragment() {

    /**
     * Read only in initViews, so they must be set before the dialog is shown.
     */
    var iconResId: Int = 0
    var title: CharSequence? = null
    var content: CharSequence? = null
    var buttonText: CharSequence? = null
    var actionListener: OnActionListener? = null

    interface OnActionListener {
        fun onCancel()
        fun onConfirm()
    }

    override fun getLayoutId(): Int = R.layout.permission_dialog

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        if (iconResId != 0) {
            view.findViewById<ImageView>(R.id.permission_dialog_image_view)?.setImageResource(iconResId)
        }
        view.findViewById<TextView>(R.id.permission_dialog_title_view)?.text = title
        view.findViewById<TextView>(R.id.permission_dialog_desc_view)?.text = content
        view.findViewById<TextView>(R.id.permission_dialog_open_view)?.text = buttonText
        view.findViewById<View>(R.id.permission_dialog_open_view)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                dismissAllowingStateLoss()
                actionListener?.onConfirm()
            }
        })
        view.findViewById<View>(R.id.permission_dialog_close_view)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                dismissAllowingStateLoss()
                actionListener?.onCancel()
            }
        })
    }

    override fun releaseResources() {
    }
}
