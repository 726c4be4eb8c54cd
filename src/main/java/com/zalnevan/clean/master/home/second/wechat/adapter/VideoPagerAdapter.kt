/*
 * Pages through a list of fragments whose titles come from a second list at the same index;
 * getCount uses only the fragments list.
 */
package com.zalnevan.clean.master.home.second.wechat.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class VideoPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    var fragments = ArrayList<Fragment>()

    var titles = ArrayList<String>()

    override fun getPageTitle(position: Int): CharSequence? {
        // Out-of-range positions give null instead of throwing, and so does getItem below.
        return titles.getOrNull(position)
    }

    override fun getItem(position: Int): Fragment? {
        return fragments.getOrNull(position)
    }

    override fun getCount(): Int {
        return fragments.size
    }

}
