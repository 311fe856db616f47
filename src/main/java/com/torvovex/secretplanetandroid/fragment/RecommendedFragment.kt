/*
 * Shows a scrollable list of bottle posts whose data source is chosen by the "title" argument, and
 * handles every action a user can take on a row. getData sends requests to RecommendedModel, which
 * answers through the IRecommendedView callbacks below. Those callbacks change the shared
 * mDataList and then notify the adapter. Actions opened from the row menu remember their row in
 * mPopupPosition. Rows opened in BottleDetailsActivity remember theirs in mDetailsPosition until
 * onActivityResult applies the returned code. Successful follow, like and delete calls post
 * EventBus events so other lists can reload.
 */
package com.torvovex.secretplanetandroid.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.activity.BottleDetailsActivity
import com.torvovex.secretplanetandroid.activity.PrivateChatActivity
import com.torvovex.secretplanetandroid.activity.UserDetailsActivity
import com.torvovex.secretplanetandroid.adapter.RecommendedRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.DynamicStateEntity
import com.torvovex.secretplanetandroid.entity.RecommendedEntity
import com.torvovex.secretplanetandroid.entity.RecommendedLikeEntity
import com.torvovex.secretplanetandroid.event.NotifyDynamicStateDataEvent
import com.torvovex.secretplanetandroid.event.NotifyFollowDataEvent
import com.torvovex.secretplanetandroid.event.NotifyLikeDataEvent
import com.torvovex.secretplanetandroid.event.NotifyUserInfoEvent
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.model.RecommendedModel
import com.torvovex.secretplanetandroid.service.IRecommendedView
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus

class RecommendedFragment : BaseFragment(), IRecommendedView, View.OnClickListener {
    /**
     * Type code 0 passed to the model for a reload from the first page; it is echoed back as the
     * type argument of getSquareDataSuccess.
     */
    private var REFRESH: Int = 0
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    private lateinit var mNestedScrollView: NestedScrollView
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Root view cached across view recreation so initView inflates and looks up children only once
     * per fragment instance.
     */
    private var mView: View? = null
    private lateinit var mAdapter: RecommendedRecyclerAdapter
    /**
     * The same list instance is handed to the adapter, so every change here shows only after the
     * matching notify call.
     */
    private val mDataList = ArrayList<RecommendedEntity>()
    private val LOADMORE: Int = 1
    /**
     * The model receives this fragment as its IRecommendedView and reports results through the
     * callback overrides below.
     */
    private val viewModel = RecommendedModel(this)
    /**
     * Compared with string resources in getData and the result handlers to pick which list this
     * instance shows.
     */
    private var mTitle = ""
    private lateinit var mPopupWindow: PopupWindow
    /**
     * Row index of the last opened menu; read by every popup action and by the follow, delete and
     * report callbacks.
     */
    private var mPopupPosition = -1
    /**
     * Row index of the post opened in BottleDetailsActivity; reset to -1 once onActivityResult has
     * used it.
     */
    private var mDetailsPosition = -1
    /**
     * Cached report reasons; filled on first use so later reports open the dialog without a new
     * request.
     */
    private val mReportList = ArrayList<String>()

    companion object {
        // Stores the title in the arguments bundle so it is restored with the fragment and read
        // again in initView.
        fun getInstance(title: String = ""): RecommendedFragment {
            val fragment = RecommendedFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Inflates only when no cached view exists, but re-reads the title argument on every call.
     */
    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (null == mView) {
            mView = inflater.inflate(R.layout.fragment_recommended, container, false)
            mSmartRefreshLayout = mView!!.findViewById(R.id.mSmartRefreshLayout)
            mNestedScrollView = mView!!.findViewById(R.id.mNestedScrollView)
            mRecyclerView = mView!!.findViewById(R.id.mRecyclerView)
        }
        if (null != arguments) {
            mTitle = getNotEmptyString(arguments!!.getString("title"))
        }
        return mView
    }

    /**
     * The cached root may still be attached to the old container; detaching it here lets the next
     * initView return it without a parent conflict.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (null != mView) {
            //缓存的rootView需要判断是否已经被加过parent，
            //如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            val parent = mView!!.parent
            //移除parent
            if (null != parent) {
                (parent as ViewGroup).removeView(mView)
            }
        }
    }

    /**
     * The adapter must exist before getData runs, because getData sets its empty layout; listeners
     * are installed last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = RecommendedRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
        mSmartRefreshLayout.setOnRefreshListener { refreshLayout ->
            getData(REFRESH)
            // Schedules the header to close as a failed refresh after 20000 ms, so it still closes
            // if no data callback arrives; getSquareDataSuccess closes it sooner.
            refreshLayout.finishRefresh(20000, false, false) //传入false表示刷新失败
        }
        // Paging passes the bottle id of the last loaded row as the cursor; with an empty list it
        // loads with the default empty id.
        mSmartRefreshLayout.setOnLoadMoreListener { refreshLayout ->
            if (mDataList.size > 0) {
                getData(LOADMORE, mDataList[mDataList.size - 1].bottleid)
            } else {
                getData(LOADMORE)
            }
        }
        getData(REFRESH)
        initListener()
    }

    /**
     * Each known title picks one model loader and the empty-state layout shown when the list is
     * empty; for example the like title calls getLikeDataList and uses layout_empty_like. A title
     * matching none of the five sends no request but still sets the default empty layout.
     */
    private fun getData(type: Int, lastBottleId: String = "") {
        var string = R.layout.layout_empty_default
        when (mTitle) {
            getString(R.string.recommended) -> {
                viewModel.getSquareData(type, lastBottleId)
                string = R.layout.layout_empty_default
            }
            getString(R.string.follow) -> {
                viewModel.getFollowsData(type, lastBottleId)
                string = R.layout.layout_empty_default
            }
            getString(R.string.dynamic_state) -> {
                viewModel.getDynamicStateList(type, lastBottleId)
                string = R.layout.layout_empty_dynamic_state
            }
            getString(R.string.interaction) -> {
                viewModel.getInteractionList(type, lastBottleId)
                string = R.layout.layout_empty_interaction
            }
            getString(R.string.like) -> {
                viewModel.getLikeDataList(type, lastBottleId)
                string = R.layout.layout_empty_like
            }
        }
        // Set on every load so the empty layout always matches the current title; enabling the
        // state view lets it appear when mDataList has no rows.
        mAdapter.setEmptyViewLayout(mSmartRefreshLayout.context, string)
        mAdapter.isStateViewEnable = true
    }

    /**
     * Applies a change made on the detail screen to the row at mDetailsPosition instead of
     * reloading the whole list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the recommended tab handles like, removal and follow codes; other tabs react only
        // to the visibility codes.
        if (mTitle == getString(R.string.recommended)) {
            // A result code of 0 (RESULT_CANCELED) changes nothing; any other code outside 101–109
            // falls to a full refresh.
            if (0 != resultCode) {
                when (resultCode) {
                    101 -> {
                        mDataList[mDetailsPosition].ilike = "false"
                        mDataList[mDetailsPosition].likecount = mDataList[mDetailsPosition].likecount - 1
                        mAdapter.notifyItemChanged(mDetailsPosition)
                    }
                    // Example: a row with likecount 4 and ilike "false" becomes likecount 5 and
                    // ilike "true", then only that row is rebound.
                    102 -> {
                        mDataList[mDetailsPosition].ilike = "true"
                        mDataList[mDetailsPosition].likecount = mDataList[mDetailsPosition].likecount + 1
                        mAdapter.notifyItemChanged(mDetailsPosition)
                    }
                    // Codes 103 and 104 both drop the row; with five rows and position 2, the rows
                    // after it shift up one place.
                    103 -> {
                        mDataList.removeAt(mDetailsPosition)
                        mAdapter.notifyItemRemoved(mDetailsPosition)
                    }
                    104 -> {
                        mDataList.removeAt(mDetailsPosition)
                        mAdapter.notifyItemRemoved(mDetailsPosition)
                    }
                    105 -> {
                        mDataList[mDetailsPosition].ifollow = "true"
                        mAdapter.notifyItemChanged(mDetailsPosition)
                    }
                    106 -> {
                        mDataList[mDetailsPosition].ifollow = "false"
                        mAdapter.notifyItemChanged(mDetailsPosition)
                    }
                    107 -> {
                        //所有人可见
                        mDataList[mDetailsPosition].othercansee = 0
                        mAdapter.notifyItemChanged(mDetailsPosition)
                    }
                    108 -> {
                        //私密
                        mDataList[mDetailsPosition].othercansee = 1
                        mAdapter.notifyItemChanged(mDetailsPosition)
                    }
                    109 -> {
                        //仅粉丝可见
                        mDataList[mDetailsPosition].othercansee = 2
                        mAdapter.notifyItemChanged(mDetailsPosition)
                    }
                    else -> {
                        // Unknown non-zero code: reload everything, since the changed row cannot
                        // be told apart.
                        getData(REFRESH)
                    }
                }
            }
            mDetailsPosition = -1
        } else {
            // Same visibility mapping as above: 0 for everyone, 1 for private, 2 for fans only.
            when (resultCode) {
                107 -> {
                    //所有人可见
                    mDataList[mDetailsPosition].othercansee = 0
                    mAdapter.notifyItemChanged(mDetailsPosition)
                }
                108 -> {
                    //私密
                    mDataList[mDetailsPosition].othercansee = 1
                    mAdapter.notifyItemChanged(mDetailsPosition)
                }
                109 -> {
                    //仅粉丝可见
                    mDataList[mDetailsPosition].othercansee = 2
                    mAdapter.notifyItemChanged(mDetailsPosition)
                }
            }
            mDetailsPosition = -1
        }
    }

    private fun initListener() {
        // Remembers the row and uses request code 100, so the fragment's onActivityResult receives
        // the detail screen's result.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            context?.run {
                mDetailsPosition = position
                val intent = Intent()
                intent.setClass(this, BottleDetailsActivity::class.java)
                intent.putExtra("id", mDataList[position].bottleid)
                startActivityForResult(intent, 100)
            }
        }
        mAdapter.addOnItemChildClickListener(R.id.mLlReply) { adapter, view, position ->
            context?.run {
                mDetailsPosition = position
                val intent = Intent()
                intent.setClass(this, BottleDetailsActivity::class.java)
                intent.putExtra("id", mDataList[position].bottleid)
                // Same as a row click but adds the hasShowSoft flag to the intent.
                intent.putExtra("hasShowSoft", true)
                startActivityForResult(intent, 100)
            }
        }
        // Opens a profile only when the post's author is not the logged-in user; a tap on one's
        // own avatar does nothing.
        mAdapter.addOnItemChildClickListener(R.id.mIvHeader) { adapter, view, position ->
            if (mDataList[position].bottleuserid != MyApplication.getUserId()) {
                context?.run {
                    val intent = Intent()
                    intent.setClass(this, UserDetailsActivity::class.java)
                    intent.putExtra("id", mDataList[position].bottleuserid)
                    this@RecommendedFragment.startActivity(intent)
                }
            }
        }
        mAdapter.addOnItemChildClickListener(R.id.mLlPrivate) { adapter, view, position ->
            context?.run {
                // Arguments are passed as the call needs them: author id, 102, an empty string,
                // then nickname, avatar URL and gender.
                PrivateChatActivity.getInstance(
                    this, mDataList[position].bottleuserid, 102, "",
                    mDataList[position].bottleusernickname, mDataList[position].bottleuserheadimageurl,
                    mDataList[position].bottleusergender
                )
            }
        }
        //菜单
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_recommended, null)
        // One popup is built for the whole fragment; its views are reused and reconfigured on each
        // menu tap.
        mPopupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Touches outside the popup dismiss it.
        mPopupWindow.isOutsideTouchable = true
        val mCvFollow = contentView.findViewById<CardView>(R.id.mCvFollow)
        val mCvDel = contentView.findViewById<LinearLayout>(R.id.mCvDel)
        contentView.findViewById<LinearLayout>(R.id.mLlEyes).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.mLlDel).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.mLlFollow).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.mLlReport).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.mLlShield).setOnClickListener(this)
        val mTvFollow = contentView.findViewById<TextView>(R.id.mTvFollow)
        val mIvPopFollow = contentView.findViewById<ImageView>(R.id.mIvPopFollow)
        // Own posts show the delete section and hide follow; other posts show follow, with its
        // label and icon set from ifollow. String.toBoolean is true only for "true", ignoring
        // case.
        mAdapter.addOnItemChildClickListener(R.id.mTvMenu) { adapter, view, position ->
            if (mDataList[position].bottleuserid == MyApplication.getUserId()) {
                mCvFollow.visibility = View.GONE
                mCvDel.visibility = View.VISIBLE
            } else {
                mCvFollow.visibility = View.VISIBLE
                mCvDel.visibility = View.GONE
                if (mDataList[position].ifollow.toBoolean()) {
                    mTvFollow.text = "取消关注"
                    mIvPopFollow.setImageResource(R.drawable.ic_follow_add_del)
                } else {
                    mTvFollow.text = "关注"
                    mIvPopFollow.setImageResource(R.drawable.ic_follow_add)
                }
            }
            // Must be stored before the popup appears, since every menu action reads it.
            mPopupPosition = position
            mPopupWindow.showAsDropDown(view)
        }

        // Sends unlike or like based on the current ilike value; the position is passed along and
        // returned in clickLikeSuccess.
        mAdapter.addOnItemChildClickListener(R.id.mLlLike) { adapter, view, position ->
            if (mDataList[position].ilike.toBoolean()) {
                viewModel.clickUnLike(mDataList[position].bottleid, position)
            } else {
                viewModel.clickLike(mDataList[position].bottleid, position)
            }
        }
    }

    /**
     * Sets ilike from the flag the model returns and takes likecount from the server instead of
     * counting locally.
     */
    override fun clickLikeSuccess(b: Boolean, position: Int, t: RecommendedLikeEntity) {
        if (t.ret == "ok") {
            mDataList[position].ilike = b.toString()
            mDataList[position].likecount = t.likecount.toInt()
            // The payload lets the adapter rebind only the like part of the row.
            mAdapter.notifyItemChanged(position, "mLlLike")
            EventBus.getDefault().post(NotifyLikeDataEvent().apply { hasNotifyData = true })
        }
    }

    /**
     * A reload clears the list before adding; load-more only appends. A null or empty bottleslist
     * leaves the list as is, so an empty reload shows the empty layout.
     */
    override fun getSquareDataSuccess(type: Int, t: RecommendedEntity) {
        if (type == REFRESH) {
            mSmartRefreshLayout.finishRefresh()
            mDataList.clear()
            if (null != t.bottleslist && t.bottleslist!!.size > 0) {
                mDataList.addAll(t.bottleslist!!)
            }
        } else {
            mSmartRefreshLayout.finishLoadMore()
            if (null != t.bottleslist && t.bottleslist!!.size > 0) {
                mDataList.addAll(t.bottleslist!!)
            }
        }
        // Rebinds everything, since a reload may change every row.
        mAdapter.notifyDataSetChanged()
    }

    fun moveToPosition(position: Int) {
        try {
            // post waits until pending layout is done, then scrolls the NestedScrollView to the
            // top.
            mNestedScrollView.post { mNestedScrollView.scrollTo(0, 0) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles popup menu items; each reads the row from mPopupPosition.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Asks for confirmation first; the popup stays open until delBottleSuccess dismisses
            // it.
            R.id.mLlDel -> {
                //删除
                MyDialogFragment.getInstance("确定删除？", "取消", "确定").setOnReportClickListener(object :
                    MyDialogFragment.OnReportClickListener {
                    override fun onLeftClick(s: String, fragment: MyDialogFragment) {
                        super.onLeftClick(s, fragment)
                    }

                    override fun onRightClick(text: String,
                                              dialogFragment: MyDialogFragment) {
                        super.onRightClick(text, dialogFragment)
                        viewModel.delBottle(mDataList[mPopupPosition].bottleid)
                    }
                }).setOutCancel(true).setMargin(60).show(childFragmentManager)
            }
            R.id.mLlEyes -> {
                mPopupWindow.dismiss()
                // The dialog gets the bottle id and passes it back to each choice, so the request
                // does not depend on mPopupPosition; 1 is private, 0 is open and 2 is fans only,
                // as in onActivityResult.
                ChangeEyesDialogFragment.getInstance(mDataList[mPopupPosition].bottleid)
                    .setOnChangeEyesClickListener(object : ChangeEyesDialogFragment.OnChangeEyesClickListener {
                        override fun onClickCancel(fragment: ChangeEyesDialogFragment) {
                            super.onClickCancel(fragment)
                        }

                        override fun onClickPrivate(bottleId: String, dialogFragment: ChangeEyesDialogFragment) {
                            super.onClickPrivate(bottleId, dialogFragment)
                            viewModel.changeEyes(bottleId, 1)
                        }

                        override fun onClickOpen(bottleId: String, dialogFragment: ChangeEyesDialogFragment) {
                            super.onClickOpen(bottleId, dialogFragment)
                            viewModel.changeEyes(bottleId, 0)
                        }

                        override fun onClickOnlyFans(bottleId: String, dialogFragment: ChangeEyesDialogFragment) {
                            super.onClickOnlyFans(bottleId, dialogFragment)
                            viewModel.changeEyes(bottleId, 2)
                        }
                    }).setShowBottom(true).show(childFragmentManager)
            }
            // Chooses unfollow or follow from the row's current state; followSuccess closes the
            // popup and updates the row.
            R.id.mLlFollow -> {
                if (mDataList[mPopupPosition].ifollow.toBoolean()) {
                    viewModel.unFollow(mDataList[mPopupPosition].bottleuserid)
                } else {
                    viewModel.follow(mDataList[mPopupPosition].bottleuserid)
                }
            }
            // The first report fetches the reasons and opens the dialog from
            // getReportReasonListSuccess; later reports use the cached list.
            R.id.mLlReport -> {
                //举报
                if (mReportList.size <= 0) {
                    viewModel.getReportReasonList()
                } else {
                    showReportDialog()
                }
            }
            // On confirm the author is blacklisted, and blackUserSuccess then reloads the list so
            // their posts leave it.
            R.id.mLlShield -> {
                mPopupWindow.dismiss()
                val instance = ShieldDialogFragment.getInstance("")
                instance.setShowBottom(true)
                instance.setOnShieldClickListener(object : ShieldDialogFragment.OnShieldClickListener {
                    override fun onClick(dialogFragment: ShieldDialogFragment) {
                        super.onClick(dialogFragment)
                        viewModel.blackUser(mDataList[mPopupPosition].bottleuserid)
                    }
                })
                instance.show(childFragmentManager)
            }
        }
    }

    /**
     * Finds the row by bottle id, not by position, because the list may have changed while the
     * dialog was open; only the first match is updated.
     */
    override fun changeEyesSuccess(bottleId: String, type: Int, t: RecommendedEntity) {
        if (t.ret == "ok") {
            //刷新
            for (i in mDataList.indices) {
                if (bottleId == mDataList[i].bottleid) {
                    mDataList[i].othercansee = type
                    mAdapter.notifyItemChanged(i)
                    break
                }
            }
        }
    }

    override fun blackUserSuccess(t: BottleReportEntity) {
        if (t.ret == "ok") {
            //刷新
            getData(REFRESH)
        }
    }

    /**
     * Dialog size is given in dp: full screen width, and screen height minus 280.
     */
    private fun showReportDialog() {
        mPopupWindow.dismiss()
        val instance = ReportDialogFragment.getInstance(mReportList)
        instance.setSize(
            SizeUtils.px2dp(ScreenUtils.getAppScreenWidth().toFloat()),
            SizeUtils.px2dp(ScreenUtils.getAppScreenHeight().toFloat()) - 280
        )
        instance.setShowBottom(true)
        instance.setOnReportClickListener(object : ReportDialogFragment.OnReportCommitListener {
            override fun onCommitClick(text: String, detail: String,
                                       dialogFragment: ReportDialogFragment) {
                super.onCommitClick(text, detail, dialogFragment)
                // The reported bottle is taken from mPopupPosition when the user submits.
                viewModel.reportBottle(
                    text, detail, mDataList[mPopupPosition].bottleid
                )
            }
        })
        instance.show(childFragmentManager)
    }

    /**
     * Shows a fixed success message, or the server's error text when ret is not "ok".
     */
    override fun reportBottleSuccess(t: BottleReportEntity) {
        if (t.ret == "ok") {
            ToastUtils.showLong("举报成功")
        } else {
            ToastUtils.showLong(t.error)
        }
    }

    /**
     * The cache is replaced and the dialog opened only for a non-empty list; an empty reply shows
     * nothing, and the next tap asks again.
     */
    override fun getReportReasonListSuccess(t: BottleReportEntity) {
        if (null != t.reportreasonlist && t.reportreasonlist!!.size > 0) {
            mReportList.clear()
            mReportList.addAll(t.reportreasonlist!!)
            showReportDialog()
        }
    }

    /**
     * Removes the row chosen in the menu, then closes the popup.
     */
    override fun delBottleSuccess(t: DynamicStateEntity) {
        if (t.ret == "ok") {
            mDataList.removeAt(mPopupPosition)
            mAdapter.notifyItemRemoved(mPopupPosition)
            mPopupWindow.dismiss()

            // Other tabs are told to reload the dynamic state list; that tab already removed the
            // row itself.
            if (mTitle != getString(R.string.dynamic_state)) {
                EventBus.getDefault()
                    .post(NotifyDynamicStateDataEvent().apply { hasNotifyData = true })
            }

            EventBus.getDefault().post(NotifyUserInfoEvent().apply { hasNotifyData = true })
        }
    }

    /**
     * Stores the new follow state on the menu row and rebinds it with R.id.mLlFollow as the
     * partial payload.
     */
    override fun followSuccess(b: Boolean, t: RecommendedLikeEntity) {
        if (t.ret == "ok") {
            mPopupWindow.dismiss()
            mDataList[mPopupPosition].ifollow = b.toString()
            mAdapter.notifyItemChanged(mPopupPosition, R.id.mLlFollow)
            //通知动态我关注的列表更新
            if (mTitle != getString(R.string.follow)) {
                EventBus.getDefault().post(NotifyFollowDataEvent().apply { hasNotifyData = true })
            }
            EventBus.getDefault().post(NotifyUserInfoEvent().apply { hasNotifyData = true })
        }
    }

    /**
     * Lets outside code reload this list from its first page.
     */
    fun notifyData() {
        getData(REFRESH)
    }
}
