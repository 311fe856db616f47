/*
 * Feeds a ViewPager from a fixed fragment list. The page count is the list size, and each position
 * returns the fragment at the same index.
 */
package com.torvovex.secretplanetandroid.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FriendViewPagerAdapter(
    private val mDataList: List<String>?,
    private val fragmentList: ArrayList<Fragment>,
    fragmentManager: FragmentManager
) :
    FragmentPagerAdapter(fragmentManager) {
    override fun getCount(): Int {
        return fragmentList.size
    }

    /**
     * FragmentPagerAdapter calls this only when it holds no fragment for the position, so the
     * list's order is the page order.
     */
    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }
}
