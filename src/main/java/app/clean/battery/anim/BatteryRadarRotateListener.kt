/*
 * Forwards each Float value of the radar animator, together with the view, to
 * BatteryClearAnimView.rotateRadar; null or non-Float values are ignored.
 */
package app.clean.battery.anim

import android.animation.ValueAnimator
import com.zalnevan.clean.master.home.second.battery.widget.BatteryClearAnimView

class BatteryRadarRotateListener(private val view: BatteryClearAnimView) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue
        if (animatedValue == null || animatedValue !is Float) {
            return
        }
        BatteryClearAnimView.rotateRadar(view, animatedValue)
    }
}
