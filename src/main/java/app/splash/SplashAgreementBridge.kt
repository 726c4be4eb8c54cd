/*
 * Ignores allGranted and marks the splash activity prepared, then asks it to finish if ready.
 */
package app.splash

import app.permission.PermissionListener
import com.zalnevan.clean.master.splash.SplashActivity

class SplashAgreementBridge(private val activity: SplashActivity) : PermissionListener {
    override fun onResult(allGranted: Boolean) {
        // Set before the check so finishSplashIfReady sees this step as done.
        activity.isPrepared = true
        SplashActivity.finishSplashIfReady(activity)
    }
}
