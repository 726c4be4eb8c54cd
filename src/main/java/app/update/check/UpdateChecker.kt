/*
 * Decides whether a server-reported update applies and drives the update dialog through download
 * and install. handleUpdateInfo compares the reported version code with the installed one and
 * keeps a persisted has-new-update flag, posting UpdateFlagChangedEvent only when that flag flips.
 * A newer build leads to showUpdateDialog. The dialog is marked as downloaded when a verified APK
 * already sits in the update directory. Its update click installs that file or starts one
 * download, and UpdateDownloadListener then reads and clears downloadCall and updateDialog.
 */
package app.update.check

import android.content.pm.PackageManager
import android.os.Build
import app.base.AppGlobals
import app.clean.model.UpdateFlagChangedEvent
import app.core.storage.AppPrefs
import app.core.storage.StorageDir
import app.core.storage.StorageDirs
import app.core.ui.AppIntents
import app.core.ui.HashUtils
import app.core.ui.ToastUtils
import app.event.EventBus
import app.network.Cancelable
import app.network.FileDownloader
import app.network.RetrofitClient
import app.core.common.network.download.DownloadRequest
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.module.update.AppUpdateDialog
import com.dordenia.common.app.KiiBaseActivity
import com.dordenia.common.widget.LoadingToast
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.io.File

class UpdateChecker(val activity: KiiBaseActivity) {
    companion object {
        /**
         * Created on first access and shared by every UpdateChecker instance.
         */
        val apiService: UpdateApi by lazy {
            RetrofitClient.createService(UpdateApi::class.java)
        }
    }

    /**
     * UpdateCallback dismisses and nulls this when a check finishes, and clears isChecking there
     * too.
     */
    var loadingToast : LoadingToast? = null

    var isChecking: Boolean = false
    /**
     * While this is non-null and not canceled, further update clicks start no new download;
     * UpdateDownloadListener nulls it when done.
     */
    var downloadCall: Cancelable? = null
    /**
     * Read by UpdateDownloadListener to show progress, and replaced by showUpdateDialog.
     */
    var updateDialog: AppUpdateDialog? = null

    fun handleUpdateInfo(updateInfo: UpdateInfo?, showToast: Boolean) {
        // Null info, a disabled state, an update flag other than 1 or a missing URL all count as
        // no update.
        if (updateInfo == null
            || updateInfo.enableState != 1
            || updateInfo.updateFlag != 1
            || updateInfo.fileUrl.isNullOrEmpty()) {
            // Reads the old flag before clearing it so the event is posted only on a true-to-false
            // change.
            val hasNewUpdate = AppPrefs.getBoolean("sp_app_has_new_update_key", false)
            AppPrefs.putBoolean("sp_app_has_new_update_key", false)
            if (hasNewUpdate) {
                EventBus.post(UpdateFlagChangedEvent())
            }

            if (showToast) {
                ToastUtils.showToastRes(R.string.app_check_update_no_update, null)
            }
            return
        }

        // A missing or non-numeric server version becomes 0, so it is treated as no update
        // whenever the installed code is 0 or more.
        val versionCode = updateInfo.versionCode?.toIntOrNull() ?: 0
        val appVersionCode = try {
            val packageInfo = activity.packageManager?.getPackageInfo(activity.packageName, PackageManager.GET_CONFIGURATIONS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo?.longVersionCode?.toInt() ?: 0
            } else {
                packageInfo?.versionCode ?: 0
            }
        } catch (t: Throwable) {
            if (AppGlobals.debugEnabled) t.printStackTrace()
            0
        }

        // 当前版本大于或等于新版本
        if (versionCode <= appVersionCode) {
            val hasNewUpdate = AppPrefs.getBoolean("sp_app_has_new_update_key", false)
            AppPrefs.putBoolean("sp_app_has_new_update_key", false)
            if (hasNewUpdate) {
                EventBus.post(UpdateFlagChangedEvent())
            }

            if (showToast) {
                ToastUtils.showToastRes(R.string.app_check_update_no_update, null)
            }
            return
        }

        // Posts the event only on a false-to-true change; e.g. server 42 against installed 41
        // posts once across repeated checks.
        val hasNewUpdate = AppPrefs.getBoolean("sp_app_has_new_update_key", false)
        AppPrefs.putBoolean("sp_app_has_new_update_key", true)
        if (!hasNewUpdate) {
            EventBus.post(UpdateFlagChangedEvent())
        }
        // 当前版本小于新版本，需要下载
        val targetFile = File(StorageDirs.getUpdateDirectory(activity), buildFileName(updateInfo))
        // With no cached APK, the dialog offers a download.
        if (!targetFile.exists() || !targetFile.isFile) {
            showUpdateDialog(updateInfo, false, showToast)
            return
        }

        val localMd5 = HashUtils.fileMd5(targetFile.absolutePath)
        // The cached file is offered as ready to install only if its MD5 matches the server value
        // and its signatures equal the installed app's.
        if (localMd5 == updateInfo.fileMd5 && isSignedLikeApp(targetFile)) {
            showUpdateDialog(updateInfo, true, showToast)
        } else {
            showUpdateDialog(updateInfo, false, showToast)
        }
    }

    fun buildFileName(info: UpdateInfo): String {
        return "${info.fileMd5 ?: "default_update"}.apk"
    }

    /**
     * Any exception, unreadable archive, different package name or empty signature set gives
     * false.
     */
    private fun isSignedLikeApp(apkFile: File): Boolean {
        return try {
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

    fun showUpdateDialog(info: UpdateInfo, isDownloaded: Boolean, showToast: Boolean) {
        // Only one update dialog is kept; the old one is dismissed before its replacement is
        // tracked.
        updateDialog?.dismissAllowingStateLoss()
        updateDialog = null

        val updateDialog = AppUpdateDialog()
        updateDialog.info = info
        updateDialog.isDownloaded = isDownloaded
        updateDialog.canceledOnTouchOutside = false
        updateDialog.listener = object : AppUpdateDialog.Listener {

            override fun onLaterClick() {
                AppPrefs.putLong("sp_app_click_update_later_time_key",
                    System.currentTimeMillis())
            }

            override fun onUpdateClick(isDownloaded: Boolean) {
                if (isDownloaded) {
                    val targetFile = File(StorageDirs.getUpdateDirectory(activity),
                        buildFileName(info))
                    AppIntents.installApk(activity, targetFile)
                    return
                }

                val call = downloadCall
                // Prevents a second concurrent download when the user taps update again.
                if (call == null || call.isCanceled()) {
                    downloadCall = FileDownloader.download(
                        DownloadRequest(info.fileUrl,
                            buildFileName(info),
                            UpdateDownloadListener(
                                this@UpdateChecker,
                                info),
                            StorageDir.UPDATE)
                    )
                }
            }
        }
        updateDialog.show(activity.supportFragmentManager, "update_tips")
        this.updateDialog = updateDialog
    }

    interface UpdateApi {
        @FormUrlEncoded
        @POST("http://update.example/api/apk/check-upgrade")
        fun checkUpgrade(@FieldMap params: Map<String, String>): Observable<UpdateInfo>
    }
}
