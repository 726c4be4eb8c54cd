/*
 * Sizes and places the two clear-animation icons each frame from Float progress p, as squares
 * centred on halfWidth; frames arriving before halfWidth and radarCenterY are positive are
 * skipped.
 */
package app.clean.battery.anim

import android.animation.ValueAnimator
import com.zalnevan.clean.master.home.second.battery.widget.BatteryClearAnimView

class BatteryClearAnimUpdateListener(private val view: BatteryClearAnimView) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val progress = animation.getAnimatedValue()
        if (progress == null || progress !is Float) {
            return
        }
        val centerX = view.halfWidth
        if (centerX <= 0 || view.radarCenterY <= 0) {
            return
        }
        // 第一个图标一边放大一边上移到中心，第二个图标一边缩小一边从中心继续上移。
        val topRadius = (view.radarRadius * progress) / 2.0f
        val topIconCenterY = ((1 - progress) * view.radarRadius) + view.radarCenterY
        view.topIcon?.setBounds(
            (centerX - topRadius).toInt(),
            (topIconCenterY - topRadius).toInt(),
            (centerX + topRadius).toInt(),
            (topIconCenterY + topRadius).toInt()
        )
        // Bottom icon at p 0.5: also 50 px wide, but centred 50 px above radarCenterY.
        val bottomRadius = (view.radarRadius * (1 - progress)) / 2.0f
        val bottomIconCenterY = view.radarCenterY - (view.radarRadius * progress)
        view.bottomIcon?.setBounds(
            (centerX - bottomRadius).toInt(),
            (bottomIconCenterY - bottomRadius).toInt(),
            (centerX + bottomRadius).toInt(),
            (bottomIconCenterY + bottomRadius).toInt()
        )
        view.invalidate()
    }
}
