/*
 * Once the animator it is attached to ends, removes the whole clear animation view from layout by
 * setting it GONE.
 */
package app.clean.battery.anim

import android.animation.Animator
import android.view.View
import com.zalnevan.clean.master.home.second.battery.widget.BatteryClearAnimView
import view.animation.AnimatorEventListener

class BatteryClearAnimEndListener(private val view: BatteryClearAnimView) : AnimatorEventListener() {

    override fun onAnimationEnd(animation: Animator?) {
        // 动画结束后直接隐藏整个自定义 view。
        view.setVisibility(View.GONE)
    }
}
