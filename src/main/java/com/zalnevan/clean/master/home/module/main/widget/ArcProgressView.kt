/*
 * Draws a 240-degree arc gauge with three parts: a faint full-length track, a solid arc for
 * progress / maxValue and the percentage as text below. onMeasure caps the height and works out
 * the centre, the arc rectangle and the text baseline. onDraw picks one colour for all paints from
 * the fraction, then draws on a translated and rotated canvas. The XML attributes, setMaxValue and
 * setProgress supply the values it reads.
 */
package com.zalnevan.clean.master.home.module.main.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.core.ui.DimenUtils
import com.zalnevan.clean.master.R

class ArcProgressView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val colorGreen = Color.parseColor("#4DC186")
    private val colorOrange = Color.parseColor("#FFA320")
    private val colorRed = Color.parseColor("#ED5858")
    private var currentColor = colorGreen

    private var maxValue = 100
    private var progress = 0

    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    private var arcRadius = 0f
    private var textY = 0f
    private lateinit var backgroundPaint: Paint
    private lateinit var progressPaint: Paint
    private lateinit var textPaint: Paint
    private var viewWidth = 0f
    private var viewHeight = 0f
    private val arcRect = RectF()

    // 是否反转弧色，默认为false
    private var inverted: Boolean = false

    /**
     * Paints are created before the attributes are read. Styleable indices 2, 0 and 1 are read
     * into inverted, maxValue and progress, with the current values as defaults.
     */
    init {
        initPaint()

        if (context != null && attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.ArcProgressView
            )
            inverted = typedArray?.getBoolean(
                2,
                inverted
            ) ?: inverted
            maxValue = typedArray?.getInt(
                0,
                maxValue
            ) ?: maxValue
            progress = typedArray?.getInt(
                1,
                progress
            ) ?: progress
            typedArray?.recycle()
        }
    }

    private fun initPaint() {
        backgroundPaint = Paint().apply {
            isAntiAlias = true
            color = currentColor
            strokeWidth = DimenUtils.dpToPx(4f)
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            alpha = 77 // 30% alpha
        }

        progressPaint = Paint().apply {
            isAntiAlias = true
            color = currentColor
            strokeWidth = DimenUtils.dpToPx(4f)
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
        }

        textPaint = Paint().apply {
            isAntiAlias = true
            color = currentColor
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            textSize = DimenUtils.spToPx(24f)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 高度最多为宽度的 3/4 再加 4dp
        val defaultWidth =
            View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        // The height can be at most three quarters of the width plus 4dp. For example, a 400px
        // width, where 4dp is 8px, allows at most 308px.
        val maxHeight = defaultWidth * 3 / 4 + DimenUtils.dpToPx(4f).toInt()
        super.onMeasure(
            widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                maxHeight, View.MeasureSpec.AT_MOST
            )
        )
        viewWidth = measuredWidth.toFloat()
        viewHeight = measuredHeight.toFloat()

        if (viewWidth > 0f && viewHeight > 0f) {
            centerX = viewWidth / 2
            // centerY copies centerX, so the arc centre sits half a width down from the top, not
            // at half the height.
            centerY = centerX

            radius = if (viewWidth < viewHeight) {
                viewHeight / 2
            } else {
                viewWidth / 2
            }

            // Keeping the arc 3dp inside the half-width leaves room for half of the 4dp stroke at
            // the edges.
            arcRadius = viewWidth / 2 - DimenUtils.dpToPx(3f)
            arcRect.apply {
                // The rectangle is centred on the origin because onDraw first translates the
                // canvas to the arc centre.
                left = -arcRadius
                top = -arcRadius
                right = arcRadius
                bottom = arcRadius
            }

            textY = radius + viewWidth / 16 // 文字的基线位置向下偏移
        }

        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas == null || viewWidth <= 0f || viewHeight <= 0f) return

        // For example, progress 50 of max 100 gives 0.5, which is orange, a 120-degree progress
        // sweep and the text 50%. At exactly 0.4 the colour is already orange, and at 0.6 it is
        // red, or green when inverted.
        val percentage = progress.toFloat() / maxValue
        currentColor = if (percentage < 0.4f) {
            if (inverted) colorRed else colorGreen
        } else if (percentage < 0.6f) {
            colorOrange
        } else {
            if (inverted) colorGreen else colorRed
        }

        backgroundPaint.color = currentColor
        // Setting color also sets the alpha from the colour int, so the 30% alpha has to be
        // applied again afterwards.
        backgroundPaint.alpha = 77 // 30% alpha
        progressPaint.color = currentColor
        textPaint.color = currentColor

        canvas.save()
        // Translating by centerY and radius moves the origin to (half width, half width) when the
        // view is at least as wide as it is tall. Rotating 150 degrees makes an arc that starts at
        // 0 begin lower left, and the 240-degree sweep ends lower right, leaving a 120-degree gap
        // at the bottom.
        canvas.translate(centerY, radius)
        canvas.rotate(150f) // 旋转圆弧

        // 先绘制背景
        canvas.drawArc(
            arcRect,
            0f,
            240f,
            false,
            backgroundPaint
        )
        // 绘制进度
        canvas.drawArc(
            arcRect,
            0f,
            240f * percentage * 100 / 100,
            false,
            progressPaint
        )

        canvas.restore()

        // The label truncates toward zero, so a fraction of 0.499 shows 49%.
        val nowPercent = (percentage * 100).toInt().toString() + "%"
        canvas.drawText(
            nowPercent,
            centerX,
            textY,
            textPaint
        )
    }

    fun setMaxValue(max: Int) {
        // A non-positive max is ignored, so this setter never makes the divisor in onDraw zero.
        if (max > 0) {
            maxValue = max
            invalidate()
        }
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        // Values above maxValue are clamped, so a large progress stops at the end of the track.
        if (progress > maxValue) {
            this.progress = maxValue
        }
        invalidate()
    }
}
