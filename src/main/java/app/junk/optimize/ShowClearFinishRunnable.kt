/*
 * When run, shows a new JunkClearFinishFragment through the activity's showFragmentOn, passing the
 * activity as its first argument.
 */
package app.junk.optimize

import com.zalnevan.clean.master.home.second.junk.JunkOptimizeActivity
import com.zalnevan.clean.master.home.second.junk.fragment.JunkClearFinishFragment

/**
 * 显示清理完成Fragment任务类
 */
class ShowClearFinishRunnable(private val mActivity: JunkOptimizeActivity): Runnable {

    override fun run() {
        mActivity.showFragmentOn(mActivity, JunkClearFinishFragment())
    }

}
