/*
 * Bridges WebView events back to WebViewActivity: load progress is forwarded as a float, and the
 * page title fills the title view. The page title applies only when the activity has no preset
 * title and the page's title is non-empty.
 */
package app.web

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.module.web.WebViewActivity

class WebViewChromeClient(private val activity: WebViewActivity) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        WebViewActivity.updateProgress(activity, newProgress.toFloat())
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // Only use the page title when no title was preset for the activity
        if (activity.presetTitle.isNullOrEmpty() && !title.isNullOrEmpty()) {
            val titleView = activity.findViewById<TextView>(R.id.webview_title_view)
            // The safe call covers a layout that lacks the title view.
            titleView?.text = title
        }
    }
}
