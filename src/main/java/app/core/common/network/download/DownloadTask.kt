package app.core.common.network.download

import android.os.Handler
import app.core.log.Logger
import java.io.File

/**
 * One download's events, posted in order through handler (the main thread) to listener.
 */
class DownloadTask(val handler: Handler?, val listener: DownloadListener?) {

    /**
     * When progress was last posted, so posts can be spaced out.
     */
    var lastProgressTime = 0L

    /**
     * Logs a failed request and tells the listener.
     */
    fun reportError(message: String) {
        Logger.logError("Download", message)
        handler?.post(DownloadErrorPoster(this, message))
    }

    class DownloadErrorPoster(private val task: DownloadTask, private val message: String?) : Runnable {
        override fun run() {
            task.listener?.onFailed(message)
        }
    }
}

/**
 * Posted once the request is under way: tells the listener the download started.
 */
class StartRunnable(private val task: DownloadTask) : Runnable {
    override fun run() {
        task.listener?.onStart()
    }
}

class ProgressRunnable(private val task: DownloadTask, private val currentLength: Long,
                       private val totalLength: Long) : Runnable {
    override fun run() {
        task.listener?.onProgress(currentLength, totalLength)
    }
}

class SuccessRunnable(private val task: DownloadTask, private val file: File) : Runnable {
    override fun run() {
        task.listener?.onDownloaded(file)
    }
}
