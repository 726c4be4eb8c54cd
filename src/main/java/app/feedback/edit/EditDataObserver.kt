/*
 * Ends a comment or feedback submission. Failure and success both clear the view's committing flag
 * before reporting the result, which is null on failure, so the view can leave its submitting
 * state.
 */
package app.feedback.edit

import app.feedback.model.CommentResponse
import app.network.ApiObserver
import com.zalnevan.feedback.widget.FeedbackEditView

/**
 *
 * 发表评论、提交反馈数据监听
 *
 */

class EditDataObserver(private val view: FeedbackEditView) : ApiObserver<CommentResponse>() {

    override fun onFailure(code: Int, msg: String?) {
        view.committing = false
        FeedbackEditView.onSubmitResult(view, null)
    }

    override fun onNext(t: CommentResponse) {
        view.committing = false
        FeedbackEditView.onSubmitResult(view, t)
    }

}
