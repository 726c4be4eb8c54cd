/*
 * Drives the arrow animation of BatteryArrowAnimView: each Float frame from the ValueAnimator
 * becomes animProgress, then the view rebuilds its frame data and redraws.
 */
package app.clean.battery.anim

import android.animation.ValueAnimator
import com.zalnevan.clean.master.home.second.battery.widget.BatteryArrowAnimView

class BatteryArrowAnimUpdateListener(private val view: BatteryArrowAnimView) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue
        if (animatedValue is Float) {
            view.animProgress = animatedValue
            // 更新进度后刷新绘制数据并重绘。
            view.updateFrame()
            view.invalidate()
        }
    }
}
