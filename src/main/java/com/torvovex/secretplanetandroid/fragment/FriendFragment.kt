/*
 * Shows two tabs, Recommended and Follow, in an InnerViewPager with a MagicIndicator tab strip
 * bound to it. Both tabs are RecommendedFragment instances that differ only by the title passed to
 * getInstance. initView inflates the layout and registers for EventBus, and onViewCreated builds
 * the pager and then the indicator. The two EventBus subscribers pass refresh and scroll-to-top
 * requests to the child fragments. Because those fragments are lateinit fields set in
 * initViewPager, the event handlers and tab clicks only work once the view has been created.
 */
package com.torvovex.secretplanetandroid.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.FriendViewPagerAdapter
import com.torvovex.secretplanetandroid.event.NotifyFollowDataEvent
import com.torvovex.secretplanetandroid.event.NotifyFragmentDataEvent
import com.torvovex.secretplanetandroid.view.InnerViewPager

import java.util.ArrayList

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FriendFragment : BaseFragment() {

    /**
     * Both tab fields are assigned in initViewPager and read by the tab click handler and both
     * event handlers.
     */
    private lateinit var mFollowFragment: RecommendedFragment
    private lateinit var mRecommendedFragment: RecommendedFragment
    /**
     * Titles and fragments are parallel lists: index 0 is Recommended and index 1 is Follow, and
     * the `when` branches below depend on that order.
     */
    private val mTitleList :ArrayList<String> = ArrayList()
    private val mFragmentList: ArrayList<Fragment> = ArrayList()
    private lateinit var mViewPagerAdapter: FriendViewPagerAdapter
    private lateinit var mMagicIndicator: MagicIndicator
    private lateinit var mCommonNavigator: CommonNavigator
    private lateinit var mViewPager: InnerViewPager

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_friend, container, false)
        mMagicIndicator = rootView.findViewById(R.id.mFriendMagicIndicator)
        mViewPager = rootView.findViewById(R.id.mFriendViewPager)
        // initView can run again when the view is recreated while this instance lives on, and
        // EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removes any child fragments restored from saved state, so the new instances from
        // initViewPager are the only pages. commitAllowingStateLoss lets this commit without an
        // IllegalStateException once state has been saved.
        val fragments = childFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            val transaction = childFragmentManager.beginTransaction()
            childFragmentManager.fragments.forEach { p ->
                transaction.remove(p)
            }
            transaction.commitAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the indicator reads mTitleList for its count and binds to mViewPager, and
        // both are filled by initViewPager.
        initViewPager()
        initMagicIndicator()
    }

    private fun initViewPager() {
        // Clearing first stops a recreated view from doubling the tabs, for example to four titles
        // and four fragments.
        mTitleList.clear()
        mFragmentList.clear()
        mTitleList.add(getString(R.string.recommended))
        mTitleList.add(getString(R.string.follow))

        mRecommendedFragment = RecommendedFragment.getInstance(getString(R.string.recommended))
        mFollowFragment = RecommendedFragment.getInstance(getString(R.string.follow))

        mFragmentList.add(mRecommendedFragment)
        mFragmentList.add(mFollowFragment)

        // The adapter uses childFragmentManager, so the pages belong to this fragment.
        mViewPagerAdapter = FriendViewPagerAdapter(mTitleList, mFragmentList, childFragmentManager)
        mViewPager.adapter = mViewPagerAdapter
        // The limit equals the page count (2), so the neighbouring page is kept and both children
        // stay alive for moveToPosition and notifyData calls.
        mViewPager.offscreenPageLimit = mFragmentList.size
    }

    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(context)
        // Adjust mode spreads the titles evenly across the indicator width.
        mCommonNavigator.isAdjustMode = true
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleList.size
            }

            override fun getTitleView(
                context: Context,
                index: Int
            ): IPagerTitleView {
                val badgeView = BadgePagerTitleView(context)
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.text = mTitleList[index]
                colorTransitionPagerTitleView.normalColor = Color.parseColor("#797979")
                colorTransitionPagerTitleView.selectedColor = Color.WHITE
                colorTransitionPagerTitleView.setOnClickListener {
                    // Tapping the already selected tab scrolls its list back to the top
                    if (mViewPager.currentItem == index) {
                        // Maps the tab index to its field in the same order as mFragmentList.
                        when(index) {
                            0 -> {
                                mRecommendedFragment.moveToPosition(0)
                            }
                            1 -> {
                                mFollowFragment.moveToPosition(0)
                            }
                        }
                    }
                    // Selecting a tab that is already current changes no page, so only the scroll
                    // above has a visible effect.
                    mViewPager.currentItem = index
                }
                badgeView.innerPagerTitleView = colorTransitionPagerTitleView
                // No badge is attached, so only the colour-transition title is shown.
                badgeView.badgeView = null
                badgeView.isAutoCancelBadge = false
                return badgeView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 1
                indicator.setColors(resources.getColor(R.color.colorPrimary))
                // Converts a 3dp line height to pixels for this display.
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                return indicator
            }
        }
        mMagicIndicator.navigator = mCommonNavigator
        // The binding keeps the indicator and the pager in sync when either one is swiped or
        // tapped.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistration is tied to onDestroy and not to view destruction, so events can still
        // arrive while the view is gone.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun notifyData(message: NotifyFollowDataEvent) {
        // Refreshes the Follow tab only when the event's flag is set, whichever tab is currently
        // shown.
        if (message.hasNotifyData) {
            mFollowFragment.notifyData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun notifyFragment(message: NotifyFragmentDataEvent) {
        if (message.hasNotifyData) {
            // Scrolls only the visible tab back to the top. Other currentItem values match no
            // branch and are ignored.
            when(mViewPager.currentItem) {
                0 -> mRecommendedFragment.moveToPosition(0)
                1 -> mFollowFragment.moveToPosition(0)
            }
        }
    }
}
