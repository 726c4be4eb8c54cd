/*
 * Receives a permission request outcome: true when granted, false otherwise.
 */
package app.permission

interface PermissionListener {
    fun onResult(result: Boolean)
}
