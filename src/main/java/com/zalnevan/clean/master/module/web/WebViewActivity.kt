/*
 * Shows either a web page or a bundled raw HTML resource in a WebView, with a title bar, a loading
 * overlay, a progress bar and an empty-state panel for offline or failed loads. Callers open it
 * through start, and parseIntentExtras keeps the title, URL and raw resource id. initViews then
 * configures the WebView, attaches the clients and starts the first load, and refreshPage repeats
 * that load later. The WebViewClient and the chrome client drive updateProgress, hideLoading and
 * showEmptyState, which choose which of the three content views is visible. Before each URL load,
 * syncCookies writes app identity cookies for the page's origin, and downloadFile either queues
 * downloads the page starts with DownloadManager or hands them to another app.
 */
package com.zalnevan.clean.master.module.web

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.module.web.widget.WebProgressBar
import com.dordenia.common.app.KiiBaseActivity

import view.click.DebouncedClickListener
import app.base.AppGlobals
import app.activity.ActivityStack
import app.resource.AppResources
import app.core.storage.StorageDirs
import app.core.ui.AppIntents
import app.core.ui.NetworkUtils
import app.core.ui.ToastUtils
import lib.tools.support.util.AppUtils

import java.net.URL

class WebViewActivity : KiiBaseActivity() {
    
    companion object {
        
        /**
         * Keys shared by start when writing the intent and by parseIntentExtras when reading it
         * back.
         */
        private const val EXTRA_WEB_TITLE = "webview_data_title"
        private const val EXTRA_WEB_URL = "webview_data_url"
        private const val EXTRA_RAW_RESID = "webview_raw_resid"
        
        /**
         * Selects the message showEmptyState displays: NETWORK_ERROR_TYPE picks the network-error
         * string, and any other value picks the load-failed string.
         */
        private const val UNKNOWN_ERROR_TYPE = 0
        private const val NETWORK_ERROR_TYPE = 1
        
        /**
         * Packs all three extras, but url takes priority: rawResId is read only when url is null
         * or empty, and 0 means no raw resource. The launch goes through
         * AppIntents.startActivitySafely rather than context.startActivity.
         */
        fun start(context: Context, url: String?, title: String?, rawResId: Int) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(EXTRA_WEB_TITLE, title)
            intent.putExtra(EXTRA_WEB_URL, url)
            intent.putExtra(EXTRA_RAW_RESID, rawResId)
            AppIntents.startActivitySafely(context, intent)
        }

        /** The forms app.web's chrome client and download listener call. */
        fun updateProgress(activity: WebViewActivity, progress: Float) = activity.updateProgress(progress)

        fun downloadFile(activity: WebViewActivity, url: String?, mimetype: String?) = activity.downloadFile(url, mimetype)
    }
    
    /**
     * Assigned only in parseIntentExtras, so refreshPage can write the original title back to the
     * title view.
     */
    private var title: String? = null
    /** The title the screen was opened with, read by app.web.WebViewChromeClient. */
    val presetTitle: String? get() = title
    private var url: String? = null
    /**
     * 0 means no raw resource. It is consulted only when url is null or empty, both on the first
     * load and in refreshPage.
     */
    private var rawResId: Int = 0
    
    /**
     * A null bundle leaves title and url null and rawResId 0, so initViews starts no load and
     * never raises the loading overlay.
     */
    override fun parseIntentExtras(intent: Bundle?) {
        this.title = intent?.getString(EXTRA_WEB_TITLE, null)
        this.url = intent?.getString(EXTRA_WEB_URL, null)
        this.rawResId = intent?.getInt(EXTRA_RAW_RESID, 0) ?: 0
    }
    
    /**
     * Wires the four buttons, applies the WebView settings and clients, then starts the first
     * load. The clients are attached before the network check, so even after the early offline
     * return the WebView is fully configured for a later refreshPage.
     */
    override fun initViews() {
        // 视图点击事件处理
        findViewById<ImageView>(R.id.webview_title_back)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                goBackOrExit()
            }
        })
        findViewById<ImageView>(R.id.webview_title_refresh)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                refreshPage()
            }
        })
        findViewById<TextView>(R.id.empty_data_retry_button)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                refreshPage()
            }
        })
        
        findViewById<ImageView>(R.id.webview_close_view)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                closeWebView()
            }
        })
        
        // 设置标题
        setTitleText(title)
        
        // 初始化WebView参数
        val webView = findViewById<WebView>(R.id.webview_webview)
        if (webView != null) {
            // 设置WebSettings
            val webSettings = webView.settings
            if (webSettings != null) {
                // If any setter throws, every setting after it in this block is skipped, including
                // the mixed-content rule. The error is printed only when AppGlobals.debugEnabled
                // is true.
                try {
                    webSettings.javaScriptEnabled = true
                    webSettings.displayZoomControls = false
                    webSettings.loadWithOverviewMode = true
                    // Pages are always fetched from the network instead of the HTTP cache, while
                    // DOM storage, database and app cache stay enabled.
                    webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
                    webSettings.setAppCacheEnabled(true)
                    webSettings.domStorageEnabled = true
                    webSettings.databaseEnabled = true
                    webSettings.useWideViewPort = true
                    
                    val cacheDirectory = StorageDirs.getCacheDirectory(this@WebViewActivity)
                    webSettings.setAppCachePath(cacheDirectory?.getAbsolutePath())
                    webSettings.allowFileAccess = true
                    // Secure pages load no plain-HTTP content. The strict greater-than applies
                    // it from API 22 up, not on 21.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                    }
                } catch (e: Throwable) {
                    if (AppGlobals.debugEnabled) {
                        e.printStackTrace()
                    }
                }
            }
            
            // 设置DownloadListener
            webView.setDownloadListener(app.web.WebViewDownloadListener(this))
            
            // 关闭横向滚动条
            webView.isHorizontalScrollBarEnabled = false
            
            // 设置Cookie
            CookieManager.getInstance().setAcceptCookie(true)
            
            // 设置ChromeClient
            webView.setWebChromeClient(app.web.WebViewChromeClient(this@WebViewActivity))
            
            // 设置WebViewClient
            webView.setWebViewClient(webViewClient)
        }
        
        // 加载URL数据
        if (this.url.isNullOrEmpty()) {
            // 检查资源文件
            if (rawResId != 0) {
                // 读取RAW文件
                val fileText = AppResources.readRawText(this, rawResId)
                // Raw path: the HTML text is loaded with a null base URL. syncCookies receives a
                // null or empty url here, so it writes no cookies. If readRawText returns null,
                // nothing is loaded and the overlay never appears.
                if (fileText != null) {
                    showLoading()
                    syncCookies(this.url)
                    val webView = findViewById<WebView>(R.id.webview_webview)
                    webView?.loadDataWithBaseURL(null, fileText, "text/html", "UTF-8", null)
                }
            }
        } else {
            // 检查网络连接状态
            if (!NetworkUtils.isNetworkConnected(this)) {
                // When offline at start, the empty panel replaces the WebView and the load is
                // skipped; the retry button calls refreshPage to try again.
                showEmptyState(NETWORK_ERROR_TYPE)
                return
            }
            // The overlay stays up until updateProgress receives 10 or more, or until the page
            // finishes.
            showLoading()
            // Cookies are written before loadUrl so the first request to the page's origin already
            // carries them.
            syncCookies(this.url)
            val webView = findViewById<WebView>(R.id.webview_webview)
            webView?.loadUrl(this.url)
        }
    }
    
    override fun getStatusBarView(): View? {
        return findViewById(R.id.webview_status_bar)
    }
    
    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }
    
    /**
     * Page callbacks: onPageStarted raises the progress bar and onPageFinished hides it, while
     * errors and blocked navigations can swap in the empty panel.
     */
    private val webViewClient: WebViewClient = object : WebViewClient() {
        
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // 页面开始加载
            updateProgress(2f)
            setProgressVisible(true)
        }
        
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Callbacks can still arrive while the activity is finishing; returning early leaves
            // the views as they are.
            if (isFinishing) {
                return
            }
            
            // 页面加载完成
            updateProgress(100f)
            hideLoading()
            setProgressVisible(false)
            
            // 更新关闭按钮的显示状态
            val closeContainer = findViewById<LinearLayout>(R.id.webview_close_container)
            if (closeContainer != null) {
                var canGoBack = false
                val webView = findViewById<WebView>(R.id.webview_webview)
                if (webView != null) {
                    canGoBack = webView.canGoBack()
                }
                closeContainer.setVisibility(if (canGoBack) View.VISIBLE else View.GONE)
            }
        }
        
        // Here url is the activity's field, not a parameter. So only a failure of the URL the
        // screen was opened with shows the empty panel; failures of sub-resources or of pages
        // reached through links are left to the WebView.
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            if (failingUrl == url) {
                showEmptyState(UNKNOWN_ERROR_TYPE)
                setProgressVisible(false)
            }
        }
        
        // The SslError is never inspected, so every kind of certificate problem is handled the
        // same way.
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // 证书校验失败时不继续加载
            handler?.cancel()
        }
        
        // Offline taps are swallowed: returning true stops the WebView from navigating, and the
        // empty panel covers the current page.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (!NetworkUtils.isNetworkConnected(this@WebViewActivity)) {
                showEmptyState(NETWORK_ERROR_TYPE)
                return true
            }
            // URLs that isNonHttpUrl accepts are never loaded in this WebView. They go to an outside
            // activity if one resolves, and otherwise the tap does nothing. Anything else returns
            // false so the WebView loads it itself.
            if (AppIntents.isNonHttpUrl(url)) {
                // 意图Intent
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                
                // 如果有可用intent，唤醒能处理此事件的第三方应用对应页面
                val context: Context = AppGlobals.application.applicationContext
                // Stays false if the package query throws, so a lookup error also leaves the tap
                // doing nothing.
                var hasAvailableIntent = false
                try {
                    val list = context.getPackageManager().queryIntentActivities(intent, 0)
                    hasAvailableIntent = !list.isEmpty()
                } catch (e: Throwable) {
                    if (AppGlobals.debugEnabled) {
                        e.printStackTrace()
                    }
                }
                
                if (hasAvailableIntent) {
                    AppIntents.startActivitySafely(AppGlobals.application.applicationContext, intent)
                }
                return true
            }
            return false
        }
        
        // refreshPage sets pendingClearHistory before reloading. The first history update after
        // that wipes the earlier entries, so back from the reloaded page leaves the screen instead
        // of returning to pages visited before the refresh. The flag is then reset so later
        // navigations build history normally.
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
            // 刷新页面后，需要清空之前的页面历史记录
            val webView = findViewById<WebView>(R.id.webview_webview)
            if (pendingClearHistory && webView != null) {
                webView.clearHistory()
                pendingClearHistory = false
            }
        }
    }
    
    /**
     * Set only by refreshPage's URL path and cleared in doUpdateVisitedHistory; the raw-resource
     * reload never sets it.
     */
    private var pendingClearHistory = false
    
    /**
     * Forwards each download to downloadFile with only the URL and MIME type; the user agent,
     * content disposition and length are dropped.
     */
    private class WebViewDownloadListener(private val activity: WebViewActivity) : DownloadListener {
        
        override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?,
                                     mimeType: String?, contentLength: Long) {
            activity.downloadFile(url, mimeType)
        }
    }
    
    /**
     * Passes the 0 to 100 percentage to updateProgress unless the activity is finishing. From 10
     * up, that also hides the loading overlay.
     */
    private class WebViewChromeClient(private val activity: WebViewActivity) : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (activity.isFinishing) {
                return
            }
            activity.updateProgress(newProgress.toFloat())
        }
    }
    
    /**
     * System back follows the same rule as the title-bar back button.
     */
    override fun onBackPressed() {
        goBackOrExit()
    }
    
    /**
     * WebView history comes first, and the screen closes only when no history is left. The close
     * goes through ActivityStack, finishing its last entry rather than this instance directly, and
     * does nothing when that stack is empty.
     */
    private fun goBackOrExit() {
        // 如果WebView的历史记录有可退的地方，JS交互页面存在跳转也会有历史记录需要返回
        val webView = findViewById<WebView>(R.id.webview_webview)
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
            return
        }
        
        // 关闭栈顶的 Activity
        if (ActivityStack.activities.isNotEmpty()) {
            ActivityStack.finishActivity(ActivityStack.activities.lastElement())
        }
    }
    
    /**
     * Unlike goBackOrExit, this ignores WebView history and closes at once.
     */
    private fun closeWebView() {
        // 关闭栈顶的 Activity
        if (ActivityStack.activities.isNotEmpty()) {
            ActivityStack.finishActivity(ActivityStack.activities.lastElement())
        }
    }
    
    /**
     * Repeats the initViews load and restores the title only when it is non-empty. On the URL path
     * it also marks history for clearing, or shows the network panel when offline. On the raw
     * path, a null text leaves the current views untouched.
     */
    private fun refreshPage() {
        // 恢复标题
        if (!title.isNullOrEmpty()) {
            setTitleText(title)
        }
        
        // 恢复内容
        if (url.isNullOrEmpty()) {
            if (rawResId != 0) {
                // 读取RAW文件
                val fileText = AppResources.readRawText(this, rawResId)
                if (fileText != null) {
                    showLoading()
                    syncCookies(this.url)
                    val webView = findViewById<WebView>(R.id.webview_webview)
                    webView?.loadDataWithBaseURL(null, fileText, "text/html", "UTF-8", null)
                }
            }
        } else {
            if (NetworkUtils.isNetworkConnected(this)) {
                showLoading()
                pendingClearHistory = true
                syncCookies(this.url)
                val webView = findViewById<WebView>(R.id.webview_webview)
                webView?.loadUrl(this.url)
            } else {
                showEmptyState(NETWORK_ERROR_TYPE)
            }
        }
    }
    
    /**
     * Tears the WebView down before super.onDestroy. Loading stops and JavaScript is switched off
     * before history, content and child views are cleared, and destroy comes last because the
     * WebView must not be used after it. A throw at any step skips the remaining steps.
     */
    override fun onDestroy() {
        val webView = findViewById<WebView>(R.id.webview_webview)
        if (webView != null) {
            try {
                webView.stopLoading()
                val webSettings = webView.settings
                if (webSettings != null) {
                    webSettings.javaScriptEnabled = false
                }
                webView.clearHistory()
                webView.clearView()
                webView.removeAllViews()
                webView.destroy()
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
            }
        }
        super.onDestroy()
    }
    
    /**
     * showLoading, hideLoading and showEmptyState each make exactly one of the overlay, the
     * WebView and the empty panel visible and hide the other two.
     */
    private fun showLoading() {
        val loadingView = findViewById<View>(R.id.webview_data_loading)
        loadingView?.setVisibility(View.VISIBLE)
        
        val webView = findViewById<View>(R.id.webview_webview)
        webView?.setVisibility(View.GONE)
        
        val emptyView = findViewById<View>(R.id.webview_data_empty)
        emptyView.setVisibility(View.GONE)
    }
    
    private fun hideLoading() {
        val loadingView = findViewById<View>(R.id.webview_data_loading)
        loadingView?.setVisibility(View.GONE)
        
        val webView = findViewById<View>(R.id.webview_webview)
        webView?.setVisibility(View.VISIBLE)
        
        val emptyView = findViewById<View>(R.id.webview_data_empty)
        emptyView.setVisibility(View.GONE)
    }
    
    /**
     * Both types set the same image; only the message text differs.
     */
    private fun showEmptyState(type: Int) {
        val loadingView = findViewById<View>(R.id.webview_data_loading)
        loadingView?.setVisibility(View.GONE)
        
        val webView = findViewById<View>(R.id.webview_webview)
        webView?.setVisibility(View.GONE)
        
        val emptyView = findViewById<View>(R.id.webview_data_empty)
        emptyView.setVisibility(View.VISIBLE)
        
        if (type == NETWORK_ERROR_TYPE) {
            val imageView = findViewById<ImageView>(R.id.empty_data_image_view)
            if (imageView != null) {
                imageView.setImageResource(R.mipmap.image_web_empty)
            }
            
            val textView = findViewById<TextView>(R.id.empty_data_text_view)
            if (textView != null) {
                textView.setText(AppResources.getStringOrNull(R.string.web_network_error))
            }
        } else {
            val imageView = findViewById<ImageView>(R.id.empty_data_image_view)
            if (imageView != null) {
                imageView.setImageResource(R.mipmap.image_web_empty)
            }
            
            val textView = findViewById<TextView>(R.id.empty_data_text_view)
            if (textView != null) {
                textView.setText(AppResources.getStringOrNull(R.string.web_load_failed))
            }
        }
    }
    
    /**
     * Sets the bar and, from 10 up, reveals the page. For example, onPageStarted's 2 keeps the
     * overlay, the first chrome update of 10 or more swaps it for the WebView, and later updates
     * repeat hideLoading with no visible change.
     */
    private fun updateProgress(progress: Float) {
        val progressBar = findViewById<WebProgressBar>(R.id.webview_progress_bar)
        progressBar?.progress = progress
        
        if (progress >= 10) {
            hideLoading()
        }
    }
    
    private fun setProgressVisible(visible: Boolean) {
        val progressBar = findViewById<WebProgressBar>(R.id.webview_progress_bar)
        if (progressBar != null) {
            progressBar.setVisibility(if (visible) View.VISIBLE else View.GONE)
        }
    }
    
    /**
     * Writes five cookies for the origin of url, built from protocol and host only, so any port
     * and path are dropped. A null url, or one java.net.URL cannot parse, leaves rootUrl empty,
     * and no cookie is written.
     */
    private fun syncCookies(url: String?) {
        val cookieManager = CookieManager.getInstance()
        
        // 确保加入rootUrl
        val rootUrl = StringBuilder()
        if (url != null) {
            try {
                val parsedUrl = URL(url)
                rootUrl.append(parsedUrl.getProtocol()).append("://").append(parsedUrl.getHost())
            } catch (e: Throwable) {
                // Makes sure the emptiness check below sees no origin after a parse failure.
                rootUrl.setLength(0)
                if (AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
            }
        }
        
        // 按照规则信息，填充HTTP请求Header信息
        if (cookieManager != null && !rootUrl.toString().isEmpty()) {
            // Cookie: pkg=${packageName}
            cookieManager.setCookie(rootUrl.toString(), "pkg=" + packageName)
            
            // Cookie: vn=${versionName}
            val versionName: String? = try {
                packageManager?.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS)?.versionName
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
                null
            }
            // String concatenation turns a null versionName into the text null, so a failed lookup
            // sends vn=null.
            cookieManager.setCookie(rootUrl.toString(), "vn=" + versionName)
            
            // Cookie: vc=${versionCode}
            val versionCodeValue: Int? = try {
                val packageInfo = packageManager?.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS)
                // Before API 28 the int versionCode is read; from 28 on, longVersionCode is
                // truncated to Int. A missing package info gives 0 and an exception gives null,
                // and both are sent as vc=0.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    packageInfo?.versionCode ?: 0
                } else {
                    packageInfo?.longVersionCode?.toInt() ?: 0
                }
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
                null
            }
            cookieManager.setCookie(rootUrl.toString(), "vc=" + (versionCodeValue ?: 0))
            
            // Cookie: channel=${UMENG_CHANNEL_VALUE}
            val channelValue: String? = try {
                AppUtils.getManifestStringMetaData(this)
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
                null
            }
            // Without a metadata value, the literal placeholder text is sent as the channel.
            cookieManager.setCookie(rootUrl.toString(), "channel=" + (channelValue ?: "UMENG_CHANNEL_VALUE"))
            
            // Cookie: cid=${DeviceId}
            var androidId: String? = null
            try {
                androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
            }
            // As with vn, a failed read sends the text null.
            cookieManager.setCookie(rootUrl.toString(), "cid=" + androidId)
        }
    }
    
    /**
     * 根据给定的地址，下载对应的文件
     */
    private fun downloadFile(downloadUrl: String?, mimetype: String?) {
        var result = false
        if (!downloadUrl.isNullOrEmpty()) {
            try {
                // 检查该URL是否在下载队列中
                var isAlreadyQueued = false
                val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager?
                if (downloadManager != null && !downloadUrl.isNullOrEmpty()) {
                    // Scans every DownloadManager entry for an exact URL match whose status is
                    // anything but failed. Pending, running, paused and successful entries all
                    // count, so a URL already downloaded is not queued again. The cursor is closed
                    // after the scan either way.
                    val isUrlFound = { localDownloadManager: DownloadManager, url: String ->
                        var found = false
                        val cursor = localDownloadManager.query(DownloadManager.Query())
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                val uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI))
                                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                                // 地址相同且未下载失败即跳出
                                if (url == uriString && status != DownloadManager.STATUS_FAILED) {
                                    found = true
                                    break
                                }
                            }
                        }
                        app.lib.common.util.AppUtils.closeQuietly(cursor)
                        found
                    }
                    isAlreadyQueued = isUrlFound(downloadManager, downloadUrl)
                }
                
                if (isAlreadyQueued) {
                    // result is also set here, so this toast is followed by the
                    // web_download_queued toast further down.
                    ToastUtils.showToast("已加入下载队列")
                    result = true
                } else {
                    // 通过 DownloadManager 加入系统队列中，由系统自行下载这个文件
                    val request = DownloadManager.Request(Uri.parse(downloadUrl))
                    // The file name is the text after the last slash, so a URL ending in
                    // /files/app.apk saves app.apk. Any query string stays in the name.
                    var fileName: String
                    if (downloadUrl.isNullOrEmpty()) {
                        fileName = System.currentTimeMillis().toString()
                    } else {
                        fileName = try {
                            downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1)
                        } catch (e: Exception) {
                            System.currentTimeMillis().toString()
                        }
                    }
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                    request.allowScanningByMediaScanner() // 文件允许被系统扫描到
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    
                    // 下载地址以.apk结尾，强制设定下mimetype
                    if (downloadUrl.endsWith(".apk")) {
                        request.setMimeType("application/vnd.android.package-archive")
                    } else if (mimetype != null) {
                        request.setMimeType(mimetype)
                    }
                    
                    // 将该任务加入队列
                    downloadManager?.enqueue(request)
                    result = true
                }
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
            }
        }
        
        // With a false result and a null URL, the method ends without any feedback.
        if (result) {
            ToastUtils.showToast(AppResources.getStringOrNull(R.string.web_download_queued))
        } else if (downloadUrl != null) {
            // fallback 将地址加入浏览器，主动进行下载
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(downloadUrl))
                AppIntents.startActivitySafely(this, intent)
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
            }
        }
    }
    
    /**
     * A null title leaves the title view empty.
     */
    private fun setTitleText(title: String?) {
        val titleView = findViewById<TextView>(R.id.webview_title_view)
        if (titleView != null) {
            titleView.text = title
        }
    }
}
