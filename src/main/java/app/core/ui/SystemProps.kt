/*
 * Tests whether a system property has a non-empty value by running getprop once and caching the
 * answer in the default preferences, so later calls read only the cache.
 */
package app.core.ui

import app.base.AppGlobals
import app.core.storage.AppPrefs
import app.lib.common.util.AppUtils
import java.io.BufferedReader
import java.io.InputStreamReader

object SystemProps {

    fun hasProperty(propName: String?): Boolean {
        var propValue = AppPrefs.getString(propName, null)
        if (propValue == null) {
            var process: Process? = null
            var reader: BufferedReader? = null
            propValue = try {
                process = Runtime.getRuntime().exec("getprop $propName")
                reader = BufferedReader(InputStreamReader(process.inputStream),
                    1024)
                // Only the first output line is read, and an empty line counts as absent.
                reader.readLine().takeIf { !it.isNullOrEmpty() }
            } catch (e: Exception) {
                null
            } finally {
                AppUtils.closeQuietly(reader)
                try {
                    process?.destroy()
                } catch (e: Throwable) {
                    if (AppGlobals.debugEnabled) {
                        e.printStackTrace()
                    }
                }
            }
            // Absence is stored as the "NULL" marker, so the shell command is not rerun for
            // missing properties either.
            AppPrefs.putString(propName, propValue ?: "NULL")
            propValue = propValue ?: "NULL"
        }
        return propValue != "NULL"
    }
}
