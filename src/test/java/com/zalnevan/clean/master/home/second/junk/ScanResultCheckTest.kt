/*
 * Drives ScanResultAdapter's check logic without a RecyclerView: the test creates one group holder
 * and one child holder, binds them by hand and fires their check listeners directly. It then reads
 * the group's check state and size text after each change. The single "cache_files" group holds
 * items of 100, 200 and 700, so the expected sizes can be traced by adding the checked ones. It
 * finishes with JunkSizeCalculator.summarizeSelection on a partly checked list and on an empty
 * one.
 */
package com.zalnevan.clean.master.home.second.junk

import android.widget.FrameLayout
import app.clean.format.FileSizeFormatter
import app.clean.junk.selection.JunkSizeCalculator
import app.clean.model2.JunkItem
import com.zalnevan.clean.master.home.second.junk.adapter.ScanResultAdapter
import com.zalnevan.clean.master.home.second.junk.adapter.ScanResultAdapter.ScanResultViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScanResultCheckTest {

    /**
     * Every item goes into the "cache_files" group. The test expects all three to count as checked
     * before any listener fires.
     */
    private fun item(size: Long) = JunkItem().apply { junkType = "cache_files"; junkTotalSize = size }

    @Test
    fun groupCheckFollowsItsChildrenAndTheSizeCountsOnlyTheChecked() {
        val items = listOf(item(100), item(200), item(700))
        val context = RuntimeEnvironment.getApplication()
        val adapter = ScanResultAdapter(context, linkedMapOf("cache_files" to items))
        val events = ArrayList<String>()
        adapter.listener = object : ScanResultAdapter.OnCheckChangeListener {
            override fun onChildCheckChanged(junkItem: JunkItem, groupPosition: Int, childPosition: Int) {
                events.add("child $groupPosition/$childPosition")
            }
            override fun onGroupCheckChanged(groupKey: String, groupPosition: Int) {
                events.add("group $groupKey")
            }
        }
        val parent = FrameLayout(context)
        val group = adapter.onCreateGroupViewHolder(parent) as ScanResultViewHolder
        val child = adapter.onCreateChildViewHolder(parent) as ScanResultViewHolder
        // Rebinds group position 0 on each call, so the holder shows the adapter's current state.
        // Across the assertions, state 1 goes with all checked, 2 with some checked and 0 with
        // none.
        fun groupShows(): Pair<Int, String> {
            adapter.onBindGroupViewHolder(group, 0)
            return group.checkView!!.checkState to group.sizeView!!.text.toString()
        }

        // All three checked: 100 + 200 + 700 = 1000.
        assertEquals(1 to FileSizeFormatter.formatSizeText(1000), groupShows())
        // One child unchecked: the group is partly checked and shows the rest.
        adapter.onBindChildViewHolder(child, 0, 2)
        // Child 2 is the 700 item, so the group shows 100 + 200 = 300.
        child.checkView!!.checkChangedListener!!.onCheckChanged(0)
        assertEquals(2 to FileSizeFormatter.formatSizeText(300), groupShows())
        // The group's own check sets every child: none, then all.
        group.checkView!!.checkChangedListener!!.onCheckChanged(0)
        // Passing 0 to the group's listener writes through to each item's selected flag, not only
        // to the view.
        assertEquals(listOf(false, false, false), items.map { it.selected })
        assertEquals(0 to FileSizeFormatter.formatSizeText(0), groupShows())
        group.checkView!!.checkChangedListener!!.onCheckChanged(1)
        assertEquals(1 to FileSizeFormatter.formatSizeText(1000), groupShows())
        // The child change reports its group and child positions. Each group toggle reports the
        // map key, once per toggle.
        assertEquals(listOf("child 0/2", "group cache_files", "group cache_files"), events)

        // Counting all sizes ignores the checks; an empty list is unchecked and empty.
        items[0].selected = false
        // With item 0 unchecked, passing true still sums all 1000 bytes. The expected 2 equals the
        // number of items still checked.
        assertEquals(1000L to 2, JunkSizeCalculator.summarizeSelection(items, true))
        // An empty list with false gives zero size and a zero count.
        assertEquals(0L to 0, JunkSizeCalculator.summarizeSelection(emptyList(), false))
    }
}
