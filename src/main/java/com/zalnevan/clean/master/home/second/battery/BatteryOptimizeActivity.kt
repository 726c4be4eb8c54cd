/*
 * Hosts the battery optimization flow in one container view, starting with the scanner fragment
 * and letting later steps swap fragments in through replaceFragment. The back view closes the
 * activity through ActivityStack, and the status-fit view is handed to the base class.
 */
package com.zalnevan.clean.master.home.second.battery

import android.support.v4.app.Fragment
import android.view.View
import view.click.DebouncedClickListener
import app.base.AppGlobals
import app.activity.ActivityStack
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.battery.fragment.BatteryScannerFragment
import com.dordenia.common.app.KiiBaseActivity
import kotlinx.android.synthetic.main.activity_battery_optimize.*

class BatteryOptimizeActivity : KiiBaseActivity() {

    // A null fragment is ignored. The commit allows state loss, so a swap requested after the
    // state is saved does not throw, though it may not survive a restore. Any other throwable is
    // swallowed and printed only when debug is enabled.
    fun replaceFragment(fragment: Fragment?) {
        fragment ?: return
        try {
            val transaction = supportFragmentManager
                    ?.beginTransaction()
            transaction?.replace(R.id.battery_fragment_layout, fragment)
            transaction?.commitAllowingStateLoss()
        } catch (ex: Throwable) {
            if (AppGlobals.debugEnabled) {
                ex.printStackTrace()
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_optimize
    }

    override fun initViews() {
        battery_scan_nav_back_view?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                ActivityStack.finishActivity(this@BatteryOptimizeActivity)
            }
        })

        battery_opt_nav_title_view?.text = "超级省电"

        // The scanner is always the first step, and BatteryScannerFragment later calls
        // replaceFragment to move on to the finish step.
        replaceFragment(BatteryScannerFragment())
    }

    override fun getStatusBarView(): View? {
        return battery_opt_status_fit_view
    }

}
