/*
 * Runs the rest of the chain and rethrows any exception it raises as an IOException, keeping the
 * original exception as the cause.
 */
package app.net.interceptor

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class IoErrorInterceptor(): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val request: Request = chain.request()
            return chain.proceed(request)
        } catch (e: Exception) {
            throw IOException(e.message, e)
        }
    }
}
