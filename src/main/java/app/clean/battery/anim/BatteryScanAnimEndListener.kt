/*
 * Attached by BatteryScanAnimTextListener to the 200 ms alpha fade; when that fade finishes, the
 * scanning view is set GONE.
 */
package app.clean.battery.anim

import android.animation.Animator
import android.view.View
import com.zalnevan.clean.master.home.second.battery.widget.BatteryScanningAnimView
import view.animation.AnimatorEventListener

class BatteryScanAnimEndListener(private val view: BatteryScanningAnimView) : AnimatorEventListener() {

    override fun onAnimationEnd(animation: Animator?) {
        // 淡出结束后隐藏整个 scanning view。
        view.setVisibility(View.GONE)
    }
}
