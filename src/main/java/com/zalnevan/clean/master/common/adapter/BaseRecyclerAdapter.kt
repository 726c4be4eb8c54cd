/*
 * Base list adapter over an optional mutable list, where a null list counts as empty.
 */
package com.zalnevan.clean.master.common.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView

abstract class BaseRecyclerAdapter<T, VH: RecyclerView.ViewHolder>(
        var context: Context,
        var items: MutableList<T>? = null

) : RecyclerView.Adapter<VH>() {

    override fun getItemCount(): Int {
        return items?.size?: 0
    }

    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: VH, position: Int) {

    }

    /**
     * Out-of-range positions, negatives included, return null instead of throwing.
     */
    fun getItem(position: Int): T? {
        return if(position < 0 || itemCount <= position) {
            null
        } else {
            items?.get(position)
        }
    }

}
