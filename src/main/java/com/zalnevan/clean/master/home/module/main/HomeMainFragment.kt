/*
 * Shows the home junk-scan screen: a circle bubble with the found size, a status line with the
 * path being scanned, a coloured background under the circle and a more-actions popup menu.
 * initView registers junkListener with the shared scanner and draws the last result. onLazyLoad
 * starts a scan when storage permission is held, and the listener then drives the bubble
 * animation, size and path text until onScanFinished picks the final colour. onShown resets the
 * button and colour when the screen is shown, and onDestroyCleanup removes the listener again.
 */
package com.zalnevan.clean.master.home.module.main

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import app.event.EventBus
import app.core.permission.PermissionHelper
import app.core.ui.AppIntents
import app.core.ui.DimenUtils
import app.clean.master.core.common.event.StoragePermissionEvent
import app.clean.format.FileSizeFormatter
import app.junk.JunkScanListener
import app.junk.JunkScanner
import app.junk.ScannerRegistry
import app.junk.scan2.AppJunkScanner
import view.click.DebouncedClickListener
import app.clean.home.listener.AgreementLinkClickListener
import app.clean.home.listener.HelpLinkClickListener
import app.clean.home.listener.NoOpTouchListener
import app.clean.home.listener.PopupDismissListener
import app.clean.home.bubble.CircleBubbleAnimatorListener
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.HomeNavFragment
import com.zalnevan.clean.master.home.module.main.widget.BackgroundView
import com.zalnevan.clean.master.home.module.main.widget.CircleBubbleView
import com.zalnevan.clean.master.home.second.junk.JunkOptimizeActivity
import com.zalnevan.feedback.activity.FeedbackMainActivity

/**
 * Home tab for the junk scan. It observes the shared junk scanner while its view exists and colours
 * the circle by whether the found size passes the threshold.
 */
class HomeMainFragment : HomeNavFragment() {

    companion object {
        /**
         * Threshold in bytes, 102400; a total of exactly 102400 is not over it, but 102401 is.
         */
        private const val CLEAN_THRESHOLD = 1024L * 100
    }

    /**
     * Each callback reaches the screen through view?., so a callback that arrives while the
     * fragment has no view changes nothing. Only the path, progress, start and finish callbacks
     * touch the UI; the others are ignored here.
     */
    private val junkListener = object : JunkScanListener {
        override fun onCleanFinished() = Unit

        override fun onItemFound(innerType: String?, size: Long) = Unit

        override fun onPathFound(path: String) {
            // Only the tail of a long path is shown. With maxTextLength 32, a 40-character path
            // shows the prefix, then "..." and its last 32 characters, and an empty path clears
            // the text.
            view?.findViewById<TextView>(R.id.main_fragment_junk_text_view)?.text =
                if (path.isNullOrEmpty())
                    null
                else if (path.length <= maxTextLength)
                    "扫描：$path"
                else
                    "扫描：...${path.substring(path.length - maxTextLength)}"
        }

        override fun onTypeFinished(innerType: String, size: Long) = Unit

        override fun onRemainingSize(remainingSize: Long) = Unit

        // The reported byte count is split by FileSizeFormatter into a number and a unit for the
        // bubble.
        override fun onProgress(bytes: Long) {
            val (sizeVal, sizeUnit) = FileSizeFormatter.formatSize(bytes)
            view?.findViewById<CircleBubbleView>(R.id.main_fragment_junk_circle_bubble)
                ?.setValueAndUnit(sizeVal, sizeUnit)
        }

        override fun onScanFinished() {
            view?.findViewById<CircleBubbleView>(R.id.main_fragment_junk_circle_bubble)
                ?.cancelAnimator()
            view?.findViewById<TextView>(R.id.main_fragment_junk_text_view)?.text = ""
            // After the scan, the colour follows the total it found. A null total counts as
            // not over the threshold, which gives green.
            setCleanColor(!isOverThreshold(cleaner?.totalSize))
        }

        // The animation starts only if it is not already running, so a repeated start callback
        // does not restart it. Old update listeners are removed first so that one
        // CircleBubbleAnimatorListener drives the bubble instead of one more per restart.
        override fun onScanStarted() {
            view?.findViewById<TextView>(R.id.main_fragment_junk_text_view)?.text =
                "开始扫描..."
            view?.findViewById<CircleBubbleView>(R.id.main_fragment_junk_circle_bubble)
                ?.apply {
                    if (!animator.isRunning) {
                        animator.removeAllUpdateListeners()
                        animator.addUpdateListener(CircleBubbleAnimatorListener(this))
                        animator.start()
                    }
                }
        }
    }
    /**
     * Read once when the fragment is created. If the registry has no scanner, every scanner step
     * below is skipped and initView shows 0.0 KB on green.
     */
    private val cleaner: AppJunkScanner? =
        ScannerRegistry.junkScanner
    private val maxTextLength = 32
    var popupWindow: PopupWindow? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_home_main
    }

    override fun getStatusBarView(): View? {
        return view?.findViewById(R.id.main_status_fit_view)
    }

    /**
     * Undoes the addObserver call in initView, so the shared scanner stops calling junkListener
     * for this fragment.
     */
    override fun onDestroyCleanup() {
        cleaner?.apply {
            removeObserver(junkListener)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(view: View) {
        cleaner?.apply {
            addObserver(junkListener)
        }

        this.view?.findViewById<ImageView>(R.id.main_fragment_junk_clean_image_view)
            ?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Without storage permission, the tap only posts StoragePermissionEvent
                        // for another part of the app to handle. With it, JunkOptimizeActivity
                        // opens with no extras.
                        if (!PermissionHelper.hasStoragePermissions(activity)) {
                            EventBus.post(StoragePermissionEvent())
                        } else {
                            AppIntents.startActivityWithExtras(
                                context,
                                JunkOptimizeActivity::class.java,
                                null
                            )
                        }
                    }
                }
            )

        this.view?.findViewById<ImageView>(R.id.main_title_more_actions)?.apply {
            setOnClickListener(object : DebouncedClickListener() {
                override fun onSafeClick(v: View?) {
                    // Dismissing any earlier popup first keeps one menu open at a time, and the
                    // window is dimmed to 0.7 alpha while the menu shows.
                    popupWindow?.dismiss()
                    setWindowAlpha(0.7f)
                    val layout = layoutInflater.inflate(R.layout.popup_menu, null, false)
                    // The popup is 100dp wide and wraps its height. The fourth argument makes it
                    // focusable, and the transparent ColorDrawable gives the popup window no fill
                    // of its own.
                    popupWindow = PopupWindow(layout, DimenUtils.dpToPx(100f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
                        isTouchable = true
                    }
                    popupWindow?.setTouchInterceptor(NoOpTouchListener)
                    popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    popupWindow?.setOnDismissListener(PopupDismissListener(this@HomeMainFragment))
                    layout.findViewById<View>(R.id.more_menu_item_help)
                        .setOnClickListener(HelpLinkClickListener(this@HomeMainFragment))
                    layout.findViewById<View>(R.id.more_menu_item_agreement)
                        .setOnClickListener(AgreementLinkClickListener(this@HomeMainFragment))
                    layout.findViewById<View>(R.id.more_menu_item_feedback).setOnClickListener {
                        popupWindow?.dismiss()
                        AppIntents.startActivityWithExtras(context, FeedbackMainActivity::class.java, null)
                    }
                    // The anchor is looked up by id because, inside the listener object, this
                    // refers to the listener and not to the ImageView.
                    popupWindow?.showAsDropDown(this@HomeMainFragment.view?.findViewById<ImageView>(R.id.main_title_more_actions))
                }
            })
        }

        // 已有扫描结果时直接显示垃圾大小
        if ((cleaner?.state ?: JunkScanner.STATE_NONE) == JunkScanner.STATE_SCANNED) {
            // A finished scan is redrawn from totalSize. For example, 51200 bytes is not over
            // CLEAN_THRESHOLD, so setCleanColor(true) gives green.
            val (sizeVal, sizeUnit) = FileSizeFormatter.formatSize(cleaner?.totalSize ?: 0L)
            this.view?.findViewById<CircleBubbleView>(R.id.main_fragment_junk_circle_bubble)
                ?.setValueAndUnit(sizeVal, sizeUnit)
            setCleanColor(!isOverThreshold(cleaner?.totalSize))
        } else {
            // With no finished scan, including when there is no scanner, the circle starts green
            // with 0.0 KB, and invalidate asks for a redraw with the new texts.
            setCleanColor(true)
            this.view?.findViewById<CircleBubbleView>(R.id.main_fragment_junk_circle_bubble)?.apply {
                valueText = "0.0"
                unitText = "KB"
                invalidate()
            }
        }
    }

    override fun onLazyLoad() {
        // A scan is requested only when storage permission is already held. Otherwise the screen
        // keeps its initial state until the clean button posts StoragePermissionEvent.
        if (PermissionHelper.hasStoragePermissions(activity)) {
            cleaner?.tryStartScan()
        }
    }

    override fun onShown() {
        cleaner?.apply {
            // An unfinished or expired scan shows the clean image button on red. A finished, fresh
            // scan shows the text instead and resets the bubble to 0.0 KB.
            if (!isCleanFinished() || isExpired()) {
                setCleanColor(false)
                view?.findViewById<TextView>(R.id.main_fragment_junk_clean_text_view)?.visibility = View.GONE
                view?.findViewById<ImageView>(R.id.main_fragment_junk_clean_image_view)?.visibility = View.VISIBLE
            } else {
                setCleanColor(true)
                view?.findViewById<TextView>(R.id.main_fragment_junk_clean_text_view)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.main_fragment_junk_clean_image_view)?.visibility = View.GONE
                // The animator is cancelled before the reset, so the bubble is left still at 0.0
                // KB.
                view?.findViewById<CircleBubbleView>(R.id.main_fragment_junk_circle_bubble)?.cancelAnimator()
                view?.findViewById<CircleBubbleView>(R.id.main_fragment_junk_circle_bubble)?.apply {
                    valueText = "0.0"
                    unitText = "KB"
                    invalidate()
                }
            }
        }
    }

    /**
     * 判断是否需要清理（大于 100KB 返回 true，否则 false）
     */
    fun isOverThreshold(size: Long?): Boolean {
        // A null size means no total is known and counts as not over. For example, 204800 bytes
        // returns true.
        return size != null && size > CLEAN_THRESHOLD
    }

    /**
     * 根据 [isOverThreshold] 的结果设置背景色
     */
    fun setCleanColor(isGreen: Boolean) {
        // Callers pass !isOverThreshold(...), so true paints #4DC186 and false paints #ED5858 on
        // the BackgroundView.
        if (isGreen) {
            // 绿色
            view?.findViewById<BackgroundView>(R.id.main_circle_clean_background_view)
                ?.setColor(Color.parseColor("#4DC186"))
        } else {
            view?.findViewById<BackgroundView>(R.id.main_circle_clean_background_view)
                ?.setColor(Color.parseColor("#ED5858"))
        }
    }

    /**
     * 设置窗口透明度
     */
    fun setWindowAlpha(alpha: Float) {
        // Does nothing when the fragment has no activity or the window has no attributes.
        val window = activity?.window ?: return
        val lp = window.attributes ?: return

        // 当 alpha < 1.0 时，添加 FLAG_DIM_BEHIND 以显示变暗效果
        if (alpha < 1.0f) {
            // An alpha below 1 also turns on dimming behind the window, and 1.0 clears it, so
            // setWindowAlpha(1f) undoes setWindowAlpha(0.7f).
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        lp.alpha = alpha
        // Assigning the attributes back to the window is what makes it apply the changed alpha.
        window.attributes = lp
    }

}
