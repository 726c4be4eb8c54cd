/*
 * On a debounced tap, closes the fragment's popup and, while the fragment still has a context,
 * starts WebViewActivity from the application context with the home_permission_help string and the
 * R.raw.protocol resource.
 */
package app.clean.home.listener

import android.view.View
import app.base.AppGlobals
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.module.main.HomeMainFragment
import com.zalnevan.clean.master.module.web.WebViewActivity
import view.click.DebouncedClickListener

class HelpLinkClickListener(private val fragment: HomeMainFragment) : DebouncedClickListener() {

    override fun onSafeClick(view: View?) {
        // 先关闭弹窗，再打开网页。
        // The popup is dismissed before the web page is started.
        fragment.popupWindow?.dismiss()
        if (fragment.getContext() != null) {
            WebViewActivity.start(AppGlobals.application.applicationContext, null, fragment.getString(R.string.home_permission_help), R.raw.protocol)
        }
    }
}
