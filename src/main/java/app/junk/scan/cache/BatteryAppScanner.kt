/*
 * Gets running processes as JunkItems and keeps them in one list, kills the selected ones on
 * clean, and returns them under one category key. Call scan first: before it, clean reports 0 and
 * buildCategoryMap returns an empty map. reset clears the list.
 */
package app.junk.scan.cache

import android.content.Context
import app.base.AppGlobals
import app.clean.junk.selection.JunkSizeCalculator
import app.junk.JunkCallback
import app.clean.model2.JunkItem
import app.junk.JunkScanner
import app.junk.scan.RunningProcessScanner
import app.clean.util.FileUtils

class BatteryAppScanner(private val context: Context) : JunkScanner() {
    /**
     * Null until scan runs, and null again after reset.
     */
    private var junkItems: List<JunkItem>? = null

    // Kills every selected scanned process and reports the freed size; the first failure stops the
    // loop.
    override fun clean(callback: JunkCallback?) {
        var totalSize = 0L
        val items = junkItems
        if (items != null) {
            try {
                for (item in items) {
                    if (!item.selected) continue
                    FileUtils.killProcess(item.packageName, item.pid)
                    // Added only after killProcess returns, so an item whose kill throws is not
                    // counted.
                    totalSize += item.junkTotalSize
                }
            } catch (e: Throwable) {
                if (AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
            }
        }
        // Still called after a failure, with the sum counted so far.
        callback?.onCleaned(totalSize)
    }

    override fun scan(callback: JunkCallback?) {
        // clean later kills this scan result, and reset clears it.
        junkItems = RunningProcessScanner.scanRunningProcesses(context, callback, this)
        JunkSizeCalculator.summarizeSelection(junkItems, true).first.toLong()
    }

    override fun reset() {
        junkItems = null
    }

    fun buildCategoryMap(): LinkedHashMap<String, List<JunkItem>> {
        val map = LinkedHashMap<String, List<JunkItem>>()
        val items = junkItems
        // A null or empty scan result adds no key.
        if (!items.isNullOrEmpty()) {
            map["powerst_app"] = items
        }
        return map
    }
}
