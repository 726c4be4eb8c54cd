package app.junk

interface JunkCallback {
    /**
     * Only the start callback accepts a null type.
     */
    fun onTypeStarted(innerType: String?)
    fun onTypeProgress(innerType: String, size: Long)
    fun onTotalChanged(size: Long)
    fun onTypeFinished(innerType: String)
}
