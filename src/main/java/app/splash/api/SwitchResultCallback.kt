/*
 * Reports whether the switch fetch succeeded, as a single boolean.
 */
package app.splash.api

interface SwitchResultCallback {
    fun onResult(success: Boolean)
}
