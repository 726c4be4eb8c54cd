/*
 * Downloads a URL into an app storage directory and reports start, progress, success and errors to
 * the request's listener through a main-thread Handler. download resolves the directory,
 * subscribes an ApiObserver to the Retrofit call on I/O threads and returns that observer as the
 * Cancelable handle. The body streams into a temp file beside the target, which is then renamed; a
 * failure anywhere in that sequence posts an error instead of success.
 */
package app.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.base.AppGlobals
import app.base.onErrorUnit
import app.core.common.network.download.StartRunnable
import app.core.common.network.download.DownloadRequest
import app.core.common.network.download.DownloadService
import app.core.common.network.download.DownloadTask
import app.core.common.network.download.DownloadTask.DownloadErrorPoster
import app.core.common.network.download.ProgressRunnable
import app.core.common.network.download.SuccessRunnable
import app.core.storage.StorageDir
import app.core.storage.StorageDirs
import app.net.interceptor.IoErrorInterceptor
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.TimeUnit

object FileDownloader {


    val okHttpClient: OkHttpClient;

    val retrofit: Retrofit;

    val downloadService: DownloadService;

    val mainHandler = Handler(Looper.getMainLooper());


    /**
     * Runs once on first use of the object and reads ApiConfig.baseUrl and debugEnabled only then;
     * this client has no signing interceptor and logs at most headers.
     */
    init {
        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(HttpLoggingInterceptor().apply {
                setLevel(if (AppGlobals.debugEnabled) HttpLoggingInterceptor.Level.HEADERS else HttpLoggingInterceptor.Level.NONE)
            })
            .addInterceptor(IoErrorInterceptor())
            .build();
        retrofit = Retrofit.Builder()
            .baseUrl(ApiConfig.baseUrl ?: "http://www.appserver.example")
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();
        downloadService = retrofit.create(DownloadService::class.java);
    }


    /**
     * Returns at once while the download runs on I/O threads. The single DownloadTask carries the
     * handler and the lastProgressTime used for throttling, so events for this download reach the
     * listener in post order.
     */
    fun download(downloadRequest: DownloadRequest): Cancelable {
        // 下载开始->下载进度->下载成功/错误，使用同一个实例对象

        // 下载相关的事件，都统一通过主线程回调
        val downloadTask: DownloadTask = DownloadTask(mainHandler, downloadRequest.listener);

        // 文件存储目录
        val appContext = AppGlobals.application.applicationContext;
        // DOWNLOAD falls back to a private internal directory when external storage is
        // unavailable. A null directory from any branch is reported as an error in onNext.
        val storeFileDir: File? = when (downloadRequest.storageType) {
            StorageDir.DOWNLOAD ->
                appContext.getExternalFilesDir("download")
                    ?: appContext.getDir("download", Context.MODE_PRIVATE)
            StorageDir.UPDATE -> StorageDirs.getUpdateDirectory(appContext)
            StorageDir.CACHE -> StorageDirs.getCacheDirectory(appContext)
        };

        // 注意：下载耗时操作中不要直接操作UI
        // 各种状态下的消息均通过主线程Handler发送，确保有序
        val storeFileObserver = object : ApiObserver<ResponseBody>() {
            override fun onStart() {
                downloadTask.handler?.post(StartRunnable(downloadTask));
            }

            // Reached through ApiObserver.onError for request failures, so the code and message
            // come from the mapped ApiException.
            override fun onFailure(code: Int, message: String?) {
                // 下载出错
                downloadTask.reportError("download error: " + code + ", " + message);
            }

            override fun onNext(response: ResponseBody) {
                var fileName: String? = downloadRequest.fileName;
                if (fileName == null) {
                    val url = downloadRequest.url;
                    if (url.isNullOrEmpty()) {
                        fileName = System.currentTimeMillis().toString();
                    } else {
                        try {
                            fileName = url.substring(url.lastIndexOf("/") + 1)
                        } catch (e: Exception) {
                            fileName = System.currentTimeMillis().toString();
                        }
                    }
                }
                // With no resolved directory, only an error is posted and nothing is written.
                if (fileName == null || storeFileDir == null) {
                    downloadTask.handler?.post(DownloadErrorPoster(downloadTask, "Empty responseBody or storeFile!!"));
                    return;
                }

                // save file
                var saveSuccess = false;
                var saver: RandomAccessFile? = null
                try {
                    // 先删除旧文件，然后下载保存文件
                    val file = File(storeFileDir, fileName);
                    // Deleting an old file of that name first leaves the rename below a free
                    // target.
                    onErrorUnit { if (file.exists() && file.isFile) file.delete(); }
                    if (!file.parentFile.exists()) {
                        file.parentFile.mkdirs()
                    }

                    // create temp file
                    val tempFile = File.createTempFile("tmp${file.name}", null, file.parentFile);
                    val totalLength = response.contentLength();

                    // write
                    val buf = ByteArray(DEFAULT_BUFFER_SIZE)
                    var fileLength = 0L
                    saver = RandomAccessFile(tempFile, "rwd");
                    var read = 0
                    while (response.byteStream().read(buf).also { read = it } != -1) {
                        saver.write(buf, 0, read)
                        fileLength += read;
                        // 限制进度回调
                        downloadTask?.let {
                            val currentTime = System.currentTimeMillis();
                            // Progress is posted at most once per 100 ms: with the last post at
                            // 1000 ms, reads at 1040 and 1090 are skipped, and one at 1130 posts
                            // and resets the time.
                            if (currentTime - it.lastProgressTime < 100) {
                                return@let;
                            }
                            it.handler?.post(ProgressRunnable(it, fileLength, totalLength));
                            it.lastProgressTime = currentTime;
                        }
                    }

                    // change to final file name
                    saver.close();
                    val finalName = file.name;
                    var renamed = false
                    // Renames only into a free target; if renameTo fails or is skipped, renamed
                    // stays false.
                    if (finalName != null && finalName.isNotEmpty() && finalName != tempFile.name) {
                        val finalFile = File(tempFile.parent, finalName);
                        if (!finalFile.exists()) {
                            renamed = tempFile.renameTo(finalFile);
                        }
                    }
                    // After a successful rename the temp path is gone, so this only removes a
                    // leftover partial file.
                    onErrorUnit {
                        if (tempFile.exists() && tempFile.isFile) {
                            tempFile.delete();
                        }
                    }
                    // A stale or missing target is a save error, not a success.
                    if (!renamed) throw IOException("Rename failed")

                    // 下载成功
                    downloadTask?.handler?.post(SuccessRunnable(downloadTask, file));

                    // Set only after the success post; any throw before it, the rename check
                    // included, leads to the error post below.
                    saveSuccess = true;
                } catch (e: Throwable) {
                    if (AppGlobals.debugEnabled) {
                        e.printStackTrace()
                    }
                } finally {
                    // The file and the response body are closed on every path, a failed one too.
                    onErrorUnit { saver?.close() }
                    response.close()
                }
                if (!saveSuccess) {
                    downloadTask?.handler?.post(DownloadErrorPoster(downloadTask, "Save file error!!"));
                }
            }
        };

        // Subscription, disposal and delivery all stay on I/O threads, so the file is written off
        // the main thread and only the handler reaches the listener.
        downloadService.downloadFile(downloadRequest.url)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(storeFileObserver);
        // The caller holds the observer itself, whose isCanceled turns true once its Disposable is
        // disposed.
        return storeFileObserver;
    }
}
