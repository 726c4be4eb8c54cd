/*
 * Puts horizontalSpace on the left and right of every item, and verticalSpace above every item
 * except adapter position 0, which gets no top gap; the bottom offset is never set.
 */
package com.zalnevan.feedback.helper

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class SpaceItemDecoration(
    private val horizontalSpace: Int,
    private val verticalSpace: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = horizontalSpace
        outRect.right = horizontalSpace
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = 0
        } else {
            outRect.top = verticalSpace
        }
    }

}
