/*
 * Shows an 18 dp loading icon that turns in 30-degree steps during scanning. When loadingComplete
 * becomes true, it switches to a static completion bitmap. The view is itself the update listener
 * of a repeating 10-second integer animator: onAnimationUpdate snaps each value to a step angle,
 * and onDraw rotates the loading bitmap by that angle. Animation start and stop follow
 * loadingComplete, window visibility and detachment from the window.
 */
package com.zalnevan.clean.master.home.second.junk.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import app.resource.AppResources
import app.core.ui.DimenUtils
import com.zalnevan.clean.master.R

class ScanLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ValueAnimator.AnimatorUpdateListener {

    private var rotationAngle = 0

    var loadingComplete = false

        set(value) {
            // Whenever the flag changes, the animator is stopped or started and the view is
            // redrawn with the matching bitmap.
            field = value
            if (value) {
                stopAnimation()
            } else {
                startAnimation()
            }
            invalidate()
        }

    fun startAnimation() {
        if (!mValueAnimator.isRunning) {
            // stopAnimation removes this listener, so each later start re-attaches it once.
            mValueAnimator.addUpdateListener(this)
            mValueAnimator.start()
        }
    }

    fun stopAnimation() {
        if (mValueAnimator.isRunning) {
            mValueAnimator.removeAllListeners()
            mValueAnimator.removeAllUpdateListeners()
            mValueAnimator.cancel()
        }
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // 按30度为一步旋转
        rotationAngle = (animation.animatedValue as Int / 30) * 30
        invalidate()
    }

    private var viewWidth = DimenUtils.dpToPx(18f)

    private var viewHeight = DimenUtils.dpToPx(18f)

    private val paint = Paint().apply {
        isAntiAlias = true
    }

    private val boundsRect = RectF()

    private val insetRect = RectF()

    /**
     * 30 to 3600 over 10 s is about 357 degrees per second. A null interpolator gives
     * ValueAnimator linear timing.
     */
    private val mValueAnimator = ValueAnimator.ofInt(30, 3600).apply {
        duration = 10000
        interpolator = null
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return
        // The completion bitmap is drawn 1 dp inside each edge. The loading bitmap fills the full
        // bounds, rotated about the 18 dp box centre. A null bitmap is skipped.
        if (loadingComplete) {
            completeBitmap?.apply {
                canvas.drawBitmap(this, null, insetRect, paint)
            }
        } else {
            canvas.save()
            canvas.rotate(rotationAngle.toFloat(), viewWidth / 2f, viewHeight / 2f)
            loadingBitmap?.apply {
                canvas.drawBitmap(this, null, boundsRect, paint)
            }
            canvas.restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both dimensions are capped at 18 dp. The drawing rects stay fixed at that size whatever
        // the measured size.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(viewWidth.toInt(), MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(viewHeight.toInt(), MeasureSpec.AT_MOST)
        )
    }

    /**
     * Kotlin runs initializers and init blocks in textual order, and this block needs viewWidth,
     * viewHeight, boundsRect and insetRect, which are declared above it.
     */
    init {
        boundsRect.left = 0f
        boundsRect.right = viewWidth
        boundsRect.top = 0f
        boundsRect.bottom = viewHeight

        insetRect.left = DimenUtils.dpToPx(1f)
        insetRect.right = viewWidth - DimenUtils.dpToPx(1f)
        insetRect.top = DimenUtils.dpToPx(1f)
        insetRect.bottom = viewHeight - DimenUtils.dpToPx(1f)
    }

    /**
     * Nullable; onDraw draws nothing for a null bitmap.
     */
    private var loadingBitmap: Bitmap? = AppResources.getBitmap(R.mipmap.scan_loading_start)

    private var completeBitmap: Bitmap? = AppResources.getBitmap(R.mipmap.scan_loading_complete)

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // The animator runs only while the window is visible and loading is unfinished; any other
        // case stops it.
        if (visibility == VISIBLE && !loadingComplete) {
            startAnimation()
        } else {
            stopAnimation()
        }
    }
}
