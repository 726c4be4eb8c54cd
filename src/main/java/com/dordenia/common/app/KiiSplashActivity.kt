/*
 * On each launch, detects a first install or an upgrade and stores the current version tag in
 * AppPrefs. The stored tag is compared with versionTag, which is built from the package's
 * versionName and version code. If no tag is stored, or the stored one differs, the two time keys
 * are stamped with the current time. The new tag is saved last, so the next launch compares
 * against this one.
 */
package com.dordenia.common.app

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import app.base.AppGlobals
import app.core.log.Logger
import app.core.storage.AppPrefs

abstract class KiiSplashActivity  : KiiBaseActivity() {
    // "versionName-versionCode"
    protected val versionTag: String get() {
        val context = AppGlobals.application.applicationContext
        // A null or failed versionName is appended as the text "null", so the tag then reads like
        // "null-0".
        val tagBuilder = StringBuilder().append(try {
            context?.packageManager?.getPackageInfo(context.packageName,
                    PackageManager.GET_CONFIGURATIONS)?.versionName
        } catch (throwable: Throwable) {
            if(AppGlobals.debugEnabled) {
                throwable.printStackTrace()
            }
            null
        }).append('-')
        val versionCode: Int = try {
            val packageInfo = context?.packageManager?.getPackageInfo(context.packageName,
                    PackageManager.GET_CONFIGURATIONS)
            // Below API 28 the deprecated int versionCode is read; otherwise longVersionCode is
            // cut to Int, which keeps only its low 32 bits.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                @Suppress("DEPRECATION")
                packageInfo?.versionCode ?: 0
            } else {
                packageInfo?.longVersionCode?.toInt() ?: 0
            }
        } catch (throwable: Throwable) {
            if(AppGlobals.debugEnabled) {
                throwable.printStackTrace()
            }
            0
        }
        return tagBuilder.append(versionCode).toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //  new or upgrade
        val savedVersionTag = AppPrefs.getString("sp_flag_app_version_key", null)
        if(savedVersionTag == null || savedVersionTag.isEmpty()) {
            AppPrefs.putLong("new_or_upgrade_set_time_key", System.currentTimeMillis())
            AppPrefs.putLong("sp_app_ignore_check_update_time_key", System.currentTimeMillis())
            if(AppGlobals.debugEnabled) {
                Logger.logDebug("SplashActivity", "new user")
            }
        }
        val lastVersionTag = AppPrefs.getString("sp_flag_app_version_key", null)
        // A first run has already saved nothing, so lastVersionTag is null here and only the
        // new-user branch ran.
        if(lastVersionTag != null && lastVersionTag != versionTag) {
            AppPrefs.putLong("new_or_upgrade_set_time_key", System.currentTimeMillis())
            AppPrefs.putLong("sp_app_ignore_check_update_time_key", System.currentTimeMillis())
            if(AppGlobals.debugEnabled) {
                Logger.logDebug("SplashActivity", "upgrade user")
            }
        }
        // Written on every launch, so an unchanged version leaves the time keys untouched.
        AppPrefs.putString("sp_flag_app_version_key", versionTag)
    }
}
