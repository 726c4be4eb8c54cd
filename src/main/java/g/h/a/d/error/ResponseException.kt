/*
 * Error subclass that fixes code 1002; the caller supplies the message, which may be null.
 */
package g.h.a.d.error

class ResponseException(message: String?) : ApiException(1002, message)
