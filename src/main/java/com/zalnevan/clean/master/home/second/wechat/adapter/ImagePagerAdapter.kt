package com.zalnevan.clean.master.home.second.wechat.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.zalnevan.clean.master.home.second.wechat.fragment.ImageListFragment
import app.support.ext.util.AppUtils

/**
 * Pages for ImageListFragment; titles[i] labels fragments[i], and the count follows fragments
 * alone.
 */
class ImagePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    var fragments = ArrayList<ImageListFragment>()

    var titles = ArrayList<String>()

    override fun getPageTitle(position: Int): CharSequence? {
        return AppUtils.safeGet(titles, position)
    }

    override fun getItem(position: Int): Fragment? {
        return AppUtils.safeGet(fragments, position)
    }

    override fun getCount(): Int {
        return fragments.size
    }

}
