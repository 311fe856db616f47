/*
 * Shows the signed-in user's profile header and a three-tab pager of feeds, and keeps app-wide
 * user state in step with the server. initView looks up the views and registers on EventBus.
 * onViewCreated then builds the pager, the tab strip bound to it, requests user info from
 * PersonalCenterModel and attaches the click handlers. The model answers through
 * getUserInfoSuccess, which fills the header, copies fields into MyApplication, SPUtils and
 * DBUtils, and posts the remaining pick counts. Later EventBus events either fetch the user info
 * again or tell one tab page to refresh, until onDestroy unregisters.
 */
package com.torvovex.secretplanetandroid.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.SPUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getRoundImage
import com.torvovex.secretplanetandroid.activity.FansActivity
import com.torvovex.secretplanetandroid.activity.FollowActivity
import com.torvovex.secretplanetandroid.activity.MineDetailsActivity
import com.torvovex.secretplanetandroid.activity.MyGifListActivity
import com.torvovex.secretplanetandroid.activity.SettingActivity
import com.torvovex.secretplanetandroid.adapter.FriendViewPagerAdapter
import com.torvovex.secretplanetandroid.db.DBUtils
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.event.NotifyDynamicStateDataEvent
import com.torvovex.secretplanetandroid.event.NotifyInteractionDataEvent
import com.torvovex.secretplanetandroid.event.NotifyLikeDataEvent
import com.torvovex.secretplanetandroid.event.NotifyMainFindCountEvent
import com.torvovex.secretplanetandroid.event.NotifyUserInfoEvent
import com.torvovex.secretplanetandroid.model.PersonalCenterModel
import com.torvovex.secretplanetandroid.service.IPersonalCenterView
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

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own click listener for the header rows and as the IPersonalCenterView callback
 * target that PersonalCenterModel reports results to.
 */
class PersonalCenterFragment : BaseFragment(), View.OnClickListener, IPersonalCenterView {

    private lateinit var mIvHeader: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mLlSign: LinearLayout
    private lateinit var mTvSign: TextView
    private lateinit var mTvGif: TextView
    private lateinit var mTvFans: TextView
    private lateinit var mLlFans: LinearLayout
    private lateinit var mTvLike: TextView
    private lateinit var mLlLike: LinearLayout
    private lateinit var mTvFollow: TextView
    private lateinit var mLlFollow: LinearLayout
    private lateinit var mIvSetting: ImageView
    private lateinit var mViewPager: InnerViewPager
    private lateinit var mMagicIndicator: MagicIndicator
    private lateinit var mIvSign: ImageView
    private lateinit var mLlGif: LinearLayout
    private lateinit var mViewPagerAdapter: FriendViewPagerAdapter
    private lateinit var mCommonNavigator: CommonNavigator
    /**
     * Tab titles and the pages they label are kept index-aligned: 0 is dynamic state, 1 is
     * interaction and 2 is like. Both the pager adapter and the navigator read these same lists.
     */
    private val mTitleList = ArrayList<String>()
    private val mFragmentList = ArrayList<Fragment>()
    /**
     * The pages are also kept by name so that event handlers and the re-tap-to-top logic can reach
     * a specific tab without going through the adapter.
     */
    private lateinit var mDynamicStateFragment: RecommendedFragment
    private lateinit var mInteractionFragment: RecommendedFragment
    private lateinit var mLikeFragment: RecommendedFragment
    /**
     * Built when the fragment object is constructed, with this fragment passed in as the view that
     * receives results.
     */
    private val viewModel = PersonalCenterModel(this)

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_personal_center, container, false)
        // The guard is needed because registration lasts until onDestroy while this method can run
        // again when only the view is recreated. A second register call on EventBus throws.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        mMagicIndicator = view.findViewById(R.id.mMagicIndicator)
        mIvHeader = view.findViewById(R.id.mIvHeader)
        mTvName = view.findViewById(R.id.mTvName)
        mLlSign = view.findViewById(R.id.mLlSign)
        mTvSign = view.findViewById(R.id.mTvSign)
        mIvSign = view.findViewById(R.id.mIvSign)
        mTvGif = view.findViewById(R.id.mTvGif)
        mLlGif = view.findViewById(R.id.mLlGif)
        mTvFans = view.findViewById(R.id.mTvFans)
        mLlFans = view.findViewById(R.id.mLlFans)
        mTvLike = view.findViewById(R.id.mTvLike)
        mLlLike = view.findViewById(R.id.mLlLike)
        mTvFollow = view.findViewById(R.id.mTvFollow)
        mLlFollow = view.findViewById(R.id.mLlFollow)
        mIvSetting = view.findViewById(R.id.mIvSetting)
        mViewPager = view.findViewById(R.id.mViewPager)
        return view
    }

    /**
     * Order matters: initMagicIndicator reads mTitleList and binds to mViewPager, so the pager
     * must be set up first. Data and listeners come last, once every view field has been assigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewPager()
        initMagicIndicator()
        initData()
        initListener()
    }

    /**
     * All seven targets share onClick, which tells them apart by view id.
     */
    private fun initListener() {
        mIvSetting.setOnClickListener(this)
        mLlGif.setOnClickListener(this)
        mLlFans.setOnClickListener(this)
        mLlLike.setOnClickListener(this)
        mLlFollow.setOnClickListener(this)
        mLlSign.setOnClickListener(this)
        mIvHeader.setOnClickListener(this)
    }

    private fun initData() {
        viewModel.getUserInfo()
    }

    /**
     * Runs when the model delivers the user record. Besides filling the UI, it writes the user
     * into process-wide state, so other screens see the new values only after this call.
     */
    override fun getUserInfoSuccess(t: UserInfoEntity) {
        // The avatar is loaded only when the helper returns a non-empty URL, so the layout's
        // default image stays for users without one.
        if (getNotEmptyString(t.headimageurl).isNotEmpty()) {
            getRoundImage(mIvHeader.context, t.headimageurl, mIvHeader)
        }
        mTvName.text = t.nickname
        // When a signature exists, the row shows it, hides the edit icon and is disabled, so taps
        // on it do nothing. When the signature is empty, the row shows a prompt to set one and
        // becomes tappable to open the details screen.
        if (t.signature.isNotEmpty()) {
            mTvSign.text = t.signature
            mIvSign.visibility = View.GONE
            mLlSign.isEnabled = false
        } else {
            mLlSign.isEnabled = true
            mTvSign.text = "设置个性签名"
            mIvSign.visibility = View.VISIBLE
        }
        mTvGif.text = t.giftcount.toString()
        mTvFans.text = t.fanscount.toString()
        mTvLike.text = t.likecount.toString()
        mTvFollow.text = t.followscount.toString()
        // The young-mode flag is persisted under this key so it outlives the process, unlike the
        // MyApplication fields below.
        SPUtils.getInstance().put("USER_AFTER_18", t.youngmode)
        // These globals are overwritten on every successful fetch. A refresh triggered by
        // NotifyUserInfoEvent therefore updates them too.
        MyApplication.userId = t.userid
        MyApplication.nickName = t.nickname
        MyApplication.gender = t.gender
        MyApplication.headUrl = t.headimageurl
        MyApplication.birthday = t.birthday
        MyApplication.sign = t.signature
        MyApplication.VIP = t.isvip
        MyApplication.bottlePlaceHolder = t.bottleplaceholder
        MyApplication.bottleReplyPlaceHolder = t.bottlereplyplaceholder
        MyApplication.postPlaceHolder = t.postplaceholder
        MyApplication.planet = t.planet
        // Runs on each fetch, with the user id from the response.
        DBUtils.login(t.userid)
        EventBus.getDefault().post(NotifyMainFindCountEvent().apply {
            // remainpicktimes arrives as text. For example, "3" becomes 3, while an empty or
            // non-numeric value becomes 0 rather than throwing.
            findCount = t.remainpicktimes.toIntOrNull() ?: 0
            findCoinCount = t.pickcoincount
        })
    }


    /**
     * Clearing first keeps a rerun after view recreation from appending duplicate titles and
     * pages.
     */
    private fun initViewPager() {
        mTitleList.clear()
        mFragmentList.clear()
        mTitleList.add(getString(R.string.dynamic_state))
        mTitleList.add(getString(R.string.interaction))
        mTitleList.add(getString(R.string.like))
        mDynamicStateFragment = RecommendedFragment.getInstance(getString(R.string.dynamic_state))
        mInteractionFragment = RecommendedFragment.getInstance(getString(R.string.interaction))
        mLikeFragment = RecommendedFragment.getInstance(getString(R.string.like))
        mFragmentList.add(mDynamicStateFragment)
        mFragmentList.add(mInteractionFragment)
        mFragmentList.add(mLikeFragment)
        // childFragmentManager nests the pages under this fragment, so their lifecycle follows it.
        mViewPagerAdapter = FriendViewPagerAdapter(mTitleList, mFragmentList, childFragmentManager)
        mViewPager.adapter = mViewPagerAdapter
        // With a limit of 3 over three pages, every page stays created once laid out instead of
        // being destroyed when swiped away.
        mViewPager.offscreenPageLimit = mFragmentList.size
    }

    private fun initMagicIndicator() {
        // Adjust mode spreads the three titles evenly across the strip's width.
        mCommonNavigator = CommonNavigator(context).apply {
            isAdjustMode = true
        }
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleList.size
            }

            // Each title is wrapped in a badge container. The badge is removed right after, so the
            // wrapper only hosts the title.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val badgeTitleView = BadgePagerTitleView(context)
                val titleView = ColorTransitionPagerTitleView(context)
                titleView.text = mTitleList[index]
                titleView.normalColor = Color.parseColor("#797979")
                titleView.selectedColor = Color.WHITE
                // Tapping the tab that is already selected scrolls that page back to the top. For
                // example, on tab 1 a tap calls mInteractionFragment.moveToPosition(0). Setting
                // currentItem afterwards is then a no-op, whereas for any other tab it switches
                // pages.
                titleView.setOnClickListener {
                    if (mViewPager.currentItem == index) {
                        when(index){
                           0 -> mDynamicStateFragment.moveToPosition(0)
                           1 -> mInteractionFragment.moveToPosition(0)
                           2 -> mLikeFragment.moveToPosition(0)
                        }
                    }
                    mViewPager.currentItem = index
                }
                badgeTitleView.innerPagerTitleView = titleView
                //清除红点
                badgeTitleView.badgeView = null
                // Auto-cancel is turned off, so selecting the tab does not touch the badge.
                badgeTitleView.setAutoCancelBadge(false)

                return badgeTitleView
            }

            // The underline is as wide as the title text, 3dp tall and drawn in the primary color.
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(resources.getColor(R.color.colorPrimary))
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                return indicator
            }

        }
        mMagicIndicator.navigator = mCommonNavigator
        // Binding keeps the indicator in step with swipes. Taps on titles move the pager through
        // the click listener above.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager)
    }

    /**
     * Navigation is chosen by view id. Each branch starts its activity from the clicked view's
     * context.
     */
    override fun onClick(v: View?) {
        v?.let {
            when(it.id){
                // The avatar always opens the details screen. The signature row does so only while
                // it is enabled, which is when the signature is empty.
                R.id.mLlSign, R.id.mIvHeader -> {
                    val intent = Intent()
                    intent.setClass(mLlSign.context, MineDetailsActivity::class.java)
                    startActivity(intent)
                }
                R.id.mIvSetting -> {
                    val intent = Intent()
                    intent.setClass(mIvSetting.context, SettingActivity::class.java)
                    startActivity(intent)
                }
                R.id.mLlGif -> {
                    val intent = Intent()
                    intent.setClass(mLlGif.context, MyGifListActivity::class.java)
                    startActivity(intent)
                }
                R.id.mLlFans -> {
                    val intent = Intent()
                    intent.setClass(mLlFans.context, FansActivity::class.java)
                    startActivity(intent)
                }
                // This counter does not open a screen. It only selects pager index 0.
                R.id.mLlLike -> {
                    mViewPager.currentItem = 0
                }
                R.id.mLlFollow -> {
                    val intent = Intent()
                    intent.setClass(mLlFollow.context, FollowActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so the handler may touch views. It only acts when the event's
     * flag is set, re-requesting user info and so running getUserInfoSuccess again.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun notifyData(message: NotifyUserInfoEvent) {
        if (message.hasNotifyData) {
            viewModel.getUserInfo()
        }
    }

    /**
     * Each tab event is forwarded to the one page it names. The other two pages are left alone.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun notifyData(message: NotifyInteractionDataEvent) {
        if (message.hasNotifyData) {
            mInteractionFragment.notifyData()
        }
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun notifyData(message: NotifyDynamicStateDataEvent) {
        if (message.hasNotifyData) {
            mDynamicStateFragment.notifyData()
        }
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun notifyData(message: NotifyLikeDataEvent) {
        if (message.hasNotifyData) {
            mLikeFragment.notifyData()
        }
    }

    /**
     * Unregistering here rather than in onDestroyView pairs with the guarded register in initView,
     * so the subscription spans view recreation.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
