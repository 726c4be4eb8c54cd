package app.junk

interface JunkCallback {
    /**
     * Only the start callback accepts a null path.
     */
    fun onPathStarted(path: String?)
    fun onTypeProgress(innerType: String, size: Long)
    fun onCleaned(size: Long)
    fun onTypeFinished(innerType: String)
}
