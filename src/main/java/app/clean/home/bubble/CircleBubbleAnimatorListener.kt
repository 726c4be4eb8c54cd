/*
 * Animates CircleBubbleView each frame from Float progress p: rotationAngle becomes 360 times p
 * and barBounds keeps its width while its left edge moves left of barLeft by up to half that
 * width, then the view redraws.
 */
package app.clean.home.bubble

import android.animation.ValueAnimator
import android.graphics.RectF
import com.zalnevan.clean.master.home.module.main.widget.CircleBubbleView

class CircleBubbleAnimatorListener(private val view: CircleBubbleView) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value: Any? = animation.getAnimatedValue()
        if (value == null || value !is Float) {
            return
        }
        // 旋转角度随进度变化；矩形宽度不变，左边界随进度最多左移半个宽度。
        view.rotationAngle = FULL_TURN_DEGREES * value
        val maxLeftShift: Float = view.barBounds.width() / 2.0f
        val barWidth: Float = view.barBounds.width()
        val barBounds: RectF = view.barBounds
        // E.g. width 40, barLeft 100, p 0.5: left 90, right 130.
        barBounds.left = view.barLeft - (maxLeftShift * value)
        barBounds.right = barBounds.left + barWidth
        view.invalidate()
    }

    companion object {
        private const val FULL_TURN_DEGREES: Int = 360
    }
}
