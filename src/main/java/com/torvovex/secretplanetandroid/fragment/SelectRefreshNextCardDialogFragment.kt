/*
 * Shows one level of an option tree and reports the chosen leaf's name and id through mListener.
 * getInstance packs the selected id, the title and this level's items into the arguments;
 * convertView unpacks them, marks every row with the selected id, and enables mTvSelect only if an
 * item on this level has that id. Tapping a leaf moves the selection there. Tapping an item with
 * children opens another instance for those children; a pick made there dismisses that child and
 * is forwarded to this dialog's listener, so the result passes up through every open level.
 * mTvSelect sends the current name and id.
 */
package com.torvovex.secretplanetandroid.fragment

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.SelectNextRefreshCardAdapter
import com.torvovex.secretplanetandroid.entity.SelectRefreshCardEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.view.BaseDialog
import com.torvovex.secretplanetandroid.view.ViewHolder

class SelectRefreshNextCardDialogFragment : BaseDialog(), View.OnClickListener {

    private val mDataList = ArrayList<SelectRefreshCardEntity>()
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: SelectNextRefreshCardAdapter
    private var mTitle = ""
    /**
     * Empty until a matching or tapped item sets it; mTvSelect stays disabled until then.
     */
    private var mSelectName = ""
    private lateinit var mTvTitle: TextView
    private lateinit var mTvSelect:TextView
    /**
     * Falls back to 0 when the argument is missing, because getInt defaults to 0.
     */
    private var mSelectId = 0
    var mListener: OnSelectOverClickListener? = null


    companion object {
        fun getInstance(
            selectId: Int, title: String, list: ArrayList<SelectRefreshCardEntity>
        ): SelectRefreshNextCardDialogFragment {
            val fragment = SelectRefreshNextCardDialogFragment()
            val bundle = Bundle()
            bundle.putInt("selectId", selectId)
            bundle.putString("title", title)
            // The list is wrapped in an entity so that it can go into the Bundle as one
            // Serializable.
            val entity = SelectRefreshCardEntity()
            entity.list = list
            bundle.putSerializable("entity", entity)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_fragment_select_refresh_next_card
    }


    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        val arguments = arguments
        if (arguments != null) {
            mTitle = arguments.getString("title").getNotEmptyString()
            mSelectId = arguments.getInt("selectId")
            // The typed getSerializable overload exists from API 33 (TIRAMISU); older versions use
            // the untyped call and a cast.
            val entity =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arguments.getSerializable(
                    "entity",
                    SelectRefreshCardEntity::class.java
                ) else arguments.getSerializable("entity") as SelectRefreshCardEntity
            entity?.let {
                it.list?.let { list ->
                    mDataList.clear()
                    mDataList.addAll(list)
                }
            }
        }
        holder?.let {
            mTvTitle = it.getView(R.id.mTvTitle)
            mTvSelect = it.getView(R.id.mTvSelect)
            mRecyclerView = it.getView(R.id.mRecyclerView)
            mTvTitle.text = mTitle
            mRecyclerView.layoutManager = LinearLayoutManager(context)
            mAdapter = SelectNextRefreshCardAdapter(mDataList)
            mRecyclerView.adapter = mAdapter
            // Disabled and grey by default; it is enabled only when the loop below finds a row
            // whose id equals mSelectId.
            mTvSelect.isEnabled = false
            mTvSelect.setTextColor(resources.getColor(R.color.gray))
            // Every row is given the same selectId; if several rows have that id, the last one's
            // name is kept.
            mDataList.forEach{
                if (mSelectId == it.id) {
                    mTvSelect.isEnabled = true
                    mTvSelect.setTextColor(resources.getColor(R.color.colorPrimary))
                    mSelectName = it.name
                }
                it.selectId = mSelectId
            }
            mAdapter.notifyDataSetChanged()
            // A leaf (null or empty children) becomes the selection on this level; an item with
            // children opens a nested picker and leaves this level's selection unchanged.
            mAdapter.setOnItemClickListener { _, _, position ->
                val children = mDataList[position].children
                if (children.isNullOrEmpty()) {
                    mSelectId = mDataList[position].id
                    mSelectName = mDataList[position].name
                    mDataList.forEach {
                        it.selectId = mSelectId
                    }
                    mAdapter.notifyDataSetChanged()
                    mTvSelect.isEnabled = true
                    mTvSelect.setTextColor(resources.getColor(R.color.colorPrimary))
                } else {
                    mDataList[position].children?.let { list ->
                        getInstance(
                            mSelectId,
                            mTitle, list
                        ).setOnClickListener(object : OnSelectOverClickListener {
                            override fun onClick(
                                dialogFragment: SelectRefreshNextCardDialogFragment,
                                name: String,
                                itemId: Int
                            ) {
                                dialogFragment.dismiss()
                                // Sends the nested pick's name and id rather than this level's own
                                // selection.
                                mListener?.onClick(this@SelectRefreshNextCardDialogFragment,name,itemId)
                            }
                        }).setMargin(defaultMargin = 0)
                            .setShowBottom(true)
                            .setDimAmout(0.8f)
                            .show(parentFragmentManager)
                    }
                }
            }
            mTvSelect.setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        if (view == null) {
            return
        }
        when (view.id) {
            R.id.mTvSelect -> {
                // Sends either the last leaf tapped on this level or the initial match from the
                // arguments.
                mListener?.onClick(
                    this@SelectRefreshNextCardDialogFragment,
                    mSelectName,
                    mSelectId
                )
            }
        }
    }

    /**
     * Returns this dialog so calls can be chained; it must be called before a pick is made, or the
     * result is dropped.
     */
    fun setOnClickListener(listener: OnSelectOverClickListener): SelectRefreshNextCardDialogFragment {
        mListener = listener
        return this
    }
}
