/*
 * Wraps the view pager's touch handling so that any exception thrown while intercepting or
 * handling a touch is caught. A caught exception makes the method report the event as not
 * consumed.
 */
package com.zalnevan.clean.master.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import app.base.AppGlobals

open class FixedViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false on failure leaves the touch to the child views instead of the pager.
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
            false
        }
    }

}
