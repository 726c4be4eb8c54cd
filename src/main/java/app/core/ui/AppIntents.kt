/*
 * Starts activities and services, reads the app's own package info, launches the system installer
 * for an APK and tests URL prefixes. The launching and lookup methods catch every error and print
 * it only when debugEnabled is set, so callers get no failure signal beyond a null package info.
 */
package app.core.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import app.base.AppGlobals
import java.io.File

object AppIntents {

    fun startActivitySafely(context: Context?, intent: Intent?) {
        if(context != null && intent != null) {
            try {
                // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
                // throws; the flag is added to the caller's own Intent object.
                if(context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } catch (e: Throwable) {
                if(AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun startServiceSafely(context: Context?, intent: Intent?) {
        if(context != null && intent != null) {
            try {
                // From Android O the foreground variant is used, which obliges the started service
                // to call startForeground promptly, or the system stops it with an error.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            } catch (e: Throwable) {
                if(AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun startActivityWithExtras(context: Context?, activityClass: Class<*>?, extras: Bundle?) {
        if(context != null && activityClass != null) {
            try {
                val intent = Intent(context, activityClass)
                if(context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                if(extras != null) {
                    intent.putExtras(extras)
                }
                context.startActivity(intent)
            } catch (e: Throwable) {
                if(AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * An unknown package or any other lookup error yields null, the same as a null context.
     */
    fun getOwnPackageInfo(context: Context?, flags: Int = 0): PackageInfo? {
        return try {
            if(context != null) {
                context.packageManager.getPackageInfo(context.packageName, flags)
            } else {
                null
            }
        } catch (e: Throwable) {
            if(AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
            null
        }
    }

    fun installApk(context: Context?, apkFile: File?) {
        try {
            if(context != null && apkFile != null && apkFile.exists() && apkFile.isFile) {
                val intent = Intent(Intent.ACTION_VIEW)
                val appContext = AppGlobals.application.applicationContext
                // Below Android N a file Uri is passed directly; from N on a content Uri comes
                // from a FileProvider whose authority is the package name plus
                // .commonFileProvider, which must match a provider declared in the manifest, and a
                // file outside its configured paths throws.
                val apkUri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Uri.fromFile(apkFile)
                } else {
                    FileProvider.getUriForFile(appContext,
                            "${appContext.packageName}.commonFileProvider", apkFile)
                }
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                // Grants the installer read access to the content Uri; NEW_TASK is added because
                // the passed context need not be an Activity.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        } catch (e: Throwable) {
            if(AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns true when the text is empty or does not start with http:// or https://.
     */
    fun isNonHttpUrl(text: String?): Boolean {
        if(text.isNullOrEmpty()) {
            return true
        }
        return !(text.startsWith("http://") || text.startsWith("https://"))
    }
}
