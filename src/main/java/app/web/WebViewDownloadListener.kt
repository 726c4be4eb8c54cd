/*
 * Forwards downloads to the activity with only the url and MIME type; user agent, content
 * disposition and length are dropped.
 */
package app.web

import android.webkit.DownloadListener
import com.zalnevan.clean.master.module.web.WebViewActivity

class WebViewDownloadListener(private val activity: WebViewActivity) : DownloadListener {
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        WebViewActivity.downloadFile(activity, url, mimetype)
    }
}
