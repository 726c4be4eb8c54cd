package app.core.common.network.download

import java.io.File

/**
 * Hears one download on the main thread: onStart, onProgress, then onDownloaded or onFailed.
 */
interface DownloadListener {

    fun onStart()

    /**
     * totalLength is -1 when the server sends no length.
     */
    fun onProgress(currentLength: Long, totalLength: Long)

    fun onDownloaded(downloadFile: File)

    fun onFailed(msg: String?)
}
