/*
 * When notifications are supported, disables and then re-enables the notification service
 * component, toggling it off and on. Any exception is caught and printed only in debug builds.
 */
package com.zalnevan.clean.master.home

import android.content.ComponentName
import android.content.pm.PackageManager
import app.notification.cache.NotificationCacheHolder
import app.base.AppGlobals
import com.zalnevan.clean.master.home.second.notification.service.NotificationService

object NotificationServiceRebinder : Runnable {

    override fun run() {
        if (!NotificationCacheHolder.supportNotify()) {
            return
        }

        try {
            val context = AppGlobals.application.applicationContext
            val packageManager = context.packageManager
            // DONT_KILL_APP keeps the app process alive through both changes. The disable comes
            // first so that the enable is an actual state change.
            packageManager.setComponentEnabledSetting(ComponentName(context,
                    NotificationService::class.java), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP)
            packageManager.setComponentEnabledSetting(ComponentName(context,
                    NotificationService::class.java), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP)
        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }
    }

}
