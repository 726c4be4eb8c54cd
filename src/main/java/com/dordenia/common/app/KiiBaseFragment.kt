/*
 * Base fragment that inflates its layout once and keeps the root view across view recreations.
 * onCreateView returns the cached view, and onViewCreated runs initView only for a freshly
 * inflated root and then tries lazyLoad. setUserVisibleHint tries lazyLoad too, so whichever of
 * view creation or becoming visible comes second queues onLazyLoad. That call runs once per
 * instance, through a main-looper handler whose pending posts are dropped in onDestroy. Subclasses
 * supply the layout id and initView, and may override the status bar, lazy load and cleanup hooks.
 */
package com.dordenia.common.app

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import app.base.AppGlobals
import app.event.EventBus
import com.gyf.immersionbar.ImmersionBar
import java.lang.ref.SoftReference

abstract class KiiBaseFragment : Fragment() {
    /**
     * Kept after onDestroyView, so coming back to the fragment reuses the same View and its state
     * instead of inflating again.
     */
    private var rootView: View? = null

    private var initialized = false
    private var loaded = false
    /**
     * Posts run on the main thread whatever thread calls postRunnable.
     */
    private val handler = SafeHandler(this)
    /**
     * A null runnable is ignored, and a delay of zero or less posts without delay.
     */
    protected fun postRunnable(runnable: Runnable?, delay: Long = 0) {
        if (runnable != null) {
            if(delay > 0) {
                handler.postDelayed(runnable, delay)
            } else {
                handler.post(runnable)
            }
        }
    }

    private fun lazyLoad() {
        // Needs both a visible hint and an initialized view. For example, a hint of true that
        // arrives before onViewCreated does nothing, and the later onViewCreated call queues the
        // load; loaded keeps it to one queue per instance.
        if (!loaded && userVisibleHint && initialized) {
            loaded = true
            // Posted rather than called directly, so onLazyLoad runs after the current lifecycle
            // callback has returned.
            postRunnable(Action(0, this))
        }

        if (userVisibleHint && initialized) {
            postRunnable(Action(1, this))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if(rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
            // Reset only for a new inflation, so initView runs again just when there is a new view
            // to set up.
            initialized = false
        } else {
            try {
                val parent : ViewParent? = rootView!!.parent
                // The cached view can still be attached to the previous container, and a View with
                // a parent cannot be added to another, so it is detached before being returned.
                if(parent != null && parent is ViewGroup) {
                    parent.removeView(rootView)
                }
            } catch (exception: Throwable) {
                if(AppGlobals.debugEnabled) {
                    exception.printStackTrace()
                }
            }
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued runnables, including a pending lazy load, so none run after destroy.
        handler.removeCallbacksAndMessages(null)
        onDestroyCleanup()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistered on every view teardown, while the fragment object itself may live on.
        EventBus.unregister(this)
        onViewReleased()
    }

    open fun onDestroyCleanup() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val statusBarView = getStatusBarView()
        if(statusBarView != null) {
            try {
                ImmersionBar.with(this)
                        .navigationBarEnable(false)
                        .statusBarDarkFont(false)
                        .keyboardEnable(false)
                        .statusBarView(statusBarView)
                        .init()
            } catch (throwable: Throwable) {
                if(AppGlobals.debugEnabled) {
                    throwable.printStackTrace()
                }
            }
        }
        // Guards initView so a reused cached root is not set up twice.
        if(!initialized) {
            initialized = true
            initView(view)
        }
        lazyLoad()
    }

    protected open fun getStatusBarView() : View? {
        return null
    }

    /**
     * Final so a subclass cannot drop the lazyLoad trigger on visibility changes.
     */
    final override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        lazyLoad()
    }

    open fun onLazyLoad() {
        // do nothing
    }

    @LayoutRes
    protected abstract fun getLayoutId(): Int
    protected abstract fun initView(rootView: View)
    protected open fun onViewReleased() {
        // do nothing
    }

    class SafeHandler(fragment: KiiBaseFragment) : Handler(Looper.getMainLooper()) {
        val fragmentRef: SoftReference<KiiBaseFragment> = SoftReference(fragment)
        override fun handleMessage(msg: Message?) {
            fragmentRef.get()?.let { target ->

            }
        }
    }
}
