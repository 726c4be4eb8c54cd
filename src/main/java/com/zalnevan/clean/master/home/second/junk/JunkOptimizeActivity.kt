/*
 * Hosts the junk-cleaning flow in one fragment container, choosing the scanning, result or finish
 * screen from the shared scanner's state when views are set up. It observes that scanner and, once
 * a scan finishes, swaps in the result screen. Every screen change goes through replaceFragment,
 * which records the fragment so both back paths ask it first. restartScan only takes effect if
 * parseIntentExtras runs before initViews.
 */
package com.zalnevan.clean.master.home.second.junk

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.activity.ActivityStack
import app.base.AppGlobals
import app.junk.ScannerRegistry
import app.junk.JunkScanListener
import app.junk.JunkScanner
import app.junk.scan2.AppJunkScanner
import view.click.DebouncedClickListener

import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.common.fragment.OptimizeBaseFragment
import com.zalnevan.clean.master.home.second.junk.fragment.JunkClearFinishFragment
import com.zalnevan.clean.master.home.second.junk.fragment.JunkScanResultFragment
import com.zalnevan.clean.master.home.second.junk.fragment.JunkScanningFragment
import com.dordenia.common.app.KiiBaseActivity

class JunkOptimizeActivity : KiiBaseActivity() {

    /**
     * Read once from the registry when the activity is created; if it is null, initViews closes
     * the activity.
     */
    private val scanner: AppJunkScanner? = ScannerRegistry.junkScanner
    private var restartScan: Boolean = false
    /**
     * Set by replaceFragment and consulted by both the toolbar back button and onBackPressed.
     */
    private var currentFragment: OptimizeBaseFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_junk_optimize
    }

    override fun releaseResources() {
        // Undoes the addObserver made in initViews.
        scanner?.removeObserver(scanListener)
    }

    override fun initViews() {
        // With no scanner there is nothing to show, so the activity finishes before any listener
        // is attached.
        if (scanner == null) {
            ActivityStack.finishActivity(this)
            return
        }

        findViewById<ImageView>(R.id.junk_scan_nav_back_view)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                // Mirrors onBackPressed, but closes the activity through ActivityStack instead of
                // the default back handling.
                if(currentFragment == null || !currentFragment!!.isBackHandled()) {
                    ActivityStack.finishActivity(this@JunkOptimizeActivity)
                }
            }
        })

        scanner?.addObserver(scanListener)

        // A null state counts as NONE, which shows the scanning screen.
        val scannerState = scanner?.state  ?: JunkScanner.STATE_NONE
        // Restart flag or NONE or SCANNING shows scanning, ERROR to CLEANING shows results, and
        // CLEANED or above shows the finish screen.
        if (restartScan || scannerState <= JunkScanner.STATE_SCANNING) {
            // SCANNING is kept as is. Any other state is reset to NONE with cancelled cleared
            // before scanning starts.
            if (scannerState != JunkScanner.STATE_SCANNING) {
                // With restartScan set, even a CLEANED scanner lands here and is wiped before
                // scanning again. state is assigned after reset() so it ends as NONE whatever
                // reset leaves.
                scanner?.apply {
                    cancelled = false
                    reset()
                    state = JunkScanner.STATE_NONE
                }
            }
            findViewById<TextView>(R.id.junk_scan_nav_title_view)?.text = "扫描中"
            showFragmentOn(this, JunkScanningFragment())
        } else {
            // A state from ERROR up to CLEANING keeps the earlier scan's results.
            if (scannerState < JunkScanner.STATE_CLEANED) {
                findViewById<TextView>(R.id.junk_scan_nav_title_view)?.text = "垃圾清理"
                showFragmentOn(this, JunkScanResultFragment())
            } else {
                findViewById<TextView>(R.id.junk_scan_nav_title_view)?.text = "清理完成"
                showFragmentOn(this, JunkClearFinishFragment())
            }
        }
    }

    override fun getStatusBarView(): View? {
        return findViewById(R.id.junk_scan_status_fit_view)
    }

    override fun onBackPressed() {
        // The current fragment gets the press first; only when there is none, or it declines, does
        // the default back handling run.
        if (currentFragment == null || !currentFragment!!.isBackHandled()) {
            super.onBackPressed()
        }
    }

    override fun parseIntentExtras(bundle: Bundle?) {
        // A missing bundle or key leaves restartScan false.
        if (bundle != null) {
            restartScan = bundle.getBoolean("argument_restart_scanner", false)
        }
    }

    private val scanListener = object : JunkScanListener {
        override fun onCleanFinished() {
        }

        override fun onRemainingSize(remainingSize: Long) {
        }

        override fun onPathFound(path: String) {
        }

        override fun onTypeFinished(innerType: String, size: Long) {
        }

        override fun onItemFound(innerType: String?, size: Long) {
        }

        override fun onProgress(totalSize: Long) {
        }

        override fun onScanStarted() {
        }

        override fun onScanFinished() {
            // Only onScanFinished changes the UI. After 20 ms it switches to the result screen.
            postRunnableSafely(Runnable { showScanResult(this@JunkOptimizeActivity) }, 20L)
        }
    }

    /**
     * The title is set on this instance while the fragment goes to the given activity; from the
     * scan listener both are the same.
     */
    private fun showScanResult(activity: JunkOptimizeActivity) {
        findViewById<TextView>(R.id.junk_scan_nav_title_view)?.text = "垃圾清理"
        showFragmentOn(activity, JunkScanResultFragment())
    }

    fun showFragmentOn(activity: JunkOptimizeActivity, fragment: OptimizeBaseFragment) {
        // Public entry that routes to the private replaceFragment of the given activity.
        activity.replaceFragment(fragment)
    }

    private fun replaceFragment(fragment: OptimizeBaseFragment?) {
        // A null fragment is ignored and currentFragment keeps its previous value.
        if (fragment == null) {
            return
        }
        try {
            // Recorded before the transaction so back handling targets the new fragment from this
            // call on.
            currentFragment = fragment
            val fragmentTransaction = supportFragmentManager?.beginTransaction()
            fragmentTransaction?.replace(R.id.junk_scan_fragment_container, fragment)
            // Allows replacing after the state is saved, for example from the delayed onScanFinished,
            // instead of throwing.
            fragmentTransaction?.commitAllowingStateLoss()
        } catch (tr: Throwable) {
            // Failures are swallowed, and the trace is printed only in debug builds.
            if(AppGlobals.debugEnabled) {
                tr.printStackTrace()
            }
        }
    }

}
