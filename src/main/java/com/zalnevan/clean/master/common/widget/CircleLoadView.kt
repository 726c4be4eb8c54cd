/*
 * Spinner that draws twelve copies of a capsule shape around the view's center, each turned 30
 * degrees further and more opaque than the one before. An animator steps the whole ring through
 * multiples of 30 degrees. It starts when the window becomes visible and stops when the window is
 * hidden or the view is detached. The size is taken from the first measure that gives a positive
 * width and height.
 */
package com.zalnevan.clean.master.common.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class CircleLoadView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ValueAnimator.AnimatorUpdateListener {

    private val circlePath: Path = Path()
    private var paint: Paint = Paint().apply { color = Color.WHITE }
    /**
     * Runs from 30 to 3600 over 10 seconds, so after snapping the ring moves one spoke about every
     * 84 ms, then starts again.
     */
    private var animator: ValueAnimator = ValueAnimator.ofInt(30 * 1, 30 * 120).apply {
        duration = 10000
        interpolator = null
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
    }

    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var rotationAngle = 0

    fun stopAnimation() {
        if (animator.isRunning) {
            // Listeners are removed as well, so a later start has to add this view again as an
            // update listener.
            animator.removeAllListeners()
            animator.removeAllUpdateListeners()
            animator.cancel()
        }
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Integer division snaps the angle to whole spokes: a value of 95 becomes 95 / 30 * 30 =
        // 90.
        rotationAngle = (animation.animatedValue as Int) / 30 * 30
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        // The radius is a 22nd of the width, at least 1. A width of 220 gives 10, which puts the
        // capsule's circles at x 210 and 170 and spans it from 160 to 220 at the right edge.
        val circleRadius = Math.max(1.0f, (viewWidth / 22.0f))

        // The path is built once and reused on every frame.
        if (circlePath.isEmpty) {
            circlePath.addCircle(viewWidth - circleRadius, viewHeight / 2f, circleRadius, Path.Direction.CW)
            circlePath.addRect(
                    viewWidth - circleRadius * 5,
                    viewHeight / 2f - circleRadius,
                    viewWidth - circleRadius,
                    viewHeight / 2f + circleRadius,
                    Path.Direction.CW
            )
            circlePath.addCircle(viewWidth - circleRadius * 5, viewHeight / 2f, circleRadius, Path.Direction.CW)
        }

        canvas.save()
        canvas.rotate(rotationAngle.toFloat(), viewWidth / 2f, viewHeight / 2f)
        for(i in 0..11) {
            // Opacity rises by 17 for each of the 12 copies, from 68 to 255, so the copies fade
            // along the ring.
            paint.alpha = 17 * (i + 4)
            // Rotations add up inside save and restore, so copy i is drawn at rotationAngle plus
            // 30 times (i + 1).
            canvas.rotate(30.0f, viewWidth / 2f, viewHeight / 2f)
            canvas.drawPath(circlePath, paint)
        }
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (viewWidth <= 0 || viewHeight <= 0) {
            viewWidth = measuredWidth
            viewHeight = measuredHeight
            invalidate()
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        if (visibility == View.VISIBLE) {
            if (!animator.isRunning) {
                animator.addUpdateListener(this)
                animator.start()
            }
        } else {
            stopAnimation()
        }
    }
}
