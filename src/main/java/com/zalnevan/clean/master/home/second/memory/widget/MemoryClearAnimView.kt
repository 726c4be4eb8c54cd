/*
 * Shows a full-view memory-cleaning animation in two phases: a looping start clip with a junk size
 * that counts down, then a single-play end clip after which the view fades away. Callers set the
 * listener and the size, then call startClearAnim. A 2 s ValueAnimator drives the countdown
 * through sizeUpdateListener; at its end, startAnimEndListener makes the end clip visible and
 * posts playEndAnimation. When the end clip starts, endAnimListener hides the start clip and size
 * texts and posts onFinished; when it ends, the whole view fades out over 100 ms and becomes GONE.
 */
package com.zalnevan.clean.master.home.second.memory.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.zalnevan.clean.master.R

import view.animation.AnimatorEventListener
import app.clean.format.FileSizeFormatter

import java.util.HashMap

class MemoryClearAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val startAnimFile = "process_clean_start.json"
    private val endAnimFile = "process_clean_end.json"

    private val startImageFolder: String = "process_clean_start"
    private val endImageFolder: String = "process_clean_end"

    private var clearAnimListener: ClearAnimListener? = null

    /**
     * Created lazily by getCachedView; maps a view id to the view found for it, including a null
     * result.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Read on every countdown frame, so it must be set before startClearAnim for the count to
     * begin at the right value.
     */
    private var totalJunkSize = 0L

    interface ClearAnimListener {

        fun onFinished()

    }

    init {
        // playEndAnimation replaces this background color when the end phase begins.
        setBackgroundColor(Color.parseColor("#ED5858"))
        // Inflates the layout with this view as parent, so the Lottie and text views looked up
        // below are its children.
        View.inflate(context, R.layout.view_memory_clear_animation, this)
        getCachedView<LottieAnimationView>(R.id.memory_clear_anim_start_lottie_view)?.let {
            // The loop runs until cancelled or replaced.
            it.repeatCount = LottieDrawable.INFINITE
        }
        getCachedView<LottieAnimationView>(R.id.memory_clear_anim_start_lottie_view)?.let {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // The end clip plays once: its end fades the view out.
        getCachedView<LottieAnimationView>(R.id.memory_clear_anim_end_lottie_view)?.let {
            it.repeatCount = 0
        }
        getCachedView<LottieAnimationView>(R.id.memory_clear_anim_end_lottie_view)?.let {
            it.scaleType = ImageView.ScaleType.CENTER_INSIDE
        }

        // Only the start clip shows at first; the end clip stays INVISIBLE, keeping its layout
        // space, until startAnimEndListener reveals it.
        getCachedView<LottieAnimationView>(R.id.memory_clear_anim_start_lottie_view)?.let {
            it.visibility = View.VISIBLE
        }

        getCachedView<LottieAnimationView>(R.id.memory_clear_anim_end_lottie_view)?.let {
            it.visibility = View.INVISIBLE
        }
    }

    fun setClearAnimListener(listener: ClearAnimListener?) {
        this.clearAnimListener = listener
    }

    fun setTotalJunkSize(totalJunkSize: Long) {
        this.totalJunkSize = totalJunkSize
        // A size of zero or below hides both size texts with GONE, though the countdown still
        // writes their text.
        setJunkSizeViewVisibility(totalJunkSize > 0L)
    }

    /**
     * Loops the start animation while the shown size counts down to zero over 2 s; when the count
     * ends, startAnimEndListener switches to the end animation.
     */
    fun startClearAnim() {
        getCachedView<LottieAnimationView>(R.id.memory_clear_anim_start_lottie_view)?.let {
            it.imageAssetsFolder = startImageFolder
            it.setAnimation(startAnimFile)
            it.playAnimation()
        }
        // The fraction runs from 0 to 1 over 2000 ms, while the start Lottie keeps looping on its
        // own until endAnimListener hides it.
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2000L
            addUpdateListener(sizeUpdateListener)
            addListener(startAnimEndListener)
            start()
        }
    }

    /**
     * The number and unit texts are always switched together, so one never shows without the
     * other.
     */
    private fun setJunkSizeViewVisibility(visible: Boolean) {
        getCachedView<TextView>(R.id.memory_clear_anim_size_view)?.let {
            it.visibility = if (visible) View.VISIBLE else View.GONE
        }
        getCachedView<TextView>(R.id.memory_clear_anim_unit_view)?.let {
            it.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    private fun playEndAnimation() {
        setBackgroundColor(Color.parseColor("#4DC186"))
        // The listener is attached before playAnimation so that its onAnimationStart sees the
        // start of this playback.
        getCachedView<LottieAnimationView>(R.id.memory_clear_anim_end_lottie_view)?.let {
            it.addAnimatorListener(endAnimListener)
        }
        getCachedView<LottieAnimationView>(R.id.memory_clear_anim_end_lottie_view)?.let {
            it.imageAssetsFolder = endImageFolder
        }
        getCachedView<LottieAnimationView>(R.id.memory_clear_anim_end_lottie_view)?.let {
            it.setAnimation(endAnimFile)
        }
        getCachedView<LottieAnimationView>(R.id.memory_clear_anim_end_lottie_view)?.let {
            it.playAnimation()
        }
    }

    private val startAnimEndListener = object : AnimatorEventListener() {

        override fun onAnimationEnd(animation: Animator?) {
            // The end clip is shown at once, but playEndAnimation is posted to run on a later turn
            // of the main loop, after this animator callback has returned.
            getCachedView<LottieAnimationView>(R.id.memory_clear_anim_end_lottie_view)?.visibility = View.VISIBLE
            post {
                playEndAnimation()
            }
        }

    }

    private val endAnimListener = object : AnimatorEventListener() {

        // onFinished is posted when the end clip starts, not when it ends, so the listener runs
        // while the end clip still plays and before the fade-out.
        override fun onAnimationStart(animation: Animator?) {
            // start lottie
            getCachedView<LottieAnimationView>(R.id.memory_clear_anim_start_lottie_view)?.let {
                it.visibility = View.GONE
            }
            getCachedView<TextView>(R.id.memory_clear_anim_size_view)?.let {
                it.visibility = View.GONE
            }
            getCachedView<TextView>(R.id.memory_clear_anim_unit_view)?.let {
                it.visibility = View.GONE
            }
            post {
                clearAnimListener?.onFinished()
            }
        }

        override fun onAnimationEnd(animation: Animator?) {
            // Fades the whole view, not just the clip, over 100 ms; GONE then takes it out of
            // layout.
            animate().alpha(0.0f).setListener(object : AnimatorEventListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    this@MemoryClearAnimView.visibility = View.GONE
                }
            }).setDuration(100L).start()
        }

    }

    // Counts the shown junk size down as the animation progresses
    private val sizeUpdateListener = ValueAnimator.AnimatorUpdateListener { animator ->
        animator?.let {
            val progress: Float = it.animatedFraction
            // With totalJunkSize 1,000,000 and a fraction of 0.25, the remainder is 750,000; at
            // fraction 1 it is 0. The product is computed in Float, so very large sizes are
            // rounded before toLong.
            val realRemainSize = (totalJunkSize.toFloat() * (1.0f - progress)).toLong()
            // formatSize returns a pair: its first part goes to the number text and its second to
            // the unit text.
            val sizePair = FileSizeFormatter.formatSize(realRemainSize)
            val size = sizePair.first
            val unit = sizePair.second
            getCachedView<TextView>(R.id.memory_clear_anim_size_view)?.let { view -> view.text = size }
            getCachedView<TextView>(R.id.memory_clear_anim_unit_view)?.let { view -> view.text = unit }
        }
    }

    /**
     * Finds a child view once and keeps it in viewCache by id; a cached null falls through to
     * findViewById again on the next call.
     */
    private fun <T : View> getCachedView(viewId: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // The cast to T is unchecked under type erasure, so callers must request the type the
        // layout actually uses for that id.
        var targetView: T? = viewCache?.get(viewId) as? T
        if (targetView == null) {
            targetView = findViewById<T>(viewId)
            viewCache?.put(viewId, targetView)
        }
        return targetView
    }

}
