/*
 * A stateless touch listener that stops the parent intercepting touches during a press or drag and
 * allows it again on release or cancel.
 */
package app.feedback.edit

import android.view.MotionEvent
import android.view.View

/**
 *
 * 按下和移动时禁止父布局拦截触摸事件, 抬起或取消时恢复
 *
 */

object ScrollParentTouchListener : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val act = event?.action
        if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE) {
            // 外部不要拦截事件
            v?.parent?.requestDisallowInterceptTouchEvent(true)
        } else if (act == MotionEvent.ACTION_CANCEL || act == MotionEvent.ACTION_UP) {
            v?.parent?.requestDisallowInterceptTouchEvent(false)
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false
    }
}
