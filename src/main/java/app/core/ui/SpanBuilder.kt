/*
 * Accumulates text in one SpannableStringBuilder and styles each appended chunk on its own; calls
 * can be chained because every append returns the same builder.
 */
package app.core.ui

import android.graphics.Typeface
import android.support.annotation.ColorInt
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

class SpanBuilder {
    val builder = SpannableStringBuilder()

    fun append(content: String?): SpanBuilder {
        return appendStyled(content, null, null, null, null)
    }

    fun appendColored(content: String?, @ColorInt color: Int): SpanBuilder {
        return appendStyled(content, null, color, null, null)
    }

    fun appendStyled(content: String?, fontSizePx: Int?, @ColorInt color: Int?, isBold: Boolean?, clickableSpan: ClickableSpan?): SpanBuilder {
        // Null or empty content adds nothing and applies no spans.
        if(content.isNullOrEmpty()) {
            return this
        }
        // Captured before appending so each span covers exactly the new chunk: with "ab" already
        // present, appending "cde" spans positions 2 to 5.
        val contentStartPos = builder.length
        builder.append(content)
        fontSizePx?.let {
            // The false flag means the size is in pixels, not dips; EXCLUSIVE_EXCLUSIVE keeps text
            // appended later at the boundary out of the span.
            builder.setSpan(AbsoluteSizeSpan(it, false), contentStartPos, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        color?.let {
            builder.setSpan(ForegroundColorSpan(it), contentStartPos, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        isBold?.let {
            // A false value adds no span rather than forcing normal weight.
            if(it) {
                builder.setSpan(StyleSpan(Typeface.BOLD), contentStartPos, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        clickableSpan?.let {
            builder.setSpan(it, contentStartPos, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }

}
