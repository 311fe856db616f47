/*
 * Shows one user's profile header and a paged list of that user's posts, fetched through
 * UserDetailsModel, which answers by calling this activity's IUserDetailsView success methods.
 * initView builds the views and the adapter over mDataList, initData reads the "id" extra and
 * fires the first profile and post requests, and initListener wires the clicks and one reusable
 * PopupWindow of per-row actions. The popup's follow, report and block actions all read
 * mPopupPosition, which the row menu handler sets just before showing the popup, so they target
 * the row whose menu was opened last. Successful follow and like replies update the screen in
 * place and post EventBus events; follow and block replies also reload the first page.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.RecommendedRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.RecommendedEntity
import com.torvovex.secretplanetandroid.entity.RecommendedLikeEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.event.NotifyFollowDataEvent
import com.torvovex.secretplanetandroid.event.NotifyLikeDataEvent
import com.torvovex.secretplanetandroid.event.NotifyUserInfoEvent
import com.torvovex.secretplanetandroid.fragment.ReportDialogFragment
import com.torvovex.secretplanetandroid.fragment.ShieldDialogFragment
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getRoundImage
import com.torvovex.secretplanetandroid.model.UserDetailsModel
import com.torvovex.secretplanetandroid.service.IUserDetailsView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus

class UserDetailsActivity : BaseActivity(), View.OnClickListener, IUserDetailsView {
    private lateinit var mLlRoot: LinearLayout
    private lateinit var mIvBack: ImageView
    private lateinit var mIvHeader: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mIvGender: ImageView
    private lateinit var mTvFans: TextView
    private lateinit var mTvFollowCount: TextView
    private lateinit var mTvGifCount: TextView
    private lateinit var mTvGift: TextView
    private lateinit var mLlFollowUser: LinearLayout
    private lateinit var mTvFollow: TextView
    private lateinit var mIvFollow: ImageView
    private lateinit var mLlTalk: LinearLayout
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    /**
     * Type codes passed to getUserPublish and handed back to getUserPublishSuccess, which treats
     * any value other than REFRESH as a load-more.
     */
    private var REFRESH = 0
    private val LOAD_MORE = 1
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: RecommendedRecyclerAdapter
    /**
     * List given to the adapter in initView; the handlers index it by adapter position, so it must
     * stay in the order of the shown rows and be followed by a notify call after each change.
     */
    private val mDataList = arrayListOf<RecommendedEntity>()
    /**
     * Id of the profile owner from the "id" extra; every profile, post, follow and chat request on
     * this screen uses it.
     */
    private var mUserId = ""
    /**
     * Nickname, head image and gender are cached by getUserInfoSuccess so both private-chat entry
     * points can pass them; until that reply arrives they keep their initial values.
     */
    private var mNickName: String = ""
    private var mHeadUrl: String = ""
    private var mGender: Int = 0
    /**
     * Built with this activity as its view during field initialisation, so replies come back
     * through the IUserDetailsView overrides below.
     */
    private val viewModel: UserDetailsModel = UserDetailsModel(this)
    private lateinit var mPopupWindow: PopupWindow

    /**
     * Row index the popup actions apply to; -1 until the first menu click, then overwritten each
     * time a row's menu opens.
     */
    private var mPopupPosition = -1

    /**
     * Cache of report reasons, filled by getReportReasonListSuccess so later report taps open the
     * dialog without another request.
     */
    private val mReportList = arrayListOf<String>()
    override fun initView() {
        mLlRoot = findViewById(R.id.mLlRoot)
        mIvBack = findViewById(R.id.mIvBack)
        mIvHeader = findViewById(R.id.mIvHeader)
        mTvName = findViewById(R.id.mTvName)
        mIvGender = findViewById(R.id.mIvGender)
        mTvFans = findViewById(R.id.mTvFans)
        mTvFollowCount = findViewById(R.id.mTvFollowCount)
        mTvGifCount = findViewById(R.id.mTvGifCount)
        mTvGift = findViewById(R.id.mTvGift)
        mLlFollowUser = findViewById(R.id.mLlFollowUser)
        mTvFollow = findViewById(R.id.mTvFollow)
        mIvFollow = findViewById(R.id.mIvFollow)
        mLlTalk = findViewById(R.id.mLlTalk)
        mSmartRefreshLayout = findViewById(R.id.mSmartRefreshLayout)
        mRecyclerView = findViewById(R.id.mRecyclerView)


        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = RecommendedRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
    }

    override fun initData() {
        mUserId = getNotEmptyString(intent.getStringExtra("id"))

        viewModel.getUserInfo(mUserId)

        mSmartRefreshLayout.setOnRefreshListener {
            viewModel.getUserPublish(mUserId, REFRESH)
            // Per the note, false marks the refresh as failed: the header is scheduled to close
            // after 5000 ms as a fallback, while getUserPublishSuccess closes it sooner when data
            // arrives.
            it.finishRefresh(5000, false, false) //传入false表示刷新失败
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            // The last row's bottleid serves as the paging cursor, e.g. with 20 rows
            // mDataList[19].bottleid is sent; with no rows the request carries no cursor, like a
            // first page.
            if (mDataList.size > 0) {
                viewModel.getUserPublish(mUserId, LOAD_MORE, mDataList[mDataList.size - 1].bottleid)
            } else {
                viewModel.getUserPublish(mUserId, LOAD_MORE)
            }
        }
        // The empty layout appears only because isStateViewEnable is switched on in the next line.
        mAdapter.setEmptyViewLayout(mSmartRefreshLayout.context, R.layout.layout_empty_default)
        mAdapter.isStateViewEnable = true
        viewModel.getUserPublish(mUserId, REFRESH)

    }

    /**
     * REFRESH replaces the whole list and any other type appends to it; a null or empty
     * bottleslist leaves a refreshed list empty, so the empty layout shows, and adds nothing on
     * load-more. Each incoming row gets hasShowPrivate reset to false before it is stored.
     */
    override fun getUserPublishSuccess(type: Int, t: RecommendedEntity) {
        if (type == REFRESH) {
            mSmartRefreshLayout.finishRefresh()
            mDataList.clear()
            if (t.bottleslist != null && t.bottleslist!!.size > 0) {
                for (bean in t.bottleslist!!) {
                    bean.hasShowPrivate = false
                    mDataList.add(bean)
                }
            }
        } else {
            // Called without a no-more-data flag, so the footer stays able to load again even when
            // the reply held no rows.
            mSmartRefreshLayout.finishLoadMore()
            if (t.bottleslist != null && t.bottleslist!!.size > 0) {
                for (bean in t.bottleslist!!) {
                    bean.hasShowPrivate = false
                    mDataList.add(bean)
                }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Fills the profile header and caches the name, head image and gender for the chat screens.
     */
    override fun getUserInfoSuccess(t: UserInfoEntity) {
        mNickName = t.nickname
        mHeadUrl = t.headimageurl
        mGender = t.gender
        mTvName.text = t.nickname
        getRoundImage(this, t.headimageurl, mIvHeader)
        mTvFans.text = t.fanscount.toString()
        mTvFollowCount.text = t.followscount.toString()
        mTvGifCount.text = t.giftcount.toString()
        // INVISIBLE rather than GONE hides the gift label and count while keeping their space in
        // the layout.
        if (t.giftcount == 0) {
            mTvGift.visibility = View.INVISIBLE
            mTvGifCount.visibility = View.INVISIBLE
        } else {
            mTvGift.visibility = View.VISIBLE
            mTvGifCount.visibility = View.VISIBLE
        }
        // The label set here doubles as follow state: onClick compares mTvFollow.text with the
        // unfollow label to choose between unfollow and follow.
        if (t.isfollows == 0) {
            mTvFollow.text = "关注"
            mIvFollow.setImageResource(R.drawable.ic_follow_add)
        } else {
            mTvFollow.text = "取消关注"
            mIvFollow.setImageResource(R.drawable.ic_follow_add_del)
        }
        // Only gender 1 shows the boy icon; any other value, including the default 0, shows the
        // girl icon.
        if (t.gender == 1) {
            mIvGender.setImageResource(R.drawable.ic_boy)
        } else {
            mIvGender.setImageResource(R.drawable.ic_girl)
        }
    }

    /**
     * Uses mAdapter and the views found in initView, so it depends on initView having run first.
     */
    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mLlFollowUser.setOnClickListener(this)
        mLlTalk.setOnClickListener(this)
        // The popup is inflated once and reused for every row; its clickable items all route to
        // this activity's onClick.
        val popupView =
            LayoutInflater.from(this).inflate(R.layout.popup_recommended, null)
        mPopupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mPopupWindow.isOutsideTouchable = true

        val cvFollow = popupView.findViewById<CardView>(R.id.mCvFollow)
        val cvDel = popupView.findViewById<LinearLayout>(R.id.mCvDel)
        val llDel = popupView.findViewById<LinearLayout>(R.id.mLlDel)
        val llFollow = popupView.findViewById<LinearLayout>(R.id.mLlFollow)
        val tvFollow = popupView.findViewById<TextView>(R.id.mTvFollow)
        val ivPopFollow = popupView.findViewById<ImageView>(R.id.mIvPopFollow)
        val llReport = popupView.findViewById<LinearLayout>(R.id.mLlReport)
        val llShield = popupView.findViewById<LinearLayout>(R.id.mLlShield)

        llFollow.setOnClickListener(this)
        llReport.setOnClickListener(this)
        llShield.setOnClickListener(this)

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent()
            intent.setClass(this, BottleDetailsActivity::class.java)
            intent.putExtra("id", mDataList[position].bottleid)
            startActivity(intent)

        }
        // For the current user's own post the follow card is hidden and the delete card shown;
        // otherwise the follow card's label comes from ifollow, where String.toBoolean counts only
        // "true", in any case, as followed.
        mAdapter.addOnItemChildClickListener(R.id.mTvMenu) { adapter, view, position ->
            if (mDataList[position].bottleuserid == MyApplication.userId) {
                cvFollow.visibility = View.GONE
                cvDel.visibility = View.VISIBLE
            } else {
                cvFollow.visibility = View.VISIBLE
                cvDel.visibility = View.GONE
                if (mDataList[position].ifollow.toBoolean()) {
                    tvFollow.text = "取消关注"
                    ivPopFollow.setImageResource(R.drawable.ic_follow_add_del)
                } else {
                    tvFollow.text = "关注"
                    ivPopFollow.setImageResource(R.drawable.ic_follow_add)
                }
            }
            // Stored before showing so the popup handlers in onClick know which row they act on.
            mPopupPosition = position
            mPopupWindow.showAsDropDown(view)

        }

        // Toggles the like according to the row's ilike string; the position travels with the
        // request so clickLikeSuccess can update that same row.
        mAdapter.addOnItemChildClickListener(R.id.mLlLike) { adapter, view, position ->
            if (mDataList[position].ilike.toBoolean()) {
                viewModel.clickUnLike(mDataList[position].bottleid, position)
            } else {
                viewModel.clickLike(mDataList[position].bottleid, position)
            }
        }

        //我的私信
        mAdapter.addOnItemChildClickListener(R.id.mLlPrivate) { adapter, view, position ->
            PrivateChatActivity.getInstance(
                this, mUserId, 102, "", mNickName,
                mHeadUrl, mGender
            )
        }
    }

    /**
     * b is the new like state, stored back as "true" or "false" so toBoolean reads it correctly
     * next time; likecount is parsed with toInt, which throws on a non-numeric string. The
     * "mLlLike" payload asks for a partial redraw of that row.
     */
    override fun clickLikeSuccess(b: Boolean, position: Int, t: RecommendedLikeEntity) {
        if (t.ret == "ok") {
            mDataList[position].ilike = b.toString()
            mDataList[position].likecount = t.likecount.toInt()
            mAdapter.notifyItemChanged(position, "mLlLike")
            val notifyLikeDataEvent = NotifyLikeDataEvent()
            notifyLikeDataEvent.hasNotifyData = true
            EventBus.getDefault().post(notifyLikeDataEvent)
        }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.mIvBack -> finish()
            R.id.mLlFollowUser -> {
                // Follow state is read from the header label set by getUserInfoSuccess and
                // followSuccess.
                if (mTvFollow.text == "取消关注") {
                    viewModel.unFollow(mUserId)
                } else {
                    viewModel.follow(mUserId)
                }

            }
            // Acts on the author of the popup row; the reply goes to followSuccess, the same
            // handler as the header follow button.
            R.id.mLlFollow -> { //关注或取消关注

                if (mDataList[mPopupPosition].ifollow.toBoolean()) {
                    viewModel.unFollow(mDataList[mPopupPosition].bottleuserid)
                } else {
                    viewModel.follow(mDataList[mPopupPosition].bottleuserid)
                }
            }
            R.id.mLlReport -> { //举报
                // The first tap fetches the reasons and the dialog opens from
                // getReportReasonListSuccess; once cached, later taps open it directly.
                if (mReportList.size <= 0) {
                    viewModel.getReportReasonList()
                } else {
                    showReportDialog()
                }
            }
            // After confirmation the author of the popup row is blocked, and blackUserSuccess then
            // reloads the first page.
            R.id.mLlShield -> { //屏蔽用户
                mPopupWindow.dismiss()
                val dialogFragment = ShieldDialogFragment.getInstance("")
                dialogFragment.setShowBottom(true)
                dialogFragment.setOnShieldClickListener(object : ShieldDialogFragment.OnShieldClickListener {
                    override fun onClick(dialogFragment: ShieldDialogFragment) {
                        super.onClick(dialogFragment)
                        viewModel.blackUser(mDataList[mPopupPosition].bottleuserid)
                    }
                })
                dialogFragment.show(supportFragmentManager)
            }

            R.id.mLlTalk -> {
                PrivateChatActivity.getInstance(
                    this, mUserId, 102, "", mNickName,
                    mHeadUrl, mGender
                )
            }
        }
    }

    override fun blackUserSuccess(t: BottleReportEntity) {
        if (t.ret == "ok") {
            viewModel.getUserPublish(mUserId, REFRESH)
        }
    }

    /**
     * Dialog width is the screen width in dp and its height is that minus 280 dp, e.g. a 1080x2340
     * px screen at density 3 gives 360 x 500 dp.
     */
    private fun showReportDialog() {
        mPopupWindow.dismiss()
        val dialogFragment = ReportDialogFragment.getInstance(mReportList)
        dialogFragment.setSize(
            SizeUtils.px2dp(ScreenUtils.getAppScreenWidth().toFloat()),
            SizeUtils.px2dp(ScreenUtils.getAppScreenHeight().toFloat()) - 280
        ).setShowBottom(true)
        dialogFragment.setOnReportClickListener(object : ReportDialogFragment.OnReportCommitListener {
            override fun onCommitClick(
                text: String,
                detail: String,
                dialogFragment: ReportDialogFragment
            ) {
                super.onCommitClick(text, detail, dialogFragment)
                // Reports the post in the row whose menu opened the popup.
                viewModel.reportBottle(text, detail, mDataList[mPopupPosition].bottleid)
            }
        })
        dialogFragment.show(supportFragmentManager)
    }

    /**
     * On any reply other than "ok" the server's error text is shown instead.
     */
    override fun reportBottleSuccess(t: BottleReportEntity) {
        if (t.ret == "ok") {
            ToastUtils.showLong("举报成功")
        } else {
            ToastUtils.showLong(t.error)
        }
    }

    /**
     * A null or empty list leaves the cache and the screen untouched, so the next report tap
     * requests the reasons again.
     */
    override fun getReportReasonListSuccess(t: BottleReportEntity) {
        val reportreasonlist = t.reportreasonlist
        if (reportreasonlist != null && reportreasonlist.size > 0) {
            mReportList.clear()
            mReportList.addAll(reportreasonlist)
            showReportDialog()
        }
    }

    /**
     * The fan count is adjusted from the shown text, e.g. "12" becomes "13" on follow or "11" on
     * unfollow; then the popup closes, the first page reloads so ifollow flags are fresh, and two
     * events are posted.
     */
    override fun followSuccess(hasFollow: Boolean, t: RecommendedLikeEntity) {
        if (t.ret == "ok") {
            val str = mTvFans.text.toString()
            if (hasFollow) {
                mTvFans.text = (str.toInt() + 1).toString()
                mTvFollow.text = "取消关注"
                mIvFollow.setImageResource(R.drawable.ic_follow_add_del)
            } else {
                mTvFans.text = (str.toInt() - 1).toString()
                mTvFollow.text = "关注"
                mIvFollow.setImageResource(R.drawable.ic_follow_add)
            }
            mPopupWindow.dismiss()
            viewModel.getUserPublish(mUserId, REFRESH)
            val notifyFollowEvent = NotifyFollowDataEvent()
            notifyFollowEvent.hasNotifyData = true
            EventBus.getDefault().post(notifyFollowEvent)

            val notifyUserInfoEvent = NotifyUserInfoEvent()
            notifyUserInfoEvent.hasNotifyData = true
            EventBus.getDefault().post(notifyUserInfoEvent)
        }
    }


    override fun setLayoutId(): Int {
        return R.layout.activity_user_details
    }
}
