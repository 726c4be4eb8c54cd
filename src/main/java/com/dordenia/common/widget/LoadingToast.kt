/*
 * Dialog fragment that shows a loading layout with one line of text, its width wrapping the
 * content.
 */
package com.dordenia.common.widget

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordenia.common.R
import com.dordenia.common.app.BaseDialogFragment

// 加载中Toast
class LoadingToast : BaseDialogFragment() {
    /**
     * Must be set before the view is built: initViews copies it once into the text view, and a
     * null value leaves the text empty.
     */
    var message: String? = null
    override fun initViews(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.common_toast_tip_center_content)?.apply {
            text = message
        }
    }

    override fun getLayoutId() = R.layout.common_toast_tip_loading_layout

    override fun releaseResources() {
        // do nothing
    }

    override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
