/*
 * Holds one process-wide mutable timestamp, set to the current milliseconds on first access.
 */
package app.feedback.listener

object CompressedFileStamp {
    var lastStamp = System.currentTimeMillis()
}
