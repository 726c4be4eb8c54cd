/*
 * Hosts the scan result screen. initViews sets the back button to finish this activity through
 * ActivityStack, then puts a new WeChatScanResultFragment into fragment_container_fix.
 */
package com.zalnevan.clean.master.home.second.wechat

import android.view.View
import android.widget.ImageView
import app.base.AppGlobals
import app.activity.ActivityStack
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.wechat.fragment.WeChatScanResultFragment
import com.dordenia.common.app.KiiBaseActivity

class WeChatOptimizeActivity : KiiBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.kii_activity_wechat_optimize
    }

    override fun getStatusBarView(): View? {
        return findViewById<View?>(R.id.wechat_opt_status_fit_view)
    }

    override fun initViews() {
        findViewById<ImageView?>(R.id.wechat_opt_nav_back_view)?.setOnClickListener(WeChatOptimizeBackListener)

        val defaultFragment = WeChatScanResultFragment()
        try {
            // commitAllowingStateLoss lets the replacement go through even after the activity's
            // state has been saved. Any error from the transaction is caught and printed only when
            // debug output is enabled.
            supportFragmentManager?.beginTransaction()?.run {
                replace(R.id.fragment_container_fix, defaultFragment)
            }?.commitAllowingStateLoss()
        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }
    }

    object WeChatOptimizeBackListener : View.OnClickListener {
        override fun onClick(view: View?) {
            ActivityStack.finishActivityByClass(WeChatOptimizeActivity::class.java)
        }
    }

}
