/*
 * Error subclass that fixes code 1001 and passes the caller's message through.
 */
package g.h.a.d.error

class ConnectException(message: String?) : ApiException(1001, message)
