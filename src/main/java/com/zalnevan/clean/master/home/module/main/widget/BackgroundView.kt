/*
 * Fills a circle in the paint colour, centred above the view, so only its lower curved part falls
 * inside the view's bounds; setColor changes the colour and redraws.
 */
package com.zalnevan.clean.master.home.module.main.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.View

class BackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var viewWidth = 0f
    private var viewHeight = 0f
    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f

    private val paint = Paint().apply {
        color = Color.parseColor("#4DC186")
    }

    override fun onDraw(canvas: Canvas?) {
        // Nothing is drawn until onMeasure has recorded a positive size.
        if (canvas == null || viewWidth <= 0f || viewHeight <= 0f) return

        canvas.drawCircle(
            centerX,
            centerY,
            radius,
            paint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = measuredWidth.toFloat()
        viewHeight = measuredHeight.toFloat()

        if (viewWidth > 0f && viewHeight > 0f) {
            centerX = viewWidth / 2
            // The centre is one height above the top and the radius is two heights, so the lowest
            // point of the circle touches the bottom edge. For example, with a height of 100, the
            // top edge is covered only within about 173px of the horizontal centre.
            centerY = -viewHeight // 圆心位于 View 顶部上方

            radius = viewHeight * 2 // 半径是 View 的高度的 2 倍
        }

        invalidate()
    }

    fun setColor(@ColorInt color: Int) {
        paint.color = color
        invalidate()
    }
}
