/*
 * Lets the user pick an avatar during sign-up. It loads header images into a three-column grid one
 * at a time, with each successful reply requesting the next, until eight are shown, and then
 * appends an add tile that opens a camera-permission check and an image picker. The name, gender
 * and birthday arrive as intent extras and are sent with the chosen image to
 * viewModel.updateUserInfo when Next is tapped. On an "ok" reply, it calls FileUtils.delFile on
 * HEAD_URL, starts MainActivity and calls finishAllActivity.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.SelectHeaderRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.SelectHeaderEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.model.SelectHeaderModel
import com.torvovex.secretplanetandroid.service.ISelectHeaderView
import com.torvovex.secretplanetandroid.util.FileUtils
import com.torvovex.secretplanetandroid.util.ImageUtils
import com.torvovex.secretplanetandroid.util.MyPermissionUtils
import com.torvovex.secretplanetandroid.util.OnPermissionListener
import com.torvovex.secretplanetandroid.util.OnSelectImageListener
import com.google.android.material.button.MaterialButton
import com.luck.picture.lib.entity.LocalMedia

class SelectHeaderActivity : BaseActivity(), View.OnClickListener, ISelectHeaderView {

    private lateinit var mIvBack: ImageView
    private lateinit var mTvNext: MaterialButton
    private lateinit var mLlRefresh: LinearLayout
    private lateinit var mRecyclerView: RecyclerView

    private val mDataList = ArrayList<SelectHeaderEntity>()
    /**
     * The model is given this activity, which implements ISelectHeaderView.
     */
    private val viewModel = SelectHeaderModel(this)
    /**
     * If the extras are missing, gender falls back to 1 and birthday to 0.
     */
    private var mGender = 1
    private var mName = ""
    private var mBirthday = 0L
    private var mHeadUrl = ""
    private lateinit var mSelectHeaderRecyclerAdapter: SelectHeaderRecyclerAdapter

    /**
     * This stays 0 until Next finds a selected image, and is then set to 1 for a fetched image or
     * 2 for the add tile's picked file.
     */
    private var mHeadType = 0  // 1 网络 2 本地


    override fun initView() {
        mIvBack = findViewById(R.id.mIvBack)
        mTvNext = findViewById(R.id.mTvNext)
        mLlRefresh = findViewById(R.id.mLlRefresh)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        // With three columns, the eight images plus the add tile fill three rows.
        mRecyclerView.layoutManager = GridLayoutManager(this,3)
        // The adapter holds this same mDataList, so in-place edits followed by notify calls keep
        // the grid in step.
        mSelectHeaderRecyclerAdapter = SelectHeaderRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mSelectHeaderRecyclerAdapter

    }

    override fun initData() {
        mGender = intent.getIntExtra("gender", 1)
        mName = intent.getStringExtra("name").getNotEmptyString()
        mBirthday = intent.getLongExtra("birthday", 0L)

        // Clearing first lets the size checks in getHeadImageSuccess start counting from zero.
        mDataList.clear()
        viewModel.getHeadImage(baseContext, mGender)
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mTvNext.setOnClickListener(this)
        mLlRefresh.setOnClickListener(this)
        mSelectHeaderRecyclerAdapter.setOnItemClickListener { adapter, view, position ->
            if (mDataList[position].drawableId == R.drawable.ic_add_fill) {
                MyPermissionUtils.permissionCamera(
                    this,
                    object : OnPermissionListener {
                        override fun onPermission(
                            allGranted: Boolean,
                            grantedList: MutableList<String>,
                            deniedList: MutableList<String>
                        ) {
                            if (allGranted) {
                                ImageUtils.selectHead(
                                    this@SelectHeaderActivity,
                                    object : OnSelectImageListener {
                                        override fun onResult(result: ArrayList<LocalMedia>?) {
                                            result?.let {
                                                if (it.size > 0) {
                                                    val path = it[0].compressPath
                                                    // Here position is the add tile's position, so the
                                                    // picked compressPath is stored on that tile and it
                                                    // becomes the selection.
                                                    notifyData(position,path)
                                                }
                                            }
                                        }

                                        override fun onCancel() {
                                        }

                                    },
                                    true
                                )
                            }
                        }
                    }
                )
            } else {
                notifyData(position)
            }
        }
    }

    /**
     * Only the first selected item found is cleared, then position is selected. For example, if
     * item 2 is selected and item 5 is tapped, both rows are redrawn. An empty path keeps the
     * entry's existing headimageurl.
     */
    fun notifyData(position: Int, path:String = "") {
        for (i in 0 until mDataList.size) {
            if (mDataList[i].hasSelect) {
                mDataList[i].hasSelect = false
                mSelectHeaderRecyclerAdapter.notifyItemChanged(i)
                break
            }
        }

        mDataList[position].hasSelect = true
        if (path!=""){
            mDataList[position].headimageurl = path
        }
        mSelectHeaderRecyclerAdapter.notifyItemChanged(position)
    }


    override fun getHeadImageSuccess(t: SelectHeaderEntity) {
        // A reply that is not "ok" or has a null headimageurl is dropped, and no further request
        // is made, so the grid stays short of eight.
        if (t.ret.getNotEmptyString() == "ok" && t.headimageurl != null) {
            // The list and the adapter are changed only on the UI thread.
            runOnUiThread {
                // Once eight images exist, or nine items counting the add tile, any later replies
                // are ignored.
                if (mDataList.size >= 8) {
                    return@runOnUiThread
                }
                mDataList.add(t)
                // The first image is preselected, so Next has a choice even without a tap.
                if (mDataList.size == 1) {
                    mDataList[0].hasSelect = true
                }
                mSelectHeaderRecyclerAdapter.notifyItemInserted(mDataList.size - 1)

                // The eighth image ends the chain by appending the add tile. Any smaller count
                // requests one more image, so the list grows by one per reply.
                if (mDataList.size == 8) {
                    mDataList.add(
                        SelectHeaderEntity().apply {
                            drawableId = R.drawable.ic_add_fill
                        }
                    )
                    mSelectHeaderRecyclerAdapter.notifyItemInserted(mDataList.size - 1)
                } else {
                    viewModel.getHeadImage(baseContext, mGender)
                }

            }
        }
    }

    override fun updateUserInfoSuccess(t: UserInfoEntity) {
        // Any reply other than "ok" leaves the user on this screen.
        if (t.ret == "ok") {
            FileUtils.delFile(this, FileUtils.HEAD_URL)
            val intent = Intent()
            intent.setClass(this, MainActivity::class.java)
            startActivity(intent)
            finishAllActivity()
        }
    }


    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.mIvBack -> {
                finish()
            }
            R.id.mTvNext -> {
                // These are reset so that a stale value is not kept when nothing is selected.
                mHeadUrl = ""
                mHeadType = 0

                // Only the first selected item counts. The add tile is sent as type 2 (local),
                // any other as 1. A selected add tile with no image sends nothing.
                for (i in 0 until mDataList.size) {
                    if (mDataList[i].hasSelect) {
                        val path = mDataList[i].headimageurl
                        if (path != null) {
                            MyApplication.headUrl = path
                            mHeadUrl = path
                            mHeadType = if (mDataList[i].drawableId == R.drawable.ic_add_fill){
                                2
                            }else{
                                1
                            }
                            viewModel.updateUserInfo(
                                mName, mGender, mBirthday, mHeadUrl, "jpeg", mHeadType
                            )
                        }
                        return
                    }
                }
            }
            R.id.mLlRefresh -> {
                // This also drops the add tile and any picked local image, and the chain restarts
                // from an empty list.
                mDataList.clear()
                mSelectHeaderRecyclerAdapter.notifyDataSetChanged()
                viewModel.getHeadImage(baseContext, mGender)
            }
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_select_header
}
