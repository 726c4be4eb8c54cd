/*
 * Error with fixed code 2 and a fixed message, so it takes no arguments.
 */
package g.h.a.d.error

class TimeMismatchException : ApiException(2, "time not match")
