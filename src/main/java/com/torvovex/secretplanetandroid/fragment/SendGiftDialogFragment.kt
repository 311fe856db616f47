/*
 * Shows a paged gift picker dialog and passes the chosen gift to a listener. Every caller shares
 * one lazily created instance. convertView binds the views and requests the gift list. The success
 * callback then builds one SendGiftFragment page per six gifts, with a circle indicator. Pages
 * report selections through NotifyGiftButtonEvent, which notifyData turns into the shown coin
 * count and the stored entity; the send card hands that entity on.
 */
package com.torvovex.secretplanetandroid.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.SendGiftViewPagerAdapter
import com.torvovex.secretplanetandroid.entity.TalkGiftEntity
import com.torvovex.secretplanetandroid.event.NotifyGiftButtonEvent
import com.torvovex.secretplanetandroid.model.SendGiftModel
import com.torvovex.secretplanetandroid.service.ISendGiftView
import com.torvovex.secretplanetandroid.view.BaseDialog
import com.torvovex.secretplanetandroid.view.InnerViewPager
import com.torvovex.secretplanetandroid.view.ViewHolder
import com.google.android.material.card.MaterialCardView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SendGiftDialogFragment: BaseDialog(), View.OnClickListener, ISendGiftView {

    private lateinit var mTvBack: TextView
    private lateinit var mViewPager: InnerViewPager
    private lateinit var mMagicIndicator: MagicIndicator
    private lateinit var mViewPagerAdapter: SendGiftViewPagerAdapter
    private lateinit var mMcSendGift: MaterialCardView
    private lateinit var mTvMoneyCount: TextView
    private val mFragmentList = arrayListOf<Fragment>()


    private val viewModel = SendGiftModel(this)
    private var mListener: OnSendGiftListener? = null
    private var mEntity: TalkGiftEntity? = null

    companion object {
        /**
         * Every caller shares this one dialog object, created on first access under a lock.
         */
        val instance: SendGiftDialogFragment by lazy (LazyThreadSafetyMode.SYNCHRONIZED) { SendGiftDialogFragment() }
        /**
         * Replaces the shared instance's arguments with a fresh bundle holding type, so earlier
         * arguments are lost.
         */
        fun getInstance(type: Int = 0): SendGiftDialogFragment {
            val b = Bundle()
            b.putInt("type", type)
            instance.arguments = b
            return instance
        }
    }

    override fun setUpLayoutId(): Int {
        // Registering here, before the layout is built, lets notifyData catch the first page's
        // preselection event that is posted after the gifts load.
        EventBus.getDefault().register(this)
        return R.layout.dialog_fragment_send_gift
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Dropping the listener keeps the shared instance from holding on to the caller after
        // destruction.
        mListener = null
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        holder?.let {
            mTvBack = holder.getView(R.id.mTvBack)
            mViewPager = holder.getView(R.id.mViewPager)
            mMagicIndicator = holder.getView(R.id.mMagicIndicator)
            mMcSendGift = holder.getView(R.id.mMcSendGift)
            mTvMoneyCount = holder.getView(R.id.mTvMoneyCount)
            // The result arrives in getTalkGiftListSuccess, which needs mViewPager to be bound
            // above already.
            viewModel.getTalkGiftList()
            mTvBack.setOnClickListener(this)
            mMcSendGift.setOnClickListener(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun notifyData(message: NotifyGiftButtonEvent) {
        // Only selected gifts change the shown price and the entity that the send card passes on.
        if (message.entity.hasSelect) {
            mTvMoneyCount.text = message.entity.giftcoincount.toString()
            mEntity = message.entity
        }
    }

    override fun getTalkGiftListSuccess(t: TalkGiftEntity) {
        t.giftlist?.let {
            if (it.isNotEmpty()) {
                initViewPager(it)
            }
        }
    }

    private fun initViewPager(list: ArrayList<TalkGiftEntity>) {
        // one page per six gifts
        val length = if (list.size > 6) {
            // For 13 gifts, 13 % 6 is 1, so this gives 2 + 1 = 3 pages; 12 gifts give exactly 2,
            // and up to 6 gifts give 1.
            if (list.size % 6 > 0) (list.size / 6) + 1 else list.size / 6
        } else {
            1
        }
        mFragmentList.clear()
        for (i in 1..length) {
            // Page numbers start at 1, and SendGiftFragment uses them to pick its slice of six.
            mFragmentList.add(SendGiftFragment.getInstance(i))
        }
        val fgManager = childFragmentManager
        mViewPagerAdapter = SendGiftViewPagerAdapter(mFragmentList, fgManager)
        mViewPager.adapter = mViewPagerAdapter
        // A limit equal to the page count keeps every page retained while swiping, so each page
        // keeps its selection state.
        mViewPager.offscreenPageLimit = mFragmentList.size
        initMagicIndicator()
    }

    private fun initMagicIndicator() {
        val navigator = CircleNavigator(activity)
        // One circle per page; tapping a circle jumps to its page, and the bind below makes the
        // circles follow swipes.
        navigator.circleCount = mFragmentList.size
        navigator.circleColor = resources.getColor(R.color.colorPrimary)
        navigator.setCircleClickListener {
            mViewPager.currentItem = it
        }
        mMagicIndicator.navigator = navigator
        ViewPagerHelper.bind(mMagicIndicator, mViewPager)
        mViewPager.currentItem = 0
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.mTvBack -> {
                dismiss()
            }
            R.id.mMcSendGift -> {
                // Nothing is sent until a selected gift has arrived through notifyData.
                mEntity?.let {
                    mListener?.onSendGiftClick(instance, it)
                }
            }
        }
    }

    fun setOnSendGiftListener(listener: OnSendGiftListener): SendGiftDialogFragment {
        this.mListener = listener
        // Returns the shared instance so calls can be chained.
        return instance
    }
}
