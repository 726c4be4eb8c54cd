package app.core.common.network.download

import app.core.storage.StorageDir

/**
 * One download for FileDownloader. A null fileName takes the last segment of the URL.
 */
class DownloadRequest(
    val url: String?,
    val fileName: String?,
    val listener: DownloadListener?,
    val storageType: StorageDir
)
