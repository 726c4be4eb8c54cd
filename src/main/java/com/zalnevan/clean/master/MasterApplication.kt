package com.zalnevan.clean.master

import android.content.Context
import android.support.multidex.MultiDex

import app.network.ApiConfig
import com.dordenia.common.app.KiiBaseApplication

class MasterApplication : KiiBaseApplication() {

    val baseUrl = "http://service.example/"

    override fun onCreate() {
        // Handed over before anything builds RetrofitClient or FileDownloader, which read it once.
        ApiConfig.baseUrl = baseUrl
        super.onCreate()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed right after the base context is attached, before any class
        // from a secondary dex is loaded.
        MultiDex.install(base)
    }
}
