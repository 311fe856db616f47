/*
 * Hosts the four main pages in a pager driven by a bottom bar built in code, and reacts to two
 * EventBus events. initData and initListener use views that initView sets up, so initView must run
 * first. The four tab views, the fragments and the icon arrays share one index: tab i shows page
 * i, because the middle publish item is kept out of mTabList. Unread counts arrive as
 * NotifyMainRedDotEvent and are split between the chat tab's dot and the home page.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.MainViewPagerAdapter
import com.torvovex.secretplanetandroid.event.NotifyFragmentDataEvent
import com.torvovex.secretplanetandroid.event.NotifyMainRedDotEvent
import com.torvovex.secretplanetandroid.event.NotifySocketEvent
import com.torvovex.secretplanetandroid.fragment.ChatFragment
import com.torvovex.secretplanetandroid.fragment.FriendFragment
import com.torvovex.secretplanetandroid.fragment.MainFragment
import com.torvovex.secretplanetandroid.fragment.PersonalCenterFragment
import com.torvovex.secretplanetandroid.service.WebSocketManager
import com.torvovex.secretplanetandroid.view.NoScrollViewPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: four pages (home, square, chat, me) switched by the bottom bar, whose middle
 * item opens AddSayActivity. Tapping the tab already shown scrolls its list back to the top.
 */
class MainActivity : BaseActivity() {

    private lateinit var mViewPager: NoScrollViewPager
    private lateinit var mLlContent: LinearLayout
    private lateinit var mPublishItem: View
    private lateinit var mRedDot: View
    /**
     * Holds the four tab items in bar order without the publish item, so index i here is both the
     * pager page and the index into the icon arrays.
     */
    private val mTabList: ArrayList<View> = ArrayList()
    private val mFragmentList: ArrayList<Fragment> = ArrayList()
    private val mMainFragment = MainFragment()
    private val mChatFragment = ChatFragment()

    // Page order: 0 home, 1 square, 2 chat, 3 me.
    private val mSelectIcons = intArrayOf(
        R.drawable.ic_main_select,
        R.drawable.ic_friend_select,
        R.drawable.ic_chat_select,
        R.drawable.ic_personal_select
    )
    private val mUnSelectIcons = intArrayOf(
        R.drawable.ic_main_unselect,
        R.drawable.ic_friend_unselect,
        R.drawable.ic_chat_unselect,
        R.drawable.ic_personal_unselect
    )

    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        mViewPager = findViewById(R.id.mViewPager)
        mLlContent = findViewById(R.id.mLlContent)
        // Five equal bottom items; the third is the publish button.
        for (i in 0 until 5) {
            // Inflated without attaching, so the weighted params below apply; width 0 with weight
            // 1 splits the bar into five equal parts.
            val item = layoutInflater.inflate(R.layout.activity_main_bottom, mLlContent, false)
            mLlContent.addView(item, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            // Item 2 of 5 is the middle one; the other four go to mTabList, so bottom items 0, 1,
            // 3 and 4 become tabs 0 to 3.
            if (i == 2) mPublishItem = item else mTabList.add(item)
        }
        mPublishItem.findViewById<ImageView>(R.id.mIvImage).apply {
            setImageResource(R.drawable.ic_add_say)
            contentDescription = getString(R.string.publish)
        }
        // 消息红点
        val chatItem = mTabList[2] as ViewGroup
        // mTabList[2] is the chat tab, the fourth bottom item; the dot is added as its last child.
        mRedDot = layoutInflater.inflate(R.layout.red_dot_navigator, chatItem, false)
        mRedDot.visibility = View.GONE
        chatItem.addView(mRedDot)
    }

    override fun initData() {
        // Added in the same order as the tabs and icon arrays; reordering only this list would
        // show the wrong page for a tab.
        mFragmentList.add(mMainFragment)
        mFragmentList.add(FriendFragment())
        mFragmentList.add(mChatFragment)
        mFragmentList.add(PersonalCenterFragment())
        mViewPager.adapter = MainViewPagerAdapter(mFragmentList, supportFragmentManager)
        // All four pages stay alive, so switching never rebuilds them.
        mViewPager.offscreenPageLimit = mFragmentList.size
        // Shows page 0 and gives every tab its first icon; initView sets no tab icons.
        selectTab(0)
    }

    override fun initListener() {
        mPublishItem.setOnClickListener {
            startActivity(Intent(this, AddSayActivity::class.java))
        }
        for (i in mTabList.indices) {
            mTabList[i].setOnClickListener {
                // Pages 0 and 3 have no case below, so tapping them again does nothing.
                if (mViewPager.currentItem == i) {
                    // 再次点击当前页，列表回到顶部
                    when (i) {
                        1 -> EventBus.getDefault().post(NotifyFragmentDataEvent().apply { hasNotifyData = true })
                        2 -> mChatFragment.moveToTop()
                    }
                } else {
                    selectTab(i)
                }
            }
        }
    }

    private fun selectTab(page: Int) {
        // false switches pages without the scroll animation.
        mViewPager.setCurrentItem(page, false)
        for (i in mTabList.indices) {
            mTabList[i].findViewById<ImageView>(R.id.mIvImage)
                .setImageResource(if (i == page) mSelectIcons[i] else mUnSelectIcons[i])
        }
    }

    /**
     * MyApplication posts this sticky event each time the app comes to the foreground. It is
     * removed once handled, so the socket service is started once per return.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun notifySocket(message: NotifySocketEvent) {
        // Removed before the check, so an event with hasNotify false is consumed too and is not
        // delivered again on a later sticky registration.
        EventBus.getDefault().removeStickyEvent(message)
        if (message.hasNotify) {
            startService(Intent(this, WebSocketManager::class.java))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun notifyRedDot(message: NotifyMainRedDotEvent) {
        if (message.hasChangeMessage) {
            // Example: 2 unread private chats and 1 notification arrive as a count of 3 and show
            // the dot; a count of 0 hides it.
            mRedDot.visibility = if (message.unReadMessageCount > 0) View.VISIBLE else View.GONE
            // The drift bottle count goes only to the home page; the chat tab's dot ignores it.
            mMainFragment.setRedDot(message.driftbottleunreadcount > 0)
        }
    }
}
