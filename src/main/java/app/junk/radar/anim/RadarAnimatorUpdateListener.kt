/*
 * Drives the radar view from a Float animation value and ignores any other type. It scales the
 * rings, fades the inner ring, sets the sweep angle to 360 times the value and redraws.
 */
package app.junk.radar.anim

import android.animation.ValueAnimator
import com.zalnevan.clean.master.home.second.junk.widget.JunkScanRadarView

/**
 * 雷达动画动值变化监听类
 */
class RadarAnimatorUpdateListener(private val mRadarView: JunkScanRadarView) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue ?: return
        if (value is Float) {
            with(mRadarView) {
                val scale = value
                // For example, coreRadius 20, innerRadius 40 and value 0.5 give innerScale 1.25,
                // innerAlpha 128 and sweepAngle 180.
                innerScale = (coreRadius / innerRadius) * scale + 1f
                middleScale = (coreRadius / middleRadius) * scale + 1f
                outerScale = (coreRadius / outerRadius) * scale + 1f
                innerAlpha = 0xFF - (0xFF * scale).toInt()
                sweepAngle = 360f * scale
                invalidate()
            }
        }
    }

}
