/*
 * Shows an ordered map of groups as one flat RecyclerView list, where each group has a header row
 * followed by one row per child, but only while the group is expanded. groupOffsets stores the
 * flat position of each header. findGroupIndex binary-searches it so that getItemViewType and
 * onBindViewHolder can tell headers from children and work out child indexes. Clicking a header
 * flips its expanded flag, recomputes the offsets and reports its child rows as inserted or
 * removed, while refreshData replaces every group and rebinds the list.
 */
package com.zalnevan.clean.master.common.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import view.click.DebouncedClickListener
import app.core.log.Logger.logError

/**
 * 支持展开收起的列表Adapter
 *
 * 分组有展开和折叠两种状态
 */
abstract class BaseExpandAdapter<K, E, VH : RecyclerView.ViewHolder> @JvmOverloads constructor(
    groups: LinkedHashMap<K, List<E>>? = null,
    defaultExpand: Boolean = true

) : RecyclerView.Adapter<VH>() {

    /**
     * Row kinds returned by getItemViewType; onCreateViewHolder builds a child holder for any
     * other value.
     */
    companion object {
        const val VIEW_TYPE_GROUP = 0
        const val VIEW_TYPE_CHILD = 1
    }

    var groups : List<ExpandGroup<K, List<E>>>? = buildGroups(groups, defaultExpand)
    /**
     * Entry i is the flat position of group i's header. Example: two expanded groups with 2 and 3
     * children give [0, 3] and seven rows in all.
     */
    var groupOffsets : IntArray? = null
    /**
     * Receives clicks on child rows only; header clicks toggle expansion instead.
     */
    private var childClickListener : OnChildClickListener? = null

    /**
     * Offsets are needed before the first layout because every position lookup searches them; with
     * no groups the array stays null and lookups fall back to group 0.
     */
    init {
        updateOffsets(groups = this.groups, rebuild = true)
    }

    /**
     * A null or empty map gives null rather than an empty list; group order follows the map's
     * insertion order and every group starts with the same expanded flag.
     */
    private fun buildGroups(data: LinkedHashMap<K, List<E>>?, defaultExpand: Boolean): List<ExpandGroup<K, List<E>>>? {
        if (data == null || data.isEmpty()) {
            return null
        }

        val groups = mutableListOf<ExpandGroup<K, List<E>>>()
        data.entries.forEach {
            val group = ExpandGroup(key = it.key, children = it.value, expanded = defaultExpand)
            groups.add(group)
        }
        return groups
    }

    fun setChildListener(listener: OnChildClickListener) {
        this.childClickListener = listener
    }

    fun getGroup(groupIndex: Int): ExpandGroup<K, List<E>>? {
        return groups?.getOrNull(groupIndex)
    }

    fun getGroupKey(groupIndex: Int): K? {
        return getGroup(groupIndex)?.key
    }

    fun getChildren(groupIndex: Int): List<E>? {
        return getGroup(groupIndex)?.children
    }

    fun getChild(groupIndex: Int, childIndex: Int) : E? {
        return getChildren(groupIndex)?.getOrNull(childIndex)
    }

    /**
     * A missing array or an index outside it counts as offset 0.
     */
    private fun getGroupOffset(groupIndex: Int) : Int {
        val offsets = groupOffsets
        if (offsets == null) {
            return 0
        }

        return offsets.getOrNull(groupIndex) ?: 0
    }

    /**
     * 二分法查找 position 在 groups 数组中的 groupIndex
     */
    fun findGroupIndex(itemPosition: Int): Int {
        // Finds the last group whose header position is not greater than itemPosition; index 0 is
        // never probed because its offset is always 0 and min starts there. Example with offsets
        // [0, 3]: position 4 tests mid 1, 4 > 3 moves min to 1 and the loop ends with group 1;
        // position 3 matches mid 1 exactly.
        val groupOffsets = groupOffsets ?: return 0
        var min = 0
        var max = groupOffsets.size
        while (max - min > 1) {
            val mid = (min + max) / 2
            if (itemPosition > groupOffsets[mid]) {
                min = mid
            } else if (itemPosition < groupOffsets[mid]) {
                max = mid
            } else {
                return mid
            }
        }
        return min
    }

    /**
     * With rebuild false the existing array is reused, so the group count must not have changed,
     * which holds for expand and collapse. A null or empty list returns without touching the
     * array.
     */
    fun updateOffsets(groups: List<ExpandGroup<K, List<E>>>?, rebuild: Boolean) {
        if (groups == null || groups.isEmpty()) {
            return
        }

        if (rebuild || groupOffsets == null) {
            groupOffsets = IntArray(groups.size)
        }

        var offset = 0
        for (idx in 0 until groups.size) {
            val group = groups[idx]
            val children = group.children

            groupOffsets!![idx] = offset
            offset += 1// group
            offset += if (children.isNullOrEmpty() || !group.expanded) 0 else children.size // children
        }
    }

    @JvmOverloads
    fun refreshData(groups: LinkedHashMap<K, List<E>>?, defaultExpand: Boolean = true) {
        // Full replacement: offsets are reallocated and the whole list is rebound.
        this.groups = buildGroups(groups, defaultExpand)
        updateOffsets(this.groups, true)
        notifyDataSetChanged()
        logError("devlog", groupOffsets.toString())
    }

    protected open fun onGroupExpandChanged(viewHolder: VH, groupIndex: Int, expand: Boolean) {
    }

    abstract fun onCreateGroupViewHolder(parent: ViewGroup): VH

    abstract fun onBindGroupViewHolder(holder: VH, groupIndex: Int)

    abstract fun onCreateChildViewHolder(parent: ViewGroup): VH

    abstract fun onBindChildViewHolder(holder: VH, groupIndex: Int, childIndex: Int)

    interface OnChildClickListener {
        fun onChildClick(v: View?, groupIndex: Int, childIndex: Int)
    }

    class ExpandGroup<K, E>(
        val key : K,
        val children: E, // should not be mutable
        var expanded: Boolean
    )

    override fun getItemCount(): Int {
        val groups = groups
        if (groups == null || groups.isEmpty()) {
            return 0
        }

        return groups.fold(0) { acc, group ->
            var count = acc
            if (group.children != null && group.expanded) {
                count += group.children.size
            }
            count + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        val groupIndex = findGroupIndex(position)
        val offset = getGroupOffset(groupIndex)
        // A position equal to its group's offset is the header; anything past it belongs to that
        // group's children.
        return if (position - offset > 0) {
            VIEW_TYPE_CHILD
        } else {
            VIEW_TYPE_GROUP
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return when(viewType) {
            VIEW_TYPE_GROUP -> {
                onCreateGroupViewHolder(parent)
            }

            VIEW_TYPE_CHILD -> {
                onCreateChildViewHolder(parent)
            }

            else -> onCreateChildViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val type = getItemViewType(position)
        val groupIndex = findGroupIndex(position)
        when(type) {
            VIEW_TYPE_GROUP -> {
                onBindGroupViewHolder(holder, groupIndex = groupIndex)
                holder.itemView.setOnClickListener(object : DebouncedClickListener() {

                    override fun onSafeClick(v: View?) {
                        // 切换分组打开或者关闭状态
                        val itemPosition = holder.adapterPosition
                        // No position while the list is being refreshed: nothing to toggle.
                        if (itemPosition == RecyclerView.NO_POSITION) return
                        // The position is read at click time, not captured at bind time, because
                        // expanding or collapsing an earlier group shifts this header.
                        val groupIndex = findGroupIndex(itemPosition)
                        val group = groups?.getOrNull(groupIndex)
                        if (group != null) {
                            val expand = !group.expanded
                            // The flag is flipped before expandGroup or collapseGroup because
                            // updateOffsets reads it to count the group's rows.
                            group.expanded = expand

                            onGroupExpandChanged(holder, groupIndex, expand)
                            if (expand) {
                                expandGroup(itemPosition, groupIndex)
                            } else {
                                collapseGroup(itemPosition, groupIndex)
                            }
                        }
                    }
                })
            }

            VIEW_TYPE_CHILD -> {
                val groupIndex = findGroupIndex(position)
                val offset = getGroupOffset(groupIndex)
                // Subtracts the header row. Example with offsets [0, 3]: position 5 lies in group
                // 1, so childIndex is 5 - 3 - 1 = 1.
                val childIndex = position - offset - 1
                onBindChildViewHolder(holder, groupIndex, childIndex)
                holder.itemView.setOnClickListener(object : DebouncedClickListener() {
                    override fun onSafeClick(v: View?) {
                        childClickListener?.onChildClick(v, groupIndex, childIndex)
                    }
                })
            }
        }
    }

    private fun expandGroup(position: Int, groupIndex: Int) {
        val group = getGroup(groupIndex)
        if (group == null) {
            return
        }

        // The inserted row count is the child list size, starting right after the header at
        // position + 1; offsets are recomputed before the notify so binding the new rows sees the
        // new layout.
        var insertCount = 0
        val childCount = getChildren(groupIndex)?.size
        if (!(childCount == null || childCount <= 0)) {
            insertCount = childCount
        }
        updateOffsets(this.groups, false)

        // notify
        notifyItemRangeInserted(position + 1, insertCount)
    }

    private fun collapseGroup(position: Int, groupIndex: Int) {
        val group = getGroup(groupIndex)
        if (group == null) {
            return
        }

        // Mirrors expandGroup: the child rows directly below the header are reported removed after
        // the offsets are recomputed.
        var removeCount = 0
        val childCount = getChildren(groupIndex)?.size
        if (!(childCount == null || childCount <= 0)) {
            removeCount = childCount
        }
        updateOffsets(this.groups, false)

        // notify
        notifyItemRangeRemoved(position + 1, removeCount)
    }
}
