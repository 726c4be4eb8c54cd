/*
 * Shows live progress while the shared junk scanner runs. onLazyLoad asks the scanner to start,
 * and scanListener forwards its events to a radar view for status text and running size, and to
 * the adapter for per-type rows. The listener is registered in initView and removed in
 * onDestroyCleanup. The bottom button and the back press both open an exit dialog that either
 * stays or finishes JunkOptimizeActivity.
 */
package com.zalnevan.clean.master.home.second.junk.fragment

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import view.click.DebouncedClickListener
import app.clean.format.FileSizeFormatter
import app.junk.JunkScanListener
import app.junk.ScannerRegistry
import app.junk.scan2.AppJunkScanner
import app.activity.ActivityStack
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.widget.CommonDialog
import com.zalnevan.clean.master.home.second.common.fragment.OptimizeBaseFragment
import com.zalnevan.clean.master.home.second.junk.JunkOptimizeActivity
import com.zalnevan.clean.master.home.second.junk.adapter.ScanningAdapter
import kotlinx.android.synthetic.main.fragment_junk_scanning.*

/**
 * 扫描中页面
 *
 */
class JunkScanningFragment : OptimizeBaseFragment() {

  private var adapter: ScanningAdapter? = null

  private var dataSource: AppJunkScanner? = ScannerRegistry.junkScanner

  override fun getLayoutId(): Int {
    return R.layout.fragment_junk_scanning
  }

  override fun initView(view: View) {

    // Registered before the adapter exists, so type and item events that arrive first are dropped
    // by the adapter's safe calls.
    dataSource?.addObserver(scanListener)

    junk_scanning_bottom_button?.setOnClickListener(object : DebouncedClickListener() {
      override fun onSafeClick(view: View?) {
        showExitDialog()
      }
    })

    context?.let { context ->
      adapter = ScanningAdapter(context)
      junk_scanning_recycler_view?.apply {
        adapter = this@JunkScanningFragment.adapter
        layoutManager = LinearLayoutManager(context)
      }
    }
  }

  // The scan is started here rather than in initView, so scanning waits for the base class's
  // lazy-load callback.
  override fun onLazyLoad() {
    dataSource?.tryStartScan()
  }

  fun showExitDialog() {
    val dialog = CommonDialog()
    dialog.apply {
      title = "确认要退出吗？"
      message = "清理未完成，大量垃圾会影响手机使用。"
      positiveText = "继续清理"
      negativeText = "确认退出"
      showNegativeButton = true
      positiveClickListener = DialogClickListener(0, dialog)
      negativeClickListener = DialogClickListener(1, dialog)
    }
    dialog.show(activity?.supportFragmentManager, "exit_scanning_dialog")
  }

  // Always consumes back and shows the same exit dialog as the bottom button.
  override fun isBackHandled(): Boolean {
    showExitDialog()
    return true
  }

  override fun onDestroyCleanup() {
    dataSource?.removeObserver(scanListener)
  }

  private val scanListener: JunkScanListener = object : JunkScanListener {
    override fun onCleanFinished() {
    }

    override fun onScanStarted() {
      junk_scanning_radar_view?.updateStatusText("开始扫描")
    }

    override fun onScanFinished() {
      junk_scanning_radar_view?.updateStatusText("完成")
    }

    // Splits the running size into number and unit, then invalidates the radar view so it redraws
    // with them.
    override fun onProgress(size: Long) {
      val sizePair = FileSizeFormatter.formatSize(size)
      junk_scanning_radar_view?.apply {
        sizeText = sizePair.first
        unitText = sizePair.second
        invalidate()
      }
    }

    override fun onRemainingSize(remainingSize: Long) {
    }

    // Makes the same adapter call as onItemFound, but passes true and the type's total, where
    // onItemFound passes false and one item's size. innerType picks the row.
    override fun onTypeFinished(innerType: String, totalSize: Long) {
      adapter?.updateJunkItem(innerType, totalSize, true)
    }

    override fun onItemFound(innerType: String?, itemSize: Long) {
      adapter?.updateJunkItem(innerType, itemSize, false)
    }

    override fun onPathFound(path: String) {
      junk_scanning_radar_view?.updateStatusText(path)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  // type 0 dismisses the dialog and leaves the scan running. type 1 also finishes
  // JunkOptimizeActivity through ActivityStack.
  private class DialogClickListener(
      private val type: Int,
      private val dialog: CommonDialog
  ) : View.OnClickListener {

    override fun onClick(v: View) {
      when (type) {
        0 -> {
          dialog.dismissAllowingStateLoss()
        }
        1 -> {
          dialog.dismissAllowingStateLoss()
          ActivityStack.finishActivityByClass(JunkOptimizeActivity::class.java)
        }
        else -> throw NullPointerException()
      }
    }
  }
}
