/*
 * Shows a clickable full-size overlay with a looping Lottie scanning clip while a memory scan
 * runs, then fades it away. startScanningAnim resets the state fields, makes the overlay opaque
 * and visible, and schedules a check after scanDurationMs. The scan's owner sets scanFinished and
 * may call finishScanningAnim, which posts a MemoryScanRunnable for this view. hideScanning stops
 * the clip, clears scanning and fades the overlay to GONE over 100 ms.
 */
package com.zalnevan.clean.master.home.second.memory.widget

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.zalnevan.clean.master.R

import view.animation.AnimatorEventListener
import app.memory.scan.MemoryScanRunnable

import java.util.HashMap

class MemoryScanningView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout (context, attrs, defStyleAttr) {

    /**
     * True from startScanningAnim until hideScanning; scanStartTime holds the wall-clock start in
     * milliseconds.
     */
    var scanning = false
    var scanStartTime = 0L

    /**
     * Set when the scan has ended; the overlay then goes once scanDurationMs has passed since the
     * start.
     */
    var scanFinished = false

    val scanDurationMs: Long = 1000L

    private val scanAnimFile: String = "process_scanning.json"
    private val scanImageFolder: String = "process_scanning"

    private var viewCache: HashMap<Int, View?>? = null

    init {
        // Because the overlay is clickable, it consumes touches, so views beneath it receive none
        // while it is shown.
        isClickable = true
        setBackgroundColor(Color.parseColor("#ED5858"))
        View.inflate(context, R.layout.view_memory_scanning_animation, this)
        getCachedView<LottieAnimationView>(R.id.memory_scanning_lottie_view)?.let {
            it.repeatCount = LottieDrawable.INFINITE
        }
    }

    /**
     * Shows the overlay and loops the scanning animation. A scan that ends sooner than
     * scanDurationMs is finished when that time is up.
     */
    fun startScanningAnim() {
        scanning = true
        scanFinished = false
        scanStartTime = System.currentTimeMillis()
        // Alpha goes back to 1 because an earlier hideScanning left it at 0; without this, a
        // second scan would stay transparent.
        alpha = 1f
        visibility = View.VISIBLE
        getCachedView<LottieAnimationView>(R.id.memory_scanning_lottie_view)?.let {
            it.imageAssetsFolder = scanImageFolder
            it.setAnimation(scanAnimFile)
            it.playAnimation()
        }
        // If the scan has already finished when the 1000 ms are up, finishing happens here;
        // otherwise this check does nothing.
        postDelayed({ if (scanFinished) finishScanningAnim() }, scanDurationMs)
    }

    /**
     * Hides the overlay through MemoryScanRunnable, which does nothing once it is hidden.
     */
    fun finishScanningAnim() {
        post(MemoryScanRunnable(this))
    }

    fun hideScanning() {
        scanning = false
        getCachedView<LottieAnimationView>(R.id.memory_scanning_lottie_view)?.let {
            // Stops the infinite loop, which would otherwise keep running under the faded overlay.
            it.cancelAnimation()
        }
        // Fades over 100 ms and only then sets GONE, so the overlay leaves layout after it is no
        // longer visible.
        animate().alpha(0.0f).setListener(object : AnimatorEventListener() {
            override fun onAnimationEnd(animation: Animator?) {
                this@MemoryScanningView.visibility = View.GONE
            }
        }).setDuration(100L).start()
    }

    // Fades the view out once the scanning animation has ended
    private val scanAnimEndListener = object : AnimatorEventListener() {

        override fun onAnimationEnd(animation: Animator?) {
            animate().alpha(0.0f).setListener(object : AnimatorEventListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    this@MemoryScanningView.visibility = View.GONE
                }
            }).setDuration(100L).start()
        }

    }

    /**
     * Finds a view once and caches it by id; the unchecked cast means callers must request the
     * view's actual type.
     */
    private fun <T : View> getCachedView(viewId: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var targetView: T? = viewCache?.get(viewId) as? T
        if (targetView == null) {
            targetView = findViewById<T>(viewId)
            viewCache?.put(viewId, targetView)
        }
        return targetView
    }

}
