/*
 * Shows a dialog where the user picks a new avatar, either from a grid of preset images fetched
 * one at a time or from a photo chosen on the device, and saves it to the user profile. One shared
 * instance is reused, so its arguments, preset list and listener carry over between openings. The
 * preset list grows as each successful fetch appends one image and requests the next, until nine
 * are held. A tap on a preset sets mType to 1, a gallery pick sets it to 2, and Save sends the
 * chosen path with that type through SelectHeaderModel. A successful update posts two EventBus
 * events and reports the path to the registered listener.
 */
package com.torvovex.secretplanetandroid.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ThreadUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.SelectHeaderRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.SelectHeaderEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.event.NotifyDynamicStateDataEvent
import com.torvovex.secretplanetandroid.event.NotifyUserInfoEvent
import com.torvovex.secretplanetandroid.model.SelectHeaderModel
import com.torvovex.secretplanetandroid.service.ISelectHeaderView
import com.torvovex.secretplanetandroid.util.ImageUtils
import com.torvovex.secretplanetandroid.util.MyPermissionUtils
import com.torvovex.secretplanetandroid.util.OnPermissionListener
import com.torvovex.secretplanetandroid.util.OnSelectImageListener
import com.torvovex.secretplanetandroid.view.BaseDialog
import com.torvovex.secretplanetandroid.view.ViewHolder
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getRoundImage
import com.luck.picture.lib.entity.LocalMedia
import org.greenrobot.eventbus.EventBus

/**
 * 选择头像
 */
class SelectHeaderDialogFragment : BaseDialog(), View.OnClickListener, ISelectHeaderView {
    //初始化
    companion object {
        /**
         * Built once under a lock, so instance, getInstance and setOnChangeListener all hand out
         * the same dialog object.
         */
        val instance: SelectHeaderDialogFragment by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SelectHeaderDialogFragment()
        }

        fun getInstance(url: String): SelectHeaderDialogFragment {
            val bundle = Bundle()
            bundle.putString("url", url)
            // Overwrites the shared instance's arguments on every call, so initData shows the url
            // from the most recent call.
            instance.arguments = bundle
            return instance
        }
    }

    private lateinit var mTvCancel: TextView
    private lateinit var mTvSave: TextView
    lateinit var mIvHeader: ImageView
    private lateinit var mCvHeader: CardView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mLlRefresh: LinearLayout

    private lateinit var mSelectHeaderRecyclerAdapter: SelectHeaderRecyclerAdapter       //适配器
    var mType = 0              //0表示未更改数据，1表示使用了默认头像，2表示使用了相册图片

    private var mListener : OnChangeHeaderListener? = null      //自定义 Listener

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_fragment_select_header
    }

    /**
     * Views are bound only when a holder is given; the 3-column grid is wired to mDataList before
     * initData and initListener, which both use these lateinit views.
     */
    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        if (holder != null){
            mTvCancel = holder.getView(R.id.mTvCancel)
            mTvSave = holder.getView(R.id.mTvSave)
            mIvHeader = holder.getView(R.id.mIvHeader)
            mCvHeader = holder.getView(R.id.mCvHeader)
            mRecyclerView = holder.getView(R.id.mRecyclerView)
            mLlRefresh = holder.getView(R.id.mLlRefresh)
            mRecyclerView.layoutManager = GridLayoutManager(context, 3)

            mSelectHeaderRecyclerAdapter = SelectHeaderRecyclerAdapter(mDataList)
            mRecyclerView.adapter = mSelectHeaderRecyclerAdapter

            initData()
            initListener()
        }
    }

    private fun initData(){
        // Resetting mType means a reopened dialog cannot save until a new choice is made, even
        // though mHeaderUrl still holds the shown url.
        mType = 0
        arguments?.run {
            mHeaderUrl = getString("url").getNotEmptyString()
            mIvHeader.context.getRoundImage(mHeaderUrl, mIvHeader)
        }
        // The fetch chain starts only when no presets are held yet; a list kept from an earlier
        // opening is reused as is.
        if (mDataList.size <= 0) {
            mDataList.clear()
            viewModel.getHeadImage(mRecyclerView.context, MyApplication.gender)  //获取默认头像
        }
    }

    private fun initListener(){
        this.mTvCancel.setOnClickListener(this)
        this.mTvSave.setOnClickListener(this)
        this.mCvHeader.setOnClickListener(this)
        this.mLlRefresh.setOnClickListener(this)

        // A tap on a preset with a non-null url makes it the pending choice; an item with a null
        // headimageurl is ignored and mType stays unchanged.
        this.mSelectHeaderRecyclerAdapter.setOnItemClickListener { _, _, i ->
            mDataList[i].headimageurl?.run{
                mHeaderUrl = this
                mType = 1
                mIvHeader.context.getRoundImage(this, mIvHeader)
            }
        }
    }

    override fun onClick(view: View?) {
        view?.run {
            when(this.id){
                R.id.mTvCancel -> {
                    dismiss()
                }
                R.id.mTvSave -> {
                    // For example, opening with a stored url and tapping Save right away leaves
                    // mType at 0, so no update is sent.
                    if (mHeaderUrl.isNotEmpty() && mType != 0){
                        viewModel.updateUserInfo(
                            MyApplication.nickName,
                            MyApplication.gender,
                            MyApplication.birthday,
                            mHeaderUrl,
                            "jpeg" ,mType
                        )
                    }
                }
                R.id.mCvHeader -> {
                    // Picking runs only when the host activity is present and every storage
                    // permission is granted; a picked image's compressPath becomes the pending url
                    // with mType 2, while cancelling or an empty result keeps the previous choice.
                    activity?.run {
                        MyPermissionUtils.permissionExternalStorage(this, object : OnPermissionListener{
                            override fun onPermission(allGranted: Boolean, grantedList: MutableList<String>, deniedList: MutableList<String>) {
                                if (!allGranted) return
                                ImageUtils.selectHead(activity as Activity, object : OnSelectImageListener{
                                    override fun onResult(result: ArrayList<LocalMedia>?) {
                                        result?.apply {
                                            if (size > 0){
                                                mType = 2
                                                mHeaderUrl = this[0].compressPath
                                                mIvHeader.context.getRoundImage(this[0].compressPath, mIvHeader)
                                            }
                                        }
                                    }

                                    override fun onCancel() {

                                    }

                                }, true)
                            }
                        })
                    }

                }
                R.id.mLlRefresh -> {
                    // Empties the grid and restarts the fetch chain, which refills up to nine
                    // presets for the current gender.
                    mDataList.clear()
                    mSelectHeaderRecyclerAdapter.notifyDataSetChanged()
                    viewModel.getHeadImage(mRecyclerView.context, MyApplication.gender)
                }
            }
        }
    }

    //自定义图片 Url
    var mHeaderUrl = ""
    /**
     * Passes this view so the model reports back through getHeadImageSuccess and
     * updateUserInfoSuccess.
     */
    private val viewModel = SelectHeaderModel(this)
    /**
     * Held by the shared instance, so presets fetched once stay across openings.
     */
    private val mDataList = ArrayList<SelectHeaderEntity>()     //预设的头像 List

    /*******
     * 接口回调
     */

    override fun getHeadImageSuccess(t: SelectHeaderEntity) {
        // A reply counts only when ret is "ok" and it carries a url; any other reply ends the
        // chain with no further request.
        if (t.ret.getNotEmptyString() == "ok" && t.headimageurl != null){
            // The list is changed and the adapter notified on the UI thread, where the grid reads
            // mDataList.
            ThreadUtils.runOnUiThread {
                mDataList.add(t)
                mSelectHeaderRecyclerAdapter.notifyItemInserted(mDataList.size - 1)
                // Each success requests one more: after the ninth add the size is 9, the check
                // fails and fetching stops.
                if (mDataList.size < 9){
                    viewModel.getHeadImage(mRecyclerView.context, MyApplication.gender)
                }
            }
        }
    }

    //修改用户信息返回
    override fun updateUserInfoSuccess(t: UserInfoEntity) {
        if (t.ret == "ok"){
            // Both events are posted with hasNotifyData set before the listener is called.
            EventBus.getDefault().post(NotifyUserInfoEvent().apply { this.hasNotifyData = true })
            EventBus.getDefault().post(NotifyDynamicStateDataEvent().apply { this.hasNotifyData = true })
            // The listener receives the shared instance and the saved url; with no listener set,
            // nothing further happens.
            mListener?.onChange(instance, mHeaderUrl)
        }
    }

    /**
     * Returns the shared instance so the call can be chained after getInstance; the listener stays
     * set across openings until replaced.
     */
    fun setOnChangeListener(listener : OnChangeHeaderListener): SelectHeaderDialogFragment {
        this.mListener = listener
        return instance
    }
}
