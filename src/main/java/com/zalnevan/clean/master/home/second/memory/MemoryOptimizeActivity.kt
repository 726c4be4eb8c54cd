/*
 * Hosts the memory-optimize screen. initViews makes the back button finish the activity through
 * ActivityStack, sets the title text, and places a MemoryScanResultFragment in the container.
 * After that, the fragments swap themselves in through showFragment.
 */
package com.zalnevan.clean.master.home.second.memory

import android.support.v4.app.Fragment
import android.view.View
import app.activity.ActivityStack
import app.base.AppGlobals
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.memory.fragment.MemoryScanResultFragment
import com.dordenia.common.app.KiiBaseActivity
import kotlinx.android.synthetic.main.memory_optimize_activity_fragment.*
import view.click.DebouncedClickListener

class MemoryOptimizeActivity : KiiBaseActivity() {
    override fun getLayoutId(): Int = R.layout.memory_optimize_activity_fragment

    override fun initViews() {

        memory_scan_nav_back_view?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                ActivityStack.finishActivity(this@MemoryOptimizeActivity)
            }
        })

        memory_opt_nav_title_view?.text = "一键加速"

        showFragment(MemoryScanResultFragment())
    }

    override fun getStatusBarView(): View? {
        return memory_opt_status_fit_view
    }

    /**
     * A null fragment is ignored. replace drops the previous fragment instead of stacking it, so
     * back navigation does not return to it. commitAllowingStateLoss lets the swap go through even
     * after state is saved. Any exception is swallowed and printed only when debug is enabled.
     */
    fun showFragment(fragment: Fragment?) {
        if (fragment == null) {
            return
        }
        try {
            supportFragmentManager?.beginTransaction()?.apply {
                replace(R.id.memory_opt_container_fragment, fragment)
                commitAllowingStateLoss()
            }
        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }
    }
}
