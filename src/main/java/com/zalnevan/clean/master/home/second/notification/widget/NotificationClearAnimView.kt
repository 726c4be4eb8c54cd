/*
 * Full-screen green overlay that plays two Lottie clips one after the other for clearing
 * notifications. startAnim plays the start clip; when it ends, startAnimatorListener reveals the
 * end view and posts playEndAnimation, which loads and plays the end clip. When the end clip
 * begins, the start view is hidden and clearAnimListener.onClearStart is posted, so the caller's
 * clearing runs while the end clip plays. When the end clip finishes, the whole view fades to
 * transparent over 100 ms and is set GONE. The two Lottie views are looked up by ID each time
 * rather than kept in fields.
 */
package com.zalnevan.clean.master.home.second.notification.widget

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import view.animation.AnimatorEventListener
import com.airbnb.lottie.LottieAnimationView
import com.zalnevan.clean.master.R

class NotificationClearAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Told once the end clip starts playing; the call is posted to the view's message queue, not
     * made inside the animator callback.
     */
    interface ClearAnimListener {
        fun onClearStart()
    }

    /**
     * When null, nobody is told that clearing has begun, but the clips still play and the view
     * still hides itself.
     */
    var clearAnimListener : ClearAnimListener? = null

    /**
     * File and folder names are used in pairs: each setAnimation call is preceded by setting the
     * matching imageAssetsFolder, so the clip finds its images.
     */
    private val startAnimationFile : String = "notification_clean_start.json"
    private val endAnimationFile : String = "notification_clean_end.json"
    private val startImageFolder : String = "notification_clean_start"
    private val endImageFolder : String = "notification_clean_end"

    init {
        this.setBackgroundColor(Color.parseColor("#4DC186"))

        View.inflate(context, R.layout.layout_notification_clear_anim, this)

        // Lottie leaves merge paths off by default; turning them on lets clips that use them
        // render on KitKat and above.
        findViewById<LottieAnimationView>(R.id.notification_clear_anim_start_lottie_view)?.enableMergePathsForKitKatAndAbove(true)
        findViewById<LottieAnimationView>(R.id.notification_clear_anim_start_lottie_view)?.scaleType = ImageView.ScaleType.CENTER_CROP
        findViewById<LottieAnimationView>(R.id.notification_clear_anim_end_lottie_view)?.enableMergePathsForKitKatAndAbove(true)
        findViewById<LottieAnimationView>(R.id.notification_clear_anim_end_lottie_view)?.scaleType = ImageView.ScaleType.CENTER_INSIDE

        // The end view is INVISIBLE rather than GONE, so it is already laid out and sized when
        // startAnimatorListener reveals it.
        findViewById<LottieAnimationView>(R.id.notification_clear_anim_start_lottie_view)?.visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.notification_clear_anim_end_lottie_view)?.visibility = View.INVISIBLE
    }


    private val startAnimatorListener: AnimatorEventListener = object : AnimatorEventListener() {
        override fun onAnimationEnd(animation: Animator?) {
            findViewById<LottieAnimationView>(R.id.notification_clear_anim_end_lottie_view)?.visibility = View.VISIBLE

            // Posted rather than called directly, so the end clip is loaded after the start clip's
            // end callback has returned.
            this@NotificationClearAnimView.post{
                playEndAnimation(this@NotificationClearAnimView)
            }
        }
    }

    private val endAnimatorListener: AnimatorEventListener = object : AnimatorEventListener() {
        override fun onAnimationStart(animation: Animator?) {
            findViewById<LottieAnimationView>(R.id.notification_clear_anim_start_lottie_view)?.visibility = View.GONE

            this@NotificationClearAnimView.post(Runnable {
                clearAnimListener?.onClearStart()
            })
        }
        override fun onAnimationEnd(animation: Animator?) {
            // Fades this whole overlay, not just the end view, once the end clip is done.
            this@NotificationClearAnimView
                .animate()
                .alpha(0f)
                .setListener(object : AnimatorEventListener() {
                    override fun onAnimationEnd(animation: Animator?) {
                        // Alpha 0 alone leaves the view in layout and able to take touches; GONE
                        // removes it from both.
                        this@NotificationClearAnimView.visibility = View.GONE
                    }
                })
                .setDuration(100)
                .start()
        }
    }

    /**
     * Plays the start clip; startAnimatorListener moves on to the end clip when it ends.
     */
    fun startAnim() {
        findViewById<LottieAnimationView>(R.id.notification_clear_anim_start_lottie_view)?.let {
            // The listener is added on each call, so every startAnim call adds one more
            // end-of-clip trigger for the end sequence.
            it.addAnimatorListener(startAnimatorListener)
            it.imageAssetsFolder = startImageFolder
            it.setAnimation(startAnimationFile)
            it.playAnimation()
        }
    }

    companion object {
        /**
         * Takes the view as a parameter because the companion has no instance, yet it can still
         * reach the view's private fields and listener.
         */
        fun playEndAnimation(notificationClearAnimView: NotificationClearAnimView) {
            notificationClearAnimView.findViewById<LottieAnimationView>(R.id.notification_clear_anim_end_lottie_view)?.addAnimatorListener(notificationClearAnimView.endAnimatorListener)
            notificationClearAnimView.findViewById<LottieAnimationView>(R.id.notification_clear_anim_end_lottie_view)?.imageAssetsFolder = notificationClearAnimView.endImageFolder
            notificationClearAnimView.findViewById<LottieAnimationView>(R.id.notification_clear_anim_end_lottie_view)?.setAnimation(notificationClearAnimView.endAnimationFile)
            notificationClearAnimView.findViewById<LottieAnimationView>(R.id.notification_clear_anim_end_lottie_view)?.playAnimation()

        }
    }

}
