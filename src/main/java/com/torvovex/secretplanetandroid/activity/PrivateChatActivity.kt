/*
 * Runs a one-to-one chat screen. It reads the partner id, talk id and display data from the
 * launching Intent, shows the history cached by DBUtils, then asks PrivateChatModel for newer
 * history and merges it into mDataList. mDataList backs a reverse-laid-out RecyclerView, so index
 * 0 is the newest message. Each outgoing message is first parked as a PrivateChatEntity draft in
 * mEntity, then sent through a model call; privateTalkSuccess fills in the server fields, prepends
 * the draft, persists it and clears mEntity, or on failure opens a dialog or inserts the draft
 * plus an error row. Socket pushes, EventBus events from the AI fragments and WeChat/Alipay
 * results all update this shared state; the listeners registered in initListener are unregistered
 * in onDestroy.
 */
package com.torvovex.secretplanetandroid.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getRoundImage
import com.torvovex.secretplanetandroid.adapter.FriendViewPagerAdapter
import com.torvovex.secretplanetandroid.adapter.PrivateChatRecyclerAdapter
import com.torvovex.secretplanetandroid.db.DBUtils
import com.torvovex.secretplanetandroid.download.DownLoadFileCallback
import com.torvovex.secretplanetandroid.download.DownloadTask
import com.torvovex.secretplanetandroid.download.ExecutorServiceUtils
import com.torvovex.secretplanetandroid.download.FileDownLoadInfo
import com.torvovex.secretplanetandroid.entity.CheckCallPhoneEntity
import com.torvovex.secretplanetandroid.entity.DelPrivateMessageEntity
import com.torvovex.secretplanetandroid.entity.FaceEntity
import com.torvovex.secretplanetandroid.entity.FindSuccessEntity
import com.torvovex.secretplanetandroid.entity.HasPrivateTalkEntity
import com.torvovex.secretplanetandroid.entity.PayDuckCoinEntity
import com.torvovex.secretplanetandroid.entity.PayResultEntity
import com.torvovex.secretplanetandroid.entity.PrivateChatAIReplyEntity
import com.torvovex.secretplanetandroid.entity.PrivateChatEntity
import com.torvovex.secretplanetandroid.entity.RechargeMoneyEntity
import com.torvovex.secretplanetandroid.entity.TalkGiftEntity
import com.torvovex.secretplanetandroid.event.CloseClickClearEvent
import com.torvovex.secretplanetandroid.event.CloseClickRestoreEvent
import com.torvovex.secretplanetandroid.event.CloseClickSendEvent
import com.torvovex.secretplanetandroid.event.NotifyAIReplyEvent
import com.torvovex.secretplanetandroid.event.NotifyChatHistoryEvent
import com.torvovex.secretplanetandroid.event.NotifyChatListDataEvent
import com.torvovex.secretplanetandroid.event.PrivateChatAIChangeClearEvent
import com.torvovex.secretplanetandroid.event.PrivateChatAIChangeEvent
import com.torvovex.secretplanetandroid.event.PrivateChatAIChangeOverEvent
import com.torvovex.secretplanetandroid.event.PrivateChatAIChangeRestoreEvent
import com.torvovex.secretplanetandroid.event.PrivateChatAIChangeSendEvent
import com.torvovex.secretplanetandroid.fragment.BuyVIPDialogFragment
import com.torvovex.secretplanetandroid.fragment.FaceDialogFragment
import com.torvovex.secretplanetandroid.fragment.OnClickButtonListener
import com.torvovex.secretplanetandroid.fragment.OnClickFaceListener
import com.torvovex.secretplanetandroid.fragment.OnConfirmSuccessListener
import com.torvovex.secretplanetandroid.fragment.OnSendGiftListener
import com.torvovex.secretplanetandroid.fragment.PrivateChatAIChangeFragment
import com.torvovex.secretplanetandroid.fragment.PrivateChatAIReplyFragment
import com.torvovex.secretplanetandroid.fragment.SayHelloBuyNowDialogFragment
import com.torvovex.secretplanetandroid.fragment.SayHelloDialogFragment
import com.torvovex.secretplanetandroid.fragment.SendGiftDialogFragment
import com.torvovex.secretplanetandroid.model.PrivateChatModel
import com.torvovex.secretplanetandroid.service.CallPhoneMessageEntity
import com.torvovex.secretplanetandroid.service.IPrivateChatView
import com.torvovex.secretplanetandroid.service.SocketManagerUtil
import com.torvovex.secretplanetandroid.service.SocketMessageEntity
import com.torvovex.secretplanetandroid.util.FileUtils
import com.torvovex.secretplanetandroid.util.ImageUtils
import com.torvovex.secretplanetandroid.util.MyPermissionUtils
import com.torvovex.secretplanetandroid.util.OnPermissionListener
import com.torvovex.secretplanetandroid.util.OnSelectImageListener
import com.torvovex.secretplanetandroid.view.AudioPlayManager
import com.torvovex.secretplanetandroid.view.AudioRecordManager
import com.torvovex.secretplanetandroid.view.IAudioPlayListener
import com.torvovex.secretplanetandroid.view.IAudioRecordListener
import com.torvovex.secretplanetandroid.view.InnerViewPager
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import com.torvovex.secretplanetandroid.view.MyEmojiView
import com.torvovex.secretplanetandroid.wxapi.PayResult
import com.torvovex.secretplanetandroid.wxapi.WXPayManager
import com.google.android.material.card.MaterialCardView
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mm.opensdk.modelpay.PayReq

import java.io.File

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
 * Implements IPrivateChatView so the PrivateChatModel built with this activity can call back the
 * ...Success overrides, and View.OnClickListener so the single onClick below serves every view
 * registered in initListener.
 */
class PrivateChatActivity : BaseActivity(), View.OnClickListener, IPrivateChatView {

    /**
     * All view references are lateinit and bound in initView; touching any of them before initView
     * has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mLlRoot: LinearLayout
    private lateinit var mIvBack: ImageView
    private lateinit var mNestedScrollView: NestedScrollView
    private lateinit var mMyEmojiView: MyEmojiView
    private lateinit var mIvTitleHeader: ImageView
    private lateinit var mTvTitleName: TextView
    private lateinit var mIvHeader: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mTvMenu: TextView
    private lateinit var mTvHint: TextView
    private lateinit var mTvPairScore: TextView
    private lateinit var mCardView: CardView
    private lateinit var mCardView1: CardView
    private lateinit var mIvImage: ImageView
    private lateinit var mIvImage1: ImageView
    internal lateinit var mRecyclerView: RecyclerView
    private lateinit var mIvMore: ImageView
    private lateinit var mEtInput: EditText
    private lateinit var mBtnDownSay: Button
    private lateinit var mIvSend: ImageView
    private lateinit var mIvAI: ImageView
    private lateinit var mIvFace: ImageView
    private lateinit var mFlStartAI: FrameLayout
    private lateinit var mLlStartAI: LinearLayout
    private lateinit var mTvStartAI: TextView
    private lateinit var mLlVIPContent: LinearLayout
    private lateinit var mMcVIP: MaterialCardView
    private lateinit var mMagicIndicator: MagicIndicator
    private lateinit var mViewPager: InnerViewPager
    private lateinit var mTvLetterInteraction: TextView

    /**
     * Popup holding the voice, voice-call, gift, camera and picture rows. Those rows are bound
     * from its inflated view in initView and wired to onClick in initListener.
     */
    internal lateinit var mPopupWindow: PopupWindow
    private lateinit var mLlVoicePhone: LinearLayout
    private lateinit var mLlVoice: LinearLayout
    private lateinit var mLlGift: LinearLayout
    private lateinit var mLlCamera: LinearLayout
    private lateinit var mLlPicture: LinearLayout

    /**
     * Popup shown on a long press of a message. showDelMessagePop decides which of its delete,
     * copy and add rows are visible and rebinds their click handlers for the pressed row on each
     * show.
     */
    internal lateinit var mDelMessagePopupWindow: PopupWindow
    private lateinit var mTvDelMessage: TextView
    private lateinit var mTvCopy: TextView
    private lateinit var mTvAdd: TextView

    override fun setLayoutId() = R.layout.activity_private_chat

    /**
     * Must run before initData and initListener, because both read the views, the menu popup rows
     * and mAdapter created here.
     */
    override fun initView() {
        mLlRoot = findViewById(R.id.mLlRoot)
        mIvBack = findViewById(R.id.mIvBack)
        mNestedScrollView = findViewById(R.id.mNestedScrollView)
        mMyEmojiView = findViewById(R.id.mMyEmojiView)
        mIvTitleHeader = findViewById(R.id.mIvTitleHeader)
        mTvTitleName = findViewById(R.id.mTvTitleName)
        mIvHeader = findViewById(R.id.mIvHeader)
        mTvName = findViewById(R.id.mTvName)
        mTvMenu = findViewById(R.id.mTvMenu)
        mTvHint = findViewById(R.id.mTvHint)
        mTvPairScore = findViewById(R.id.mTvPairScore)
        mCardView = findViewById(R.id.mCardView)
        mCardView1 = findViewById(R.id.mCardView1)
        mIvImage = findViewById(R.id.mIvImage)
        mIvImage1 = findViewById(R.id.mIvImage1)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mIvMore = findViewById(R.id.mIvMore)
        mEtInput = findViewById(R.id.mEtInput)
        mBtnDownSay = findViewById(R.id.mBtnDownSay)
        mIvSend = findViewById(R.id.mIvSend)
        mIvAI = findViewById(R.id.mIvAI)
        mIvFace = findViewById(R.id.mIvFace)
        mFlStartAI = findViewById(R.id.mFlStartAI)
        mLlStartAI = findViewById(R.id.mLlStartAI)
        mTvStartAI = findViewById(R.id.mTvStartAI)
        mLlVIPContent = findViewById(R.id.mLlVIPContent)
        mMcVIP = findViewById(R.id.mMcVIP)
        mMagicIndicator = findViewById(R.id.mMagicIndicator)
        mViewPager = findViewById(R.id.mViewPager)
        mTvLetterInteraction = findViewById(R.id.mTvLetterInteraction)

        // The view is inflated with a null parent, so no layout params from the XML root apply;
        // the popup therefore gets an explicit size of 190dp wide with wrapped height.
        val view = LayoutInflater.from(this@PrivateChatActivity).inflate(R.layout.popup_private_chat_menu, null)
        mPopupWindow = PopupWindow(view, SizeUtils.dp2px(190f), ViewGroup.LayoutParams.WRAP_CONTENT)
        mPopupWindow.isOutsideTouchable = true
        mLlVoicePhone = view.findViewById(R.id.mLlVoicePhone)
        mLlVoice = view.findViewById(R.id.mLlVoice)
        mLlGift = view.findViewById(R.id.mLlGift)
        mLlCamera = view.findViewById(R.id.mLlCamera)
        mLlPicture = view.findViewById(R.id.mLlPicture)

        // reverseLayout puts adapter position 0 at the bottom of the list. That is why mDataList
        // is kept newest-first and new messages are inserted at index 0 followed by
        // notifyItemInserted(0).
        mLinearLayoutManager = LinearLayoutManager(this@PrivateChatActivity)
        mLinearLayoutManager.reverseLayout = true
        mRecyclerView.layoutManager = mLinearLayoutManager
        // The adapter holds the same list instance as mDataList, so each change to mDataList below
        // is followed by a matching notify call.
        mAdapter = PrivateChatRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
    }

    /**
     * Built while the activity is constructed, with this activity as its view; results come back
     * through the override methods further down.
     */
    val viewModel = PrivateChatModel(this@PrivateChatActivity)
    lateinit var mAdapter: PrivateChatRecyclerAdapter
    /**
     * Newest-first list shared with mAdapter; positions handed out by adapter click listeners
     * index straight into it.
     */
    val mDataList = arrayListOf<PrivateChatEntity>()
    /**
     * Partner user id from the "toUserId" extra. It keys the DBUtils cache, the socket filter and
     * most model calls.
     */
    var mUserId = ""
    /**
     * Taken from the "planetId" extra, 0 when absent. The value 102 switches on the hasPrivateTalk
     * gate around input, sending and the more menu.
     */
    var mPlanetId = 0
    private lateinit var mLinearLayoutManager: LinearLayoutManager
    /**
     * Pixel height taken by the soft keyboard, set by the global layout listener (0 when the
     * difference is 100 or less) and passed to MyEmojiView.startAnimator.
     */
    private var mHeightDiff: Int = 0
    private var mTalkId: String = ""
    /**
     * Content id handed to getTalkHistory. It is recomputed from the list as the first entry that
     * has sendType other than -1, no sendError and direction other than 1; notifyData resets it to
     * empty to request the full history.
     */
    private var mLastContentId = ""
    /**
     * Status returned by hasPrivateTalk. With planet 102, the value 3 blocks typing, sending and
     * the more menu behind the say-hello dialog; it is set back to 0 after a gift message is
     * added.
     */
    private var mStatus: Int = 0
    private lateinit var mCommonNavigator: CommonNavigator
    /**
     * True while the hold-to-talk button replaces the text input; the more button flips it back
     * instead of opening the menu.
     */
    private var mShowVoice = false
    private val mTitleList = arrayListOf<String>()
    private val mFragmentList = arrayListOf<Fragment>()
    private lateinit var mViewPagerAdapter: FriendViewPagerAdapter
    /**
     * Tracks whether the AI panel mFlStartAI is open. Each place that closes the panel also resets
     * the bulb icon.
     */
    private var mShowAI = false
    private lateinit var mPrivateChatAIReplyFragment: PrivateChatAIReplyFragment
    private lateinit var mPrivateChatAIChangeFragment: PrivateChatAIChangeFragment
    /**
     * Input text as it was before the first AI rewrite. It is captured only once, so each later
     * rewrite style starts from this text; restore, clear and send reset it to empty.
     */
    private var mRestoreText: String = ""
    private var mBuyVIPDialogFragment: BuyVIPDialogFragment? = null
    /**
     * Cached payment options. While it is empty, the pay buttons call getPayInfoList first; after
     * a successful payment it is cleared, so the next opening fetches fresh options.
     */
    private val mPayInfoList = arrayListOf<RechargeMoneyEntity>()
    private var mVIPTime = ""
    /**
     * The single outgoing message awaiting a server reply. Starting another send before
     * privateTalkSuccess runs replaces it, and privateTalkSuccess sets it back to null once it is
     * used.
     */
    var mEntity: PrivateChatEntity? = null
    /**
     * From the "privateTalkCheck" extra (default true); when false, the hasPrivateTalk query is
     * never made.
     */
    private var mHasPrivateCheck = false
    /**
     * Content id of the row being deleted, set just before deleteMessageContent and read back in
     * deleteMessageContentSuccess.
     */
    private var mDelContentId = ""

    /**
     * 设置ViewPager
     */
    private fun initViewPager() {
        // Both lists are cleared first so titles and fragments stay paired by index if this runs
        // again.
        mTitleList.clear()
        mFragmentList.clear()

        mTitleList.add("自动回复")
        mTitleList.add("智能改写")
        // The reply fragment receives mTalkId and mUserId, so this must run after initData has
        // read them from the Intent.
        mPrivateChatAIReplyFragment =
            PrivateChatAIReplyFragment.getInstance(mTitleList[0], mTalkId, mUserId)
        mPrivateChatAIChangeFragment =
            PrivateChatAIChangeFragment.getInstance(mTitleList[1])
        mFragmentList.add(mPrivateChatAIReplyFragment)
        mFragmentList.add(mPrivateChatAIChangeFragment)

        // The title list and fragment list are passed together, so their order defines the tab
        // order shown by the indicator.
        mViewPagerAdapter = FriendViewPagerAdapter(mTitleList, mFragmentList, supportFragmentManager)
        mViewPager.adapter = mViewPagerAdapter
        // With two pages, a limit equal to the page count keeps both fragments alive when
        // switching tabs.
        mViewPager.offscreenPageLimit = mFragmentList.size
    }

    /**
     * 设置MagicIndicator
     */
    private fun initMagicIndicator() {
        // 导航栏
        mCommonNavigator = CommonNavigator(this@PrivateChatActivity)
        // Adjust mode spreads the titles evenly across the indicator width instead of letting them
        // scroll.
        mCommonNavigator.isAdjustMode = true
        // The count and titles come from mTitleList, so initViewPager must fill it before this
        // adapter is used.
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val badgePagerTitleView = BadgePagerTitleView(context)
                // 设置Title文字
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.text = mTitleList[index]
                colorTransitionPagerTitleView.normalColor = Color.parseColor("#797979")
                colorTransitionPagerTitleView.selectedColor = Color.BLACK
                // Tapping a title switches the pager; ViewPagerHelper.bind below drives the
                // opposite direction.
                colorTransitionPagerTitleView.setOnClickListener { mViewPager.currentItem = index }
                badgePagerTitleView.innerPagerTitleView = colorTransitionPagerTitleView
                // No badge view is set, so the BadgePagerTitleView only wraps the colour-changing
                // title.
                badgePagerTitleView.setBadgeView(null)
                badgePagerTitleView.isAutoCancelBadge = false
                return badgePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                // 设置指示器属性
                val indicator = LinePagerIndicator(context)
                // WRAP_CONTENT makes the underline as wide as the selected title's text rather
                // than the whole tab.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(resources.getColor(R.color.colorPrimary))
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                return indicator
            }
        }
        mMagicIndicator.navigator = mCommonNavigator
        ViewPagerHelper.bind(mMagicIndicator, mViewPager)
    }

    override fun initData() {
        // Extra keys must match those written by getInstance in the companion object.
        mUserId = intent.getStringExtra("toUserId").getNotEmptyString()
        mPlanetId = intent.getIntExtra("planetId", 0)
        mTalkId = intent.getStringExtra("talkId").getNotEmptyString()
        val nickName = intent.getStringExtra("nickName").getNotEmptyString()
        val headUrl = intent.getStringExtra("headUrl").getNotEmptyString()
        val gender = intent.getIntExtra("gender", 0)
        mHasPrivateCheck = intent.getBooleanExtra("privateTalkCheck", true)

        // Seeds the partner data used by the menu screen and the outgoing call, before
        // getMatchInfoSuccess overwrites it with server data.
        mMatchUserName = nickName
        mMatchUserHeader = headUrl
        mMatchUserGender = gender

        getRoundImage(this@PrivateChatActivity, headUrl, mIvTitleHeader)
        getRoundImage(this@PrivateChatActivity, headUrl, mIvHeader)
        mTvTitleName.text = nickName
        mTvName.text = nickName
        // The prefix "和新朋友 " is 5 characters (four Han characters and a space), so the bold span
        // starts at index 5. For the nickname "Amy", "Amy " is 4 characters, so the span covers 5
        // to 9 and only the name plus its trailing space are bold.
        val spannableString = SpannableStringBuilder("和新朋友 ")
        spannableString.append("$nickName ")
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            5,
            5 + "$nickName ".length,
            0
        )
        spannableString.append(" 打个招呼！")
        mTvHint.movementMethod = LinkMovementMethod.getInstance()
        mTvHint.setText(spannableString, TextView.BufferType.SPANNABLE)
        mTvHint.isEnabled = false

        // The ViewPager must be set up before initMagicIndicator binds the indicator to it.
        initViewPager()
        initMagicIndicator()
        // The header, hint and pair score are filled from the Intent now and replaced when
        // getMatchInfoSuccess arrives.
        viewModel.getMatchInfo(mUserId)
    }

    /**
     * Set just before the image viewer opens, so the next onResume returns early without reloading
     * the list.
     */
    private var mHasLookPic = false

    override fun onResume() {
        super.onResume()
        // The flag is consumed once: the following resume clears it and skips the history reload.
        if (mHasLookPic) {
            mHasLookPic = false
            return
        }

        // Cached rows are shown first; the server history requested at the end of this method then
        // replaces them in getTalkHistorySuccess.
        val chatHistoryList = DBUtils.getChatHistoryList(mUserId)
        if (chatHistoryList.size > 0) {
            mDataList.clear()
            mDataList.addAll(chatHistoryList)
            mAdapter.notifyDataSetChanged()

            // Delayed 20 ms so the NestedScrollView child is re-measured with the new rows before
            // scrolling to its full measured height, which is the bottom.
            mNestedScrollView.postDelayed({
                mNestedScrollView.scrollTo(0, mNestedScrollView.getChildAt(0).measuredHeight)
            }, 20)
            // Picks the first cached row that is not a failed send (sendType -1), has no sendError
            // and has direction other than 1. Its contentid becomes the anchor passed to
            // getTalkHistory.
            for (entity in chatHistoryList) {
                if (entity.sendType == -1) {
                    continue
                }
                if (entity.sendError.isNullOrEmpty() && entity.direction != 1) {
                    mLastContentId = entity.contentid
                    break
                }
            }
        } else {
            mDataList.clear()
            mAdapter.notifyDataSetChanged()
        }
        // Runs on every resume that was not skipped, with whatever anchor mLastContentId now
        // holds.
        viewModel.getTalkHistory(mTalkId, mUserId, mLastContentId)
        // The gate query is repeated on each resume, so a status change made elsewhere is picked
        // up when returning to this screen.
        if (mPlanetId == 102 && mHasPrivateCheck) {
            viewModel.hasPrivateTalk(mUserId)
        }
    }

    /**
     * Status is stored only when ret is "ok"; for status 3 the say-hello dialog opens at once.
     */
    override fun hasPrivateTalkSuccess(t: HasPrivateTalkEntity) {
        if (t.ret == "ok") {
            mStatus = t.status
            if (t.status == 3) {
                showSayHelloDialog()
            }
        }
    }

    /**
     * Choosing not to chat closes this activity. Choosing a gift parks a type-4 draft in mEntity
     * before privateTalkGift, so that privateTalkSuccess can complete it and reset mStatus to 0.
     */
    private fun showSayHelloDialog() {
        SayHelloDialogFragment.getInstance(mUserId)
            .setOnClickButtonListener(object : OnClickButtonListener {
                override fun onClickNotChat(dialog: SayHelloDialogFragment) {
                    dialog.dismiss()
                    finish()
                }

                override fun onSendGiftClick(
                    userId: String,
                    giftType: Int,
                    giftId: String,
                    dialog: SayHelloDialogFragment,
                    giftPic1Url: String,
                    giftName: String,
                    giftPic2Url: String
                ) {
                    mEntity = PrivateChatEntity()
                    mEntity?.apply {
                        itemType = 4
                        giftid = giftId
                        giftpic1url = giftPic1Url
                        giftname = giftName
                        giftpic2url = giftPic2Url
                    }
                    viewModel.privateTalkGift(userId, giftType, giftId)
                    dialog.dismiss()
                }

            })
            .setDimAmout(0.8f)
            .setMargin(0)
            .setShowBottom(true)
            .show(supportFragmentManager)
    }

    /**
     * Runs after initView, since it wires views, both popups and mAdapter created there.
     */
    override fun initListener() {
        mIvBack.setOnClickListener(this@PrivateChatActivity)
        mTvTitleName.setOnClickListener(this@PrivateChatActivity)
        mTvMenu.setOnClickListener(this@PrivateChatActivity)
        mIvMore.setOnClickListener(this@PrivateChatActivity)
        mLlVoice.setOnClickListener(this@PrivateChatActivity)
        mLlVoicePhone.setOnClickListener(this@PrivateChatActivity)
        mLlGift.setOnClickListener(this@PrivateChatActivity)
        mLlCamera.setOnClickListener(this@PrivateChatActivity)
        mLlPicture.setOnClickListener(this@PrivateChatActivity)
        mIvSend.setOnClickListener(this@PrivateChatActivity)
        mIvAI.setOnClickListener(this@PrivateChatActivity)
        mTvStartAI.setOnClickListener(this@PrivateChatActivity)
        mIvFace.setOnClickListener(this@PrivateChatActivity)
        mTvPairScore.setOnClickListener(this@PrivateChatActivity)
        mIvHeader.setOnClickListener(this@PrivateChatActivity)
        mMcVIP.setOnClickListener(this@PrivateChatActivity)
        mCardView1.setOnClickListener(this@PrivateChatActivity)
        mIvTitleHeader.setOnClickListener(this@PrivateChatActivity)
        mTvLetterInteraction.setOnClickListener(this@PrivateChatActivity)

        // The recorder is configured before the touch listener, because a press on mBtnDownSay
        // starts recording immediately.
        initAudioRecordManager()
        initVoiceListener()

        // 监听输入框
        mEtInput.addTextChangedListener(object : TextWatcher {
            // While blocked (planet 102 and status 3), any typed text is wiped and the dialog
            // shown. Clearing the text fires this callback again with empty text, which only hides
            // mIvSend.
            override fun afterTextChanged(s: Editable?) {
                if (mPlanetId == 102 && mStatus == 3 && !s.isNullOrEmpty()) {
                    mEtInput.text.clear()
                    KeyboardUtils.hideSoftInput(mEtInput)
                    showSayHelloDialog()
                }
                // The visibility test uses trimmed text, so input of only spaces keeps the send
                // icon hidden.
                val inputText = mEtInput.text.trim()
                if (inputText.isNotEmpty()) {
                    mIvSend.visibility = View.VISIBLE
                } else {
                    mIvSend.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // A tap on the input closes an open AI panel first, then applies the same say-hello gate
        // as typing.
        mEtInput.setOnClickListener {
            if (mShowAI) {
                mFlStartAI.visibility = View.GONE
                mIvAI.setImageResource(R.drawable.ic_light_bulb)
                mShowAI = !mShowAI
            }
            if (mPlanetId == 102 && mStatus == 3) {
                KeyboardUtils.hideSoftInput(mEtInput)
                showSayHelloDialog()
            }
        }
        // 监听键盘弹出与收起
        mLlRoot.viewTreeObserver.addOnGlobalLayoutListener {
            // 获取当前界面可视部分
            val r = Rect()
            // Example: a root height of 2000 px and a visible frame of 1200 px give a difference
            // of 800, so the keyboard counts as open.
            mLlRoot.getWindowVisibleDisplayFrame(r)
            // 获取屏幕的高度
            val screenHeight = mLlRoot.rootView.height
            // 根视图与可视区域的高度差，超过 100 视为键盘弹出
            val heightDifference = screenHeight - (r.bottom - r.top)
            if (heightDifference > 100) {
                // While the keyboard stays up, every layout pass also scrolls to the bottom so the
                // newest messages remain visible above it.
                mHeightDiff = heightDifference
                mNestedScrollView.scrollTo(0, mNestedScrollView.getChildAt(0).measuredHeight)
            } else {
                mHeightDiff = 0
            }
        }

        // A tap on a voice bubble plays that row's audio through playAudio.
        mAdapter.addOnItemChildClickListener(R.id.mLlVoiceParent) { _, _, position ->
            playAudio(position)
        }

        // Only pushes from the current partner are handled. The pushed message is not inserted
        // directly: the anchor id is recomputed from mDataList, history is refetched, and the
        // pushed text is checked for an emoji animation.
        SocketManagerUtil.registerListener(SocketManagerUtil.ViewType.PRIVATE_MESSAGE,
            object : SocketManagerUtil.OnSocketListener {
                override fun onResponse(entity: SocketMessageEntity) {
                    if (entity.fromuserid == mUserId) {
                        for (item in mDataList) {
                            if (item.sendType == -1) {
                                continue
                            }
                            if (item.sendError.isNullOrEmpty() && item.direction != 1) {
                                mLastContentId = item.contentid
                                break
                            }
                        }
                        viewModel.getTalkHistory(mTalkId, mUserId, mLastContentId)
                        showEmoji(entity.content)
                    }
                }
            })

        // Built in initListener rather than initView; showDelMessagePop relies on these fields,
        // and it is only reachable through adapter long clicks registered below.
        val view = LayoutInflater.from(this).inflate(R.layout.popup_private_chat_message, null)
        mDelMessagePopupWindow = PopupWindow(view, SizeUtils.dp2px(100f), ViewGroup.LayoutParams.WRAP_CONTENT)
        mDelMessagePopupWindow.isOutsideTouchable = true
        mTvDelMessage = view.findViewById(R.id.mTvDelMessage)
        mTvCopy = view.findViewById(R.id.mTvCopy)
        mTvAdd = view.findViewById(R.id.mTvAdd)

        // Only active when the "emoji" preference is true. A text starting with the marker prefix
        // is sent again as a new type-1 message without the marker; for example
        // "id=click,content=hi" sends "hi". replace removes every occurrence of the marker, not
        // only the leading one.
        mAdapter.addOnItemChildClickListener(R.id.mTvText) { _, _, position ->
            if (SPUtils.getInstance().getBoolean("emoji")) {
                if (mDataList[position].content.startsWith("id=click,content=")) {
                    val text = mDataList[position].content.replace("id=click,content=", "")
                    if (text.isNotEmpty()) {
                        mEntity = PrivateChatEntity()
                        mEntity?.apply {
                            content = text
                            itemType = 1
                        }
                        viewModel.privateTalk(mPlanetId, mTalkId, mUserId, text, 1)
                    }
                }
            }
        }
        // Returning true consumes the long press, so no click follows it.
        mAdapter.addOnItemChildLongClickListener(R.id.mTvText) { _, view, position ->
            showDelMessagePop(position, view)
            true
        }
        mAdapter.addOnItemChildLongClickListener(R.id.mLlVoiceParent) { _, view, position ->
            showDelMessagePop(position, view)
            true
        }
        mAdapter.addOnItemChildLongClickListener(R.id.mIvImage) { _, view, position ->
            showDelMessagePop(position, view)
            true
        }
        // Opening the viewer sets mHasLookPic so the return from it does not reload history.
        mAdapter.addOnItemChildClickListener(R.id.mMcGift) { _, _, position ->
            mHasLookPic = true
            ImageUtils.lookImage(this@PrivateChatActivity, arrayListOf(mDataList[position].giftpic2url))
        }
        mAdapter.addOnItemChildClickListener(R.id.mIvImage) { _, _, position ->
            mHasLookPic = true
            // Expression rows (type 5) show expressionurl; other image rows show imageurl.
            if (mDataList[position].itemType == 5) {
                ImageUtils.lookImage(this@PrivateChatActivity, arrayListOf(mDataList[position].expressionurl))
            } else {
                ImageUtils.lookImage(this@PrivateChatActivity, arrayListOf(mDataList[position].imageurl))
            }
        }

        // Code 0 confirms the order with the server via getPayResult; -1 and -2 show a toast.
        // mOrderId is cleared after any code, and getPayResult has already received the old value
        // by then.
        WXPayManager.registerListener(WXPayManager.ViewType.RECHARGE_MONEY,
            object : WXPayManager.WXPayResultListener {
                override fun onResult(code: Int) {
                    when (code) {
                        0 -> viewModel.getPayResult(mOrderId)
                        -1 -> ToastUtils.showShort("支付失败")
                        -2 -> ToastUtils.showShort("支付取消")
                    }
                    mOrderId = ""
                }
            })
    }

    /**
     * Only runs when the "emoji" preference is true. The branches are checked in order and the
     * first match wins, so text containing two triggers plays only the first one's animation.
     */
    private fun showEmoji(content: String) {
        if (SPUtils.getInstance().getBoolean("emoji")) {
            when {
                content.contains("生日快乐") -> {
                    mMyEmojiView.startAnimator("\uD83C\uDF82", 5.0f, mHeightDiff)
                }
                content.contains("么么哒") || content.contains("xoxo") -> {
                    mMyEmojiView.startAnimator("\uD83D\uDE18", 5.0f, mHeightDiff)
                }
                content.contains("miss you") -> {
                    mMyEmojiView.startAnimator("\u2728", 5.0f, mHeightDiff)
                }
                content.contains("\uD83D\uDC02\uD83C\uDF7A") -> {
                    // This animation text is prefixed with the app-wide MyApplication.nickName.
                    mMyEmojiView.startAnimator("${MyApplication.nickName}\uD83D\uDC02\uD83C\uDF7A", 5.0f, mHeightDiff)
                }
            }
        }
    }

    /**
     * The copy row is shown only for type 1 and the add row only for type 5. Types other than 1,
     * 2, 3 and 5 show no popup, though the click handlers are still rebound.
     */
    private fun showDelMessagePop(position: Int, view: View) {
        // The id is captured now, so the delete confirmation later matches the row by id rather
        // than by position.
        val contentId = mDataList[position].contentid
        mTvCopy.visibility = View.GONE
        mTvAdd.visibility = View.GONE
        when (mDataList[position].itemType) {
            1 -> {
                mTvCopy.visibility = View.VISIBLE
                // The x offset centres the 100dp popup over the bubble. With view width 300 px and
                // 50dp = 100 px, x = 150 − 100 = 50. The y offset lifts the popup above the view
                // by its own height plus 70dp, or 35dp for types 2 and 3.
                mDelMessagePopupWindow.showAsDropDown(
                    view,
                    view.width / 2 - SizeUtils.dp2px(50f),
                    -(view.height + SizeUtils.dp2px(70f)), Gravity.CENTER
                )
            }
            2, 3 -> {
                mDelMessagePopupWindow.showAsDropDown(
                    view,
                    view.width / 2 - SizeUtils.dp2px(50f),
                    -(view.height + SizeUtils.dp2px(35f)), Gravity.CENTER
                )
            }
            5 -> {
                mTvAdd.visibility = View.VISIBLE
                mDelMessagePopupWindow.showAsDropDown(
                    view,
                    view.width / 2 - SizeUtils.dp2px(50f),
                    -(view.height + SizeUtils.dp2px(70f)), Gravity.CENTER
                )
            }
        }
        // Handlers are reassigned on every show, so each press acts on the row that opened the
        // popup.
        mTvDelMessage.setOnClickListener {
            MyDialogFragment.getInstance("确定删除？", "取消", "确定")
                .setOnReportClickListener(object : MyDialogFragment.OnReportClickListener {
                    override fun onRightClick(text: String, dialogFragment: MyDialogFragment) {
                        super.onRightClick(text, dialogFragment)
                        // The content id is kept, so deleteMessageContentSuccess finds and
                        // removes the row that was chosen.
                        val index = mDataList.indexOfFirst { it.contentid == contentId }
                        if (index < 0) return
                        // Stored because deleteMessageContentSuccess looks the row up by this
                        // field, not by the index passed with the request.
                        mDelContentId = contentId
                        viewModel.deleteMessageContent(
                            contentId,
                            index
                        )
                    }
                })
                .setMargin(30)
                .show(supportFragmentManager)
        }
        mTvCopy.setOnClickListener {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The full content of the pressed row is placed on the clipboard as plain text.
            val mClipData = ClipData.newPlainText("label", mDataList[position].content)
            cm.setPrimaryClip(mClipData)
            ToastUtils.showShort("复制成功")
            mDelMessagePopupWindow.dismiss()
        }
        mTvAdd.setOnClickListener {
            // Sends the expression id of the pressed type-5 row; collectExpressionSuccess reports
            // the result with a toast.
            viewModel.collectExpression(mDataList[position].expressionid)
            mDelMessagePopupWindow.dismiss()
        }
    }

    /**
     * A ret other than "ok" shows the server's error text as the toast.
     */
    override fun collectExpressionSuccess(t: FaceEntity) {
        if (t.ret == "ok") {
            showToast("收藏成功")
        } else {
            showToast(t.error.toString())
        }
    }

    /**
     * The position argument is not used: the row is found again by mDelContentId, removed from the
     * DBUtils cache and the list, and the popup stays open when ret is not "ok".
     */
    override fun deleteMessageContentSuccess(t: DelPrivateMessageEntity, position: Int) {
        if (t.ret == "ok") {
            mDelMessagePopupWindow.dismiss()
            DBUtils.removeChatHistoryItem(mUserId, mDelContentId)
            val index = mDataList.indexOfFirst { it.contentid == mDelContentId }
            if (index >= 0) {
                mDataList.removeAt(index)
                mAdapter.notifyItemRemoved(index)
            }
        }
    }

    /**
     * Runs on the main thread. When the event reports a change, the list and anchor are cleared
     * and the whole history is fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyData(message: NotifyChatHistoryEvent) {
        if (message.hasChange) {
            mLastContentId = ""
            mDataList.clear()
            mAdapter.notifyDataSetChanged()
            viewModel.getTalkHistory(mTalkId, mUserId, mLastContentId)
        }
    }

    /**
     * Replaces the input with the chosen AI reply. The text watcher then toggles the send icon
     * from the new text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyAIReply(message: NotifyAIReplyEvent) {
        mEtInput.text.clear()
        mEtInput.setText(message.content.toString())
    }

    /**
     * With empty input it posts PrivateChatAIChangeOverEvent(false) so the fragment ends its wait.
     * Otherwise the original text is captured once: after rewriting "hello" in style A, choosing
     * style B still rewrites "hello", not style A's output.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyAIChange(message: PrivateChatAIChangeEvent) {
        val inputText = mEtInput.text.trim()
        if (inputText.isEmpty()) {
            ToastUtils.showShort("请输入改写内容")
            EventBus.getDefault().post(PrivateChatAIChangeOverEvent(false))
        } else {
            if (mRestoreText.isEmpty()) {
                mRestoreText = mEtInput.text.trim().toString()
            }
            // The result returns through getChangeAIText, which fills the input with the first
            // suggestion.
            viewModel.getChangeAIText(mRestoreText, message.aiStyleId, mTalkId, mUserId)
        }
    }

    /**
     * Puts the pre-rewrite text back and forgets it, then tells the fragment which of its restore,
     * clear and send controls to close.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clickRestore(message: PrivateChatAIChangeRestoreEvent) {
        if (message.hasClick) {
            mEtInput.setText(mRestoreText)
            mRestoreText = ""
            EventBus.getDefault().post(CloseClickRestoreEvent(true))
            EventBus.getDefault().post(CloseClickClearEvent(false))
            EventBus.getDefault().post(CloseClickSendEvent(false))
        }
    }

    /**
     * Empties the input and forgets the original, so the next rewrite captures fresh text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clickClear(message: PrivateChatAIChangeClearEvent) {
        if (message.hasClick) {
            mEtInput.text.clear()
            mRestoreText = ""
            EventBus.getDefault().post(CloseClickClearEvent(true))
            EventBus.getDefault().post(CloseClickSendEvent(true))
        }
    }

    /**
     * performClick routes through the mIvSend branch of onClick, so empty input and the planet 102
     * gates apply just as for a tap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clickSend(message: PrivateChatAIChangeSendEvent) {
        if (message.hasClick) {
            mIvSend.performClick()
            EventBus.getDefault().post(CloseClickSendEvent(true))
            EventBus.getDefault().post(CloseClickClearEvent(true))
        }
    }

    /**
     * Only the first suggestion is used. The over event is posted only on "ok" with a non-empty
     * list; otherwise nothing is posted.
     */
    override fun getChangeAIText(t: PrivateChatAIReplyEntity) {
        if (t.ret == "ok") {
            val contentlist = t.contentlist
            if (contentlist != null && contentlist.size > 0) {
                mEtInput.setText(contentlist[0])
                EventBus.getDefault().post(PrivateChatAIChangeOverEvent(true))
            }
        }
    }

    /**
     * Unregisters the payment and socket listeners registered in initListener, keyed by view type.
     */
    override fun onDestroy() {
        super.onDestroy()
        WXPayManager.unregisterListener(WXPayManager.ViewType.RECHARGE_MONEY)
        SocketManagerUtil.unregisterListener(SocketManagerUtil.ViewType.PRIVATE_MESSAGE)
    }

    /**
     * Plays the local copy when one exists; otherwise it plays voiceurl directly while
     * DownloadTask saves the file in the background, so later plays use the local path.
     */
    private fun playAudio(position: Int) {
        val entity = mDataList[position]

        try {
            val audioUrl = if (entity.localVoiceUrl.isNullOrEmpty()) {
                entity.voiceurl
            } else {
                entity.localVoiceUrl
            }
            // 下载音频
            if (entity.localVoiceUrl.isNullOrEmpty()) {
                ExecutorServiceUtils.execute(
                    DownloadTask(
                        entity.contentid,
                        entity.voiceurl,
                        object : DownLoadFileCallback {
                            override fun onFinish(
                                isSuccess: Boolean,
                                downLoadInfo: FileDownLoadInfo
                            ) {
                                println("下载结束 $isSuccess   ${downLoadInfo.fileKey} ${downLoadInfo.filePath}")
                                downLoadInfo.filePath?.also { path ->
                                    runOnUiThread {
                                        // The row is looked up by contentid on the UI thread
                                        // because the list may have been reordered or reloaded
                                        // while downloading.
                                        mDataList.firstOrNull { item -> item.contentid == entity.contentid }
                                            ?.localVoiceUrl = path
                                    }
                                }
                            }
                        })
                )
            }
            // Each callback sets startAnimator on the row and notifies with R.id.mIvAudio as the
            // payload, so the adapter can rebind only the audio icon.
            AudioPlayManager.getInstance()
                .startPlay(this@PrivateChatActivity, Uri.parse(audioUrl), object :
                    IAudioPlayListener {
                    override fun onStart(uri: Uri) {
                        mDataList[position].startAnimator = true
                        mAdapter.notifyItemChanged(position, R.id.mIvAudio)
                    }

                    override fun onStop(uri: Uri) {
                        mDataList[position].startAnimator = false
                        mAdapter.notifyItemChanged(position, R.id.mIvAudio)
                    }

                    override fun onComplete(uri: Uri) {
                        mDataList[position].startAnimator = false
                        mAdapter.notifyItemChanged(position, R.id.mIvAudio)
                        AudioPlayManager.getInstance().stopPlay()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Updates the app-wide VIP flag from the response; the expiry is only kept when isvip is
     * non-zero. If the option list is null or empty, no pay dialog opens.
     */
    override fun getPayInfoListSuccess(t: RechargeMoneyEntity) {
        MyApplication.VIP = t.isvip
        if (t.isvip != 0) {
            mVIPTime = t.vipexpiretime
        }
        val payinfolist = t.payinfolist
        if (payinfolist != null && payinfolist.size > 0) {
            mPayInfoList.clear()
            mPayInfoList.addAll(payinfolist)
            showPayDialog()
        }
    }

    /**
     * Each call builds a new dialog from the cached options; the reference is kept so
     * getPayResultSuccess can dismiss it.
     */
    private fun showPayDialog() {
        mBuyVIPDialogFragment = BuyVIPDialogFragment.getInstance(mPayInfoList, mVIPTime)
            .setOnClickListener(object : BuyVIPDialogFragment.OnClickListener {
                override fun onClick(
                    payType: String,
                    payId: String,
                    dialogFragment: BuyVIPDialogFragment
                ) {
                    super.onClick(payType, payId, dialogFragment)
                    // The chosen pay type and option go to buyVIP, whose result reaches
                    // buyVIPSuccess together with this dialog.
                    viewModel.buyVIP(payType, payId, dialogFragment)
                }
            })
        mBuyVIPDialogFragment?.setShowBottom(true)
        mBuyVIPDialogFragment?.show(supportFragmentManager)
    }

    /**
     * On "ok" the VIP flag is set to 1, the AI panel switches from the upsell row to the VIP
     * content, and the options are cleared.
     */
    override fun getPayResultSuccess(t: PayResultEntity) {
        if (t.ret == "ok") {
            MyApplication.VIP = 1
            mBuyVIPDialogFragment?.dismiss()
            mLlStartAI.visibility = View.GONE
            mLlVIPContent.visibility = View.VISIBLE
            mPayInfoList.clear()
        }
    }

    /**
     * Message.what value tagging Alipay results posted to mHandler.
     */
    private val SDK_PAY_FLAG = 1
    /**
     * Order number of the payment in progress. buyVIPSuccess sets it, and it is read by
     * getPayResult after a successful result.
     */
    private var mOrderId = ""
    /**
     * Handler() with no arguments binds to the looper of the constructing thread; the activity is
     * constructed on the main thread, so handleMessage runs there.
     */
    private val mHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val payResult =
                        PayResult(msg.obj as MutableMap<String?, String?>)

                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) { // 支付成功
                        viewModel.getPayResult(mOrderId)
                    } else { // 支付失败
                        mOrderId = ""
                        ToastUtils.showLong(payResult.memo.toString())
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * For "alipay", payV2 blocks, so it runs on a new thread and posts its result to mHandler; any
     * other pay type goes through the WeChat SDK, whose result arrives at the WXPayManager
     * listener.
     */
    override fun buyVIPSuccess(
        t: PayDuckCoinEntity,
        dialogFragment: BuyVIPDialogFragment,
        payType: String
    ) {
        if (t.ret == "ok") {
            if (payType == "alipay") {
                var payRunnable = Runnable {
                    val alipay = PayTask(this)
                    val result = alipay.payV2(t.requeststr, false)
                    Log.i("msp", result.toString())
                    val msg = Message()
                    msg.what = SDK_PAY_FLAG
                    msg.obj = result
                    mHandler.sendMessage(msg)
                }
                // Set before the thread starts, so the handler always sees this order's number.
                mOrderId = t.outtradeno
                val payThread = Thread(payRunnable)
                payThread.start()
            } else {
                // Without WeChat installed, the request is not sent and mOrderId keeps its
                // previous value.
                if (!MyApplication.mWxAPI.isWXAppInstalled) {
                    ToastUtils.showShort("未安装微信APP")
                    return
                }
                val request = PayReq()
                // The app id from the server is stored app-wide before being copied into the
                // request.
                MyApplication.WXAPI_APPID = t.appid
                request.appId = MyApplication.WXAPI_APPID
                request.partnerId = t.mchid
                request.prepayId = t.prepayid
                // "Sign=WXPay" is the fixed package value the WeChat pay request expects.
                request.packageValue = "Sign=WXPay"
                request.nonceStr = t.noncestr
                request.timeStamp = t.timestamp
                request.sign = t.sign
                mOrderId = t.outtradeno
                MyApplication.mWxAPI.sendReq(request)
            }
        } else {
            ToastUtils.showShort(t.error)
        }
    }

    /**
     * Dispatches on the clicked view's id; ids of views inside the two popups are matched the same
     * way, since they were registered with this listener too.
     */
    override fun onClick(v: View?) {
        v?.apply {
            when (id) {
                mIvBack.id -> finish()
                mTvTitleName.id -> {
                    // A tap on the title scrolls the conversation back to the top.
                    mNestedScrollView.scrollTo(0, 0)
                }
                // 选择人物简介
                mTvMenu.id -> {
                    val intent = Intent()
                    intent.setClass(this@PrivateChatActivity, PrivateChatDetailsActivity::class.java)
                    intent.putExtra("name", mMatchUserName)
                    intent.putExtra("header", mMatchUserHeader)
                    intent.putExtra("gender", mMatchUserGender)
                    intent.putExtra("id", mUserId)
                    intent.putExtra("talkId", mTalkId)
                    startActivity(intent)
                }
                // 匹配分数详情
                mTvPairScore.id -> {
                    val intent = Intent()
                    intent.setClass(this@PrivateChatActivity, PairScoreDetailsActivity::class.java)
                    intent.putExtra("id", mUserId)
                    startActivity(intent)
                }
                // 人物简介
                mCardView1.id,
                mIvHeader.id, mIvTitleHeader.id -> {
                    val intent = Intent()
                    intent.setClass(this@PrivateChatActivity, UserDetailsActivity::class.java)
                    intent.putExtra("id", mUserId)
                    startActivity(intent)
                }
                // 更多菜单
                mIvMore.id -> {
                    // Closes an open AI panel first. When blocked, it shows the say-hello dialog
                    // and stops. In voice mode it returns to text input; otherwise it opens the
                    // menu above the button, lifted by the button height plus 190dp.
                    if (mShowAI) {
                        mFlStartAI.visibility = View.GONE
                        mIvAI.setImageResource(R.drawable.ic_light_bulb)
                        mShowAI = !mShowAI
                    }
                    if (mPlanetId == 102 && mStatus == 3) {
                        KeyboardUtils.hideSoftInput(mEtInput)
                        showSayHelloDialog()
                        return
                    }
                    if (mShowVoice) {
                        mBtnDownSay.visibility = View.GONE
                        mEtInput.visibility = View.VISIBLE
                        mShowVoice = false
                    } else {
                        mPopupWindow.showAsDropDown(
                            this,
                            0,
                            -(this.height + SizeUtils.dp2px(190f)),
                            Gravity.CENTER
                        )
                    }
                }
                // 发送消息
                mIvSend.id -> {
                    // Empty checks use trimmed text, but the message sent below is the untrimmed
                    // input.
                    val inputText = mEtInput.text.trim().toString()
                    if (inputText.isEmpty()) {
                        return
                    }
                    if (mPlanetId == 102 && mStatus == 3) {
                        mEtInput.text.clear()
                        KeyboardUtils.hideSoftInput(mEtInput)
                        showSayHelloDialog()
                        return
                    }
                    // With status still 0, the first send only queries hasPrivateTalk and returns;
                    // the typed text stays in the input, so the user has to tap send again.
                    if (mPlanetId == 102 && mStatus == 0 && mHasPrivateCheck) {
                        viewModel.hasPrivateTalk(mUserId)
                        return
                    }
                    // The draft is parked before the request so privateTalkSuccess can complete it
                    // with the returned content id.
                    mEntity = PrivateChatEntity()
                    mEntity?.apply {
                        content = mEtInput.text.toString()
                        itemType = 1
                    }
                    viewModel.privateTalk(mPlanetId, mTalkId, mUserId, mEtInput.text.toString(), 1)
                    // The input is cleared right after the request, before the reply; a "popup"
                    // failure resends from mEntity's content, not from the input.
                    mEtInput.text.clear()
                    mRestoreText = ""
                }
                // 录音
                mLlVoice.id -> {
                    // The permission callback switches the input row to the hold-to-talk button;
                    // recording itself starts from the touch listener in initVoiceListener.
                    MyPermissionUtils.permissionAudio(this@PrivateChatActivity, object :
                        OnPermissionListener {
                        override fun onPermission(
                            allGranted: Boolean,
                            grantedList: MutableList<String>,
                            deniedList: MutableList<String>
                        ) {
                            KeyboardUtils.hideSoftInput(mEtInput)
                            mPopupWindow.dismiss()
                            mBtnDownSay.visibility = View.VISIBLE
                            mEtInput.visibility = View.GONE
                            mShowVoice = true
                        }
                    })
                }
                // 语音电话
                mLlVoicePhone.id -> {
                    // The reply, handled in checkCallPhoneSuccess, also dismisses the menu popup.
                    viewModel.checkCallPhone(mUserId)
                }
                // 礼物
                mLlGift.id -> {
                    // Two dialogs: picking a gift opens a confirmation, and confirming parks a
                    // type-4 draft, sends it with the gift's canusetype, then closes the picker.
                    SendGiftDialogFragment.getInstance(0)
                        .setOnSendGiftListener(object : OnSendGiftListener {
                            override fun onSendGiftClick(
                                fragment: SendGiftDialogFragment,
                                entity: TalkGiftEntity
                            ) {
                                SayHelloBuyNowDialogFragment.getInstance(
                                    entity.giftid,
                                    entity.giftpic1url,
                                    entity.giftname,
                                    entity.giftcoincount
                                )
                                    .setOnClickButtonListener(object : OnConfirmSuccessListener {
                                        override fun onClickConfirm(dialog: SayHelloBuyNowDialogFragment) {
                                            dialog.dismiss()
                                            mEntity = PrivateChatEntity()
                                            mEntity?.apply {
                                                itemType = 4
                                                giftid = entity.giftid
                                                giftpic1url = entity.giftpic1url
                                                giftname = entity.giftname
                                                giftpic2url = entity.giftpic2url
                                            }
                                            viewModel.privateTalkGift(
                                                mUserId,
                                                entity.canusetype,
                                                entity.giftid,
                                            )
                                            fragment.dismiss()
                                        }
                                    })
                                    .setDimAmout(0.8f)
                                    .setShowBottom(true)
                                    .show(supportFragmentManager)
                            }
                        })
                        .setDimAmout(0.8f)
                        .setShowBottom(true)
                        .show(supportFragmentManager)
                }
                // 拍摄
                mLlCamera.id -> {
                    // Camera and gallery results both go to sendImage, which uses only the first
                    // picked item.
                    MyPermissionUtils.permissionCamera(this@PrivateChatActivity, object : OnPermissionListener {
                        override fun onPermission(
                            allGranted: Boolean,
                            grantedList: MutableList<String>,
                            deniedList: MutableList<String>
                        ) {
                            ImageUtils.openCamera(
                                this@PrivateChatActivity,
                                object : OnSelectImageListener {
                                    override fun onResult(result: java.util.ArrayList<LocalMedia>?) {
                                        sendImage(result)
                                    }
                                }
                            )
                        }
                    })
                }
                // 图片
                mLlPicture.id -> {
                    MyPermissionUtils.permissionExternalStorage(
                        this@PrivateChatActivity,
                        object : OnPermissionListener {
                            override fun onPermission(
                                allGranted: Boolean,
                                grantedList: MutableList<String>,
                                deniedList: MutableList<String>
                            ) {
                                ImageUtils.selectPic(
                                    this@PrivateChatActivity,
                                    object : OnSelectImageListener {
                                        override fun onResult(result: java.util.ArrayList<LocalMedia>?) {
                                            sendImage(result)
                                        }
                                    }
                                )
                            }
                        })
                }
                // 黑板灯
                mIvAI.id -> {
                    // Opening the panel hides the keyboard and shows the upsell row when
                    // MyApplication.VIP is 0, otherwise the VIP content; the flag is flipped after
                    // either branch.
                    if (mShowAI) {
                        mFlStartAI.visibility = View.GONE
                        mIvAI.setImageResource(R.drawable.ic_light_bulb)
                    } else {
                        KeyboardUtils.hideSoftInput(mEtInput)
                        mFlStartAI.visibility = View.VISIBLE
                        mIvAI.setImageResource(R.drawable.ic_light_bulb_slash)
                        if (MyApplication.VIP == 0) {
                            mLlStartAI.visibility = View.VISIBLE
                            mLlVIPContent.visibility = View.GONE
                        } else {
                            mLlStartAI.visibility = View.GONE
                            mLlVIPContent.visibility = View.VISIBLE
                        }
                    }
                    mShowAI = !mShowAI
                    // Delayed 20 ms so the panel's visibility change is measured before scrolling
                    // to the bottom.
                    mNestedScrollView.postDelayed({
                        mNestedScrollView.scrollTo(
                            0,
                            mNestedScrollView.getChildAt(0).measuredHeight
                        )
                    }, 20)
                }
                // 开启黑板灯
                mTvStartAI.id -> {
                    // Both VIP entry points fetch options when none are cached;
                    // getPayInfoListSuccess then opens the dialog itself.
                    if (mPayInfoList.size <= 0) {
                        viewModel.getPayInfoList()
                    } else {
                        showPayDialog()
                    }
                }
                // VIP支付
                mMcVIP.id -> {
                    if (mPayInfoList.size <= 0) {
                        viewModel.getPayInfoList()
                    } else {
                        showPayDialog()
                    }
                }
                // 表情
                mIvFace.id -> {
                    // Dialog size is given in dp: full app width and full app height minus 80.
                    FaceDialogFragment.getInstance(mUserId)
                        .setOnClickListener(object : OnClickFaceListener {
                            override fun onClick(
                                dialog: FaceDialogFragment,
                                id: String,
                                url: String,
                                name: String
                            ) {
                                dialog.dismiss()
                                mEntity = PrivateChatEntity()
                                mEntity?.apply {
                                    expressionid = id
                                    expressionurl = url
                                    expressionname = name
                                    // Expression drafts carry a placeholder content, which the
                                    // server reply overwrites in privateTalkSuccess.
                                    content = "[表情]"
                                    itemType = 5
                                }
                                viewModel.privateTalkFace(mUserId, id)
                            }
                        })
                        .setSize(SizeUtils.px2dp(ScreenUtils.getAppScreenWidth().toFloat()), SizeUtils.px2dp(ScreenUtils.getAppScreenHeight().toFloat()) - 80)
                        .setDimAmout(0.8f)
                        .setMargin(0)
                        .setShowBottom(true)
                        .show(supportFragmentManager)
                }
                // 信件互动
                mTvLetterInteraction.id -> {
                    val intent = Intent()
                    intent.setClass(this@PrivateChatActivity, LetterInteractionActivity::class.java)
                    intent.putExtra("id", mUserId)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * The menu is dismissed before ret is checked, so a failed check still closes it. Result 0
     * places the call; 1 shows the message with a confirm that opens payment; the listed codes and
     * any other result only show the message.
     */
    override fun checkCallPhoneSuccess(t: CheckCallPhoneEntity) {
        mPopupWindow.dismiss()
        if (t.ret != "ok") {
            return
        }
        when (t.result) {
            0 -> {
                MyPermissionUtils.permissionAudio(this@PrivateChatActivity, object : OnPermissionListener {
                    override fun onPermission(
                        allGranted: Boolean,
                        grantedList: MutableList<String>,
                        deniedList: MutableList<String>
                    ) {
                        // The caller info is filled with the partner's name, avatar and gender
                        // from the mMatchUser fields, together with the call token from the check.
                        val manager = MyApplication.callManager
                        LogUtils.log(LogUtils.E, "SignalR", "呼叫$mUserId")
                        val callerInfo = CallPhoneMessageEntity()
                        callerInfo.callerNickName = mMatchUserName
                        callerInfo.callerHeadImgUrl = mMatchUserHeader
                        callerInfo.callerGender = mMatchUserGender.toString()
                        manager.call(mUserId.toString(), callerInfo, t.calltoken)
                    }
                }, "我们申请麦克风权限用于语音通话。")
            }
            -100, 2, 3, 4, 5, 6, 7, 8 -> {
                MyDialogFragment.getInstance(t.message.toString(), "取消", "确定")
                    .setOnReportClickListener(object : MyDialogFragment.OnReportClickListener {})
                    .setOutCancel(true)
                    .setMargin(60)
                    .show(supportFragmentManager)
            }
            1 -> {
                MyDialogFragment.getInstance(t.message.toString(), "取消", "确定")
                    .setOnReportClickListener(object :
                        MyDialogFragment.OnReportClickListener {
                        override fun onRightClick(
                            text: String,
                            dialogFragment: MyDialogFragment
                        ) {
                            super.onRightClick(text, dialogFragment)
                            if (mPayInfoList.size <= 0) {
                                viewModel.getPayInfoList()
                            } else {
                                showPayDialog()
                            }
                        }
                    })
                    .setOutCancel(true)
                    .setMargin(60)
                    .show(supportFragmentManager)
            }
            else -> {
                MyDialogFragment.getInstance(t.message.toString(), "取消", "确定")
                    .setOnReportClickListener(object : MyDialogFragment.OnReportClickListener {
                        override fun onRightClick(text: String, dialogFragment: MyDialogFragment) {

                        }
                    })
                    .setOutCancel(true)
                    .setMargin(60)
                    .show(supportFragmentManager)
            }
        }
    }

    /**
     * 图片消息
     */
    fun sendImage(result: java.util.ArrayList<LocalMedia>?) {
        if (result != null && result.size > 0) {
            var imageUrl = result[0].compressPath
            val mImageType = com.blankj.utilcode.util.ImageUtils.getImageType(imageUrl).value
            mEntity = PrivateChatEntity()
            mEntity?.apply {
                imageurl = imageUrl
                itemType = 3
            }
            // The menu is closed here because camera and gallery both start from it.
            mPopupWindow.dismiss()
            viewModel.privateTalk(mPlanetId, mTalkId, mUserId, "", 0, imageUrl, mImageType)
        }
    }

    /**
     * On "ok", the pending draft gets the returned content id plus type-specific server fields, is
     * prepended and cached, and the chat list is told to refresh. Failures branch on displaytype.
     * With no pending draft, the "ok" path does nothing.
     */
    override fun privateTalkSuccess(t: PrivateChatEntity) {
        if (t.ret == "ok") {
            mEntity?.apply {
                contentid = t.contentid
                if (itemType == 2) {
                    voiceurl = t.voiceurl
                    voicelength = t.voicelength
                }
                // A successful gift also resets mStatus to 0, which lifts the say-hello block on
                // input.
                if (itemType == 4) {
                    giftid = t.giftid
                    giftname = t.giftname
                    giftpic1url = t.giftpic1url
                    giftpic2url = t.giftpic2url
                    content = t.content
                    createtime = t.createtime
                    mStatus = 0
                }
                if (itemType == 5) {
                    createtime = t.createtime
                    expressionid = t.expressionid
                    expressionname = t.expressionname
                    expressionurl = t.expressionurl
                    content = t.content
                }
                // Index 0 is the bottom row because the layout is reversed.
                mDataList.add(0, this)
                DBUtils.addChatHistoryItem(mUserId, this)
                mAdapter.notifyItemInserted(0)
                // 500 ms gives the inserted row time to lay out before scrolling to the full
                // content height.
                mNestedScrollView.postDelayed({
                    mNestedScrollView.scrollTo(
                        0,
                        mNestedScrollView.getChildAt(0).measuredHeight
                    )
                    mEtInput.isFocusable = true
                }, 500)
                // The sender's own message can also trigger an emoji animation.
                showEmoji(content)
                // Clearing the draft marks the send as finished; a late or duplicate reply then
                // finds no draft and adds nothing.
                mEntity = null
                EventBus.getDefault().post(NotifyChatListDataEvent(true))
            }
        } else {
            when {
                // "needgift": confirming the dialog opens the same gift picker and purchase
                // confirmation as the menu gift row; the failed draft is replaced by the gift
                // draft.
                t.displaytype == "needgift" -> {
                    MyDialogFragment.getInstance(t.error.toString(), "取消", "确定")
                        .setOnReportClickListener(object :
                            MyDialogFragment.OnReportClickListener {
                            override fun onRightClick(
                                text: String,
                                dialogFragment: MyDialogFragment
                            ) {
                                super.onRightClick(text, dialogFragment)
                                SendGiftDialogFragment.getInstance(0)
                                    .setOnSendGiftListener(object : OnSendGiftListener {
                                        override fun onSendGiftClick(
                                            fragment: SendGiftDialogFragment,
                                            entity: TalkGiftEntity
                                        ) {
                                            SayHelloBuyNowDialogFragment.getInstance(
                                                entity.giftid,
                                                entity.giftpic1url,
                                                entity.giftname,
                                                entity.giftcoincount
                                            )
                                                .setOnClickButtonListener(object : OnConfirmSuccessListener {
                                                    override fun onClickConfirm(dialog: SayHelloBuyNowDialogFragment) {
                                                        dialog.dismiss()
                                                        mEntity = PrivateChatEntity()
                                                        mEntity?.apply {
                                                            itemType = 4
                                                            giftid = entity.giftid
                                                            giftpic1url = entity.giftpic1url
                                                            giftname = entity.giftname
                                                            giftpic2url = entity.giftpic2url
                                                        }
                                                        viewModel.privateTalkGift(mUserId, entity.canusetype, entity.giftid)
                                                        fragment.dismiss()
                                                    }
                                                })
                                                .setDimAmout(0.8f)
                                                .setShowBottom(true)
                                                .show(supportFragmentManager)
                                        }
                                    })
                                    .setDimAmout(0.8f)
                                    .setShowBottom(true)
                                    .show(supportFragmentManager)
                            }
                        })
                        .setDimAmout(0.8f)
                        .setMargin(30)
                        .show(supportFragmentManager)
                }
                // "popup": cancel drops the draft; confirm resends its content through the
                // four-argument privateTalk, so the draft stays parked for that reply.
                t.displaytype == "popup" -> {
                    MyDialogFragment.getInstance(t.error.toString(), "取消", "确定")
                        .setOnReportClickListener(object :
                            MyDialogFragment.OnReportClickListener {
                            override fun onLeftClick(text: String, dialogFragment: MyDialogFragment) {
                                super.onLeftClick(text, dialogFragment)
                                mEntity = null
                            }

                            override fun onRightClick(
                                text: String,
                                dialogFragment: MyDialogFragment
                            ) {
                                super.onRightClick(text, dialogFragment)
                                mEntity?.apply {
                                    viewModel.privateTalk(mPlanetId, mTalkId, mUserId, content.getNotEmptyString())
                                }
                            }
                        })
                        .setDimAmout(0.8f)
                        .setMargin(30)
                        .show(supportFragmentManager)
                }
                else -> {
                    // Any other failure keeps the draft as a failed row with sendType -1, which
                    // the anchor scans skip, and then inserts an error row of itemType -1 above it
                    // carrying the server error.
                    mEntity?.apply {
                        sendType = -1
                        // A failed gift gets placeholder text and a local millisecond timestamp,
                        // and still resets mStatus to 0.
                        if (itemType == 4) {
                            content = "送你一个${giftname}"
                            createtime = System.currentTimeMillis().toString()
                            mStatus = 0
                        }
                        mDataList.add(0, this)
                        DBUtils.addChatHistoryItem(mUserId, this)
                        mAdapter.notifyItemInserted(0)
                        mNestedScrollView.postDelayed({
                            mNestedScrollView.scrollTo(
                                0,
                                mNestedScrollView.getChildAt(0).measuredHeight
                            )
                            mEtInput.isFocusable = true
                        }, 500)
                        mEntity = null
                        PrivateChatEntity().apply {
                            itemType = -1
                            sendError = t.error
                            mDataList.add(0, this)
                            mAdapter.notifyItemInserted(0)
                            mNestedScrollView.postDelayed({
                                // The error row is written to the cache only inside the delayed
                                // runnable, 500 ms after it appears in the list.
                                DBUtils.addChatHistoryItem(mUserId, this)
                                mNestedScrollView.scrollTo(
                                    0,
                                    mNestedScrollView.getChildAt(0).measuredHeight
                                )
                                mEtInput.isFocusable = true
                            }, 500)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each row's itemType is copied from its server type, merged into the cache, and the list is
     * replaced by the result. A null contentlist does nothing; an empty one only refreshes and
     * scrolls without clearing.
     */
    override fun getTalkHistorySuccess(t: PrivateChatEntity) {
        t.contentlist?.apply {
            if (this.size > 0) {
                mDataList.clear()
                for (i in this.indices) {
                    this[i].itemType = this[i].type
                }
                // saveChatHistoryList returns the list that is displayed, so rows cached earlier,
                // such as failed sends, can appear alongside the server rows.
                val list = DBUtils.saveChatHistoryList(mUserId, this)
                if (list.size > 0) {
                    mDataList.addAll(list)
                    // Sorted newest first by comparing createtime as strings; for timestamps of
                    // equal length and format this matches numeric order.
                    mDataList.sortWith { o1, o2 -> o2.createtime.compareTo(o1.createtime) }
                }
            }
            mAdapter.notifyDataSetChanged()
            mNestedScrollView.postDelayed({
                mNestedScrollView.scrollTo(0, mNestedScrollView.getChildAt(0).measuredHeight)
            }, 20)
        }
    }

    /**
     * Declared here but first written in initData from the Intent; used by the menu screen and the
     * outgoing call.
     */
    private var mMatchUserName =""
    private var mMatchUserHeader = ""
    private var mMatchUserGender = 0
    /**
     * Replaces the Intent values with server data and also loads the avatar into mIvImage1, which
     * initData leaves untouched.
     */
    override fun getMatchInfoSuccess(t: FindSuccessEntity) {
        mMatchUserName =t.matchusernickname
        mMatchUserHeader =t.matchuserheadimageurl
        mMatchUserGender =t.matchusergender
        mTvTitleName.text = t.matchusernickname
        mTvName.text = t.matchusernickname
        // A pairscore of 85 shows as "匹配度 85%".
        mTvPairScore.text = "匹配度 ${t.pairscore}%"
        getRoundImage(this@PrivateChatActivity, t.matchuserheadimageurl, mIvTitleHeader)
        getRoundImage(this@PrivateChatActivity, t.matchuserheadimageurl, mIvHeader)
        getRoundImage(this@PrivateChatActivity, t.matchuserheadimageurl, mIvImage1)
        val spannableString = SpannableStringBuilder("和新朋友 ")
        spannableString.append("${t.matchusernickname} ")
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            5,
            5 + "${t.matchusernickname} ".length,
            0
        )
        spannableString.append(" 打个招呼！")
        mTvHint.movementMethod = LinkMovementMethod.getInstance()
        mTvHint.setText(spannableString, TextView.BufferType.SPANNABLE)
        mTvHint.isEnabled = false
    }

    /**
     * Each touch phase asks for the audio permission again and runs its recorder action in the
     * callback. Returning false leaves the event to the button's own touch handling.
     */
    private fun initVoiceListener() {
        mBtnDownSay.setOnTouchListener { view, event ->
            println("setOnTouchListener  event:$event")
            when (event.action) {
                MotionEvent.ACTION_DOWN -> MyPermissionUtils.permissionAudio(
                    this@PrivateChatActivity,
                    object : OnPermissionListener {
                        override fun onPermission(
                            allGranted: Boolean,
                            grantedList: MutableList<String>,
                            deniedList: MutableList<String>
                        ) {
                            mEtInput.setText("")
                            // This scroll uses the child's laid-out height rather than
                            // measuredHeight, after a 100 ms delay.
                            mNestedScrollView.postDelayed({
                                mNestedScrollView.scrollTo(
                                    0,
                                    mNestedScrollView.getChildAt(0).height
                                )
                            }, 100)
                            AudioRecordManager.getInstance(this@PrivateChatActivity).startRecord()
                        }
                    }
                )
                MotionEvent.ACTION_MOVE -> MyPermissionUtils.permissionAudio(
                    this@PrivateChatActivity,
                    object : OnPermissionListener {
                        override fun onPermission(
                            allGranted: Boolean,
                            grantedList: MutableList<String>,
                            deniedList: MutableList<String>
                        ) {
                            // Moving outside the button's horizontal edges or more than 40 px
                            // above its top switches the recorder to the will-cancel state; moving
                            // back inside resumes normal recording.
                            if (isCancelled(view, event)) {
                                AudioRecordManager.getInstance(this@PrivateChatActivity)
                                    .willCancelRecord()
                            } else {
                                AudioRecordManager.getInstance(this@PrivateChatActivity)
                                    .continueRecord()
                            }
                        }
                    }
                )
                MotionEvent.ACTION_UP -> MyPermissionUtils.permissionAudio(
                    this@PrivateChatActivity,
                    object : OnPermissionListener {
                        override fun onPermission(
                            allGranted: Boolean,
                            grantedList: MutableList<String>,
                            deniedList: MutableList<String>
                        ) {
                            mEtInput.setText("")
                            mNestedScrollView.postDelayed({
                                mNestedScrollView.scrollTo(0, mNestedScrollView.getChildAt(0).height)
                            }, 100)
                            AudioRecordManager.getInstance(this@PrivateChatActivity).stopRecord()
                        }
                    }
                )
                MotionEvent.ACTION_CANCEL -> MyPermissionUtils.permissionAudio(
                    this@PrivateChatActivity,
                    object : OnPermissionListener {
                        override fun onPermission(
                            allGranted: Boolean,
                            grantedList: MutableList<String>,
                            deniedList: MutableList<String>
                        ) {
                            AudioRecordManager.getInstance(this@PrivateChatActivity).cancelRecord()
                        }
                    }
                )
            }
            false
        }
    }

    /**
     * Configures the shared AudioRecordManager instance: encoder type 0, a maximum duration of 30,
     * and the chat voice folder, which is created if it does not exist.
     */
    private fun initAudioRecordManager() {
        AudioRecordManager.getInstance(this@PrivateChatActivity)
            .setAudioEncoderType(0)
        AudioRecordManager.getInstance(this@PrivateChatActivity).setMaxVoiceDuration(30)
        val audioPath = File(FileUtils.getChatVoiceUrl(this@PrivateChatActivity))
        if (!audioPath.exists()) {
            audioPath.mkdirs()
        }
        AudioRecordManager.getInstance(this@PrivateChatActivity)
            .setAudioSavePath(audioPath.absolutePath)
        AudioRecordManager.getInstance(this@PrivateChatActivity).setAudioRecordListener(
            object : IAudioRecordListener {
                // Tip-window state shared by the callbacks below; every update is skipped while
                // mRecordWindow is null, and destroyTipView resets all four to null.
                private var mRecordWindow: PopupWindow? = null
                private var mStateIV: ImageView? = null
                private var mStateTV: TextView? = null
                private var mTimerTV: TextView? = null

                /**
                 * 初始化录音动画
                 */
                override fun initTipView() {
                    try {
                        val view: View = View.inflate(
                            this@PrivateChatActivity,
                            R.layout.chat_single_audio,
                            null
                        )
                        mStateIV = view.findViewById(R.id.rc_audio_state_image)
                        mStateTV = view.findViewById(R.id.rc_audio_state_text)
                        mTimerTV = view.findViewById(R.id.rc_audio_timer)
                        mRecordWindow = PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                        mRecordWindow?.showAtLocation(
                            mLlRoot,
                            Gravity.CENTER,
                            0,
                            0
                        )
                        mRecordWindow?.isFocusable = true
                        mRecordWindow?.isOutsideTouchable = false
                        mRecordWindow?.isTouchable = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // The countdown replaces the volume image; the counter value is shown as plain
                // text.
                override fun setTimeoutTipView(counter: Int) {
                    if (mRecordWindow != null) {
                        mStateIV?.visibility = View.GONE
                        mStateTV?.apply {
                            visibility = View.VISIBLE
                            text = getString(R.string.swipe_your_finger_cancel_send)
                        }
                        mBtnDownSay.text = getString(R.string.loosen_put)
                        mStateTV?.setBackgroundResource(R.drawable.chat_single_audio_bg)
                        mTimerTV?.apply {
                            text = String.format("%s", counter)
                            visibility = View.VISIBLE
                        }
                    }
                }

                // Restores the normal recording look: first volume image, the swipe-to-cancel hint
                // and a hidden timer.
                override fun setRecordingTipView() {
                    if (mRecordWindow != null) {
                        mStateIV?.apply {
                            visibility = View.VISIBLE
                            setImageResource(R.drawable.chat_single_volume_1)
                        }
                        mStateTV?.apply {
                            visibility = View.VISIBLE
                            text = getString(R.string.swipe_your_finger_cancel_send)
                        }
                        mBtnDownSay.text = getString(R.string.loosen_put)
                        mStateTV?.setBackgroundResource(R.drawable.chat_single_audio_bg)
                        mTimerTV?.visibility = View.GONE
                    }
                }

                // Shown when the recording is too short; the button text goes back to its idle
                // label.
                override fun setAudioShortTipView(
                ) {
                    if (mRecordWindow != null) {
                        mStateIV?.apply {
                            setImageResource(R.drawable.chat_single_volume_wraning)
                        }
                        mStateTV?.apply {
                            text = "录音时间太短"
                        }
                        mBtnDownSay.text = getString(R.string.down_talk)
                    }
                }

                // The cancel state switches the hint text and its background style and hides the
                // countdown.
                override fun setCancelTipView() {
                    if (mRecordWindow != null) {
                        mTimerTV?.visibility = View.GONE
                        mStateIV?.apply {
                            visibility = View.VISIBLE
                            setImageResource(R.drawable.chat_single_volume_1)
                        }
                        mStateTV?.apply {
                            visibility = View.VISIBLE
                            text = getString(R.string.release_finger_cancel_send)
                        }
                        mBtnDownSay.text = getString(R.string.loosen_the_cancel)
                        mStateTV?.setBackgroundResource(R.drawable.chat_single_voice_style)
                    }
                }

                // Dismiss errors are caught, so the references and button text are still reset.
                override fun destroyTipView() {
                    if (mRecordWindow != null) {
                        try {
                            mRecordWindow?.dismiss()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        mRecordWindow = null
                        mStateIV = null
                        mStateTV = null
                        mTimerTV = null
                        mBtnDownSay.text = getString(R.string.down_talk)
                    }
                }

                override fun onStartRecord() {

                }

                // Only an existing file is sent. The draft holds the local path and duration,
                // which privateTalkSuccess overwrites with the server voice URL and length.
                override fun onFinish(audioPath: Uri?, duration: Int) {
                    mBtnDownSay.text = getString(R.string.down_talk)
                    if (audioPath != null) {
                        val file = File(audioPath.path)
                        if (file.exists()) {
                            mEntity = PrivateChatEntity()
                            mEntity?.apply {
                                itemType = 2
                                voiceurl = audioPath.path.getNotEmptyString()
                                voicelength = duration.toString()
                            }
                            viewModel.privateTalkVoice(
                                mPlanetId,
                                mTalkId,
                                mUserId,
                                audioPath.path!!
                            )
                        }
                    }
                }

                override fun onAudioDBChanged(db: Int) {
                    // Volume images go in steps of 5: db 12 gives 12 / 5 = 2 and volume_3; 35 and
                    // above fall to volume_8. Integer division truncates, so -3 gives 0 (volume_1)
                    // but -7 gives -1 and lands in the else branch.
                    when (db / 5) {
                        0 -> mStateIV?.setImageResource(R.drawable.chat_single_volume_1)
                        1 -> mStateIV?.setImageResource(R.drawable.chat_single_volume_2)
                        2 -> mStateIV?.setImageResource(R.drawable.chat_single_volume_3)
                        3 -> mStateIV?.setImageResource(R.drawable.chat_single_volume_4)
                        4 -> mStateIV?.setImageResource(R.drawable.chat_single_volume_5)
                        5 -> mStateIV?.setImageResource(R.drawable.chat_single_volume_6)
                        6 -> mStateIV?.setImageResource(R.drawable.chat_single_volume_7)
                        else -> mStateIV?.setImageResource(R.drawable.chat_single_volume_8)
                    }
                }
            })
    }

    /**
     * Recording is stopped and the recorder released whenever the screen leaves view, so a press
     * held across navigation does not keep recording.
     */
    override fun onStop() {
        super.onStop()
        AudioRecordManager.getInstance(this@PrivateChatActivity).stopRecord()
        AudioRecordManager.getInstance(this@PrivateChatActivity).destroyRecord()
    }

    /**
     * Example: a button at screen (100, 1500) and 300 px wide. rawX 50 or 450 cancels, and rawY
     * 1400 (below 1460) cancels, while rawY 1470 does not. Nothing is checked below the button's
     * bottom edge.
     */
    fun isCancelled(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return event.rawX < location[0] || event.rawX > location[0] + view.width || event.rawY < location[1] - 40
    }

    /**
     * Starts the activity with the extras that initData reads. No FLAG_ACTIVITY_NEW_TASK is added,
     * so the context passed should be an Activity.
     */
    companion object {
        fun getInstance(
            context: Context,
            toUserId: String = "",
            planetId: Int = 0,
            talkId: String = "",
            nickName: String = "",
            headUrl: String = "",
            gender: Int = 0,
            privateTalkCheck: Boolean = true
        ) {
            val intent = Intent()
            intent.setClass(context, PrivateChatActivity::class.java)
            intent.putExtra("planetId", planetId)
            intent.putExtra("toUserId", toUserId)
            intent.putExtra("talkId", talkId)
            intent.putExtra("nickName", nickName)
            intent.putExtra("headUrl", headUrl)
            intent.putExtra("gender", gender)
            intent.putExtra("privateTalkCheck", privateTalkCheck)
            context.startActivity(intent)
        }
    }
}
