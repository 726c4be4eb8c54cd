/*
 * Gson serializer and deserializer for longs: writing casts the value to Long, and reading returns
 * defaultValue instead of failing when the element is missing or can't be read.
 */
package g.h.a.d.json

import app.base.AppGlobals
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class LongAdapter(val defaultValue: Long = 0) : JsonSerializer<Any>, JsonDeserializer<Any> {
    override fun serialize(
        src: Any?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?,
    ): JsonElement {
        // The cast throws ClassCastException if src is another type, such as an Int.
        return JsonPrimitive(src as Long?)
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?,
    ): Any {
         return try {
            if (json != null) {
                // A numeric 2.9 is truncated to 2, but the string "2.9" is parsed as a long,
                // throws, and falls through to defaultValue.
                json.asLong
            } else {
                defaultValue
            }
        } catch (throwable: Throwable) {
            // The trace is printed only in debug; otherwise the error is swallowed.
            if (AppGlobals.debugEnabled) {
                throwable.printStackTrace()
            }
            defaultValue
        }
    }
}
