package app.core.common.network.converter

import g.h.a.d.error.ResponseException
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/**
 * Maps response bodies onto the API models with the given Gson factory. A body it can't read fails
 * with ResponseException (code 1002), which ApiObserver passes on with its code.
 */
class ApiConverterFactory(private val gsonFactory: GsonConverterFactory) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>,
                                       retrofit: Retrofit): Converter<ResponseBody, *>? {
        val converter = gsonFactory.responseBodyConverter(type, annotations, retrofit) ?: return null
        return Converter<ResponseBody, Any> { body ->
            try {
                converter.convert(body)
            } catch (e: Exception) {
                throw ResponseException(e.message)
            }
        }
    }
}
