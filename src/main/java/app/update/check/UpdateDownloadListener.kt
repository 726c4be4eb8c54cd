/*
 * Reports an update download's progress to UpdateChecker's dialog and checks the finished file
 * before installing it. Both completion and failure clear downloadCall on the checker. On success,
 * an active dialog switches to its install button, and only a file that passes the MD5 and
 * signature checks is installed. A file that fails those checks is deleted. A failed download or a
 * rejected file dismisses the dialog and shows an error toast.
 */
package app.update.check

import android.content.pm.PackageManager
import app.core.ui.ToastUtils
import app.core.common.network.download.DownloadListener
import app.base.AppGlobals
import app.core.ui.AppIntents
import app.core.ui.HashUtils
import com.zalnevan.clean.master.R
import java.io.File

class UpdateDownloadListener(
    private val updateChecker: UpdateChecker,
    private val info: UpdateInfo
) : DownloadListener {

    override fun onStart() {
    }

    override fun onProgress(currentLength: Long, totalLength: Long) {
        // Scales bytes received to a whole percentage, e.g. 512 of 2048 gives 25.
        val percent = (currentLength * 100 / totalLength).toInt()
        val dialog = updateChecker.updateDialog
        // Progress is only written while the dialog is still active.
        if (dialog != null && dialog.isActive()) {
            dialog.progressBar?.progress = percent
            dialog.progressText?.text = "${percent}%"
        }
    }

    override fun onDownloaded(downloadFile: File) {
        // Clearing the call lets a later update click start a fresh download.
        updateChecker.downloadCall = null
        val dialog = updateChecker.updateDialog
        if (dialog != null && dialog.isActive()) {
            dialog.isDownloaded = true
            dialog.showInstallButton()
        }
        val localMd5 = HashUtils.fileMd5(downloadFile.absolutePath)
        // The same MD5 and signature test as in UpdateChecker applies before install.
        if (localMd5 == info.fileMd5 && isSignedLikeApp(downloadFile)) {
            AppIntents.installApk(updateChecker.activity, downloadFile)
        } else {
            updateChecker.updateDialog?.dismissAllowingStateLoss()
            updateChecker.updateDialog = null
            try {
                // Deletion errors are swallowed so the error toast still shows.
                if (downloadFile.exists() && downloadFile.isFile) {
                    downloadFile.delete()
                }
            } catch (t: Throwable) {
                if (AppGlobals.debugEnabled) t.printStackTrace()
            }
            ToastUtils.showToastRes(R.string.app_check_update_update_error, null)
        }
    }

    /**
     * Mirrors UpdateChecker's check: false on any exception, unreadable archive, other package
     * name, or empty or mismatched signatures.
     */
    private fun isSignedLikeApp(apkFile: File): Boolean {
        return try {
            val activity = updateChecker.activity
            val pm = activity.packageManager ?: return false
            @Suppress("DEPRECATION")
            val archiveInfo = pm.getPackageArchiveInfo(apkFile.absolutePath,
                PackageManager.GET_SIGNATURES) ?: return false
            if (archiveInfo.packageName != activity.packageName) return false
            @Suppress("DEPRECATION")
            val installedInfo = pm.getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES)
            val archiveSigs = archiveInfo.signatures?.map { it.toCharsString() }?.toSet()
            val appSigs = installedInfo?.signatures?.map { it.toCharsString() }?.toSet()
            !archiveSigs.isNullOrEmpty() && archiveSigs == appSigs
        } catch (t: Throwable) {
            if (AppGlobals.debugEnabled) t.printStackTrace()
            false
        }
    }

    override fun onFailed(msg: String?) {
        updateChecker.downloadCall = null
        updateChecker.updateDialog?.dismissAllowingStateLoss()
        updateChecker.updateDialog = null
        ToastUtils.showToastRes(R.string.app_check_update_update_error, null)
    }
}
