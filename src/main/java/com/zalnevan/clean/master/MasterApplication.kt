package com.zalnevan.clean.master

import android.content.Context
import android.support.multidex.MultiDex

import com.dordenia.common.app.KiiBaseApplication

class MasterApplication : KiiBaseApplication() {

    val baseUrl = "http://service.example/"

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed right after the base context is attached, before any class
        // from a secondary dex is loaded.
        MultiDex.install(base)
    }
}
