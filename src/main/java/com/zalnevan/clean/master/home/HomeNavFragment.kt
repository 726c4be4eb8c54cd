/*
 * Base type for the home pages, with an empty view-release hook.
 */
package com.zalnevan.clean.master.home

import com.dordenia.common.app.KiiNavFragment

abstract class HomeNavFragment: KiiNavFragment() {


    override fun onViewReleased() {
    }

}
