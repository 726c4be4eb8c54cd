package app.clean.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import app.base.AppGlobals
import java.io.File

object FileUtils {

    /**
     * Kills the background processes of the given package unless it is a system app.
     * If that fails, falls back to killing the given pid.
     *
     * @param packageName The package name of the process to kill.
     * @param pid The process id to kill as a fallback, 0 for none.
     */
    fun killProcess(packageName: String?, pid: Int) {
        // Null or empty names return without killing anything, even when the pid is nonzero.
        if (packageName.isNullOrEmpty())  {
            return
        }
        try {
            val context = AppGlobals.application.applicationContext
            val isSystemApplication = DirUtils.isSystemApp(context, packageName)
            // System apps are skipped silently, and the pid fallback does not run for them.
            if (!isSystemApplication) {
                val activityManager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                activityManager?.killBackgroundProcesses(packageName)
            }
        } catch (t: Throwable) {
            // The pid is killed only when the lookup or the kill call throws. A pid of 0 disables
            // this fallback.
            if (pid != 0) {
                try {
                    Process.killProcess(pid)
                } catch (throwable: Throwable) {
                    if (AppGlobals.debugEnabled) {
                        throwable.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Recursively deletes the given file or directory.
     *
     * @param file the file or directory to delete
     * @return true if the file or directory was successfully deleted, false otherwise
     */
    fun deleteRecursively(file: File?): Boolean {
        if (file == null) {
            return false
        }
        // A file that is already missing counts as deleted.
        if (!file.exists()) {
            return true
        }
        // Results from deleting children are ignored. If a child survives, this directory's own
        // delete fails and false is returned.
        if (file.isDirectory) {
            val files = file.listFiles()
            if (files != null && files.isNotEmpty()) {
                for (subFile in files) {
                    deleteRecursively(subFile)
                }
            }
        }
        return file.delete()
    }
}
