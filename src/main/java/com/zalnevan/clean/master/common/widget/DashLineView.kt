/*
 * Draws one dashed line, horizontal or vertical, through the middle of the view between its
 * paddings. Colour, stroke width and orientation come from layout attributes or setters. onMeasure
 * caps the cross-axis size at the stroke width, and onDraw rebuilds the path from the measured
 * size on every draw.
 */
package com.zalnevan.clean.master.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.View
import app.core.ui.DimenUtils
import com.zalnevan.clean.master.R

class DashLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : View(context, attrs, defStyle) {
    @ColorInt
    var dashColor = Color.parseColor("#EAEAEA")
        set(value) {
            field = value
            this.invalidate()
        }
    /**
     * Stroke width in pixels. It is also the view's thickness, so changing it requests a new
     * layout.
     */
    var dashWidth = DimenUtils.dpToPx(1f)
        set(value) {
            field = value
            this.requestLayout()
        }
    /**
     * Unit for the dash pattern: dashes are 4 units long and gaps are 5 units.
     */
    val dashUnit = DimenUtils.dpToPx(1f)
    val path = Path()
    private val paint = Paint()
    // 0 draws a horizontal line, any other value a vertical one
    var orientation = 0
        set(value) {
            field = value
            this.requestLayout()
        }


    init {
        paint.isAntiAlias = true
        paint.strokeWidth = dashWidth
        paint.color = dashColor
        paint.style = Paint.Style.STROKE
        paint.pathEffect = DashPathEffect(floatArrayOf(dashUnit * 4, dashUnit * 5), 0f)

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DashLineView)
            dashColor = typedArray?.getColor(R.styleable.DashLineView_dashColor
                    , Color.parseColor("#EAEAEA")) ?: Color.parseColor("#EAEAEA")
            dashWidth = typedArray?.getDimension(R.styleable.DashLineView_dashWidth,
                    DimenUtils.dpToPx(1f)) ?: DimenUtils.dpToPx(1f)
            // -1 means the attribute is absent, so the default horizontal orientation is kept.
            typedArray?.getInt(R.styleable.DashLineView_dashOrientation, -1)?.run {
                if (this != -1) {
                    orientation = this
                }
            }
            
            typedArray?.recycle()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // The setters only update the fields, so colour and width are copied into the paint on
        // every draw. The dash pattern set in init stays as it is.
        paint.color = dashColor
        paint.strokeWidth = dashWidth
        path.reset()
        if (orientation == 0) {
            path.moveTo(paddingLeft.toFloat(), measuredHeight / 2.toFloat())
            path.lineTo(measuredWidth - paddingRight.toFloat(), measuredHeight / 2.toFloat())
        } else {
            path.moveTo(measuredWidth / 2.toFloat(), paddingTop.toFloat())
            path.lineTo(measuredWidth / 2.toFloat(), measuredHeight - paddingBottom.toFloat())
        }
        canvas?.drawPath(path, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var customWidthMeasureSpec: Int = widthMeasureSpec
        var customHeightMeasureSpec: Int = heightMeasureSpec
        if (orientation == 0) {
            // AT_MOST with the stroke width limits the thickness. For example, a 2 px stroke
            // inside a 48 px tall parent gives a 2 px tall horizontal line. toInt drops any
            // fractional part of the width.
            customHeightMeasureSpec = MeasureSpec.makeMeasureSpec(dashWidth.toInt(), MeasureSpec.AT_MOST)
        } else {
            customWidthMeasureSpec = MeasureSpec.makeMeasureSpec(dashWidth.toInt(), MeasureSpec.AT_MOST)
        }
        super.onMeasure(customWidthMeasureSpec, customHeightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        invalidate()
    }

}
