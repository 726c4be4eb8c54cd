/*
 * Error subclass that fixes code 9999 and passes the caller's message through.
 */
package g.h.a.d.error

class UnknownException(message: String?) : ApiException(9999, message)
