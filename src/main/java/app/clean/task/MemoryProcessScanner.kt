package app.clean.task

import android.content.Context
import app.base.AppGlobals
import app.clean.junk.selection.JunkSizeCalculator
import app.clean.model2.JunkItem
import app.clean.util.FileUtils
import app.junk.JunkCallback
import app.junk.JunkScanner
import app.junk.scan.RunningProcessScanner

/**
 * 正在运行的进程扫描器
 * 扫描正在运行的进程，清理时终止这些进程
 */
class MemoryProcessScanner(private val context: Context) : JunkScanner() {

    var junkList: MutableList<JunkItem>? = null
    var totalSize: Long = 0

    /**
     * Kills each selected scanned item's process and reports the summed junkTotalSize. With no
     * prior scan it kills nothing and reports 0.
     */
    override fun clean(callback: JunkCallback?) {
        // 终止扫描到的进程，并统计释放的大小
        var totalTerminatedSize: Long = 0
        // A throwable from one item ends the loop, so the reported total covers only the items
        // handled before it.
        try {
            junkList?.filter { it.selected }?.forEach { junkItem ->
                FileUtils.killProcess(junkItem.packageName, junkItem.pid)
                totalTerminatedSize += junkItem.junkTotalSize
            }
        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }
        callback?.onCleaned(totalTerminatedSize)
    }

    override fun scan(callback: JunkCallback?) {
        // 扫描正在运行的进程
        junkList = RunningProcessScanner.scanRunningProcesses(context, callback, this)

        // 计算总大小
        // Only the first value of the returned pair is kept.
        totalSize = JunkSizeCalculator.summarizeSelection(junkList, true).first
    }

    override fun reset() {
        junkList = null
        totalSize = 0
    }
}
