/*
 * Single-method callback with no arguments or result, invoked as onLoadMore.
 */
package app.feedback.listener

interface LoadMoreListener {
    fun onLoadMore()
}
