package com.zalnevan.clean.master.home

import com.dordenia.common.app.KiiNavFragment

abstract class HomeNavFragment: KiiNavFragment() {


    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super.onDestroyView. Subclasses override it, and the default does nothing.
        onViewReleased()
    }

    override fun onViewReleased() {
    }

}
