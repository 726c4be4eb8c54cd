/*
 * Inflates the load-more layout into a vertical LinearLayout that fills the width, and hands taps
 * on its text view to a RetryClickListener built with this view. showLoadMoreText sets that label
 * back to the load-more text.
 */
package com.zalnevan.feedback.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.zalnevan.feedback.R

import app.feedback.edit.RetryClickListener
import app.feedback.listener.LoadMoreListener

class FeedbackLoadView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attributeSet, defStyle) {

    var loadMoreAction: LoadMoreListener? = null

    init {
        orientation = LinearLayout.VERTICAL
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        View.inflate(context, R.layout.feedback_load_more_view_layout, this)
        findViewById<TextView>(R.id.feedback_load_more_text_view)
            ?.setOnClickListener(RetryClickListener(this))
    }

    /**
     * Only the label changes; the click listener set in init stays the same.
     */
    fun showLoadMoreText() {
        findViewById<TextView>(R.id.feedback_load_more_text_view)?.text = "加载更多"
    }

}
