package app.feedback.listener

interface FeedbackFinishListener {
    /**
     * Takes no arguments, so the listener must hold any state it needs.
     */
    fun onFinished()
}
