/*
 * Process-wide settings; application must be assigned before it is read, and both flags start
 * false.
 */
package app.base

import android.app.Application

object AppGlobals {
    lateinit var application: Application
    var debugEnabled = false
    var analyticsEnabled = false
}
