/*
 * Shows a two-tab screen whose pages are BottleMessageFragment and BottleManagerFragment, shown in
 * a swipeable InnerViewPager with a MagicIndicator tab strip above it. initView looks up the
 * views, then builds the pager and only then the indicator, because the indicator's titles come
 * from mTitleList and it is bound to the pager's adapter. mIvBack must be assigned in initView
 * before initListener attaches the click handler, which closes the screen.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.FriendViewPagerAdapter
import com.torvovex.secretplanetandroid.fragment.BottleManagerFragment
import com.torvovex.secretplanetandroid.fragment.BottleMessageFragment
import com.torvovex.secretplanetandroid.view.InnerViewPager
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

/**
 * 行星-信件主页
 */
class PlanetMessageActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mIvBack: ImageView

    private lateinit var mMagicIndicator: MagicIndicator
    private lateinit var mViewPager: InnerViewPager
    /**
     * mTitleList and mFragmentList are index-aligned, so the title at position i labels the
     * fragment at position i; both hold two entries.
     */
    private val mTitleList = ArrayList<String>()
    private val mFragmentList = ArrayList<Fragment>()
    private lateinit var mViewPagerAdapter: FriendViewPagerAdapter
    private lateinit var mCommonNavigator: CommonNavigator
    private lateinit var mBottleMessageFragment: BottleMessageFragment
    private lateinit var mBottleManagerFragment: BottleManagerFragment

    override fun setLayoutId() = R.layout.activity_planet_message

    override fun initView() {
        mIvBack = findViewById(R.id.mIvBack)
        mMagicIndicator = findViewById(R.id.mMagicIndicator)
        mViewPager = findViewById(R.id.mViewPager)
        // initViewPager must run first, since it fills mTitleList, which the navigator adapter's
        // getCount and getTitleView read.
        initViewPager()
        initMagicIndicator()
    }

    override fun initData() {

    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
    }

    /**
     * 初始化Viewpager
     */
    private fun initViewPager() {
        // Clearing first keeps the lists at exactly two entries if this method is called again.
        mTitleList.clear()
        mFragmentList.clear()

        mTitleList.add("信件互动")
        mTitleList.add("信件管理")
        mBottleMessageFragment = BottleMessageFragment()
        mBottleManagerFragment = BottleManagerFragment()
        mFragmentList.add(mBottleMessageFragment)
        mFragmentList.add(mBottleManagerFragment)
        mViewPagerAdapter = FriendViewPagerAdapter(mTitleList,mFragmentList,supportFragmentManager)
        mViewPager.adapter = mViewPagerAdapter
        // With a limit equal to the page count (2), the pager keeps both fragments alive, so
        // switching tabs does not rebuild the other page.
        mViewPager.offscreenPageLimit = mFragmentList.size
    }

    /**
     * 初始化magicIndicator
     */
    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(baseContext)
        // Adjust mode spreads the titles evenly across the strip's width instead of letting it
        // scroll.
        mCommonNavigator.isAdjustMode = true
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = mTitleList.size

            override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                val badgePagerTitleView = BadgePagerTitleView(context)
                // This title blends its text color between the gray normal color and the white
                // selected color as the pager scrolls.
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.text = mTitleList[i]
                simplePagerTitleView.normalColor = Color.parseColor("#797979")
                //标题选中颜色
                simplePagerTitleView.selectedColor = Color.WHITE
                // Tapping title i jumps the pager to page i.
                simplePagerTitleView.setOnClickListener {
                    mViewPager!!.currentItem = i
                }
                badgePagerTitleView.innerPagerTitleView = simplePagerTitleView
                //取消显示角标
                badgePagerTitleView.badgeView = null
                badgePagerTitleView.isAutoCancelBadge = false
                return badgePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // In wrap-content mode, the underline matches the width of the title text.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(resources.getColor(R.color.colorPrimary))
                // The line height of 3 dp is converted to pixels for the current screen density.
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                return indicator
            }

        }
        mMagicIndicator.navigator = mCommonNavigator
        // Binding keeps scroll position and tab selection in sync in both directions between the
        // indicator and the pager.
        ViewPagerHelper.bind(mMagicIndicator,mViewPager)
    }


    override fun onClick(p0: View?) {
        // Only the back button is handled; a null view or any other id does nothing.
        when (p0?.id) {
            R.id.mIvBack -> {
                finish()
            }
        }
    }

}
