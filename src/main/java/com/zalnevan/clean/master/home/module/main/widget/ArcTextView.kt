/*
 * Colours a text view by how far progress is through maxValue: green below 0.4, orange below 0.6
 * and red otherwise, with inverted swapping green and red. Each band also sets a matching
 * background drawable. The style is applied in init only when XML attributes are present, and
 * again on each setProgress call.
 */
package com.zalnevan.clean.master.home.module.main.widget

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.zalnevan.clean.master.R

class ArcTextView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatTextView(context, attrs, defStyle) {

    private val colorGreen = Color.parseColor("#4DC186")
    private val colorOrange = Color.parseColor("#FFA320")
    private val colorRed = Color.parseColor("#ED5858")

    private var maxValue = 100
    private var progress = 0

    // 是否反转弧色，默认为false
    private var inverted: Boolean = false

    init {
        if (context != null && attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcTextView)
            inverted = typedArray?.getBoolean(
                1,
                inverted
            ) ?: inverted
            maxValue = typedArray?.getInt(
                0,
                maxValue
            ) ?: maxValue
            // A non-positive maxValue from XML falls back to 100, so updateStyle never divides by
            // zero.
            if (maxValue <= 0) {
                maxValue = 100
            }
            typedArray?.recycle()
            updateStyle()
        }
    }

    fun setProgress(progress: Int) {
        // Progress is clamped to the range 0..maxValue. For example, with max 100, a progress of
        // 45 gives 0.45, which is orange, and 150 becomes 100, which is red.
        this.progress = if (progress < 0) {
            0
        } else if (progress > maxValue) {
            maxValue
        } else {
            progress
        }
        updateStyle()
    }

    private fun updateStyle() {
        val percentage = progress.toFloat() / maxValue
        when {
            percentage < 0.4f -> {
                setTextColor(if (inverted) colorRed else colorGreen)
                setBackgroundResource(if (inverted) R.drawable.bg_arc_text_red else R.drawable.bg_arc_text_green)
            }
            percentage < 0.6f -> {
                setTextColor(colorOrange)
                setBackgroundResource(R.drawable.bg_arc_text_orange)
            }
            else -> {
                setTextColor(if (inverted) colorGreen else colorRed)
                setBackgroundResource(if (inverted) R.drawable.bg_arc_text_green else R.drawable.bg_arc_text_red)
            }
        }
    }
}
