/*
 * Lets work report cancellation; JunkScanner answers with its cancelled flag.
 */
package app.junk

interface Cancellable {
    fun isCancelled(): Boolean
}
