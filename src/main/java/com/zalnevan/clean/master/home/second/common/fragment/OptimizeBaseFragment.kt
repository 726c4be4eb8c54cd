/*
 * Base for the optimize screens, letting each fragment intercept back presses.
 */
package com.zalnevan.clean.master.home.second.common.fragment

import com.dordenia.common.app.KiiBaseFragment

abstract class OptimizeBaseFragment : KiiBaseFragment() {

    /** 返回是否处理了返回事件，Activity不继续处理返回按钮 */
    open fun isBackHandled(): Boolean {
        // By default the hosting activity handles the back press itself.
        return false
    }

}
