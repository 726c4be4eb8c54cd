/*
 * Draws a horizontal progress bar by stretching one image child to a fraction of this layout's own
 * width. Setting progress clamps it to 0..100 and resizes the image only once a width is known.
 * onLayout records the width and resizes again, so a value set before the first layout still
 * shows.
 */
package com.zalnevan.clean.master.module.web.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.zalnevan.clean.master.R
import kotlin.math.max
import kotlin.math.min

class WebProgressBar : RelativeLayout {

    private val maxProgress = 100f
    var progress: Float = 0f
        set(value) {
            // Clamped to 0..maxProgress, so a value of 150 is stored as 100 and a value of -5 as
            // 0.
            field = min(max(value, 0f), maxProgress)
            if (viewWidth > 0) {
                updateProgressWidth()
            }
        }

    /**
     * Stays 0 until the first onLayout, which is what the setter checks before resizing.
     */
    private var viewWidth = 0

    private val progressImage = ImageView(context)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        progressImage.scaleType = ImageView.ScaleType.FIT_XY
        addView(progressImage, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        progressImage.setImageResource(R.mipmap.image_web_progress_bar)
    }

    fun updateProgressWidth() {
        val viewLayoutParams = progressImage.layoutParams
        if (null == viewLayoutParams) {
            return
        }
        // Example: progress 25 on a 400 px wide bar gives an image width of 25 * 400 / 100 = 100
        // px.
        viewLayoutParams.width = (progress * viewWidth / maxProgress).toInt()
        progressImage.layoutParams = viewLayoutParams
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        viewWidth = width
        updateProgressWidth()
    }
}
