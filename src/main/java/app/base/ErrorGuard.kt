package app.base

/**
 * Runs block and swallows anything it throws; the trace prints only when debugEnabled.
 */
inline fun onErrorUnit(block: () -> Unit) {
    try {
        block()
    } catch (throwable: Throwable) {
        if (AppGlobals.debugEnabled) {
            throwable.printStackTrace()
        }
    }
}
