/*
 * Serves a caller-owned list of fragments to a ViewPager, one page per fragment in list order,
 * with the page count always equal to the list size.
 */
package com.torvovex.secretplanetandroid.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SendGiftViewPagerAdapter(private val fragmentList: ArrayList<Fragment>, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }
}
