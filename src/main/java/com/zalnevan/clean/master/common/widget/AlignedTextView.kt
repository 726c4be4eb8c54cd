/*
 * Draws plain String text justified: on every line but the last, characters are drawn one at a
 * time with equal extra gaps so the line fills the width between the paddings. Text that is not a
 * String, such as styled text, or a view with no layout yet is drawn the normal way.
 */
package com.zalnevan.clean.master.common.widget

import android.content.Context
import android.graphics.Canvas
import android.support.v7.widget.AppCompatTextView
import android.text.StaticLayout
import android.util.AttributeSet

class AlignedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                          defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) {
            return
        }

        val txt = text
        if (txt !is String) {
            super.onDraw(canvas)
            return
        }

        val layout = layout
        if (layout == null) {
            super.onDraw(canvas)
            return
        }

        val lineCount = layout.lineCount
        for (i in 0..lineCount - 1) {
            // Layout baselines are measured from the top of the text area, so the top padding is
            // added.
            val baseLine = layout.getLineBaseline(i) + paddingTop
            val lineStart = layout.getLineStart(i)
            val lineEnd = layout.getLineEnd(i)

            if (i == layout.lineCount - 1) {
                // The last line is drawn unstretched, from its start to the end of the text.
                canvas.drawText(text.subSequence(lineStart, text.length).toString(), paddingLeft.toFloat(), baseLine.toFloat(), paint)
                break
            }

            val lineStr = txt.substring(lineStart, lineEnd)
            val lineWidth = StaticLayout.getDesiredWidth(txt, lineStart, lineEnd, paint)

            // 起始横坐标
            var x = paddingLeft.toFloat()
            if (lineStr.isNotEmpty()) {
                // Lines that end a paragraph, and one-character lines that have no gap to spread
                // space over, are drawn left-aligned.
                if (lineStr[lineStr.length - 1] == '\n' || lineStr.length - 1 == 0) {
                    canvas.drawText(lineStr, x, baseLine.toFloat(), paint)
                    continue
                }
                // 计算单位间距
                val charGap = (measuredWidth - lineWidth - paddingLeft - paddingRight) / (lineStr.length - 1)
                for (pos in lineStr.indices) {
                    val tempStr = lineStr[pos].toString()
                    val charWidth = StaticLayout.getDesiredWidth(tempStr, paint)
                    // 绘制文字
                    canvas.drawText(tempStr, x, baseLine.toFloat(), paint)
                    // 递增x坐标
                    x += charWidth + charGap
                }
            }
        }
    }
}
