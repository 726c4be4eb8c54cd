/*
 * Passes each Float frame of the scanning animator, with the view, to
 * BatteryScanningAnimView.applyScanFrame; frames whose value is null or not a Float are dropped.
 */
package app.clean.battery.anim

import android.animation.ValueAnimator
import com.zalnevan.clean.master.home.second.battery.widget.BatteryScanningAnimView

class BatteryScanAnimUpdateListener(private val view: BatteryScanningAnimView) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val animatedValue = animation.getAnimatedValue()
        if (animatedValue == null || animatedValue !is Float) {
            return
        }
        BatteryScanningAnimView.applyScanFrame(view, animatedValue)
    }
}
