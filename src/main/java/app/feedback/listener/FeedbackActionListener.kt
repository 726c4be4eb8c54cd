package app.feedback.listener

/**
 * No error detail is carried; callers only learn success or failure.
 */
interface FeedbackActionListener {
    fun onSuccess()

    fun onFailure()
}
