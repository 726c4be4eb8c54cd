package app.feedback.edit

import android.view.View
import com.zalnevan.feedback.widget.FeedbackLoadView

/**
 *
 * retry click listeners
 *
 */

class RetryClickListener(private val loadView: FeedbackLoadView) : View.OnClickListener {

    /**
     * Does nothing when loadMoreAction is unset; otherwise asks it to load more.
     */
    override fun onClick(v: View?) {
        loadView.loadMoreAction?.onLoadMore()
    }
}
