package com.dordenia.common.app

// 0 runs the fragment's lazy load, 1 does nothing
internal class Action(private val action: Int, private val fragment: KiiBaseFragment) : Runnable {
    override fun run() {
        when (action) {
            // Codes other than 0 and 1 throw when the handler runs this.
            0 -> fragment.onLazyLoad()
            1 -> return
            else -> throw NullPointerException()
        }
    }

}
