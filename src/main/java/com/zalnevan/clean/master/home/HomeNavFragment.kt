package com.zalnevan.clean.master.home

import com.dordenia.common.app.KiiNavFragment

abstract class HomeNavFragment: KiiNavFragment() {


    override fun onDestroyView() {
        // super.onDestroyView calls onViewReleased once. Subclasses override it, and the default
        // does nothing.
        super.onDestroyView()
    }

    override fun onViewReleased() {
    }

}
