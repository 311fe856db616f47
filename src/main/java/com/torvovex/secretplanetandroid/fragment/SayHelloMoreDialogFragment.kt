/*
 * Shows a bottom-sheet style dialog listing say-hello packages and lets the user open a buy-now
 * dialog for any row. SayHelloMoreModel is handed this fragment as its ISayHelloMoreView, so the
 * request made in initData comes back through getSayHelloPackageSuccess, which fills the shared
 * list behind the adapter. A buy-now confirmation dismisses the purchase dialog and is forwarded
 * to mListener. One lazily created instance is reused, and each getInstance call overwrites its
 * arguments.
 */
package com.torvovex.secretplanetandroid.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.SayHelloMoreRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.SayHelloMoreEntity
import com.torvovex.secretplanetandroid.model.SayHelloMoreModel
import com.torvovex.secretplanetandroid.service.ISayHelloMoreView
import com.torvovex.secretplanetandroid.view.BaseDialog
import com.torvovex.secretplanetandroid.view.ViewHolder

class SayHelloMoreDialogFragment : BaseDialog(), View.OnClickListener ,ISayHelloMoreView{
    companion object{
        // Shared dialog instance, created on first access
        val instance :SayHelloMoreDialogFragment by lazy (LazyThreadSafetyMode.SYNCHRONIZED ){
           SayHelloMoreDialogFragment()
        }

        /**
         * Every call returns the same object with a fresh Bundle, so a later userId replaces an
         * earlier one rather than creating a second dialog.
         */
        fun getInstance(userId: String) :SayHelloMoreDialogFragment{
            val args = Bundle()
            args.putString("userId", userId)
            instance.arguments = args
            return instance
        }
    }
    /**
     * Stays null until setOnClickButtonListener is called, in which case confirmations only
     * dismiss the buy-now dialog.
     */
    var mListener: OnConfirmListener? = null
    private val viewModel = SayHelloMoreModel(this)
    private lateinit var mIvBack: ImageView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: SayHelloMoreRecyclerAdapter
    /**
     * The adapter holds this same list, so it is changed in place and then announced with
     * notifyDataSetChanged.
     */
    private val mDataList = arrayListOf<SayHelloMoreEntity>()
    /**
     * Views must be bound and mAdapter built before initData, because the success callback touches
     * mAdapter, and before initListener, which registers on it.
     */
    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        holder?.run {
            mIvBack = getView(R.id.mIvBack)
            mRecyclerView = getView(R.id.mRecyclerView)
            initView()
            initData()
            initListener()
        }
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_fragment_say_hello_more
    }

    private fun initView(){
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = SayHelloMoreRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
    }

    private fun initData(){
        viewModel.getSayHelloPackage()
    }

    /**
     * A null or empty list keeps the current rows; a non-empty one replaces them all, for example
     * 3 old rows become 2 new ones.
     */
    override fun getSayHelloPackageSuccess(t: SayHelloMoreEntity) {
        t.sayhellopackagelist?.let {
            if (it.isNotEmpty()) {
                mDataList.clear()
                mDataList.addAll(it)
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun initListener(){
        mIvBack.setOnClickListener(this@SayHelloMoreDialogFragment)
        // position indexes mDataList directly, which lines up because the adapter shows that same
        // list.
        mAdapter.addOnItemChildClickListener(R.id.mMcBuyNow){
                adapter, view, position ->
            SayHelloBuyNowDialogFragment.getInstance(
                mDataList[position].id,
                R.drawable.ic_sayhi,
                mDataList[position].name,
                mDataList[position].coincount,
                mDataList[position].description)
                .setOnClickButtonListener(object : OnConfirmSuccessListener {
                    override fun onClickConfirm(dialog: SayHelloBuyNowDialogFragment) {
                        dialog.dismiss()
                        // The outer listener receives this list dialog, which stays open; only the
                        // buy-now dialog is dismissed.
                        mListener?.onClickConfirm(this@SayHelloMoreDialogFragment)
                    }
                })
                .setDimAmout(0.8f)
                .setMargin(0)
                .setShowBottom(true)
                .show(this@SayHelloMoreDialogFragment.parentFragmentManager)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mIvBack -> dismiss()
        }
    }

    /**
     * Returns the shared companion instance, which is this object when it was obtained through
     * getInstance.
     */
    fun setOnClickButtonListener(listener: OnConfirmListener):SayHelloMoreDialogFragment{
        mListener = listener
        return instance
    }

}
