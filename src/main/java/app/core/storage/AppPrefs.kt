/*
 * Keeps one lazily created preference wrapper over the default shared preferences and offers
 * static typed get and put helpers on it. Writes go through PreferenceStore.putValue and return
 * its commit result. Reads go straight to the underlying SharedPreferences, and each read returns
 * the caller's default when the key is null or the read throws.
 */
package app.core.storage

import app.base.AppGlobals

class AppPrefs(name: String? = null) {

    val prefs = PreferenceStore(AppGlobals.application.applicationContext, name)

    companion object {
        // Volatile so that a thread which sees a non-null instance outside the lock also sees it
        // fully constructed.
        @Volatile private var instance: AppPrefs? = null

        // The second null check inside the lock stops two threads that both passed the first check
        // from creating two instances; the instance is built with no name, so it uses the default
        // preferences.
        val prefsInstance: AppPrefs get() {
            if(instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = AppPrefs()
                    }
                }
            }
            return instance!!
        }


        fun putBoolean(key: String?, value: Boolean) = prefsInstance.prefs.putValue(key, value)

        fun putLong(key: String?, value: Long) = prefsInstance.prefs.putValue(key, value)

        // A null value returns false and leaves any stored entry in place, whereas putValue would
        // remove the key.
        fun putString(key: String?, value: String?): Boolean {
            val store = prefsInstance.prefs
            return if (value == null) false else store.putValue(key, value)
        }

        fun getString(key: String?, default: String?): String? {
            val store = prefsInstance.prefs
            var value: String? = null
            if (key != null) {
                try {
                    // A value stored under another type makes SharedPreferences throw
                    // ClassCastException, which is caught so that the default is returned.
                    value = store.getPreferences().getString(key, default)
                } catch (e: Throwable) {
                    if (AppGlobals.debugEnabled) {
                        e.printStackTrace()
                    }
                }
            }
            return value ?: default
        }

        fun getBoolean(key: String?, default: Boolean): Boolean {
            val store = prefsInstance.prefs
            var value: Boolean? = null
            if (key != null) {
                try {
                    value = store.getPreferences().getBoolean(key, default)
                } catch (e: Throwable) {
                    if (AppGlobals.debugEnabled) {
                        e.printStackTrace()
                    }
                }
            }
            return value ?: default
        }

        fun getLong(key: String?, default: Long): Long {
            val store = prefsInstance.prefs
            var value: Long? = null
            if (key != null) {
                try {
                    value = store.getPreferences().getLong(key, default)
                } catch (e: Throwable) {
                    if (AppGlobals.debugEnabled) {
                        e.printStackTrace()
                    }
                }
            }
            return value ?: default
        }
    }
}
