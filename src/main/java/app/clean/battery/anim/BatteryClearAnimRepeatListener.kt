/*
 * Advances the clear animation one item per repeat: the item at clearedCount becomes the top icon,
 * the previous one the bottom icon, then clearedCount grows and the percent text refreshes. When
 * both lookups miss, icons are cleared, the view's animators cancelled, and the end Lottie view,
 * if found, is shown and played.
 */
package app.clean.battery.anim

import android.animation.Animator
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.battery.widget.BatteryClearAnimView
import view.animation.AnimatorEventListener

class BatteryClearAnimRepeatListener(private val view: BatteryClearAnimView) : AnimatorEventListener() {

    override fun onAnimationRepeat(animation: Animator?) {
        val topItem = view.items.getOrNull(view.clearedCount)
        // getOrNull returns null for index -1 when clearedCount is 0 and for indexes past the list
        // end, instead of throwing.
        val bottomItem = view.items.getOrNull(view.clearedCount - 1)
        if (topItem == null && bottomItem == null) {
            view.topIcon = null
            view.bottomIcon = null
            view.cancelAnimators()

            // 所有项都处理完后切换到结束动画。
            val endAnim: LottieAnimationView? = view.findViewById(R.id.battery_clear_anim_end_lottie_view)
            if (endAnim != null) {
                endAnim.setVisibility(View.VISIBLE)
                endAnim.addAnimatorListener(view.animatorListener)
                endAnim.setImageAssetsFolder(view.animImageFolder)
                endAnim.setAnimation(view.animFileName)
                endAnim.playAnimation()
            }
            return
        }
        view.topIcon = if (topItem == null) null else topItem.iconDrawable
        view.bottomIcon = if (bottomItem == null) null else bottomItem.iconDrawable
        // 每次重复推进到下一项。
        view.clearedCount = view.clearedCount + 1
        view.updatePercentText()
    }
}
