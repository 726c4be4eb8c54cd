/*
 * Drives WebViewActivity through its start helper and checks it against Robolectric's WebView
 * shadow: a bundled raw page, a remote address with host cookies, links to other apps, downloads,
 * and the empty state when offline or when loading fails. setOnline changes what the active
 * network reports, which the activity reads when it opens and on retry. No page is really fetched;
 * assertions look at the last load calls and at the client and listener the activity registered.
 */
package com.zalnevan.clean.master.module.web

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.zalnevan.clean.master.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    // A host under .invalid never resolves; the WebView under Robolectric fetches nothing anyway.
    private val pageUrl = "http://web-page.invalid/path/index.html"

    /**
     * start() only sends an intent, which is taken from the shadow application to build the
     * activity. A null url with a raw resource id opens a bundled page, while a url with id 0
     * opens the address.
     */
    private fun open(url: String?, title: String, rawResId: Int): WebViewActivity {
        WebViewActivity.start(app, url, title, rawResId)
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    private fun setOnline(online: Boolean) {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // Online means the capabilities carry the Wi-Fi transport; offline capabilities carry no
        // transport at all.
        if (online) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    private fun WebViewActivity.webView() = findViewById<WebView>(R.id.webview_webview)

    private fun WebViewActivity.textOf(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun bundledPageShowsTitleAndTextThenBackCloses() {
        val activity = open(null, "用户协议", R.raw.agreement)

        assertEquals("用户协议", activity.textOf(R.id.webview_title_view))
        // The page goes in as it is, not as URL-encoded data (where a '#' would cut it off).
        val loaded = shadowOf(activity.webView()).lastLoadDataWithBaseURL
        assertTrue(loaded.data.contains("这是手机清理应用的用户协议。"))
        assertEquals("text/html", loaded.mimeType)
        // The secure pages it may open take no plain-HTTP content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView().settings.mixedContentMode)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webAddressLoadsWithTheCookiesForItsHost() {
        setOnline(true)
        // The device id set here must come back as the cid cookie.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-42")

        val activity = open(pageUrl, "Page", 0)

        assertEquals(pageUrl, shadowOf(activity.webView()).lastLoadedUrl)
        // Cookies are read for the page's host without its path, so they must be set for the host
        // as a whole.
        val cookies = CookieManager.getInstance().getCookie("http://web-page.invalid")
        for (cookie in listOf("pkg=com.zalnevan.clean.master", "vn=1.0.0", "vc=1",
                "channel=UMENG_CHANNEL_VALUE", "cid=device-42")) {
            assertTrue(cookies, cookies.contains(cookie))
        }
    }

    @Test
    fun nonHttpLinkGoesToAnotherAppOnlyWhenOneTakesIt() {
        setOnline(true)
        val activity = open(pageUrl, "Page", 0)
        val webView = activity.webView()
        val client = shadowOf(webView).webViewClient
        val link = "market://details?id=some.app"

        // An https link stays in the WebView (false), while a market link is taken over (true)
        // even though no app can open it yet.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://web-page.invalid/next"))
        assertTrue(client.shouldOverrideUrlLoading(webView, link))
        // With no activity resolving the market link, nothing is started.
        assertNull(shadowOf(app).nextStartedActivity)

        val handler = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "some.store"; name = "StoreActivity" }
        }
        // Once a resolver exists for that VIEW intent, the same link starts an activity that
        // carries the link as its data.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)), handler)
        assertTrue(client.shouldOverrideUrlLoading(webView, link))
        assertEquals(link, shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun downloadLinkIsQueuedWithDownloadManager() {
        setOnline(true)
        val activity = open(pageUrl, "Page", 0)
        val apkUrl = "http://web-page.invalid/files/app.apk"

        // The listener is given a generic binary type, yet the queued request must carry the APK
        // MIME type, so the request type is not simply the one passed in.
        shadowOf(activity.webView()).downloadListener
                .onDownloadStart(apkUrl, "agent", "", "application/octet-stream", 10L)

        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
        // Exactly one request is queued, for the URL as given, and a toast says so.
        assertEquals(1, manager.requestCount)
        val request = shadowOf(manager.getRequest(0))
        assertEquals(apkUrl, request.uri.toString())
        assertEquals("application/vnd.android.package-archive", request.mimeType)
        assertEquals(app.getString(R.string.web_download_queued), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedLoadShowsEmptyStateAndRetryReloads() {
        setOnline(false)
        // Offline at open, the activity shows the empty view with the network-error text and never
        // calls loadUrl.
        val activity = open(pageUrl, "Page", 0)
        val webView = activity.webView()
        val empty = activity.findViewById<View>(R.id.webview_data_empty)

        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(app.getString(R.string.web_network_error), activity.textOf(R.id.empty_data_text_view))
        assertNull(shadowOf(webView).lastLoadedUrl)

        setOnline(true)
        // Retry, once online, loads the same address and hides the empty view.
        activity.findViewById<View>(R.id.empty_data_retry_button).performClick()
        assertEquals(pageUrl, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.GONE, empty.visibility)

        // The page itself failing (not a sub-resource) brings the empty state back.
        shadowOf(webView).webViewClient.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", pageUrl)
        // An error whose failing URL is the page itself shows the empty view again, now with the
        // load-failed text.
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(app.getString(R.string.web_load_failed), activity.textOf(R.id.empty_data_text_view))
    }
}
