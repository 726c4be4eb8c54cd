/*
 * Wraps one SharedPreferences file and writes single typed values to it synchronously, turning
 * every failure into a false result.
 */
package app.core.storage

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import app.base.AppGlobals

class PreferenceStore(context: Context, name: String?) {
    /**
     * A null or empty name selects the app's default preferences; any other name opens a private
     * file of that name.
     */
    private val preferences = if(name.isNullOrEmpty()) PreferenceManager.getDefaultSharedPreferences(context)
    else context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getPreferences(): SharedPreferences {
        return preferences
    }

    fun putValue(key: String?, value: Any?): Boolean {
        if(key != null) {
            val result = try {
                val editor = preferences.edit()
                // Only String, Int, Boolean, Float and Long are stored; null or any other type,
                // such as a Double, removes the key instead.
                when(value) {
                    is String-> editor.putString(key, value)
                    is Int-> editor.putInt(key, value)
                    is Boolean-> editor.putBoolean(key, value)
                    is Float-> editor.putFloat(key, value)
                    is Long-> editor.putLong(key, value)
                    else-> editor.remove(key)
                }
                // commit writes on the calling thread and returns whether the write succeeded; a
                // thrown error becomes null and then false.
                editor.commit()
            } catch (e: Throwable) {
                if(AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
                null
            }
            if(result != null) {
                return result
            }
        }
        return false
    }
}
