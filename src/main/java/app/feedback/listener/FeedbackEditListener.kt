package app.feedback.listener

/**
 * Callbacks from the feedback form: the user tapped the empty picture slot, or a submission
 * succeeded.
 */
interface FeedbackEditListener {
    fun onFeedbackSubmitted()

    fun onPickPicture()
}
