package app.clean.home.listener

import android.view.View
import app.base.AppGlobals
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.module.main.HomeMainFragment
import com.zalnevan.clean.master.module.web.WebViewActivity
import view.click.DebouncedClickListener

class AgreementLinkClickListener(private val fragment: HomeMainFragment) : DebouncedClickListener() {

    override fun onSafeClick(view: View?) {
        // 先关闭 popup，再进入 web 页面。
        // The popup is closed first so it does not stay over the web page.
        fragment.popupWindow?.dismiss()
        // Skipped when the fragment has no context; the page starts from the application context.
        if (fragment.getContext() != null) {
            WebViewActivity.start(AppGlobals.application.applicationContext, null, fragment.getString(R.string.home_permission_agreement), R.raw.agreement)
        }
    }
}
