/*
 * Shows a battery scan on a green overlay: a radar image turns and a percent label counts from 0
 * to 100 while one 3-second animator runs from 0 to 1440. applyScanFrame turns each animator value
 * into both the rotation and the percent. A ScanAnimListener can be stored, and the animator is
 * cancelled when the view is detached.
 */
package com.zalnevan.clean.master.home.second.battery.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.zalnevan.clean.master.R

class BatteryScanningAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface ScanAnimListener {
        fun onScanComplete()
    }

    val animator: ValueAnimator
    var animListener: ScanAnimListener? = null
        private set

    init {
        // 1440 degrees is four full turns in 3 seconds, played once because no repeat count is
        // set.
        animator = ValueAnimator.ofFloat(0f, 1440f).apply {
            duration = 3000
            interpolator = LinearInterpolator()
        }
        inflate(context, R.layout.layout_second_battery_scanning_anim, this)

        setBackgroundColor(Color.parseColor("#4DC186"))
        alpha = 1f
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (animator.isRunning) {
            animator.removeAllListeners()
            animator.removeAllUpdateListeners()
            animator.cancel()
        }
    }

    /**
     * Only this method can set animListener, because the property's setter is private.
     */
    fun setAnimListener(listener: ScanAnimListener) {
        animListener = listener
    }

    companion object {
        @JvmStatic
        fun applyScanFrame(view: BatteryScanningAnimView, value: Float) {
            // Worked example: value 720 gives rotation 0 and percent 720 / 1440 * 100 = 50, while
            // 1080 gives rotation 0 and percent 75; the percent is truncated to a whole number.
            val rotationValue = value % 360f
            view.findViewById<ImageView>(R.id.battery_scan_anim_radar_view)
                ?.rotation = rotationValue

            val percent = (value / 1440f * 100).toInt()
            view.findViewById<TextView>(R.id.battery_scan_anim_percent_view)
                ?.text = "${percent}"
            view.findViewById<TextView>(R.id.battery_scan_anim_unit_view)
                ?.text = "%"

        }
    }
}
