/*
 * Shows the user's bills as two swipeable tabs, obtained and cost, each backed by its own
 * MyBillFragment. initViewPager fills the title list and fragment list in matching order, and
 * initMagicIndicator then builds the tab strip from that same title list. Both run from initView
 * in that order, because the navigator adapter reads mTitleList and the two fragment fields. Tab
 * clicks switch pages, and a quick second click on the same tab scrolls that tab's list back to
 * the top. mClickTime and mClickIndex carry the previous click between calls to detect this.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.FriendViewPagerAdapter
import com.torvovex.secretplanetandroid.fragment.MyBillFragment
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
 * @Title: MyBillActivity
 * @Package com.torvovex.secretplanetandroid.activity
 * @Description: 我的账单页面
 */
class MyBillActivity : BaseActivity(), View.OnClickListener {

    private val mFragmentList: ArrayList<Fragment> = ArrayList()
    private val mTitleList = ArrayList<String>()
    private lateinit var mViewPagerAdapter: FriendViewPagerAdapter
    /**
     * Time of the last tab click in milliseconds; starts at 0 and is overwritten on every click.
     */
    private var mClickTime: Long = 0
    /**
     * Index of the last clicked tab; starts at -1 so the very first click can never count as a
     * repeat.
     */
    private var mClickIndex: Int = -1
    private lateinit var mCommonNavigator: CommonNavigator
    private lateinit var mObtainBillFragment: MyBillFragment
    private lateinit var mCostBillFragment: MyBillFragment

    private lateinit var mIvBack: ImageView
    private lateinit var mMagicIndicator: MagicIndicator
    private lateinit var mViewPager: ViewPager

    override fun setLayoutId(): Int {
        return R.layout.activity_my_bill
    }

    override fun initView() {
        mIvBack = findViewById(R.id.mIvBack)
        mMagicIndicator = findViewById(R.id.mMagicIndicator)
        mViewPager = findViewById(R.id.mViewPager)
        initViewPager()
        initMagicIndicator()
    }

    /**
     * 初始化ViewPager
     */
    private fun initViewPager() {
        // Both lists are cleared so that running this again does not append duplicate tabs.
        mTitleList.clear()
        mFragmentList.clear()
        mTitleList.add(getString(R.string.obtain_bill))
        mTitleList.add(getString(R.string.cost_bill))
        // Fragment order must match title order: index 0 is obtained and index 1 is cost, which
        // the click handler's when branch relies on.
        mObtainBillFragment = MyBillFragment.getInstance(getString(R.string.obtain_bill))
        mCostBillFragment = MyBillFragment.getInstance(getString(R.string.cost_bill))
        mFragmentList.add(mObtainBillFragment)
        mFragmentList.add(mCostBillFragment)
        mViewPagerAdapter =
            FriendViewPagerAdapter(
                mTitleList as List<String>,
                mFragmentList, supportFragmentManager
            )
        mViewPager.adapter = mViewPagerAdapter
        // The limit equals the page count (2), so neither bill page is destroyed when the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(mFragmentList.size)
    }

    /**
     * 初始化指示器
     */
    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(this)
        mCommonNavigator.setAdjustMode(true) // 自适应模式
        mCommonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val mBadgePagerTitleView = BadgePagerTitleView(context)
                val mColorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                mColorTransitionPagerTitleView.text = mTitleList[index]
                // Grey is used while a tab is not selected and white while it is; the title view
                // shifts between the two colours as the pager scrolls.
                mColorTransitionPagerTitleView.normalColor = Color.parseColor("#797979")
                mColorTransitionPagerTitleView.selectedColor = Color.WHITE
                mColorTransitionPagerTitleView.setOnClickListener {
                    // The page switch happens on every click, before the repeat check.
                    mViewPager.setCurrentItem(index)
                    // Only a second click on the same tab within 1000 ms scrolls its list to the
                    // top.
                    if (index == mClickIndex && System.currentTimeMillis() - mClickTime < 1000) {
                        // Example: tab 1 is clicked at 5000 ms and again at 5600 ms; 600 < 1000
                        // and the index matches, so the cost list jumps to position 0. A third
                        // click at 6800 ms is 1200 ms after 5600, so it only switches pages.
                        when (index) {
                            0 -> {
                                mObtainBillFragment.moveToPosition(0)
                            }

                            1 -> {
                                mCostBillFragment.moveToPosition(0)
                            }
                        }
                    }
                    // The time and index are updated after the check, so each click is compared
                    // only with the one just before it; three quick clicks trigger the scroll
                    // twice.
                    mClickTime = System.currentTimeMillis()
                    mClickIndex = index
                }
                mBadgePagerTitleView.innerPagerTitleView =
                    mColorTransitionPagerTitleView // 设置内容样式
                mBadgePagerTitleView.badgeView = null // 取消 BadgeView
                mBadgePagerTitleView.isAutoCancelBadge =
                    false// 点击后 BadgeView 不自动消失
                return mBadgePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setMode(1) // 跟随文字宽度
                indicator.setColors(resources.getColor(R.color.colorPrimary)) // 底部线的颜色
                indicator.setLineHeight(UIUtil.dip2px(context, 3.0).toFloat()) // 底部线的高度
                return indicator
            }
        })
        mMagicIndicator.setNavigator(mCommonNavigator)
        // Binding forwards the pager's scroll and selection events to the indicator, so swiping
        // pages moves the tab highlight and underline.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager)
    }

    override fun initData() {

    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
    }


    /**
     * Only the back button is registered with this listener; tab clicks use their own lambdas.
     */
    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.mIvBack -> {
                    finish()
                }

                else -> {}
            }
        }
    }
}
