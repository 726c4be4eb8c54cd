/*
 * Extends the nested scroll view with an optional height cap, a scroll-position callback, and
 * callbacks for touch end and scroll idle. When a finger lifts or the gesture is cancelled,
 * dispatchTouchEvent reports the touch end and starts idleCheckTask. That task polls the internal
 * scroller by reflection until it stops, then reports idle. A new touch-down resets the counter
 * and cancels any pending poll.
 */
package com.zalnevan.clean.master.common.widget

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.base.AppGlobals
import com.zalnevan.clean.master.R

class CustomScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : NestedScrollView(context, attrs, defStyle) {

    var scrollListener: ScrollListener? = null
    /**
     * Height cap in pixels; 0 or less means no cap. Setting it requests a new layout so that
     * onMeasure applies the value.
     */
    var maxHeight: Int = 0
        set(value) {
            field = value
            this.requestLayout()
        }
    var scrollEndListener: ScrollEndListener? = null

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomScrollView)
            // getLayoutDimension also accepts match_parent and wrap_content, which arrive as
            // negative values and so leave the height uncapped.
            maxHeight = typedArray?.getLayoutDimension(R.styleable.CustomScrollView_maxHeight, maxHeight)
                    ?: maxHeight
            typedArray?.recycle()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    idleCounter = 0
                    removeCallbacks(idleCheckTask)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    scrollEndListener?.let {
                        it.onTouchEnded()
                        // The idle poll is scheduled only when a ScrollEndListener is set.
                        postDelayed(idleCheckTask, 200)
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Cap the height at maxHeight when one is set
        val measureSpec: Int = if (maxHeight > 0) {
            // AT_MOST lets shorter content stay short: with a 400 px cap and 250 px of content,
            // the view measures 250 px. The parent's own height spec is not used here.
            View.MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        } else {
            heightMeasureSpec
        }

        // Perform the  measuring step to set mMeasuredHeight
        super.onMeasure(widthMeasureSpec, measureSpec)
    }

    override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int) {
        super.onScrollChanged(left, top, oldLeft, oldTop)
        scrollListener?.onScrolled(this, left, top, oldLeft, oldTop)
    }

    interface ScrollListener {
        fun onScrolled(nestedScrollView: NestedScrollView, left: Int, top: Int, oldLeft: Int, oldTop: Int)
    }

    interface ScrollEndListener {
        fun onTouchEnded()

        fun onScrollIdle()

    }

    var idleCounter = 0

    // Polls the scroller every 200 ms (at most 10 times) until it has finished, then reports the scroll as idle
    private val idleCheckTask = object: Runnable {
        override fun run() {
            idleCounter++
            removeCallbacks(this)
            val isScrollerFinished: Boolean? = getScrollerFinishedStatus(this@CustomScrollView)
            // A null status, meaning reflection failed, counts as finished. The counter grows by
            // one per run, so the eleventh run reports idle even if the scroller is still moving.
            // The counter is then reset.
            if (isScrollerFinished != false || idleCounter > 10) {
                idleCounter = 0
                scrollEndListener?.onScrollIdle()
            } else {
                postDelayed(this, 200)
            }
        }

    }



    /**
     * Reads NestedScrollView's private mScroller field and calls its isFinished method. Returns
     * null if any step throws.
     */
    private fun getScrollerFinishedStatus(target: NestedScrollView): Boolean? {
        try {
            val scrollerField = NestedScrollView::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            val scroller = scrollerField.get(target)
            val isFinishedMethod = scrollerField.type.getMethod("isFinished")
            isFinishedMethod.isAccessible = true
            return isFinishedMethod.invoke(scroller) as Boolean
        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
            return null
        }
    }

}
