package app.feedback.listener

object StartupTime {
    /**
     * Set on first access to this object, not at process start.
     */
    var startTimeMillis = System.currentTimeMillis()
}
