/*
 * Backs the main ViewPager with a fragment list owned by the caller. getCount returns the list
 * size and getItem returns the fragment at the given index, so list order sets page order.
 */
package com.torvovex.secretplanetandroid.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainViewPagerAdapter(private val fragmentList: ArrayList<Fragment>, fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    override fun getCount(): Int {
        return fragmentList.size
    }

    /**
     * The pager asks only for positions below getCount, so the index always falls inside the list.
     */
    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }
}
