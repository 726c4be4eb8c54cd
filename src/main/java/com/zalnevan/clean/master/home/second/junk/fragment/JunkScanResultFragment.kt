/*
 * Shows the finished junk scan as a grouped, checkable list, with the scanner's total size and the
 * selected size on screen. Both the list and the size texts read the shared scanner. initView
 * fills the adapter, registers scanListener and hooks check changes to recompute the selected
 * size. onScanFinished rebuilds the list and the sizes, and onDestroyCleanup unregisters the
 * listener.
 */
package com.zalnevan.clean.master.home.second.junk.fragment

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import view.click.DebouncedClickListener
import app.clean.format.FileSizeFormatter
import app.junk.optimize.ShowClearFinishRunnable
import app.junk.JunkScanListener
import app.junk.ScannerRegistry
import app.clean.model2.JunkItem
import app.junk.scan2.AppJunkScanner
import app.activity.ActivityStack
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.widget.CommonDialog
import com.zalnevan.clean.master.home.second.common.fragment.OptimizeBaseFragment
import com.zalnevan.clean.master.home.second.junk.JunkOptimizeActivity
import com.zalnevan.clean.master.home.second.junk.adapter.ScanResultAdapter
import kotlinx.android.synthetic.main.fragment_junk_scan_result.*

/**
 * 扫描结果页面：用于展示扫描结果列表
 *
 */
class JunkScanResultFragment : OptimizeBaseFragment() {

  // Null until initView finds a context, and every use is a safe call. Without a context, the list
  // and the check callbacks do nothing.
  private var adapter: ScanResultAdapter? = null

  // The shared scanner, read once at construction, feeds both the list contents and every size
  // total.
  private var dataSource: AppJunkScanner? = ScannerRegistry.junkScanner

  override fun getLayoutId(): Int {
    return R.layout.fragment_junk_scan_result
  }

  override fun initView(view: View) {
    // The clean button only acts when the host is JunkOptimizeActivity, where it posts
    // ShowClearFinishRunnable with a delay argument of 20. In any other host a tap does nothing.
    junk_scan_result_bottom_button?.setOnClickListener(object : DebouncedClickListener() {
      override fun onSafeClick(view: View?) {
        val activity = this@JunkScanResultFragment.activity
        if (activity is JunkOptimizeActivity) {
          activity.postRunnable(ShowClearFinishRunnable(activity), 20)
        }
      }
    })
    context?.let {
      adapter = ScanResultAdapter(it)

      junk_scan_result_recycler_view?.apply {
        adapter = this@JunkScanResultFragment.adapter
        layoutManager = LinearLayoutManager(it)
      }
      // The groups are built once from the current category map. After this they are rebuilt only
      // when the scan reports onScanFinished.
      adapter?.refreshData(dataSource?.buildCategoryMap())
    }
    // Registered even when there was no context, so onDestroyCleanup has to remove it from the
    // shared scanner.
    dataSource?.addObserver(scanListener)

    // Group and child changes both recompute the whole selected total from the scanner, rather
    // than adjusting it by the changed item.
    adapter?.listener = object : ScanResultAdapter.OnCheckChangeListener {
      override fun onGroupCheckChanged(groupKey: String, groupPosition: Int) {
        refreshSelectedSize()
      }

      override fun onChildCheckChanged(junkItem: JunkItem, groupPosition: Int, childPosition: Int) {
        refreshSelectedSize()
      }
    }

    refreshSelectedSize()
  }

  // Sums junkTotalSize over the selected items of every category, and a null or empty map gives 0.
  // For example, selected items of 300 and 200 plus an unselected 100 give 500, which goes to the
  // bubble and the clean button.
  private fun refreshSelectedSize() {
    val categoryMap = dataSource?.buildCategoryMap()
    val isEmpty: Boolean = categoryMap?.isEmpty() ?: true
    var selectedSize = 0L
    if (!isEmpty) {
      categoryMap!!.forEach {
        it.value.forEach {
          if (it.selected) {
            selectedSize += it.junkTotalSize
          }
        }
      }
    }
    updateSizeText(selectedSize)
    updateBottomButton(selectedSize)
  }

  @SuppressLint("SetTextI18n")
  fun updateSizeText(selectedSize: Long) {
    // The headline shows the scanner's whole total, split into number and unit. Only the bubble
    // depends on selectedSize.
    val totalSize = dataSource?.totalSize ?: 0L
    val sizePair = FileSizeFormatter.formatSize(totalSize)
    val size = sizePair.first
    val unit = sizePair.second
    junk_scan_result_size_view?.text = size
    junk_scan_result_unit_view?.text = unit
    junk_scan_result_bubble_view?.text =
        "已勾选：" + FileSizeFormatter.formatSizeText(selectedSize)
  }

  private val scanListener: JunkScanListener = object : JunkScanListener {
    override fun onCleanFinished() {
    }

    override fun onScanStarted() {
    }

    // Repeats refreshSelectedSize's sum after a completed scan. buildCategoryMap is called twice,
    // once for the adapter and once for the sum.
    override fun onScanFinished() {
      adapter?.refreshData(dataSource?.buildCategoryMap())

      val categoryMap = dataSource?.buildCategoryMap()
      val isEmpty: Boolean = categoryMap?.isEmpty() ?: true
      var selectedSize = 0L
      if (!isEmpty) {
        categoryMap!!.forEach {
          it.value.forEach {
            if (it.selected) {
              selectedSize += it.junkTotalSize
            }
          }
        }
      }
      updateSizeText(selectedSize)
      updateBottomButton(selectedSize)
    }

    override fun onProgress(size: Long) {
    }

    override fun onRemainingSize(remainingSize: Long) {
    }

    override fun onTypeFinished(innerType: String, size: Long) {
    }

    override fun onItemFound(innerType: String?, itemSize: Long) {
    }

    override fun onPathFound(path: String) {
    }
  }

  @SuppressLint("SetTextI18n")
  fun updateBottomButton(selectedSize: Long) {
    junk_scan_result_bottom_button?.text = "清理：${FileSizeFormatter.formatSizeText(selectedSize)}"
  }

  override fun onDestroyCleanup() {
    dataSource?.removeObserver(scanListener)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  // Always consumes back by showing a confirm dialog instead of leaving.
  override fun isBackHandled(): Boolean {
    val dialog = CommonDialog()
    dialog.apply {
      title = "确认要退出吗？"
      message = "清理未完成，大量垃圾会影响手机使用。"
      positiveText = "继续清理"
      negativeText = "确认退出"
      showNegativeButton = true
      positiveClickListener = ExitDialogClickListener(0, dialog)
      negativeClickListener = ExitDialogClickListener(1, dialog)
    }
    dialog.show(activity?.supportFragmentManager, "exit_scanning_dialog")
    return true
  }

  // type 0 only dismisses the dialog. type 1 also finishes JunkOptimizeActivity through
  // ActivityStack.
  private class ExitDialogClickListener(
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
