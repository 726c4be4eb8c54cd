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

    var uncheckedRes: Int = 2131492896
    var partialRes: Int = 2131492894
    var checkedRes: Int = 2131492895
    var checkState:Int =0
        set(value) {
            field = value
            updateImage()
        }

    fun updateImage() {
        // 0 is unchecked, 1 is checked and 2 is partial. Any other value shows the unchecked
        // image.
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
        // The images are read and the click listener is attached only when the view has
        // attributes, as when inflated from XML. A view built in code gets neither.
        if (attrs != null) {

            val typeArray = context.obtainStyledAttributes(attrs, R.styleable.CheckSelectView)
            // Indices 0 to 2 follow the attribute order in R.styleable.CheckSelectView. A missing
            // attribute keeps the field's initial resource.
            uncheckedRes = typeArray?.getResourceId(0, 2131492896) ?: 2131492896
            partialRes = typeArray?.getResourceId(1, 2131492894) ?: 2131492894
            checkedRes = typeArray?.getResourceId(2, 2131492895) ?: 2131492895
            typeArray?.recycle()

            // 设置为unchecked
            setImageResource(uncheckedRes)

            // 选择点击事件
            val checkListener = CheckSelectClickListener(this)
            this.setOnClickListener(checkListener)
        }
    }


    interface OnCheckChangedListener {
        fun onCheckChanged(state: Int)
    }
}
