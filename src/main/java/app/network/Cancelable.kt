/*
 * Lets a caller ask whether an operation was canceled.
 */
package app.network

interface Cancelable {

    fun isCanceled(): Boolean;
}
