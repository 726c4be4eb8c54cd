package app.core.common.network.converter

import g.h.a.d.error.ResponseException
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Hands an org.json JSONObject response over as parsed from the body, unmapped. A body that is no
 * JSON object fails with ResponseException (code 1002).
 */
class RawConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>,
                                       retrofit: Retrofit): Converter<ResponseBody, *>? {
        if (type != JSONObject::class.java) return null
        return Converter<ResponseBody, JSONObject> { body ->
            val text = body.use { it.string() }
            try {
                JSONObject(text)
            } catch (e: JSONException) {
                throw ResponseException(e.message)
            }
        }
    }
}
