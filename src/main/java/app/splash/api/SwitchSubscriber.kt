/*
 * Parses the switch response and writes its flags into AppPrefs, then reports success to an
 * optional callback. Each section and key is read separately with runCatching, so one missing
 * value does not stop the others.
 */
package app.splash.api

import app.base.AppGlobals
import app.core.storage.AppPrefs
import app.network.ApiObserver
import org.json.JSONObject

class SwitchSubscriber(private val listener: SwitchResultCallback?) : ApiObserver<JSONObject>() {
    override fun onNext(t: JSONObject) {
        // A missing or non-object "ads" yields null and skips the whole ad block.
        val ads = runCatching { t.getJSONObject("ads") }.getOrElse {
            if (AppGlobals.debugEnabled) it.printStackTrace()
            null
        }

        ads?.let {
            try {
                // A missing or non-integer value falls back to -1, which stores false, because
                // only exactly 1 enables an ad flag.
                val switchScreen = runCatching { it.getInt("switch_screen") }.getOrElse {
                    if (AppGlobals.debugEnabled) it.printStackTrace()
                    null
                } ?: -1
                AppPrefs.putBoolean("enable_advertise_splash_key", switchScreen == 1)

                val switchExitApp = runCatching { it.getInt("switch_exit_app_ad") }.getOrElse {
                    if (AppGlobals.debugEnabled) it.printStackTrace()
                    null
                } ?: -1
                AppPrefs.putBoolean("enable_advertise_exit_dialog_key", switchExitApp == 1)

                val switchBaping = runCatching { it.getInt("switch_baping_ad") }.getOrElse {
                    if (AppGlobals.debugEnabled) it.printStackTrace()
                    null
                } ?: -1
                AppPrefs.putBoolean("enable_advertise_baping_key", switchBaping == 1)
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
            }
        }

        runCatching { t.getJSONObject("operations") }.getOrElse {
            if (AppGlobals.debugEnabled) it.printStackTrace()
            null
        }

        val extra = runCatching { t.getJSONObject("extra") }.getOrElse {
            if (AppGlobals.debugEnabled) it.printStackTrace()
            null
        }

        extra?.let {
            try {
                // The default is 1 when the key is missing, for example {} stores 1.
                val hiddenUpgradeDays = runCatching { it.getInt("hidden_upgrade_days") }.getOrElse {
                    if (AppGlobals.debugEnabled) it.printStackTrace()
                    null
                } ?: 1
                // Written through the underlying prefs object rather than a typed AppPrefs helper.
                AppPrefs.prefsInstance.prefs.putValue("extra_upgrade_check_interval_key", hiddenUpgradeDays)

                // When absent, null is what gets written under this key.
                val wechatNumber = runCatching { it.getString("contact_wechat_number") }.getOrElse {
                    if (AppGlobals.debugEnabled) it.printStackTrace()
                    null
                }
                AppPrefs.putString("extra_contact_wechat_number_key", wechatNumber)
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
            }
        }

        // Reports true whenever onNext runs, even if every section was missing.
        listener?.onResult(true)
    }

    /**
     * Network or API failure reports false; no preferences are changed.
     */
    override fun onFailure(code: Int, msg: String?) {
        listener?.onResult(false)
    }
}
