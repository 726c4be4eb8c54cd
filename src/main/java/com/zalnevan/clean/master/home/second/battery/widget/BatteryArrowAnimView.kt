/*
 * Shows a battery icon whose fixed lower bitmap is filled in green up to the charge level, with an
 * upper arrow bitmap that slides up and fades in and out in a loop. The charge level is read once,
 * in the constructor, and sets the green fill rectangle. While the window is visible, a 1.5 second
 * repeating animator drives a listener that is given this view; updateFrame turns animProgress
 * into the arrow's position and alpha. onDraw paints the three parts, and the animator stops when
 * the window is hidden or the view is detached.
 */
package com.zalnevan.clean.master.home.second.battery.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.BatteryManager
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import app.base.AppGlobals
import app.clean.battery.anim.BatteryArrowAnimUpdateListener
import app.core.ui.DimenUtils
import app.resource.AppResources
import com.zalnevan.clean.master.R

class BatteryArrowAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Read by updateFrame, so it must be set before each call to updateFrame; 0 puts the arrow at
     * mid-height and 1 moves it up by one arrow height.
     */
    var animProgress: Float = 0f

    private val animator: ValueAnimator

    private val bitmapPaint: Paint
    private val fillPaint: Paint

    private var topBitmap: Bitmap? = null
    private var bottomBitmap: Bitmap? = null

    /**
     * The view's size comes from the bitmaps, not from layout: width is the top bitmap's width and
     * height is the bottom bitmap's height, so both stay 0 if a bitmap fails to load.
     */
    private var width: Float = 0f
    private var height: Float = 0f
    private var arrowHeight: Float = 0f
    private val cornerRadius: Float = DimenUtils.dpToPx(1f)

    private var movingArrowRect: RectF = RectF()
    private var staticArrowRect: RectF = RectF()
    private var fillRect: RectF = RectF()
    private var alpha: Int = 255


    init {
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1500
            interpolator = LinearInterpolator()
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
        }

        bitmapPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
        }

        fillPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = Color.parseColor("#A1FF68")
        }

        topBitmap = AppResources.getBitmap(R.mipmap.icon_battery_arrow_top)
        bottomBitmap = AppResources.getBitmap(R.mipmap.icon_battery_arrow_bottom)

        width = topBitmap?.width?.toFloat() ?: 0f
        height = bottomBitmap?.height?.toFloat() ?: 0f
        arrowHeight = topBitmap?.height?.toFloat() ?: 0f

        val bitmapWidth = bottomBitmap?.width?.toFloat() ?: 0f
        // Centres the bottom bitmap horizontally within the wider top-arrow width and stretches it
        // over the full view height.
        staticArrowRect.let {
            it.left = (width - bitmapWidth) / 2f
            it.right = it.left + bitmapWidth
            it.top = 0f
            it.bottom = height
        }

        // 当前的百分比
        var chargePct = 0
        // If the service is missing or the call throws, chargePct stays 0, so the fill rectangle
        // has no height.
        try {
            // 获取当前电池的使用情况
            val batteryManager = context.getSystemService(Context.BATTERY_SERVICE)
                as BatteryManager?
            batteryManager?.let {
                chargePct = it.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY)
            }
        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }

        fillRect.let {
            it.left = (width - bitmapWidth) / 2f
            it.right = it.left + bitmapWidth
            // At most 11/12 of the height is filled. For example, with height 120 and 50% charge,
            // top = 120 - 110 * 0.5 = 65, and at 100% top = 10.
            it.top = height - 11f * height / 12f * chargePct / 100f
            it.bottom = height
        }

        // Sets the arrow rectangle and alpha for progress 0, so the first draw is valid before the
        // animator runs.
        updateFrame()
    }

    fun updateFrame() {
        movingArrowRect.let {
            it.left = 0f
            it.right = width
            it.top = height / 2f - arrowHeight * animProgress
            it.bottom = it.top + arrowHeight
        }

        //根据动画进度做透明度的变更
        if (animProgress <= 0.3f) {
            // Fades in over the first 30% of the cycle, stays opaque until 70%, then fades out. At
            // progress 0.15 alpha is 127, and at 0.85 it is 255 * (1 - 0.5) = 127.
            alpha = (animProgress / 0.3f * 255).toInt()
        } else if (animProgress <= 0.7f) {
            alpha = 255
        } else {
            alpha = (255 * (1f - (animProgress - 0.7f) / 0.3f)).toInt()
        }
    }

    private fun cancelAnimator() {
        // Listeners are removed only while the animator is running; a stopped animator keeps
        // whatever listeners it had.
        if (animator.isRunning) {
            animator.removeAllListeners()
            animator.removeAllUpdateListeners()
            animator.cancel()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimator()
    }

    override fun onDraw(canvas: Canvas?) {
        // Skips drawing until both bitmaps have given the view a non-zero size.
        if (canvas == null || width <= 0f || height <= 0f) {
            return
        }

        bitmapPaint.alpha = alpha
        topBitmap?.let {// 确保当it不为null时，才去执行it内的语句
            canvas.drawBitmap(it, null, movingArrowRect, bitmapPaint)
        }

        // Alpha is reset after the moving arrow, so the static bitmap always draws fully opaque.
        bitmapPaint.alpha = 255
        bottomBitmap?.let {
            canvas.drawBitmap(it, null, staticArrowRect, bitmapPaint)
        }

        // The fill is drawn last, so it covers the lower bitmap up to the charge line.
        canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, fillPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's specs and offers only the bitmap-derived size as an upper bound.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width.toInt(), MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(height.toInt(), MeasureSpec.AT_MOST)
        )
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            if (!animator.isRunning) {
                // Old update listeners are removed first so that repeated visibility changes never
                // attach more than one.
                animator.removeAllUpdateListeners()
                animator.addUpdateListener(BatteryArrowAnimUpdateListener(this))
                animator.start()
            }
        } else {
            cancelAnimator()
        }
    }

}
