package app.clean.master.core.logic.upgrade

import android.text.format.DateUtils
import app.base.AppGlobals
import app.core.storage.AppPrefs
import app.update.check.UpdateCallback
import app.update.check.UpdateChecker
import com.dordenia.common.app.KiiBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The update check the home screen starts. It asks the update endpoint only once the quiet time is
 * over: the days of extra_upgrade_check_interval_key (from the switches) since the first launch or
 * upgrade (set by KiiSplashActivity) and since the last "later" click in the update dialog.
 */
class UpgradeManager(activity: KiiBaseActivity) {

    private val updateChecker = UpdateChecker(activity)

    fun start() {
        if (updateChecker.isChecking || !isCheckDue()) {
            return
        }
        updateChecker.isChecking = true
        UpdateChecker.apiService.checkUpgrade(HashMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UpdateCallback(updateChecker, false))
    }

    private fun isCheckDue(): Boolean {
        // SwitchSubscriber stores the days as an Int, 1 when the switches name none.
        val days = try {
            AppPrefs.prefsInstance.prefs.getPreferences().getInt("extra_upgrade_check_interval_key", 1)
        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) e.printStackTrace()
            1
        }
        val quietSince = maxOf(AppPrefs.getLong("new_or_upgrade_set_time_key", 0L),
                AppPrefs.getLong("sp_app_ignore_check_update_time_key", 0L),
                AppPrefs.getLong("sp_app_click_update_later_time_key", 0L))
        return System.currentTimeMillis() - quietSince >= days * DAY_MILLIS
    }

    companion object {
        private const val DAY_MILLIS = DateUtils.DAY_IN_MILLIS
    }
}
