package com.dordenia.common.app

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.annotation.LayoutRes
import android.support.v7.app.AppCompatActivity
import android.view.View
import app.activity.ActivityStack
import app.base.AppGlobals
import app.event.EventBus
import com.gyf.immersionbar.ImmersionBar

/**
 * onCreate order: setContentView(getLayoutId()), initImmersionBar, parseIntentExtras,
 * initViews, initData; onDelayedInit runs once the first frame is posted. The activity is on
 * ActivityStack from onCreate until onDestroy.
 */
abstract class KiiBaseActivity : AppCompatActivity() {

    val startTimeMillis = System.currentTimeMillis()

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.addActivity(this)
        setContentView(getLayoutId())
        initImmersionBar()
        parseIntentExtras(intent?.extras)
        initViews()
        initData()
        postRunnable(Runnable { onDelayedInit() })
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        releaseResources()
        EventBus.unregister(this)
        ActivityStack.removeActivity(this)
        super.onDestroy()
    }

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews()

    protected open fun initData() {
        // do nothing
    }

    protected open fun onDelayedInit() {
        // do nothing
    }

    protected open fun parseIntentExtras(bundle: Bundle?) {
        // do nothing
    }

    protected open fun releaseResources() {
        // do nothing
    }

    protected open fun getStatusBarView(): View? {
        return null
    }

    protected open fun isStatusBarDarkFont(): Boolean {
        return false
    }

    /**
     * Draws the content under a transparent status bar, with getStatusBarView sized to fill it.
     */
    protected open fun initImmersionBar() {
        try {
            ImmersionBar.with(this)
                    .navigationBarEnable(false)
                    .statusBarDarkFont(isStatusBarDarkFont())
                    .keyboardEnable(false)
                    .statusBarView(getStatusBarView())
                    .init()
        } catch (throwable: Throwable) {
            if (AppGlobals.debugEnabled) {
                throwable.printStackTrace()
            }
        }
    }

    fun postRunnable(runnable: Runnable?, delay: Long = 0) {
        if (runnable != null) {
            if (delay > 0) {
                handler.postDelayed(runnable, delay)
            } else {
                handler.post(runnable)
            }
        }
    }

    /**
     * Like postRunnable, but the runnable is skipped once the activity is finishing or destroyed,
     * and anything it throws is swallowed.
     */
    fun postRunnableSafely(runnable: Runnable?, delay: Long) {
        if (runnable == null) {
            return
        }
        postRunnable(Runnable {
            if (!isFinishing && !isDestroyed) {
                try {
                    runnable.run()
                } catch (throwable: Throwable) {
                    if (AppGlobals.debugEnabled) {
                        throwable.printStackTrace()
                    }
                }
            }
        }, delay)
    }
}
