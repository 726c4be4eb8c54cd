/*
 * Declares the Retrofit endpoints for feedback comments: one multipart image upload and three
 * form-encoded calls (create, list, list own) that send a caller-built string map as form fields.
 * Each path is an absolute URL, so Retrofit uses it instead of the client's base URL. Callers get
 * the shared instance through getApi, which builds it lazily from RetrofitClient once per process.
 */
package app.feedback.api

import app.feedback.model.CommentListResponse
import app.feedback.model.CommentResponse
import app.feedback.model.UploadedImage
import app.network.RetrofitClient
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface FeedbackApi {
    @Multipart
    @POST("http://msg.service.example/api/comment/images")
    fun uploadImage(
        @Part filePart: MultipartBody.Part
    ): Observable<UploadedImage>

    @FormUrlEncoded
    @POST("http://msg.service.example/api/comment/create")
    fun createComment(
        @FieldMap params: Map<String, String>
    ): Observable<CommentResponse>

    @FormUrlEncoded
    @POST("http://msg.service.example/api/comment/list")
    fun listComments(
        @FieldMap params: Map<String, String>
    ): Observable<CommentListResponse>

    @FormUrlEncoded
    @POST("http://msg.service.example/api/comment/mine")
    fun listMyComments(
        @FieldMap params: Map<String, String>
    ): Observable<CommentListResponse>

    /**
     * Volatile field plus double-checked locking: the common path reads the field without locking,
     * and only the first callers race into the synchronized block.
     */
    companion object FeedbackApiHolder {
        @Volatile
        private var cachedApi: FeedbackApi? = null

        fun getApi(): FeedbackApi {
            var cached = cachedApi
            if (cached == null) {
                synchronized(this) {
                    // Re-read inside the lock so a second thread that waited does not build
                    // another service.
                    cached = cachedApi
                    if (cached == null) {
                        cached = RetrofitClient.createService(FeedbackApi::class.java)
                        cachedApi = cached
                    }
                }
            }
            // Both branches leave cached assigned, so the assertion cannot throw here.
            return cached!!
        }
    }
}
