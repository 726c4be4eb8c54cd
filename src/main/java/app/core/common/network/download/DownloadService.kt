package app.core.common.network.download

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadService {

    /**
     * Streamed, so FileDownloader writes the file as it arrives instead of holding it in memory.
     */
    @Streaming
    @GET
    fun downloadFile(@Url url: String?): Observable<ResponseBody>
}
