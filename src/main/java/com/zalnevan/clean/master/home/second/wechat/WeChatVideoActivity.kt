/*
 * Shows the cached video files in three tabs, each a VideoListFragment fed one slot of
 * JunkSizeCache.videoFiles. initViews attaches a new VideoPagerAdapter to the view pager. It then
 * builds the fragments with titles in matching order, replaces the adapter's lists, notifies it
 * and links the tab layout to the pager. The back button finishes this activity through
 * ActivityStack.
 */
package com.zalnevan.clean.master.home.second.wechat

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import app.activity.ActivityStack
import app.cache.wechat.JunkSizeCache
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.wechat.adapter.VideoPagerAdapter
import com.zalnevan.clean.master.home.second.wechat.fragment.VideoListFragment
import com.dordenia.common.app.KiiBaseActivity

class WeChatVideoActivity : KiiBaseActivity() {

    var pagerAdapter: VideoPagerAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.kii_activity_wechat_video
    }

    override fun getStatusBarView(): View? {
        return findViewById<View?>(R.id.wechat_video_status_fit_view)
    }

    override fun initViews() {
        findViewById<ImageView?>(R.id.wechat_video_nav_back_view)?.setOnClickListener(WeChatVideoBackListener)

        pagerAdapter = VideoPagerAdapter(supportFragmentManager)

        findViewById<ViewPager?>(R.id.wechat_video_view_pager)?.let {
            it.adapter = pagerAdapter
        }

        val fragmentList = ArrayList<Fragment>()
        val titleList = ArrayList<String>()
        // Slots 0, 1 and 2 pair with the three titles in that order. If videoFiles is null, each
        // fragment receives null.
        run {
            val fragment = VideoListFragment()
            fragment.setItems(JunkSizeCache.videoFiles?.get(0))
            fragmentList.add(fragment)
            titleList.add("聊天视频")
        }
        run {
            val fragment = VideoListFragment()
            fragment.setItems(JunkSizeCache.videoFiles?.get(1))
            fragmentList.add(fragment)
            titleList.add("拍摄的视频")
        }
        run {
            val fragment = VideoListFragment()
            fragment.setItems(JunkSizeCache.videoFiles?.get(2))
            fragmentList.add(fragment)
            titleList.add("保存的视频")
        }

        // Clearing before addAll leaves the adapter holding exactly these three pages and titles,
        // whatever it held before.
        pagerAdapter?.fragments?.clear()
        pagerAdapter?.fragments?.addAll(fragmentList)
        pagerAdapter?.titles?.clear()
        pagerAdapter?.titles?.addAll(titleList)
        pagerAdapter?.notifyDataSetChanged()

        // The tabs are linked only after the pages and titles are filled, so they are built from
        // the populated pager.
        findViewById<TabLayout?>(R.id.wechat_video_tab_layout)?.setupWithViewPager(
            findViewById(R.id.wechat_video_view_pager)
        )
    }

    /**
     * The listener holds no state, so one shared object serves every click.
     */
    object WeChatVideoBackListener : View.OnClickListener {
        override fun onClick(view: View?) {
            ActivityStack.finishActivityByClass(WeChatVideoActivity::class.java)
        }
    }
}
