/*
 * Image view showing a three-state check mark: state 1 is checked, 2 is partial and any other
 * value is unchecked. Assigning checkState swaps the image at once, and the three images can be
 * replaced through the CheckSelectView XML attributes.
 */
package com.zalnevan.clean.master.common.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

import com.zalnevan.clean.master.R
import app.clean.select.click.CheckSelectClickListener

class CheckSelectView @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet?=null,
                                                defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    var uncheckedRes: Int = R.mipmap.check_select_unchecked
    var partialRes: Int = R.mipmap.check_select_partial
    var checkedRes: Int = R.mipmap.check_select_checked
    /**
     * The setter refreshes the image even when the value is unchanged.
     */
    var checkState:Int =0
        set(value) {
            field = value
            updateImage()
        }

    fun updateImage() {
        when(checkState) {
            2 -> {
                setImageResource(partialRes)
            }

            1 -> {
                setImageResource(checkedRes)
            }

            else -> {
                setImageResource(uncheckedRes)
            }
        }
    }

    var checkChangedListener: OnCheckChangedListener? = null

    init {
        // Only a view inflated with attributes gets the initial unchecked image and the click
        // listener; a view built in code keeps the default images and shows none until checkState
        // is set.
        if (attrs != null) {

            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckSelectView)
            // Indexes 0, 1 and 2 are attribute positions in the styleable; a missing attribute
            // keeps the default image.
            uncheckedRes = typedArray?.getResourceId(0, R.mipmap.check_select_unchecked) ?: R.mipmap.check_select_unchecked
            partialRes = typedArray?.getResourceId(1, R.mipmap.check_select_partial) ?: R.mipmap.check_select_partial
            checkedRes = typedArray?.getResourceId(2, R.mipmap.check_select_checked) ?: R.mipmap.check_select_checked
            typedArray?.recycle()

            // 设置为unchecked
            setImageResource(uncheckedRes)

            // 选择点击事件
            setOnClickListener(CheckSelectClickListener(this))
        }
    }


    interface OnCheckChangedListener {
        fun onCheckChanged(state: Int)
    }
}
