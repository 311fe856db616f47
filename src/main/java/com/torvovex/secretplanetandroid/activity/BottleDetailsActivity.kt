/*
 * Shows one bottle post and the discussion list beneath it. The post has its author, text, up to
 * four picture thumbnails and like and comment counters. From here the viewer can like, comment,
 * reply, follow, report, block, delete or change the bottle's visibility. Each action goes out
 * through BottleDetailsModel, which was built with this activity as its IBottleDetailsView, and
 * comes back through a *Success callback that updates the views and the local lists.
 * mPopupPosition ties the shared popup menu and its dialogs to a target: -1 means the bottle
 * itself, and any other value is an index into mDataList. mReplyEntity holds the draft being
 * composed until the send icon submits it, and mResultCode carries the last bottle-level action
 * back to the caller through setResult.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.getFriendlyTimeSpanByNow
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getRoundImage
import com.torvovex.secretplanetandroid.adapter.BottleDetailsRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.BottleDetailsEntity
import com.torvovex.secretplanetandroid.entity.BottleDiscussEntity
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.DynamicStateEntity
import com.torvovex.secretplanetandroid.entity.RecommendedEntity
import com.torvovex.secretplanetandroid.entity.RecommendedLikeEntity
import com.torvovex.secretplanetandroid.event.NotifyDynamicStateDataEvent
import com.torvovex.secretplanetandroid.event.NotifyLikeDataEvent
import com.torvovex.secretplanetandroid.event.NotifyUserInfoEvent
import com.torvovex.secretplanetandroid.fragment.ChangeEyesDialogFragment
import com.torvovex.secretplanetandroid.fragment.ReportDialogFragment
import com.torvovex.secretplanetandroid.fragment.ShieldDialogFragment
import com.torvovex.secretplanetandroid.model.BottleDetailsModel
import com.torvovex.secretplanetandroid.service.IBottleDetailsView
import com.torvovex.secretplanetandroid.util.ImageUtils
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import com.google.android.material.card.MaterialCardView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus

/**
 * Implements View.OnClickListener so that one onClick handles every tap by branching on the view
 * id, and IBottleDetailsView so the model can deliver its results here.
 */
class BottleDetailsActivity : BaseActivity(), View.OnClickListener,
    IBottleDetailsView {
    /**
     * The fields from mIvTitleHead to mTvTitleMenu form the title bar; its avatar, name and follow
     * views only appear once the page has scrolled past 50 dp (see the scroll listener in
     * initListener).
     */
    private lateinit var mIvTitleHead: ImageView
    private lateinit var mTvTitleName: TextView
    private lateinit var mTvTitleFollow: TextView
    private lateinit var mMcTitleFollow: MaterialCardView
    private lateinit var mIvBack: ImageView
    private lateinit var mTvTitle: TextView
    private lateinit var mIvHeader: ImageView
    private lateinit var mTvTitleMenu: TextView
    private lateinit var mTvName: TextView
    private lateinit var mTvTime: TextView
    private lateinit var mTvType: TextView
    private lateinit var mTvFollow: TextView
    private lateinit var mMcFollow: MaterialCardView
    private lateinit var mTvContent: TextView
    private lateinit var mCvImage: CardView
    private lateinit var mIvImage: ImageView
    private lateinit var mIvImage2: ImageView
    private lateinit var mLlImage: LinearLayout
    private lateinit var mIvImage3: ImageView
    private lateinit var mIvImage4: ImageView
    private lateinit var mFlImage4: FrameLayout
    private lateinit var mTvImage4: TextView
    private lateinit var mLlReply: LinearLayout
    private lateinit var mTvReply: TextView
    private lateinit var mLlLike: LinearLayout
    private lateinit var mIvLike: ImageView
    private lateinit var mTvLike: TextView
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    private lateinit var mNestedScrollView: NestedScrollView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mIvMyHeader: ImageView
    private lateinit var mEtSayWhat: EditText
    private lateinit var mLlReplyContent: LinearLayout
    private lateinit var mTvReplyName: TextView
    private lateinit var mIvSend: ImageView
    private lateinit var mLlPrivate: LinearLayout
    private lateinit var mIvPrivate: ImageView
    private lateinit var mTvPrivate: TextView
    /**
     * A single popup, inflated in initView, is reused for the bottle menu and for every comment
     * menu; showPopupWindow decides which of its rows are visible each time it opens.
     */
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var mCvPopFollow: CardView
    private lateinit var mCvPopDel: LinearLayout
    private lateinit var mLlEyes: LinearLayout
    private lateinit var mLlPopDel: LinearLayout
    private lateinit var mLlPopFollow: LinearLayout
    private lateinit var mIvPopFollow: ImageView
    private lateinit var mTvPopFollow: TextView
    private lateinit var mLlPopReport: LinearLayout
    private lateinit var mLlPopShield: LinearLayout
    private lateinit var mRlRoot: RelativeLayout

    override fun setLayoutId(): Int = R.layout.activity_bottle_details
    /**
     * initData and initListener dereference the lateinit views and mAdapter assigned here, so this
     * has to run before them.
     */
    override fun initView() {
        mRlRoot = findViewById(R.id.mRlRoot)
        mIvTitleHead = findViewById(R.id.mIvTitleHead)
        mTvTitleName = findViewById(R.id.mTvTitleName)
        mTvTitleFollow = findViewById(R.id.mTvTitleFollow)
        mMcTitleFollow = findViewById(R.id.mMcTitleFollow)
        mIvBack = findViewById(R.id.mIvBack)
        mTvTitle = findViewById(R.id.mTvTitle)
        mIvHeader = findViewById(R.id.mIvHeader)
        mTvTitleMenu = findViewById(R.id.mTvTitleMenu)
        mTvName = findViewById(R.id.mTvName)
        mTvTime = findViewById(R.id.mTvTime)
        mTvType = findViewById(R.id.mTvType)
        mTvFollow = findViewById(R.id.mTvFollow)
        mMcFollow = findViewById(R.id.mMcFollow)
        mTvContent = findViewById(R.id.mTvContent)
        mCvImage = findViewById(R.id.mCvImage)
        mIvImage = findViewById(R.id.mIvImage)
        mIvImage2 = findViewById(R.id.mIvImage2)
        mLlImage = findViewById(R.id.mLlImage)
        mIvImage3 = findViewById(R.id.mIvImage3)
        mIvImage4 = findViewById(R.id.mIvImage4)
        mFlImage4 = findViewById(R.id.mFlImage4)
        mTvImage4 = findViewById(R.id.mTvImage4)
        mLlReply = findViewById(R.id.mLlReply)
        mTvReply = findViewById(R.id.mTvReply)
        mLlLike = findViewById(R.id.mLlLike)
        mIvLike = findViewById(R.id.mIvLike)
        mTvLike = findViewById(R.id.mTvLike)
        mSmartRefreshLayout = findViewById(R.id.mSmartRefreshLayout)
        mNestedScrollView = findViewById(R.id.mNestedScrollView)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mIvMyHeader = findViewById(R.id.mIvMyHeader)
        mEtSayWhat = findViewById(R.id.mEtSayWhat)
        mLlReplyContent = findViewById(R.id.mLlReplyContent)
        mTvReplyName = findViewById(R.id.mTvReplyName)
        mIvSend = findViewById(R.id.mIvSend)
        mLlPrivate = findViewById(R.id.mLlPrivate)
        mIvPrivate = findViewById(R.id.mIvPrivate)
        mTvPrivate = findViewById(R.id.mTvPrivate)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // mDataList is handed to the adapter here and is afterwards changed in place, with a
        // notify call after each change.
        mAdapter = BottleDetailsRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
        // Registers the empty-state layout, and the next line enables the state view so that
        // layout can appear when there are no discussions.
        mAdapter.setEmptyViewLayout(
            mSmartRefreshLayout.context,
            R.layout.layout_empty_bottle_details
        )
        mAdapter.isStateViewEnable = true
        // The layout is inflated with a null parent, so the popup takes its size from the
        // WRAP_CONTENT values on the next line; the row views below are looked up in this popup
        // layout, not in the activity.
        val popLayout = LayoutInflater.from(this)
            .inflate(R.layout.popup_bottle_details, null)
        mPopupWindow = PopupWindow(popLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mPopupWindow.isOutsideTouchable = true //点击外部消失
        mCvPopFollow = popLayout.findViewById(R.id.mCvPopFollow)
        mCvPopDel = popLayout.findViewById(R.id.mCvPopDel)
        mLlEyes = popLayout.findViewById(R.id.mLlEyes)
        mLlPopDel = popLayout.findViewById(R.id.mLlPopDel)
        mLlPopFollow = popLayout.findViewById(R.id.mLlPopFollow)
        mIvPopFollow = popLayout.findViewById(R.id.mIvPopFollow)
        mTvPopFollow = popLayout.findViewById(R.id.mTvPopFollow)
        mLlPopReport = popLayout.findViewById(R.id.mLlPopReport)
        mLlPopShield = popLayout.findViewById(R.id.mLlPopShield)
    }

    override fun initData() {
        // Starts at 0, so leaving without any bottle-level action returns 0 to the caller.
        mResultCode = 0
        mBottleId = getNotEmptyString(intent.getStringExtra("id"))
        mHasShowSoft = intent.getBooleanExtra("hasShowSoft", false)
        // When the caller passes hasShowSoft, the input box takes focus and the keyboard opens
        // straight away.
        if (mHasShowSoft) {
            mEtSayWhat.requestFocus()
            KeyboardUtils.showSoftInput(mEtSayWhat)
        }
        getRoundImage(this, MyApplication.headUrl, mIvMyHeader)
        // Pull-to-refresh reloads both the bottle header and the first page of discussions.
        mSmartRefreshLayout.setOnRefreshListener {
            mViewModel.getBottleDetails(mBottleId)
            mViewModel.getBottleDiscuss(REFRESH, mBottleId)
            // Schedules the indicator to close after 5000 ms, marked unsuccessful, as a fallback;
            // a discussion response that arrives first closes it through finishRefresh in
            // getBottleDiscussSuccess.
            it.finishRefresh(5000, false, false)
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            // Load-more pages by sending the discussid of the last loaded discussion as the
            // cursor; an empty list has no cursor, so the footer just closes after 500 ms.
            if (mDataList.size > 0) {
                mViewModel.getBottleDiscuss(
                    LOAD_MORE, mBottleId,
                    mDataList[mDataList.size - 1].discussid
                )
            } else {
                it.finishLoadMore(500)
            }
        }
        // The first load uses the same two requests as pull-to-refresh.
        mViewModel.getBottleDetails(mBottleId)
        mViewModel.getBottleDiscuss(REFRESH, mBottleId)
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mCvImage.setOnClickListener(this)
        mIvHeader.setOnClickListener(this)
        mTvFollow.setOnClickListener(this)
        mTvTitleName.setOnClickListener(this)
        mTvTitleMenu.setOnClickListener(this)
        mTvTitleFollow.setOnClickListener(this)
        mLlLike.setOnClickListener(this)
        mLlReply.setOnClickListener(this)
        mIvSend.setOnClickListener(this)
        mLlPopDel.setOnClickListener(this)
        mLlEyes.setOnClickListener(this)
        mLlPopFollow.setOnClickListener(this)
        mLlPopReport.setOnClickListener(this)
        mLlPopShield.setOnClickListener(this)
        mLlPrivate.setOnClickListener(this)
        // Tapping a commenter's avatar opens that user's profile, except on the current user's own
        // comments.
        mAdapter.addOnItemChildClickListener(R.id.mIvHeader) { adapter, view, position ->
            if (mDataList[position].fromuserid != MyApplication.userId) {
                startUserDetailsActivity(mDataList[position].fromuserid)
            }
        }
        // Sets the popup's follow row from the commenter's fromuserifollow string; only "true" (as
        // toBoolean reads it) shows the unfollow state. The position is stored so that later popup
        // actions target this comment.
        mAdapter.addOnItemChildClickListener(R.id.mTvMenu) { adapter, view, position ->
            val hasFollow = mDataList[position].fromuserifollow.toBoolean()
            if (hasFollow) {
                mTvPopFollow.setText("取消关注")
                mIvPopFollow.setImageResource(R.drawable.ic_follow_add_del)
            } else {
                mTvPopFollow.setText("关注")
                mIvPopFollow.setImageResource(R.drawable.ic_follow_add)
            }
            mPopupPosition = position
            showPopupWindow(mDataList[position].fromuserid, view)
        }
        // Comment likes send an empty bottle id along with the discussid and the row position; the
        // position comes back in clickLikeSuccess to pick the row to update.
        mAdapter.addOnItemChildClickListener(R.id.mLlLike) { adapter, view, position ->
            if (mDataList[position].ilike) {
                mViewModel.clickUnLike("", mDataList[position].discussid, position)
            } else {
                mViewModel.clickLike("", mDataList[position].discussid, position)
            }
        }
        // Shows the reply-to bar with the commenter's nickname and points mReplyEntity at that
        // comment, so the next send replies to it instead of to the bottle.
        mAdapter.addOnItemChildClickListener(R.id.mLlReply) { adapter, view, position ->
            mLlReplyContent.visibility = View.VISIBLE
            mTvReplyName.text = mDataList[position].fromusernickname
            mEtSayWhat.text.clear()
            mEtSayWhat.requestFocus()
            KeyboardUtils.showSoftInput(mEtSayWhat)
            mDataList[position].apply {
                setReplyEntity(
                    ismydiscuss, fromuserisbottleowner, discussid,
                    fromusernickname, fromuserid, fromuserheadimageurl
                )
            }
        }
        // The send icon is INVISIBLE, so it keeps its space, while the box is empty, and becomes
        // visible as soon as there is text.
        mEtSayWhat.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (mEtSayWhat.text.toString().isEmpty()) {
                    mIvSend.visibility = View.INVISIBLE
                } else {
                    mIvSend.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Swaps in the compact title bar once the previous scroll offset is above 50 dp in pixels;
        // for example, at 3 px per dp the switch happens past 150 px.
        mNestedScrollView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val bar50Dp = SizeUtils.dp2px(50f)
            if (oldScrollY > bar50Dp) {
                //说明出现tile
                mTvTitle.visibility = View.GONE
                mTvTitleMenu.visibility = View.GONE
                mTvTitleName.visibility = View.VISIBLE
                // On the viewer's own bottle the title follow button stays hidden and the menu
                // stays visible; otherwise the menu stays gone and follow is shown.
                if (mIsMyBottle) {
                    mTvTitleFollow.visibility = View.GONE
                    mMcTitleFollow.visibility = View.GONE
                    mTvTitleMenu.visibility = View.VISIBLE
                } else {
                    mTvTitleFollow.visibility = View.VISIBLE
                    mMcTitleFollow.visibility = View.VISIBLE
                }
                mIvTitleHead.visibility = View.VISIBLE
            } else {
                //说明出现title
                mTvTitle.visibility = View.VISIBLE
                mTvTitleMenu.visibility = View.VISIBLE
                mTvTitleName.visibility = View.GONE
                mTvTitleFollow.visibility = View.GONE
                mMcTitleFollow.visibility = View.GONE
                mIvTitleHead.visibility = View.GONE
            }
        }
    }

    /**
     * A REFRESH response replaces the whole list and any other type appends to it. A null or empty
     * discusslist adds nothing, so after a refresh the list ends up empty.
     */
    override fun getBottleDiscussSuccess(type: Int, t: BottleDiscussEntity) {
        if (type == REFRESH) {
            // Closes the indicator ahead of the 5000 ms fallback set in the refresh listener.
            mSmartRefreshLayout.finishRefresh()
            mDataList.clear()
            if (t.discusslist != null && t.discusslist!!.size > 0) {
                mDataList.addAll(t.discusslist!!)
            }
        } else {
            mSmartRefreshLayout.finishLoadMore()
            if (t.discusslist != null && t.discusslist!!.size > 0) {
                mDataList.addAll(t.discusslist!!)
            }
        }
        // The whole list is rebound, because either the list was replaced or new rows were added.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Fills the header from the details response. The response can arrive after the activity has
     * been destroyed, so the guard below returns before any view or Glide work, since Glide.with
     * rejects a destroyed activity.
     */
    override fun getBottleDetailsSuccess(t: BottleDetailsEntity) {
        if (isDestroyed) {
            //页面销毁则不走
            return
        }
        mUserId = t.bottleuserid
        // For the owner: the follow views are hidden, mIsMyBottle is set, and the visibility label
        // is chosen from othercansee (1, 2, anything else). This is the same mapping
        // changeEyesSuccess uses.
        if (mUserId == MyApplication.userId) {
            //说明是自己的
            mTvFollow.visibility = View.GONE
            mMcFollow.visibility = View.GONE
            mIsMyBottle = true
            mTvType.visibility = View.VISIBLE
            when (t.othercansee) {
                1 -> {
                    mTvType.text = "私密"
                }
                2 -> {
                    mTvType.text = "部分"
                }
                else -> {
                    mTvType.text = "公开"

                }
            }
        }
        getRoundImage(this, t.bottleuserheadimageurl, mIvHeader)
        getRoundImage(this, t.bottleuserheadimageurl, mIvTitleHead)
        mTvName.text = t.bottleusernickname
        mTvTitleName.text = t.bottleusernickname
        mTvTime.text = getFriendlyTimeSpanByNow(t.createtime)
        mTvContent.text = t.bottlecontent
        mGender = t.bottleusergender
        mBottleUserHeadUrl = t.bottleuserheadimageurl
        // Makes the bottle the default reply target, so sending without picking a comment posts a
        // top-level discussion; mIsMyBottle is passed for both target flags.
        setReplyEntity(
            mIsMyBottle.toString(), mIsMyBottle.toString(),
            "", mTvName.text.toString(), mBottleId, mBottleUserHeadUrl
        )
        //图片加载
        t.picurllist?.let { picurllist ->
            mPicUrlList.clear()
            mPicUrlList.addAll(picurllist)
        }
        // Hides every picture view first, so the count-based layout below only reveals the slots
        // it needs.
        mCvImage.visibility = View.GONE
        mIvImage.visibility = View.GONE
        mIvImage2.visibility = View.GONE
        mIvImage3.visibility = View.GONE
        mIvImage4.visibility = View.GONE
        mLlImage.visibility = View.GONE
        // mReplyCount is overwritten only for a nonzero count and mLikeCount only for a positive
        // one. Otherwise the placeholder text is shown and the counter keeps its previous value.
        if (t.replycount == 0) {
            mTvReply.text = "评论"
        } else {
            mTvReply.text = t.replycount.toString()
            mReplyCount = t.replycount
        }
        if (t.likecount <= 0) {
            mTvLike.text = "喜欢"
        } else {
            mTvLike.text = t.likecount.toString()
            mLikeCount = t.likecount
        }
        // ilike and ifollow arrive as strings, and only an exact "true" counts as set.
        if (t.ilike == "true") {
            //我喜欢了瓶子
            mHasILike = true
            mTvLike.setTextColor(Color.parseColor("#f43232"))
            mIvLike.setImageResource(R.drawable.ic_red_like)
        } else {
            mHasILike = false
            mTvLike.setTextColor(Color.parseColor("#ffffff"))
            mIvLike.setImageResource(R.drawable.ic_black_like)
        }
        // The inline button, the title button and the popup row all take their follow state from
        // ifollow here; later follow toggles compare against these label texts.
        if (t.ifollow == "true") {
            //我已关注
            mTvFollow.text = "已关注"
            mTvPopFollow.text = "取消关注"
            mIvPopFollow.setImageResource(R.drawable.ic_follow_add_del)
            mTvTitleFollow.text = "已关注"
        } else {
            mTvFollow.text = "关注"
            mTvPopFollow.text = "关注"
            mIvPopFollow.setImageResource(R.drawable.ic_follow_add)
            mTvTitleFollow.text = "关注"
        }
        // The private-chat entry is hidden on the viewer's own bottle.
        if (t.bottleuserid == MyApplication.userId) {
            mLlPrivate.visibility = View.GONE
        } else {
            mLlPrivate.visibility = View.VISIBLE
        }
        // The chat icon and text colour depend on whether bottleuseractive is exactly "true".
        if (t.bottleuseractive == "true") {
            mIvPrivate.setImageResource(R.drawable.ic_private_chat_yellow)
            mTvPrivate.setTextColor(getColor(R.color.colorPrimary))
        } else {
            mIvPrivate.setImageResource(R.drawable.ic_private_chat)
            mTvPrivate.setTextColor(getColor(R.color.white))
        }
        try {
            // Each helper builds on the next smaller one, so only the last picture's URL is passed
            // in. For example, six URLs lead to setFourPic(mPicUrlList[3]), which shows four
            // thumbnails, and the overlay reads "+2" (6 - 4).
            when (mPicUrlList.size) {
                0 -> {
                    mCvImage.visibility = View.GONE
                }
                1 -> {
                    setOnePic(mPicUrlList[0])
                }
                2 -> {
                    setTwoPic(mPicUrlList[1])
                }
                3 -> {
                    setThreePic(mPicUrlList[2])
                }
                4 -> {
                    setFourPic(mPicUrlList[3])
                }
                else -> {
                    setFourPic(mPicUrlList[3])
                    mTvImage4.visibility = View.VISIBLE
                    mTvImage4.text = "+${mPicUrlList.size - 4}"
                }
            }
        } catch (e: Exception) {
            // Any failure while laying out the pictures is printed and swallowed, leaving the
            // header in whatever state it had reached.
            e.printStackTrace()
        }
    }

    /**
     * 设置一张图片
     */
    private fun setOnePic(url: String) {
        // Base of the picture chain: shows the card with the first image and hides every other
        // slot, including the count overlay, so the larger layouts start from a clean state.
        mCvImage.visibility = View.VISIBLE
        mIvImage.visibility = View.VISIBLE
        mLlImage.visibility = View.GONE
        mIvImage2.visibility = View.GONE
        mIvImage3.visibility = View.GONE
        mFlImage4.visibility = View.GONE
        mIvImage4.visibility = View.GONE
        mTvImage4.visibility = View.GONE
        Glide.with(this).load(url).into(mIvImage)
    }

    /**
     * 设置2张图片
     */
    private fun setTwoPic(url: String) {
        // Reads the first URL straight from mPicUrlList; the url argument is the second picture.
        setOnePic(mPicUrlList[0])
        mLlImage.visibility = View.VISIBLE
        mIvImage2.visibility = View.VISIBLE
        Glide.with(this).load(url).into(mIvImage2)
    }

    /**
     * 设置3张图片
     */
    private fun setThreePic(url: String) {
        // url is the third picture; the first two come from mPicUrlList through setTwoPic.
        setTwoPic(mPicUrlList[1])
        mIvImage3.visibility = View.VISIBLE
        Glide.with(this).load(url).into(mIvImage3)
    }

    /**
     * 设置4张图片
     */
    private fun setFourPic(url: String) {
        // url is the fourth picture; the "+N" overlay is turned on by the caller only when there
        // are more than four.
        setThreePic(mPicUrlList[2])
        mFlImage4.visibility = View.VISIBLE
        mIvImage4.visibility = View.VISIBLE
        Glide.with(this).load(url).into(mIvImage4)
    }

    /**
     * 设置当前回复的内容
     *
     * @param toUserIsMe  当前回复的人是否为自己
     * @param toUserIsBottle 当前回复的人是否为瓶子
     * @param toDiscussId 当前回复来源的discussId
     * @param toNickName  当前回复人的昵称
     * @param toUserId    当前回复人的id
     * @param toUserHead  当前回复人的头像url
     * @param createTime  当前创建的时间
     */
    private fun setReplyEntity(
        toUserIsMe: String, toUserIsBottle: String,
        toDiscussId: String, toNickName: String, toUserId: String,
        toUserHead: String, createTime: String = System.currentTimeMillis().toString()
    ) {
        // Each call replaces any earlier draft. The sender fields always come from MyApplication
        // and the to* fields from the arguments. createTime defaults to the moment of this call,
        // so a draft built early keeps that earlier timestamp when it is sent later.
        mReplyEntity = BottleDiscussEntity().apply {
            bottleid = mBottleId
            fromuserid = MyApplication.userId
            fromusergender = MyApplication.gender.toString()
            fromuserheadimageurl = MyApplication.headUrl
            fromusernickname = MyApplication.nickName
            ismydiscuss = true.toString()
            // Reads mIsMyBottle at call time; when called from getBottleDetailsSuccess, the flag
            // has already been updated above the call.
            fromuserisbottleowner = mIsMyBottle.toString()
            //我的发送时间
            createtime = createTime
            //reply
            todiscussid = toDiscussId
            tousernickname = toNickName
            touserid = toUserId
            touserheadimageurl = toUserHead
            //是否为自己
            touserisme = toUserIsMe
            //to用户是否为瓶子发布者
            touserisbottleowner = toUserIsBottle
        }
    }

    override fun sendDiscussSuccess(t: BottleDiscussEntity) {
        // On "ok" the draft itself, stamped with the server's discussid, becomes the first row.
        // Any other ret leaves both the draft and the typed text in place for another try.
        if (t.ret == "ok") {
            mReplyEntity?.apply {
                discussid = t.discussid
                mDataList.add(0, this)
                mAdapter.notifyDataSetChanged()
                // Clearing the draft makes the next send in onClick build a fresh bottle-level
                // target.
                mReplyEntity = null
                mEtSayWhat.text.clear()
                mLlReplyContent.visibility = View.GONE
                KeyboardUtils.hideSoftInput(mEtSayWhat)
                //评论数更新
                ++mReplyCount
                mTvReply.text = mReplyCount.toString()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key and the back arrow both return mResultCode, the code of the most recent
        // bottle-level action; a later action overwrites an earlier code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(mResultCode)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mIvBack -> {
                setResult(mResultCode)
                finish()
            }
            R.id.mIvHeader -> {
                if (mUserId.isNotEmpty() && mUserId != MyApplication.userId) {
                    startUserDetailsActivity(mUserId)
                }
            }
            R.id.mIvSend -> {
                // There is no draft after a successful send or before the details have arrived, so
                // a bottle-level one is built first.
                if (mReplyEntity == null) {
                    setReplyEntity(
                        mIsMyBottle.toString(), mIsMyBottle.toString(), "",
                        mTvName.text.toString(), mBottleId, mBottleUserHeadUrl
                    )
                }
                mReplyEntity?.apply {
                    // The content is read from the box at send time and attached to whichever
                    // target the draft holds.
                    content = mEtSayWhat.text.toString()
                    mViewModel.sendDiscuss(this)
                }
            }
            // The dialog's callbacks map to changeEyes codes: onClickPrivate sends 1, onClickOpen
            // sends 0 and onClickOnlyFans sends 2. changeEyesSuccess gives 1 and 2 their own
            // labels and labels everything else, including 0, the third way.
            R.id.mLlEyes -> {
                mPopupWindow.dismiss()
                ChangeEyesDialogFragment.getInstance(mBottleId)
                    .setOnChangeEyesClickListener(object :
                        ChangeEyesDialogFragment.OnChangeEyesClickListener {
                        override fun onClickPrivate(
                            bottleId: String,
                            dialogFragment: ChangeEyesDialogFragment
                        ) {
                            super.onClickPrivate(bottleId, dialogFragment)
                            mViewModel.changeEyes(bottleId, 1)
                        }

                        override fun onClickOpen(
                            bottleId: String,
                            dialogFragment: ChangeEyesDialogFragment
                        ) {
                            super.onClickOpen(bottleId, dialogFragment)
                            mViewModel.changeEyes(bottleId, 0)
                        }

                        override fun onClickOnlyFans(
                            bottleId: String,
                            dialogFragment: ChangeEyesDialogFragment
                        ) {
                            super.onClickOnlyFans(bottleId, dialogFragment)
                            mViewModel.changeEyes(bottleId, 2)
                        }

                    })
                    .setShowBottom(true).show(supportFragmentManager)
            }
            R.id.mLlLike -> {
                // Toggles the bottle's like from mHasILike and records result code 101 for an
                // unlike or 102 for a like before the request completes.
                if (mHasILike) {
                    mResultCode = 101
                    mViewModel.clickUnLike(mBottleId)
                } else {
                    mResultCode = 102
                    mViewModel.clickLike(mBottleId)

                }
            }
            R.id.mLlPopDel -> {
                MyDialogFragment.getInstance("确定删除？", "取消", "确定")
                    .setOnReportClickListener(object :
                        MyDialogFragment.OnReportClickListener {
                        override fun onRightClick(
                            text: String,
                            dialogFragment: MyDialogFragment
                        ) {
                            super.onRightClick(text, dialogFragment)
                            // -1 deletes the whole bottle (result 103; success finishes the
                            // activity); any other value deletes the comment at mPopupPosition.
                            if (mPopupPosition == -1) {
                                mResultCode = 103
                                mViewModel.delBottle(mBottleId)
                            } else {
                                mViewModel.delDiscuss(mDataList[mPopupPosition].discussid)
                            }
                        }
                    })
                    .setOutCancel(true).setMargin(60).show(supportFragmentManager)
            }
            R.id.mLlPopFollow -> {
                // The target is the bottle owner for -1, otherwise the commenter in that row. The
                // direction comes from comparing the popup label with the follow text set earlier,
                // recording 105 for a follow and 106 for an unfollow.
                val followId = if (mPopupPosition == -1) {
                    mUserId
                } else {
                    mDataList[mPopupPosition].fromuserid
                }
                if (mTvPopFollow.text == "关注") {
                    //说明需要关注
                    mResultCode = 105
                    mViewModel.follow(followId)
                } else {
                    mResultCode = 106
                    mViewModel.unFollow(followId)
                }
            }
            R.id.mLlPopReport -> {
                // Report reasons are fetched once; later taps reuse mReportList. After the first
                // fetch the dialog is opened by getReportReasonListSuccess.
                if (mReportList.size <= 0) {
                    mViewModel.getReportReasonList()
                } else {
                    showReportDialog()
                }
            }
            R.id.mLlPopShield -> {
                mPopupWindow.dismiss()
                ShieldDialogFragment.getInstance("").apply {
                    setShowBottom(true)
                    setOnShieldClickListener(object :
                        ShieldDialogFragment.OnShieldClickListener {
                        override fun onClick(dialogFragment: ShieldDialogFragment) {
                            super.onClick(dialogFragment)
                            // Only blocking the bottle owner records result 104; blocking a
                            // commenter leaves mResultCode unchanged.
                            if (mPopupPosition == -1) {
                                mResultCode = 104
                                mViewModel.blackUser(mUserId)
                            } else {
                                mViewModel.blackUser(mDataList[mPopupPosition].fromuserid)
                            }
                        }
                    })
                }.show(supportFragmentManager)
            }
            R.id.mLlPrivate -> {
                // Opens a chat with the bottle owner, using the title name, avatar URL and gender
                // captured from the details response.
                PrivateChatActivity.getInstance(
                    this, mUserId, 102, "",
                    mTvTitleName.text.toString(), mBottleUserHeadUrl, mGender
                )
            }
            // A bottle-level reply hides the reply-to bar and resets the hint, so the draft no
            // longer points at a comment.
            R.id.mLlReply -> {
                //评论
                setReplyEntity(
                    mIsMyBottle.toString(), mIsMyBottle.toString(), "",
                    mTvName.text.toString(), mBottleId, mBottleUserHeadUrl
                )
                mLlReplyContent.visibility = View.GONE
                mEtSayWhat.hint = "说点什么吧..."
                mEtSayWhat.text.clear()
                mEtSayWhat.requestFocus()
                KeyboardUtils.showSoftInput(mEtSayWhat)
            }
            R.id.mCvImage -> {
                // The viewer gets the full URL list, including pictures beyond the four
                // thumbnails.
                ImageUtils.lookImage(this, mPicUrlList)
            }
            R.id.mTvFollow, R.id.mTvTitleFollow -> {
                // The inline and title follow buttons share this branch. Resetting to -1 makes
                // followSuccess update these buttons, and the direction is read from mTvFollow's
                // label.
                mPopupPosition = -1
                if (mTvFollow.text == "关注") {
                    //说明需要关注
                    mResultCode = 105
                    mViewModel.follow(mUserId)
                } else {
                    mResultCode = 106
                    mViewModel.unFollow(mUserId)
                }
            }
            R.id.mTvTitleMenu -> {
                // Opens the popup for the bottle itself; only the follow label text is copied from
                // mTvFollow here.
                mPopupPosition = -1
                if (mTvFollow.text == "关注") {
                    mTvPopFollow.text = "关注"
                } else {
                    mTvPopFollow.text = "取消关注"
                }
                showPopupWindow(mUserId, mTvTitleMenu)
            }
            R.id.mTvTitleName -> {
                // Two taps on the title name within 1000 ms scroll the page back to the top.
                if (System.currentTimeMillis() - mClickTime < 1000) {
                    mNestedScrollView.smoothScrollTo(0, 0)
                }
                mClickTime = System.currentTimeMillis()
            }
        }
    }

    override fun changeEyesSuccess(
        bottleId: String,
        type: Int,
        t: RecommendedEntity
    ) {
        // Only an "ok" response changes the label. The result code (108, 109 or 107) is recorded
        // only when the popup last targeted the bottle.
        if (t.ret == "ok") {
            when (type) {
                1 -> {
                    mTvType.text = "私密"
                    if (mPopupPosition == -1) {
                        mResultCode = 108
                    }
                }
                2 -> {
                    mTvType.text = "部分"
                    if (mPopupPosition == -1) {
                        mResultCode = 109
                    }
                }
                else -> {
                    mTvType.text = "公开"
                    if (mPopupPosition == -1) {
                        mResultCode = 107
                    }
                }
            }

        }
    }

    override fun delDiscussSuccess(t: DynamicStateEntity) {
        // The popup is dismissed whatever the outcome. On "ok" the row at mPopupPosition, the
        // index stored when the comment menu opened, is removed and only that row is notified.
        mPopupWindow.dismiss()
        if (t.ret != "ok") return
        mDataList.removeAt(mPopupPosition)
        mAdapter.notifyItemRemoved(mPopupPosition)
        // For example, one reply deleted takes the count to 0, which switches the label back to
        // its placeholder text.
        mReplyCount--
        if (mReplyCount == 0) {
            mTvReply.text = "评论"
        } else {
            mTvReply.text = mReplyCount.toString()
        }
    }

    /**
     * Row visibility follows rules applied in order, with later ones overriding earlier ones. Your
     * own target shows delete and eye rows but no follow; someone else's shows follow without
     * delete. If you own the bottle, someone else's target also gets delete but no eye row. Any
     * anchor other than mTvTitleMenu hides the eye row. For example, the owner opening a
     * stranger's comment menu sees follow and delete, with no eye row.
     */
    private fun showPopupWindow(id: String, view: View?) {
        if (id == MyApplication.userId) {
            mCvPopFollow.visibility = View.GONE
            mCvPopDel.visibility = View.VISIBLE
            mLlEyes.visibility = View.VISIBLE
        } else {
            mCvPopFollow.visibility = View.VISIBLE
            mCvPopDel.visibility = View.GONE
        }
        if (mUserId == MyApplication.userId && id != MyApplication.userId) {
            mCvPopDel.visibility = View.VISIBLE
            mLlEyes.visibility = View.GONE
        }
        if (view != mTvTitleMenu) {
            //评论
            mLlEyes.visibility = View.GONE
        }
        // Anchored below the tapped view, which is either the comment's menu view or the title
        // menu.
        mPopupWindow.showAsDropDown(view)
    }

    /**
     * Both callers check first that the id is not the current user's.
     */
    private fun startUserDetailsActivity(id: String) {
        val intent = Intent()
        intent.setClass(this, UserDetailsActivity::class.java)
        intent.putExtra("id", id)
        startActivity(intent)
    }

    override fun clickLikeSuccess(
        b: Boolean,
        t: RecommendedLikeEntity,
        position: Int
    ) {
        // b is true for a like and false for an unlike; position -1 means the bottle, and any
        // other value is a discussion index.
        if (t.ret == "ok") {
            if (position == -1) {
                //当前是瓶子点赞
                if (b) {
                    //需要喜欢
                    mLikeCount++
                    mTvLike.text = mLikeCount.toString()
                    mHasILike = true
                    mTvLike.setTextColor(Color.parseColor("#f43232"))
                    mIvLike.setImageResource(R.drawable.ic_red_like)
                } else {
                    mLikeCount--
                    mTvLike.text = mLikeCount.toString()
                    if (mLikeCount <= 0) {
                        mTvLike.text = "喜欢"
                    }
                    mHasILike = false
                    mTvLike.setTextColor(Color.parseColor("#ffffff"))
                    mIvLike.setImageResource(R.drawable.ic_black_like)
                }
            } else {
                //说明当前是评论点赞
                mDataList[position].apply {
                    ilike = b
                    // The comment's count comes from the server's likecount string via toInt. The
                    // "mLlLike" payload lets the adapter rebind only that part of the row.
                    likecount = t.likecount.toInt()
                    mAdapter.notifyItemChanged(position, "mLlLike")
                }
            }
            //通知首页刷新
            EventBus.getDefault().post(NotifyLikeDataEvent().apply {
                hasNotifyData = true
            })
        }
    }

    override fun delBottleSuccess(t: DynamicStateEntity) {
        // Posts two refresh events, then returns mResultCode (103, set in the delete dialog) to
        // the caller and closes.
        if (t.ret == "ok") {
            mPopupWindow.dismiss()
            //通知动态列表刷新
            EventBus.getDefault()
                .post(NotifyDynamicStateDataEvent().apply {
                    hasNotifyData = true
                })
            //通知用户信息
            EventBus.getDefault().post(NotifyUserInfoEvent().apply {
                hasNotifyData = true
            })
            setResult(mResultCode)
            finish()
        }
    }

    override fun blackUserSuccess(t: BottleReportEntity) {
        if (t.ret == "ok") {
            // On failure the toast shows the server's error text.
            ToastUtils.showLong("屏蔽成功")
        } else {
            ToastUtils.showLong(t.error)
        }
    }

    private fun showReportDialog() {
        mPopupWindow.dismiss()
        ReportDialogFragment.getInstance(mReportList)
            .apply {
                // The width is the full app screen in dp; the height is the screen in dp minus
                // 280. For example, a 2400 px tall screen at 3 px per dp gives 800 - 280 = 520.
                setSize(
                    SizeUtils.px2dp(ScreenUtils.getAppScreenWidth().toFloat()),
                    SizeUtils.px2dp(ScreenUtils.getAppScreenHeight().toFloat()) - 280
                ).setShowBottom(true)
                setOnReportClickListener(object :
                    ReportDialogFragment.OnReportCommitListener {
                    override fun onCommitClick(
                        text: String,
                        detail: String,
                        dialogFragment: ReportDialogFragment
                    ) {
                        super.onCommitClick(text, detail, dialogFragment)
                        // A bottle report sends the bottle id; a comment report sends an empty
                        // bottle id plus the comment's discussid.
                        if (mPopupPosition == -1) {
                            mViewModel.reportBottle(text, detail, mBottleId)
                        } else {
                            mViewModel.reportBottle(
                                text,
                                detail,
                                "",
                                mDataList[mPopupPosition].discussid
                            )
                        }
                    }
                })
            }
            .show(supportFragmentManager)
    }

    override fun reportBottleSuccess(t: BottleReportEntity) {
        if (t.ret == "ok") {
            ToastUtils.showLong("举报成功")
        } else {
            ToastUtils.showLong(t.error)
        }
    }

    override fun getReportReasonListSuccess(t: BottleReportEntity) {
        val reportreasonlist = t.reportreasonlist
        // A null or empty reason list opens no dialog and leaves mReportList empty, so the next
        // tap fetches again.
        if (reportreasonlist != null && reportreasonlist.size > 0) {
            mReportList.clear()
            mReportList.addAll(reportreasonlist)
            showReportDialog()
        }
    }

    override fun followSuccess(hasFollow: Boolean, t: RecommendedLikeEntity) {
        // The popup is dismissed on every result. For a comment target, a successful response
        // stores "true" or "false" in the row's fromuserifollow and resets mPopupPosition to -1.
        mPopupWindow.dismiss()
        if (mPopupPosition != -1) {
            //说明是评论数据的关注
            if (t.ret == "ok") {
                mDataList[mPopupPosition].fromuserifollow = hasFollow.toString()
                mAdapter.notifyItemChanged(mPopupPosition)
                mPopupPosition = -1
            }
        } else {
            // The popup label is not touched here; mTvTitleMenu copies it from mTvFollow again the
            // next time it opens.
            if (t.ret == "ok") {
                if (hasFollow) {
                    mTvFollow.text = "已关注"
                    mTvTitleFollow.text = "已关注"
                } else {
                    mTvFollow.text = "关注"
                    mTvTitleFollow.text = "关注"
                }
            }
        }
    }

    /**
     * LOAD_MORE (1) and REFRESH (0) tag discussion requests. getBottleDiscussSuccess compares only
     * against REFRESH, so any other value appends.
     */
    private val LOAD_MORE: Int = 1

    /**
     * Built with this activity as the IBottleDetailsView that receives every *Success callback.
     */
    private val mViewModel: BottleDetailsModel =
        BottleDetailsModel(this)
    /**
     * -1 targets the bottle; any other value is a row index in mDataList, used by the popup, its
     * dialogs and followSuccess.
     */
    private var mPopupPosition: Int = -1
    /**
     * Local copies of the server counts, adjusted by one on each successful like or comment
     * change.
     */
    private var mLikeCount: Int = 0
    private var mReplyCount: Int = 0
    private var REFRESH: Int = 0
    /**
     * Time in milliseconds of the last title-name tap, used for the double-tap check.
     */
    private var mClickTime: Long = 0
    private var mBottleId: String = ""
    private var mHasShowSoft: Boolean = false
    private var mHasILike: Boolean = false
    private var mIsMyBottle: Boolean = false
    private var mResultCode: Int = 0
    /**
     * The discussion rows shown by mAdapter; new comments are inserted at index 0.
     */
    private val mDataList = arrayListOf<BottleDiscussEntity>()
    private lateinit var mAdapter: BottleDetailsRecyclerAdapter
    /**
     * The draft comment. It is null after a successful send until the next reply target is chosen.
     */
    private var mReplyEntity: BottleDiscussEntity? = null
    /**
     * The bottle owner's id from the details response. It is empty until that arrives, which the
     * avatar tap checks before opening a profile.
     */
    private var mUserId: String = ""
    /**
     * Cached report reasons, filled once by getReportReasonListSuccess.
     */
    private val mReportList = arrayListOf<String>()
    private var mBottleUserHeadUrl: String = ""
    /**
     * All picture URLs of the bottle; the thumbnails show at most four of them and the viewer gets
     * all.
     */
    private val mPicUrlList = arrayListOf<String>()
    private var mGender: Int = 0
}
