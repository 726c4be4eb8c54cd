/*
 * Runnable that opens the home page through SplashActivity's static helper.
 */
package app.splash

import com.zalnevan.clean.master.splash.SplashActivity

class SplashLaunchRunnable(private val activity: SplashActivity) : Runnable {
    override fun run() {
        SplashActivity.openHomePage(activity)
    }
}
