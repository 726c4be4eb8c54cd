package com.dordenia.common.app

import android.app.Application
import app.base.AppGlobals

/**
 * Publishes the application to AppGlobals before anything else in the process reads it.
 */
open class KiiBaseApplication : Application() {

    override fun onCreate() {
        AppGlobals.application = this
        super.onCreate()
    }
}
