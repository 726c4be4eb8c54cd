/*
 * Shows the chat junk scan result. It gives a header total, a checkbox for the cache category and
 * per-category sizes, plus links to detail screens for videos, images, files and voice. onLazyLoad
 * starts a background scan whose callback updates the header and, when finished, selects the cache
 * category. All category sizes are read from JunkSizeCache, whether the scan filled it or a clean
 * changed it. The bottom button cleans only when the cache category is checked and has a nonzero
 * size. It shows a loading toast that onCleanFinished later dismisses before recomputing every
 * total.
 */
package com.zalnevan.clean.master.home.second.wechat.fragment

import android.annotation.SuppressLint
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.TextView
import view.click.DebouncedClickListener
import app.clean.format.FileSizeFormatter
import app.cache.wechat.ScanErrorConsumer
import app.cache.wechat.ScanCompleteAction
import app.cache.wechat.JunkSizeCache
import app.cache.wechat.JunkSizeConsumer
import app.cache.wechat.JunkSizeScanner
import app.cache.wechat.result.CleanFailureConsumer
import app.cache.wechat.result.CleanSuccessConsumer
import app.cache.wechat.result.WechatCacheClearer
import app.core.ui.AppIntents
import app.core.ui.ToastUtils
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.widget.CheckSelectView
import com.zalnevan.clean.master.home.second.wechat.WeChatFilesActivity
import com.zalnevan.clean.master.home.second.wechat.WeChatImageActivity
import com.zalnevan.clean.master.home.second.wechat.WeChatVideoActivity
import com.zalnevan.clean.master.home.second.wechat.WeChatVoiceActivity
import com.dordenia.common.app.KiiBaseFragment
import com.dordenia.common.widget.LoadingToast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 微信扫描结果页面
 */
class WeChatScanResultFragment : KiiBaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.kii_fragment_wechat_scan_result
    }

    /**
     * Holds at most one loading toast; a new clean dismisses any previous one first.
     */
    private var loadingToast: LoadingToast? = null

    /**
     * Starts the scan each time the lazy-load hook fires.
     */
    override fun onLazyLoad() {
        // onScanFinished checks the cache checkbox (state 1), which enables cleaning and fills in
        // the selected size and per-category sizes.
        val callback = object : JunkSizeCache.JunkScanCallback {
            override fun onSizeUpdated(sizeBytes: Long) {
                showHeaderSize(sizeBytes)
            }
            override fun onScanFinished() {
                view?.findViewById<CheckSelectView>(R.id.wechat_cache_junk_check_view)?.checkState = 1
                checkSelected = true
                updateSelectionText()
                updateSizeViews()
            }
        }
        // subscribeOn puts the scanner on the io scheduler wherever it is placed in the chain,
        // while observeOn delivers results to the callback on the main thread.
        Observable.create(JunkSizeScanner)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(JunkSizeConsumer(callback), ScanErrorConsumer(callback), ScanCompleteAction(callback))
    }

    /**
     * Sums every category from JunkSizeCache; a null collection counts as zero bytes.
     */
    private fun updateSizeViews() {
        val cacheSize = JunkSizeCache.cacheFiles?.sumOf { it.size } ?: 0L
        view?.findViewById<TextView>(R.id.wechat_cache_junk_size_view)?.let {
            it.text = FileSizeFormatter.formatSizeText(cacheSize)
        }

        // For the map-based categories, each value list is summed and a null list adds 0, so a map
        // with lists of 10 and 20 bytes gives 30.
        val videoSize = JunkSizeCache.videoFiles?.values?.sumOf { it?.sumOf { f -> f.size } ?: 0L } ?: 0L
        view?.findViewById<TextView>(R.id.wechat_other_video_size_view)?.let {
            it.text = FileSizeFormatter.formatSizeText(videoSize)
        }

        val imageSize = JunkSizeCache.imageFiles?.values?.sumOf { it?.sumOf { f -> f.size } ?: 0L } ?: 0L
        view?.findViewById<TextView>(R.id.wechat_other_image_size_view)?.let {
            it.text = FileSizeFormatter.formatSizeText(imageSize)
        }

        val otherSize = JunkSizeCache.residualFiles?.sumOf { it.size } ?: 0L
        view?.findViewById<TextView>(R.id.wechat_other_files_size_view)?.let {
            it.text = FileSizeFormatter.formatSizeText(otherSize)
        }

        // The document total is written into the view named wechat_other_voice_size_view.
        val docSize = JunkSizeCache.documentFiles?.sumOf { it.size } ?: 0L
        view?.findViewById<TextView>(R.id.wechat_other_voice_size_view)?.let {
            it.text = FileSizeFormatter.formatSizeText(docSize)
        }
    }

    override fun onViewReleased() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Re-reads the totals on each resume, so sizes reflect JunkSizeCache after returning from a
     * detail screen.
     */
    override fun onResume() {
        super.onResume()
        updateSizeViews()
    }

    /**
     * Until the scan finishes, the header reads zero and the selection shows the scanning text.
     */
    override fun initView(view: View) {
        // header
        showHeaderSize(0)
        updateSelectionText(true)

        // 微信缓存
        this.view?.findViewById<CheckSelectView>(R.id.wechat_cache_junk_check_view)?.checkChangedListener = object : CheckSelectView.OnCheckChangedListener {
            override fun onCheckChanged(checkState: Int) {
                // Only state 1 counts as selected; any other state turns cleaning off.
                checkSelected = (checkState == 1)
                updateSelectionText()
            }
        }

        // Each of the four category rows opens its detail activity with no extras.
        this.view?.findViewById<ConstraintLayout>(R.id.wechat_other_video_layout)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                AppIntents.startActivityWithExtras(context, WeChatVideoActivity::class.java, null)
            }
        })
        this.view?.findViewById<ConstraintLayout>(R.id.wechat_other_image_layout)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                AppIntents.startActivityWithExtras(context, WeChatImageActivity::class.java, null)
            }
        })
        this.view?.findViewById<ConstraintLayout>(R.id.wechat_other_files_layout)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                AppIntents.startActivityWithExtras(context, WeChatFilesActivity::class.java, null)
            }
        })
        this.view?.findViewById<ConstraintLayout>(R.id.wechat_other_voice_layout)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                AppIntents.startActivityWithExtras(context, WeChatVoiceActivity::class.java, null)
            }
        })

        // Starts the clean of the cache category on a background thread.
        this.view?.findViewById<TextView>(R.id.wechat_opt_bottom_button)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                // Cleaning is refused when the checkbox is off or the cache files total 0 bytes or
                // are null.
                if (!checkSelected || (JunkSizeCache.cacheFiles?.sumOf { it.size } ?: 0L) <= 0L) {
                    ToastUtils.showToast("当前没有可清理项")
                    return
                }
                // With no attached activity no loading toast is shown, but the clean still runs.
                activity?.let {
                    loadingToast?.dismissAllowingStateLoss()
                    loadingToast = ToastUtils.showLoadingToast(it, "清理中，请稍候...")
                }
                // The success and failure consumers receive this fragment, and results come back
                // on the main thread.
                Observable.create(WechatCacheClearer)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(CleanSuccessConsumer(this@WeChatScanResultFragment), CleanFailureConsumer(this@WeChatScanResultFragment))
            }
        })
    }

    /**
     * False until the scan finishes or the user checks the cache box.
     */
    private var checkSelected: Boolean = false

    /**
     * Closes and forgets the loading toast, then refreshes the texts from whatever JunkSizeCache
     * now holds.
     */
    fun onCleanFinished() {
        loadingToast?.dismissAllowingStateLoss()
        loadingToast = null

        updateSelectionText()
        // The header total is the sum of all five categories, unlike the selection text, which
        // counts only the cache category.
        showHeaderSize(JunkSizeCache.getCacheSize() + JunkSizeCache.getResidualSize() + JunkSizeCache.getImageSize()
                + JunkSizeCache.getVideoSize() + JunkSizeCache.getDocumentSize())
        updateSizeViews()
    }

    /**
     * The formatter returns a pair, split into the number text and its unit label.
     */
    private fun showHeaderSize(sizeBytes: Long) {
        val (text, unit) = FileSizeFormatter.formatSize(sizeBytes)
        view?.findViewById<TextView>(R.id.wechat_opt_header_size_view)?.text = text
        view?.findViewById<TextView>(R.id.wechat_opt_header_unit_view)?.text = unit
    }

    /**
     * With scanning true, or nothing selected, the header and button show zero and the generic
     * clean label whatever the cache holds.
     */
    @SuppressLint("SetTextI18n")
    private fun updateSelectionText(scanning: Boolean = false) {
        if (!checkSelected || scanning) {
            view?.findViewById<TextView>(R.id.wechat_opt_header_select_view)?.text = "已经选择：0.0KB"
            view?.findViewById<TextView>(R.id.wechat_opt_bottom_button)?.text = "一键清理"
            return
        }

        // The selected size is only the cache category's total, reused both for the header and for
        // the button label.
        val cacheSize = JunkSizeCache.cacheFiles?.sumOf { it.size } ?: 0L
        val sizeText = FileSizeFormatter.formatSizeText(cacheSize)
        view?.findViewById<TextView>(R.id.wechat_opt_header_select_view)?.text = "已经选择：" + sizeText
        view?.findViewById<TextView>(R.id.wechat_opt_bottom_button)?.text = "清理" + sizeText
    }

}
