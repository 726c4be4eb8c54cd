// Stand-in for the ImmersionBar library (com.gyf.immersionbar), which no registry serves for the
// android.support libraries this app is built on. Only the members the app calls: it makes the
// status bar transparent over the content and sizes the given view to the status bar's height.
package com.gyf.immersionbar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.support.v4.app.Fragment
import android.view.View
import android.view.WindowManager

class ImmersionBar private constructor(private val activity: Activity) {

    private var navigationBarEnabled = true
    private var darkFont = false
    private var keyboardEnabled = false
    private var statusBarView: View? = null

    companion object {
        @JvmStatic
        fun with(activity: Activity): ImmersionBar = ImmersionBar(activity)

        @JvmStatic
        fun with(fragment: Fragment): ImmersionBar = ImmersionBar(fragment.requireActivity())

        /** The status bar's height in pixels, 0 when the platform does not say. */
        @JvmStatic
        fun getStatusBarHeight(activity: Activity): Int {
            val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        }
    }

    fun navigationBarEnable(enable: Boolean) = apply { navigationBarEnabled = enable }

    fun statusBarDarkFont(isDarkFont: Boolean) = apply { darkFont = isDarkFont }

    fun keyboardEnable(enable: Boolean) = apply { keyboardEnabled = enable }

    fun statusBarView(view: View?) = apply { statusBarView = view }

    fun init() {
        val window = activity.window
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = flags
        if (keyboardEnabled) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        statusBarView?.let { view ->
            val params = view.layoutParams
            if (params != null) {
                params.height = getStatusBarHeight(activity)
                view.layoutParams = params
            }
        }
    }
}
