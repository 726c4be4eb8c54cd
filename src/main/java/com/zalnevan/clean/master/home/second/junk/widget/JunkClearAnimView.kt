/*
 * Plays a two-stage junk-clearing animation inside an inflated layout. In the first stage, the
 * start Lottie animation runs while a 2-second counter shows the junk size shrinking to zero.
 * Next, an end Lottie animation plays on a new background colour, and then the whole view fades
 * out. startClearAnimView drives the first stage. When the counter ends, startAnimListener hands
 * off to playEndAnimation. endAnimListener then hides the start view and the size texts, fades the
 * view and reports to clearAnimListener. totalJunkSize is the shared state that the counter reads
 * on every frame, so it should be set before startClearAnimView.
 */
package com.zalnevan.clean.master.home.second.junk.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import view.animation.AnimatorEventListener
import app.clean.format.FileSizeFormatter
import com.airbnb.lottie.LottieAnimationView
import com.zalnevan.clean.master.R

/**
 * 垃圾清理动画视图
 */
class JunkClearAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val startAnimFile = "cache_clean_start.json";
    private val endAnimFile = "cache_clean_end.json";

    private val startImageFolder = "cache_clean_start";
    private val endImageFolder = "cache_clean_end";

    /**
     * Read on every frame of the countdown, so a value set mid-count changes the remaining figures
     * at once. Through the setter, zero or a negative value hides the size and unit texts, and a
     * positive value shows them.
     */
    var totalJunkSize: Long = 0
        set(value) {
            field = value
            setJunkSizeViewVisibility(value > 0)
        }

    /**
     * Both callbacks are delivered through post, so they run on a later pass of the view's message
     * queue, not inside an animator callback.
     */
    interface ClearAnimListener {

        // 清理开始
        fun onClearStarted()

        // 清理完成
        fun onClearFinished()
    }

    var clearAnimListener: ClearAnimListener? = null

    /**
     * 动画开始回调
     */
    private val startAnimListener: AnimatorEventListener = object : AnimatorEventListener() {

        // Fires when the 2-second counter ends. The end view is made visible first, so it is
        // already shown when its animation starts on the posted pass.
        override fun onAnimationEnd(animator: Animator?) {
            findViewById<View>(R.id.junk_clear_anim_end_lottie_view)?.visibility = View.VISIBLE
            post { playEndAnimation(this@JunkClearAnimView) }
        }
    }

    /**
     * The view argument only receives the new background colour; the end Lottie view is looked up
     * on this instance. endAnimListener is attached before the animation is loaded and played, so
     * its onAnimationStart is not missed.
     */
    private fun playEndAnimation(view: JunkClearAnimView) {
        view.setBackgroundColor(Color.parseColor("#4DC186"))
        findViewById<LottieAnimationView>(
            R.id.junk_clear_anim_end_lottie_view
        )?.addAnimatorListener(endAnimListener)
        findViewById<LottieAnimationView>(
            R.id.junk_clear_anim_end_lottie_view
        )?.imageAssetsFolder = endImageFolder
        findViewById<LottieAnimationView>(
            R.id.junk_clear_anim_end_lottie_view
        )?.setAnimation(endAnimFile)
        findViewById<LottieAnimationView>(
            R.id.junk_clear_anim_end_lottie_view
        )?.playAnimation()
    }

    /**
     * 动画结束回调
     */
    private val endAnimListener = object : AnimatorEventListener() {
        // As soon as the end animation begins, the start Lottie view and both size texts are
        // hidden, leaving only the end animation over the new background.
        override fun onAnimationStart(animator: Animator?) {
            findViewById<View>(R.id.junk_clear_anim_start_lottie_view)?.visibility = View.GONE
            findViewById<View>(R.id.junk_clear_anim_size_view)?.visibility = View.GONE
            findViewById<View>(R.id.junk_clear_anim_unit_view)?.visibility = View.GONE
            post { clearAnimListener?.onClearStarted() }
        }

        // onClearFinished is posted at once, so it does not wait for the 100 ms fade. The view
        // becomes GONE only when the fade's own listener runs, and its alpha stays at 0
        // afterwards.
        override fun onAnimationEnd(animator: Animator?) {
            animate().alpha(0f).setListener(object : AnimatorEventListener() {
                override fun onAnimationEnd(animator: Animator?) {
                    this@JunkClearAnimView.visibility = View.GONE
                }
            })
                .setDuration(100)
                .start()
            post {  clearAnimListener?.onClearFinished() }
        }
    }

    /**
     * 大小更新事件监听
     */
    private val sizeUpdateListener = ValueAnimator.AnimatorUpdateListener {
        // animatedFraction is the interpolated 0-to-1 progress, so the remaining size falls from
        // totalJunkSize to 0. For example, 1000 at fraction 0.25 gives 750. A null animator skips
        // the frame.
        val remainSize = it?.let {
            val progress = it.animatedFraction
            (totalJunkSize * (1f - progress)).toLong()
        } ?: return@AnimatorUpdateListener
        // formatSize returns a pair: the first element goes to the size text and the second to the
        // unit text.
        val sizeUnitPair = FileSizeFormatter.formatSize(remainSize)
        val size = sizeUnitPair.first
        val unit = sizeUnitPair.second
        findViewById<TextView>(R.id.junk_clear_anim_size_view)?.text = size
        findViewById<TextView>(R.id.junk_clear_anim_unit_view)?.text = unit
    }

    /**
     * The start view begins visible and the end view INVISIBLE, so the end view keeps its place in
     * the layout until startAnimListener reveals it.
     */
    init {
        setBackgroundColor(Color.parseColor("#ED5858"))
        View.inflate(context, R.layout.layout_junk_clear_anim, this)
        // CENTER_CROP fills the view with the start animation, while the end animation below uses
        // CENTER_INSIDE and is scaled to fit whole.
        findViewById<LottieAnimationView>(R.id.junk_clear_anim_start_lottie_view)?.enableMergePathsForKitKatAndAbove(true)
        findViewById<LottieAnimationView>(R.id.junk_clear_anim_start_lottie_view)?.scaleType =
            ImageView.ScaleType.CENTER_CROP
        findViewById<LottieAnimationView>(R.id.junk_clear_anim_end_lottie_view)?.enableMergePathsForKitKatAndAbove(true)
        findViewById<LottieAnimationView>(R.id.junk_clear_anim_end_lottie_view)?.scaleType =
            ImageView.ScaleType.CENTER_INSIDE
        findViewById<View>(R.id.junk_clear_anim_start_lottie_view)?.visibility = View.VISIBLE
        findViewById<View>(R.id.junk_clear_anim_end_lottie_view)?.visibility = View.INVISIBLE
    }


    /**
     * Plays the start animation while the shown size counts down to zero over 2 s; when the count
     * ends, startAnimListener switches to the end animation.
     */
    fun startClearAnimView() {
        findViewById<LottieAnimationView>(R.id.junk_clear_anim_start_lottie_view)?.apply {
            imageAssetsFolder = startImageFolder
            setAnimation(startAnimFile)
            playAnimation()
        }
        // This counter runs separately from the Lottie start animation. Its end after 2000 ms, not
        // the Lottie's end, triggers the end stage.
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2000
            addUpdateListener(sizeUpdateListener)
            addListener(startAnimListener)
            start()
        }
    }

    /**
     * 设置大小与单位显示
     */
    private fun setJunkSizeViewVisibility(visible: Boolean) {
        // GONE rather than INVISIBLE, so hidden texts also give up their layout space.
        findViewById<TextView>(R.id.junk_clear_anim_size_view)?.visibility =
            if (visible) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.junk_clear_anim_unit_view)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }
}
