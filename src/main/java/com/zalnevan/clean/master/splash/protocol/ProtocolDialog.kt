/*
 * Privacy dialog whose title, buttons and body take either the variant1 strings or the default
 * strings, depending on variant. Taps on the two buttons are debounced and forwarded to whichever
 * listeners are assigned at the moment of the click. In the description, the first occurrence of
 * the protection text and of the user agreement text each become a clickable span. Tapping a span
 * opens a web page for a raw resource. variant is read once in initViews, so it must be set before
 * the view is created.
 */
package com.zalnevan.clean.master.splash.protocol

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.base.AppGlobals
import app.resource.AppResources
import view.click.DebouncedClickListener
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.module.web.WebViewActivity
import com.dordenia.common.app.BaseDialogFragment

/**
 * 文件描述：隐私弹窗
 *
 */
class ProtocolDialog : BaseDialogFragment() {

    /**
     * Only the value 1 selects the variant1 strings. Any other value shows the default texts.
     */
    var variant: Int = 0
    var positiveListener: View.OnClickListener? = null
    var negativeListener: View.OnClickListener? = null

    override fun releaseResources() {
    }

    override fun getLayoutId(): Int  = R.layout.fragment_protocol


    override fun initViews(contentView: View, savedInstanceState: Bundle?) {
        val titleTv: TextView? = contentView.findViewById(R.id.dialog_title)
        val descriptionTv: TextView? = contentView.findViewById(R.id.dialog_description)
        val positiveTv: TextView? = contentView.findViewById(R.id.dialog_positive)
        val negativeTv: TextView? = contentView.findViewById(R.id.dialog_negative)

        // The listener field is read at click time, so a listener assigned after initViews still
        // works. A null listener makes the tap do nothing.
        positiveTv?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(view: View?) {
                positiveListener?.onClick(view)
            }
        })
        negativeTv?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(view: View?) {
                negativeListener?.onClick(view)
            }
        })
        val isVariant1 = (variant == 1)
        titleTv?.text = if(isVariant1) AppResources.getStringOrNull(R.string.protocol_dialog_title_variant1) else AppResources.getStringOrNull(R.string.protocol_dialog_title)
        positiveTv?.text = if(isVariant1) AppResources.getStringOrNull(R.string.global_agree_and_use_app) else AppResources.getStringOrNull(R.string.global_agree_and_continue)
        negativeTv?.text = if(isVariant1) AppResources.getStringOrNull(R.string.global_i_know) else AppResources.getStringOrNull(R.string.global_think_again)
        val descText = if(isVariant1) AppResources.getStringOrNull(R.string.protocol_content_variant1) else AppResources.getStringOrNull(R.string.protocol_dialog_desc)
        val protectionLinkText = AppResources.getStringOrNull(R.string.global_protect_and_manager_info)
        val agreementLinkText = AppResources.getStringOrNull(R.string.global_user_agreement)

        // A missing or empty description gives an empty spannable. In that case indexOf finds
        // neither link text and no span is added.
        val descSpannable: SpannableString = if (descText.isNullOrEmpty()) {
            SpannableString("")
        } else {
            SpannableString(descText)
        }

        if ((!protectionLinkText.isNullOrEmpty()) || (!agreementLinkText.isNullOrEmpty())) {
            if (!protectionLinkText.isNullOrEmpty()) {
                // Only the first occurrence is linked. If the link text is not in the description,
                // no span is added.
                val protectionStart = descSpannable.indexOf(protectionLinkText)
                if (protectionStart != -1) {
                    descSpannable.setSpan(ClickableLinkSpan(0), protectionStart, protectionStart + protectionLinkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            if (!agreementLinkText.isNullOrEmpty()) {
                val agreementStart = descSpannable.indexOf(agreementLinkText)
                if (agreementStart != -1) {
                    descSpannable.setSpan(ClickableLinkSpan(1), agreementStart, agreementStart + agreementLinkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        descriptionTv?.text = descSpannable
        // Without LinkMovementMethod the ClickableSpans would show their styling but would not
        // receive taps.
        descriptionTv?.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * linkIndex 0 opens the protection page from R.raw.protocol and 1 opens the user agreement
     * from R.raw.agreement. Any other index makes the click do nothing.
     */
    class ClickableLinkSpan : ClickableSpan {
        private val linkIndex: Int

        constructor(linkIndex: Int) {
            this.linkIndex = linkIndex
        }

        override fun onClick(widget: View) {
            if (this.linkIndex == 0) {
                val title = AppResources.getStringOrNull(R.string.title_protection)
                // Started from the application context and not the dialog's activity, so the span
                // holds no reference to the dialog.
                WebViewActivity.start(
                        AppGlobals.application.applicationContext,
                        null,
                        title,
                        R.raw.protocol
                )
            } else if (this.linkIndex == 1) {
                val title = AppResources.getStringOrNull(R.string.title_user_agreement)
                WebViewActivity.start(
                        AppGlobals.application.applicationContext,
                        null,
                        title,
                        R.raw.agreement
                )
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            // Draws the link text in a fixed blue with no underline, replacing the default link
            // look.
            ds.color = Color.parseColor("#1A7DC2")
            ds.isUnderlineText = false
        }
    }
}
