/*
 * Returns total junk size and a check state for a list; countAllSizes sums every item's
 * junkTotalSize, otherwise only selected ones count, and a null or empty list gives 0 and 0.
 */
package app.clean.junk.selection

import app.clean.model2.JunkItem

object JunkSizeCalculator {

    fun summarizeSelection(junks: List<JunkItem>?, countAllSizes: Boolean): Pair<Long, Int> {
        if (junks == null || junks.isEmpty()) {
            return 0L to 0
        }

        var totalSize = 0L
        var hasSelected = false
        var hasUnselected = false
        var index = 0
        while (index < junks.size) {
            val item = junks[index]
            if (countAllSizes || item.selected) {
                totalSize += item.junkTotalSize
            }
            if (item.selected) {
                hasSelected = true
            } else {
                hasUnselected = true
            }
            index++
        }

        // 1 为全部选中，2 为部分选中，0 为全部未选中
        val state = when {
            hasSelected && !hasUnselected -> 1
            // Reached when both flags are set, e.g. one selected and one unselected item.
            hasSelected -> 2
            else -> 0
        }
        return totalSize to state
    }
}
