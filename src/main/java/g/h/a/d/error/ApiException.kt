/*
 * Base I/O error carrying a numeric code; the no-argument form gives code 0.
 */
package g.h.a.d.error

import java.io.IOException

open class ApiException(val code: Int, message: String?) : IOException(message) {
    constructor() : this(0, null)
}
