/*
 * Draws a circular gauge: a ring bitmap turned by rotationAngle, a fixed background bitmap over
 * the same square, a bar bitmap clipped to the inner circle, and title, value and unit text.
 * onMeasure derives every position from the smaller side of the view and stores it in fields.
 * onDraw only reads those fields, so nothing is drawn before a positive measure. The looping
 * animator is built here but never started by this class, and cancelAnimator runs on detach.
 */
package com.zalnevan.clean.master.home.module.main.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import app.resource.AppResources
import app.core.ui.DimenUtils
import com.zalnevan.clean.master.R
import kotlin.math.min

class CircleBubbleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val strokePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
    }

    private val titlePaint = Paint().apply {
        setupTextPaint(this, DimenUtils.spToPx(20f), Color.parseColor("#FFFFFF"))
    }

    private val valuePaint = Paint().apply {
        setupTextPaint(this, DimenUtils.spToPx(45f), Color.parseColor("#FFFFFF"))
        textAlign = Paint.Align.CENTER
    }

    private val unitPaint = Paint().apply {
        setupTextPaint(this, DimenUtils.spToPx(17f), Color.parseColor("#FFFFFF"))
        // This must come after setupTextPaint, which resets alignment to CENTER. With LEFT, the
        // unit text starts at unitX instead of being centred on it.
        textAlign = Paint.Align.LEFT
    }

    /**
     * Once started, this loops from 0 to 1 every second without end. This class never starts it or
     * reads its value.
     */
    lateinit var animator: ValueAnimator
    var valueText: String? = "0.0"
    var unitText: String? = "GB"
    private val ringBounds = RectF()
    val barBounds = RectF()
    private val clipPath = Path()
    private var backgroundBitmap: Bitmap? = AppResources.getBitmap(R.drawable.ic_circle_bubble_background)
    private var ringBitmap: Bitmap? = AppResources.getBitmap(R.drawable.ic_circle_bubble_ring)
    private var barBitmap: Bitmap? = AppResources.getBitmap(R.drawable.ic_circle_bubble_bar_inner)
    private var viewWidth = 0f
    private var viewHeight = 0f
    private var centerX = 0f
    private var centerY = 0f
    private var labelBaselineY = 0f
    private var unitX = 0f
    private var valueX = 0f
    private var titleBaselineY = 0f
    var barLeft = 0f
    /**
     * Degrees applied around the centre to the ring bitmap only. Nothing in this class changes it.
     */
    var rotationAngle = 0f

    init {
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1000; interpolator = LinearInterpolator(); repeatMode = ValueAnimator.RESTART; repeatCount = ValueAnimator.INFINITE
        }
    }

    private fun setupTextPaint(paint: Paint, size: Float, color: Int, bold: Boolean = false) {
        paint.isFakeBoldText = bold; paint.isAntiAlias = true; paint.textSize = size; paint.color = color; paint.style = Paint.Style.FILL; paint.textAlign = Paint.Align.CENTER
    }

    override fun onDetachedFromWindow() { super.onDetachedFromWindow(); cancelAnimator() }

    override fun onDraw(canvas: Canvas?) {
        // Skips drawing until onMeasure has stored a positive size, because all bounds and
        // baselines are still zero before then.
        if (canvas == null || viewWidth <= 0f || viewHeight <= 0f) return

        // The rotation is wrapped in save/restore so only the ring turns. The background drawn
        // next stays upright over the same bounds.
        canvas.save(); canvas.rotate(rotationAngle, centerX, centerY)
        ringBitmap?.let { canvas.drawBitmap(it, null, ringBounds, strokePaint) }; canvas.restore()
        backgroundBitmap?.let { canvas.drawBitmap(it, null, ringBounds, strokePaint) }

        // The clip to the inner circle cuts off any part of the bar bitmap that reaches past the
        // circle's edge.
        canvas.save(); canvas.clipPath(clipPath)
        barBitmap?.let { canvas.drawBitmap(it, null, barBounds, strokePaint) }; canvas.restore()

        canvas.drawText("垃圾", centerX, titleBaselineY, titlePaint)
        valueText?.let { canvas.drawText(it, valueX, labelBaselineY, valuePaint) }
        unitText?.let { canvas.drawText(it, unitX, labelBaselineY, unitPaint) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = measuredWidth.toFloat(); viewHeight = measuredHeight.toFloat()
        // A zero height keeps the previous geometry, and onDraw then skips because viewHeight is
        // not positive.
        if (viewHeight <= 0f) { invalidate(); return }

        centerX = viewWidth / 2f; centerY = viewHeight / 2f
        // Worked example for a 400x300 view: ringSize is 300 and innerDiameter is 300 − 74.6 =
        // 225.4. The ring box spans 50..350 by 0..300, paddingX is 87.3, valueX is 177.5 and unitX
        // is 256.4.
        val ringSize = min(viewWidth, viewHeight)
        // 去掉两侧环宽后的内圆直径
        val innerDiameter = ringSize - ringSize * 0.24865f / 2f * 2

        clipPath.reset(); clipPath.addCircle(centerX, centerY, innerDiameter / 2f, Path.Direction.CW); clipPath.close()

        // Ring Bounds
        ringBounds.apply { left = (viewWidth - ringSize) / 2f; top = (viewHeight - ringSize) / 2f; right = left + ringSize; bottom = top + ringSize }

        val paddingX = (viewWidth - innerDiameter) / 2f
        unitX = paddingX + (innerDiameter * 0.75f)
        valueX = paddingX + (innerDiameter * 0.4f)

        // Bar
        val barBoxSize = innerDiameter * 0.35714287f
        // The bar keeps the bitmap's aspect ratio at a height of barBoxSize, which is 80.5 in the
        // 400x300 example.
        val barWidth = if (barBitmap != null && barBitmap!!.width > 0 && barBitmap!!.height > 0) {
            barBitmap!!.width * barBoxSize / barBitmap!!.height
        } else {
            barBoxSize * 7.71698f // 位图尺寸不可用时使用默认宽高比
        }
        
        // This is the bottom edge of the inner circle (262.7 in the example). The bar sits on it,
        // starting at the circle's left edge.
        val barBottomY = viewHeight - (viewHeight - innerDiameter) / 2f
        barLeft = paddingX
        barBounds.apply { left = paddingX; top = barBottomY - barBoxSize; right = left + barWidth; bottom = barBottomY }

        // 文字基线
        labelBaselineY = (viewHeight / 2f) + (innerDiameter / 28f)
        // Worked example: the title sits 32.2 above the bar bottom, at 230.5. The value and unit
        // share labelBaselineY just below the centre, at 158.0.
        titleBaselineY = (barBottomY) - (innerDiameter * 0.14285715f)

        invalidate()
    }

    fun setValueAndUnit(value: String?, unit: String?) { valueText = value; unitText = unit; invalidate() }

    /**
     * This acts only while the animator is running. Listeners are removed before cancel, so
     * registered callbacks are not told about the cancel.
     */
    fun cancelAnimator() { if (animator.isRunning) { animator.removeAllListeners(); animator.removeAllUpdateListeners(); animator.cancel() } }
}
