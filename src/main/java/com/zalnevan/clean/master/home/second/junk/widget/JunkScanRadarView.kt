/*
 * Draws a scan screen in several layers. First come a background fill, three concentric
 * translucent rings and a rotating sweep, all clipped out of a central disc. On top go a highlight
 * on that disc, size and unit text inside it, and a status line near the bottom. onMeasure
 * computes the centre, the clip circle, every gradient shader and the text baselines from the
 * measured width, and onDraw only paints from those cached values. A repeating 1.5-second animator
 * runs while the window is visible and hands updates to a RadarAnimatorUpdateListener built with
 * this view. On every frame, onDraw reads sweepAngle, the three scale fields and the three alpha
 * fields.
 */
package com.zalnevan.clean.master.home.second.junk.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Region
import android.graphics.Shader
import android.graphics.SweepGradient
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import app.junk.radar.anim.RadarAnimatorUpdateListener
import app.core.ui.DimenUtils

/**
 * 垃圾扫描雷达动画视图
 */

class JunkScanRadarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * 扫描旋转角度
     */
    var sweepAngle = 0f

    /**
     * 控件测量宽度
     */
    var viewWidth = 0f

    /**
     * 圆心横坐标
     */
    private var centerX = 0f

    /**
     * 圆心纵坐标
     */
    var centerY = 0f

    /**
     * 默认view高度
     */
    var viewHeight = DimenUtils.dpToPx(325f)

    /**
     * 控件据顶边距
     */
    private val topMargin = DimenUtils.dpToPx(25f)

    /**
     * 内圈半径
     */
    val innerRadius = DimenUtils.dpToPx(150f)

    /**
     * 中圈半径
     */
    val middleRadius = DimenUtils.dpToPx(112.5f)

    /**
     * 外圈半径
     */
    val outerRadius = DimenUtils.dpToPx(75f)

    /**
     * 内核半径
     */
    val coreRadius = DimenUtils.dpToPx(37.5f)

    /**
     * 背景颜色
     */
    private val backgroundColor = Color.parseColor("#ed5858")

    /**
     * 动画刷新
     */
    private val mRadarAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        // Linear timing with RESTART and INFINITE repeats gives an even, endless 0-to-1 cycle
        // every 1500 ms. The cycle stops only through stopAnimation.
        duration = 1500
        interpolator = LinearInterpolator()
        repeatMode = ValueAnimator.RESTART
        repeatCount = ValueAnimator.INFINITE
    }

    /**
     * Shared by all ring, sweep and highlight draws; onDraw swaps its shader and alpha before each
     * circle.
     */
    private val gradientPaint = Paint().apply {
        isAntiAlias = true
    }

    /**
     * The three text paints differ only in size. All of them are centre-aligned, so drawText
     * places each string centred on centerX.
     */
    private val statusPaint: Paint = Paint().apply {
        setupTextPaint(this, DimenUtils.spToPx(15f), Color.parseColor("#FFFFFF"))
    }

    private val sizePaint: Paint = Paint().apply {
        setupTextPaint(this, DimenUtils.spToPx(60f), Color.parseColor("#FFFFFF"))
    }

    private val unitPaint: Paint = Paint().apply {
        setupTextPaint(this, DimenUtils.spToPx(22f), Color.parseColor("#FFFFFF"))
    }

    /**
     * 外层圆范围的路径
     */
    private val clipPath = Path()

    /**
     * bold defaults to false, and none of the callers here pass it.
     */
    private fun setupTextPaint(
        paint: Paint, textSize: Float, color: Int, bold: Boolean = false
    ) {
        paint.isFakeBoldText = bold
        paint.isAntiAlias = true
        paint.textSize = textSize
        paint.color = color
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
    }

    /**
     * 大小文本
     */
    var sizeText: String? = "0.0"

    /**
     * 单位文本
     */
    var unitText: String? = "MB"

    /**
     * 内圈缩放因子
     */
    var innerScale = 1f

    /**
     * 中圈缩放因子
     */
    var middleScale = 1f

    /**
     * 外圈缩放因子
     */
    var outerScale = 1f

    /**
     * 内圈透明度
     */
    var innerAlpha = 0xFF

    /**
     * 中圈透明度
     */
    private var middleAlpha = 0xFF

    /**
     * 外圈透明度
     */
    private var outerAlpha = 0xFF

    /**
     * Listeners are removed before cancel, so no end or cancel callbacks fire.
     * onWindowVisibilityChanged re-adds the update listener on its next start. A non-running
     * animator is left untouched.
     */
    fun stopAnimation() {
        if (mRadarAnimator.isRunning) {
            mRadarAnimator.removeAllListeners()
            mRadarAnimator.removeAllUpdateListeners()
            mRadarAnimator.cancel()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    /**
     * Nothing is drawn until a measure gives a positive width. viewWidth holds that width; centerX
     * is the horizontal centre.
     */
    override fun onDraw(canvas: Canvas?) {
        canvas ?: return
        // The width check also ensures the shaders exist, because onMeasure builds them whenever
        // it stores a positive width.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return
        }
        canvas.drawColor(backgroundColor)

        // 保存画板
        canvas.save()
        // 移除对应的区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Everything until the matching restore is kept out of the circle of outerRadius
            // around the centre, so rings and sweep never paint over the central disc. Before API
            // 26 the same effect comes from clipPath with DIFFERENCE.
            canvas.clipOutPath(clipPath)
        } else {
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE)
        }
        // 绘制内圈
        canvas.save()
        // Each ring is scaled about the centre inside its own save/restore, so one ring's scale
        // does not leak into the next draw.
        canvas.scale(innerScale, innerScale, centerX, centerY)
        // A null shader leaves the previous one on the paint rather than clearing it.
        innerShader?.also { gradientPaint.shader = it }
        gradientPaint.alpha = innerAlpha
        canvas.drawCircle(centerX, centerY, innerRadius, gradientPaint)
        canvas.restore()

        // 绘制中部一圈
        canvas.save()
        canvas.scale(middleScale, middleScale, centerX, centerY)
        middleShader?.also { gradientPaint.shader = it }
        gradientPaint.alpha = middleAlpha
        canvas.drawCircle(centerX, centerY, middleRadius, gradientPaint)
        canvas.restore()

        // 绘制外部一圈
        canvas.save()
        canvas.scale(outerScale, outerScale, centerX, centerY)
        outerShader?.also { gradientPaint.shader = it }
        gradientPaint.alpha = outerAlpha
        canvas.drawCircle(centerX, centerY, outerRadius, gradientPaint)
        canvas.restore()

        // 绘制将要移动的部分
        canvas.save()
        canvas.rotate(sweepAngle, centerX, centerY)
        sweepShader?.also { gradientPaint.shader = it }
        gradientPaint.alpha = 0xFF
        // The radius is twice innerRadius, so the rotating sweep spreads over the whole visible
        // area outside the clip, not just the rings.
        canvas.drawCircle(centerX, centerY, innerRadius * 2, gradientPaint)
        canvas.restore()
        // 还原
        canvas.restore()

        // 绘制高光效果
        gradientPaint.shader = highlightShader
        gradientPaint.alpha = 0xFF
        // Drawn after the clip is restored, so the highlight lands on the central disc that the
        // rings skipped.
        canvas.drawCircle(centerX, centerY, outerRadius, gradientPaint)

        // 绘制中心的大小与单位文本
        sizeText?.also { canvas.drawText(it, centerX, sizeTextY, sizePaint) }
        // Baselines come from onMeasure: with outerRadius 75 dp, the size text sits 18.75 dp and
        // the unit text 56.25 dp below the centre.
        unitText?.also { canvas.drawText(it, centerX, unitTextY, unitPaint) }

        // 绘制底部文本
        statusText?.also { canvas.drawText(it, centerX, statusTextY, statusPaint) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is capped at viewHeight with AT_MOST, while the width follows the parent's spec.
        super.onMeasure(
            widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                viewHeight.toInt(), MeasureSpec.AT_MOST
            )
        )
        viewWidth = measuredWidth.toFloat()
        // If the measured width is zero, the shaders and positions keep their old values, and
        // onDraw skips drawing until a later measure.
        if (viewWidth <= 0 || viewHeight <= 0) {
            invalidate()
            return
        }
        centerX = viewWidth / 2f
        // With the dp defaults, the centre is 25 + 150 = 175 dp from the top.
        centerY = topMargin + innerRadius

        // 设置需要移除的路径范围
        clipPath.reset()
        // The clip circle is rebuilt on every measure, so it follows the new centre.
        clipPath.addCircle(centerX, centerY, outerRadius, Path.Direction.CCW)

        val shaderColors = intArrayOf(
            Color.parseColor("#00FFFFFF"), Color.parseColor("#0DFFFFFF"), Color.parseColor("#1AFFFFFF")
        )
        // Each ring's gradient holds its first colour out to 60% of its radius, ramps to the
        // second colour by 98%, and reaches the third at the edge. Shaders are in canvas space, so
        // they scale with the ring.
        val shaderPositions = floatArrayOf(0.6f, 0.98f, 1f)

        // 内圈着色器
        innerShader = RadialGradient(
            centerX, centerY, innerRadius, shaderColors, shaderPositions, Shader.TileMode.MIRROR
        )

        // 中圈着色器
        middleShader = RadialGradient(
            centerX, centerY, middleRadius, shaderColors, shaderPositions, Shader.TileMode.MIRROR
        )

        // 外圈着色器
        outerShader = RadialGradient(
            centerX, centerY, outerRadius, shaderColors, shaderPositions, Shader.TileMode.MIRROR
        )

        // 圆圈高光
        val highlightColors = intArrayOf(Color.TRANSPARENT, Color.parseColor("#0DFFFFFF"), Color.parseColor("#33FFFFFF"))
        val highlightPositions = floatArrayOf(0.2f, 0.4f, 0.66f)
        // The highlight is centred half of outerRadius below the disc centre, with 1.5 times its
        // radius. At 75 dp, that means 37.5 dp lower with a 112.5 dp radius.
        highlightShader = RadialGradient(
            centerX,
            centerY + outerRadius / 2f,
            outerRadius * 1.5f,
            highlightColors,
            highlightPositions,
            Shader.TileMode.MIRROR
        )

        // 扇形
        val sweepColors = intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.parseColor("#26FFFFFF"))
        // With null positions, the four colours are spread evenly around the circle, starting from
        // the positive x axis. Only the last one differs, so the visible tail sits in the final
        // third (240 to 360 degrees), and rotating the canvas by sweepAngle turns it.
        sweepShader = SweepGradient(
            centerX, centerY, sweepColors, null
        )
        sizeTextY = centerY + outerRadius * 0.25f
        unitTextY = centerY + outerRadius * 0.75f
        // Measured from the default viewHeight rather than the measured height: 325 - 30 = 295 dp.
        statusTextY = viewHeight - DimenUtils.dpToPx(30f)
        invalidate()
    }

    /**
     * Filled only by onMeasure and read by onDraw.
     */
    private var innerShader: Shader? = null
    private var middleShader: Shader? = null
    private var outerShader: Shader? = null
    private var highlightShader: Shader? = null
    private var sweepShader: SweepGradient? = null

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) {
            if (!mRadarAnimator.isRunning) {
                // Old update listeners are cleared first, so restarting after a visibility change
                // attaches a single fresh RadarAnimatorUpdateListener.
                mRadarAnimator.removeAllUpdateListeners()
                mRadarAnimator.addUpdateListener(RadarAnimatorUpdateListener(this))
                mRadarAnimator.start()
            }
        } else {
            stopAnimation()
        }
    }

    /**
     * 大小文本Y轴坐标
     */
    private var sizeTextY = 0f

    /**
     * 单位文本Y轴坐标
     */
    private var unitTextY = 0f

    /**
     * 状态文本Y轴坐标
     */
    private var statusTextY = 0f

    /**
     * 最大文本长度
     */
    private val maxTextLength = 32

    /**
     * 底部状态展示的文本
     */
    private var statusText: String? = null

    /**
     * 更新底部状态文本，过长时只保留末尾部分
     */
    fun updateStatusText(value: String?) {
        // Null or empty input clears the status line, so onDraw draws no bottom text.
        statusText = if (value.isNullOrEmpty()) {
            null
        } else {
            if (value.length <= maxTextLength) {
                "扫描：$value"
            } else {
                // Keeps the last maxTextLength characters. For example, a 40-character value gives
                // substring(8), shown after the prefix and an ellipsis.
                val sub = value.substring(value.length - maxTextLength)
                "扫描：...$sub"
            }
        }
        invalidate()
    }

}
