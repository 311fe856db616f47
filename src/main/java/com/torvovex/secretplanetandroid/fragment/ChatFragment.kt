package com.torvovex.secretplanetandroid.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.FriendViewPagerAdapter
import com.torvovex.secretplanetandroid.entity.ChatMessageEntity
import com.torvovex.secretplanetandroid.event.NotifyMainRedDotEvent
import com.torvovex.secretplanetandroid.event.NotifyNotifyRedCountEvent
import com.torvovex.secretplanetandroid.model.ChatModel
import com.torvovex.secretplanetandroid.service.IChatView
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
 * The chat tab of MainActivity: the chat list and the notifications as two tabs. Whenever either
 * reports a change in its unread count, the totals are fetched again and passed on to
 * MainActivity as a NotifyMainRedDotEvent.
 */
class ChatFragment : BaseFragment(), IChatView {

    private val viewModel = ChatModel(this)
    private lateinit var mChatListFragment: ChatListFragment
    private lateinit var mNotifyFragment: NotifyFragment
    private val mTitleList: ArrayList<String> = ArrayList()
    private val mFragmentList: ArrayList<Fragment> = ArrayList()
    private lateinit var mMagicIndicator: MagicIndicator
    private lateinit var mCommonNavigator: CommonNavigator
    private lateinit var mViewPager: InnerViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here, before the child tabs load and post their first NotifyNotifyRedCountEvent.
        EventBus.getDefault().register(this)
    }

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.frgament_chat, container, false)
        mMagicIndicator = rootView.findViewById(R.id.mChatMagicIndicator)
        mViewPager = rootView.findViewById(R.id.mChatViewPager)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewPager()
        initMagicIndicator()
    }

    private fun initViewPager() {
        mTitleList.clear()
        mFragmentList.clear()
        // 0 is the chat list, 1 the notifications; moveToTop depends on this order.
        mTitleList.add(getString(R.string.chat))
        mTitleList.add(getString(R.string.notify))

        mChatListFragment = ChatListFragment.getInstance(getString(R.string.chat))
        mNotifyFragment = NotifyFragment.getInstance(getString(R.string.notify))

        mFragmentList.add(mChatListFragment)
        mFragmentList.add(mNotifyFragment)

        mViewPager.adapter = FriendViewPagerAdapter(mTitleList, mFragmentList, childFragmentManager)
        mViewPager.offscreenPageLimit = mFragmentList.size
    }

    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(context)
        mCommonNavigator.isAdjustMode = true
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val badgeView = BadgePagerTitleView(context)
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.text = mTitleList[index]
                colorTransitionPagerTitleView.normalColor = Color.parseColor("#797979")
                colorTransitionPagerTitleView.selectedColor = Color.WHITE
                colorTransitionPagerTitleView.setOnClickListener {
                    // Tapping the already selected tab scrolls its list back to the top
                    if (mViewPager.currentItem == index) {
                        moveToTop()
                    }
                    mViewPager.currentItem = index
                }
                badgeView.innerPagerTitleView = colorTransitionPagerTitleView
                badgeView.badgeView = null
                badgeView.isAutoCancelBadge = false
                return badgeView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(resources.getColor(R.color.colorPrimary))
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                return indicator
            }
        }
        mMagicIndicator.navigator = mCommonNavigator
        ViewPagerHelper.bind(mMagicIndicator, mViewPager)
    }

    /**
     * Scrolls the tab that is showing back to its first row.
     */
    fun moveToTop() {
        when (mViewPager.currentItem) {
            0 -> mChatListFragment.moveToTop()
            1 -> mNotifyFragment.moveToPosition(0)
        }
    }

    // Answers can come back out of order, so one check is on its way at a time, and one more
    // follows when something changed meanwhile. The model reports no failure: a check unanswered
    // for 10 s no longer holds the next one back.
    private var mChecking = false
    private var mCheckSentAt = 0L
    private var mCheckAgain = false

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun notifyRedCount(message: NotifyNotifyRedCountEvent) {
        if (message.hasChange) {
            checkMessage()
        }
    }

    private fun checkMessage() {
        if (mChecking && SystemClock.uptimeMillis() - mCheckSentAt < 10_000) {
            mCheckAgain = true
            return
        }
        mChecking = true
        mCheckAgain = false
        mCheckSentAt = SystemClock.uptimeMillis()
        viewModel.checkMessage()
    }

    /**
     * The chat tab's dot counts unread private chats and notifications; the drift bottle count
     * belongs to the letters entry on the home page.
     */
    override fun checkMessageSuccess(entity: ChatMessageEntity) {
        mChecking = false
        if (mCheckAgain) {
            checkMessage()
            return
        }
        EventBus.getDefault().post(NotifyMainRedDotEvent().apply {
            hasChangeMessage = true
            unReadMessageCount = (entity.privatetalkunreadcount.toIntOrNull() ?: 0) +
                    (entity.messageunreadcount.toIntOrNull() ?: 0)
            driftbottleunreadcount = entity.driftbottleunreadcount.toIntOrNull() ?: 0
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
