/*
 * Declares the Retrofit endpoint that posts form fields and returns the server time, plus a shared
 * service instance created on first use. holder.api builds that service once through
 * RetrofitClient.
 */
package app.servertime

import app.network.RetrofitClient
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 服务器时间
 */
interface TimeApi {

    object ApiHolder {

        @Volatile
        var instance: TimeApi? = null

        /**
         * The volatile read avoids locking once the service exists, and the second check inside
         * the lock stops two threads from both creating one.
         */
        val api: TimeApi get() {
            val cached = instance
            if (cached != null) return cached
            synchronized(this) {
                val current = instance
                if (current != null) return current
                val created = RetrofitClient
                        .createService(TimeApi::class.java)
                instance = created
                return created
            }
        }

    }

    @POST("http://tools.time-api.example/api/tools/time")
    @FormUrlEncoded
    fun fetchServerTime(@FieldMap params: Map<String, String>): Observable<TimeResponse>

    companion object {

        val holder: ApiHolder = ApiHolder

    }

}
