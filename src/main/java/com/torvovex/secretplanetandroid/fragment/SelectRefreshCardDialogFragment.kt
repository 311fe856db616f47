/*
 * Shows a list of refresh cards loaded from the model and lets the user either choose an option
 * for a card or confirm the card itself. convertView binds the views, wires the adapter's two
 * child-click handlers and only then asks viewModel for the cards; getMatchCardListSuccess fills
 * mDataList in place, and the adapter reads that same list. Tapping a card's hint opens
 * SelectRefreshNextCardDialogFragment, and its result is written back into that row. Tapping the
 * select button opens a confirmation dialog built from the card's icon, name and price. On
 * confirm, the card id and the chosen option id are reported to the listener given to
 * setOnClickListener.
 */
package com.torvovex.secretplanetandroid.fragment

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.SelectRefreshCardAdapter
import com.torvovex.secretplanetandroid.entity.SelectRefreshCardEntity
import com.torvovex.secretplanetandroid.model.SelectRefreshCardModel
import com.torvovex.secretplanetandroid.service.ISelectRefreshCardView
import com.torvovex.secretplanetandroid.view.BaseDialog
import com.torvovex.secretplanetandroid.view.ViewHolder

class SelectRefreshCardDialogFragment : BaseDialog(), View.OnClickListener,
    ISelectRefreshCardView {

    /**
     * The adapter is built on this exact list, so updates clear and refill it and then notify the
     * adapter; assigning a new list would leave the adapter showing the old one.
     */
    private val mDataList = ArrayList<SelectRefreshCardEntity>()
    private lateinit var mAdapter: SelectRefreshCardAdapter
    /**
     * The model is handed this dialog as its ISelectRefreshCardView, and loaded cards come back
     * through getMatchCardListSuccess.
     */
    private val viewModel = SelectRefreshCardModel(this)
    /**
     * Stays null until setOnClickListener is called, and the confirm handlers skip it through ?.,
     * so a confirmation with no listener only dismisses.
     */
    private var mListener: OnSelectCardOverClickListener? = null
    private lateinit var mTvClose: TextView
    private lateinit var mRecyclerView: RecyclerView

    companion object {
        // A new dialog each time, so none keeps a finished screen's views and listener
        val instance: SelectRefreshCardDialogFragment
            get() = SelectRefreshCardDialogFragment()
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_fragment_select_refresh_card
    }


    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        // Without a holder nothing is bound and the card list is never requested.
        holder ?: return
        mTvClose = holder.getView(R.id.mTvClose)
        mRecyclerView = holder.getView(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = SelectRefreshCardAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
        mTvClose.setOnClickListener(this)
        mAdapter.addOnItemChildClickListener(R.id.mMcNowSelect) { _, _, position ->
            next(position)
        }

        mAdapter.addOnItemChildClickListener(R.id.mMcSelectHint) { _, _, position ->
            select(position)
        }
        // Requested last because getMatchCardListSuccess calls mAdapter, which is lateinit and
        // would throw if the result arrived before the assignment above.
        viewModel.getMatchCardList()

    }

    /**
     * Does nothing for a card whose option list is null. The picker starts from the card's current
     * selectId so it can mark it; when a pick arrives, the picker is dismissed, the name and id
     * are stored on the row, and only that row is redrawn.
     */
    private fun select(position: Int) {
        val list = mDataList[position].list
        list ?: return
        SelectRefreshNextCardDialogFragment.getInstance(
            mDataList[position].selectId,
            mDataList[position].title, list
        )
            .setOnClickListener(object : OnSelectOverClickListener {
                override fun onClick(
                    dialogFragment: SelectRefreshNextCardDialogFragment,
                    name: String,
                    itemId: Int
                ) {
                    dialogFragment.dismiss()
                    println("selectHint=${name}        selectId=${itemId}")
                    mDataList[position].selectHint = name
                    mDataList[position].selectId = itemId
                    mAdapter.notifyItemChanged(position)
                }
            })
            .setMargin(defaultMargin = 0)
            .setShowBottom(true)
            .setDimAmout(0.8f)
            .show(parentFragmentManager)
    }

    /**
     * Handles three cases: a card with no options goes straight to confirmation and sends an empty
     * option; a card with options but no selectHint opens the picker first; a card with a chosen
     * option confirms with its selectId, so card id 7 with selectId 12 reports "7" and "12".
     */
    private fun next(position: Int) {
        val list = mDataList[position].list
        if (list.isNullOrEmpty()) {
            SayHelloBuyNowDialogFragment.getInstance(
                mDataList[position].id.toString(),
                mDataList[position].icon, mDataList[position].name, mDataList[position].price
            ).setOnClickButtonListener(object : OnConfirmSuccessListener {
                override fun onClickConfirm(fragment: SayHelloBuyNowDialogFragment) {
                    fragment.dismiss()
                    // position was captured at click time, and the row is read again only when
                    // confirm is tapped.
                    mListener?.onClick(
                        this@SelectRefreshCardDialogFragment,
                        mDataList[position].id.toString(),
                        ""
                    )
                }
            }).setMargin(defaultMargin = 0)
                .setShowBottom(true)
                .setDimAmout(0.8f)
                .show(parentFragmentManager)
        } else {
            if (mDataList[position].selectHint.isNullOrEmpty()) {
                select(position)
            } else {
                SayHelloBuyNowDialogFragment.getInstance(
                    mDataList[position].id.toString(),
                    mDataList[position].icon, mDataList[position].name, mDataList[position].price
                ).setOnClickButtonListener(object : OnConfirmSuccessListener {
                    override fun onClickConfirm(fragment: SayHelloBuyNowDialogFragment) {
                        fragment.dismiss()
                        mListener?.onClick(
                            this@SelectRefreshCardDialogFragment,
                            mDataList[position].id.toString(),
                            mDataList[position].selectId.toString()
                        )
                    }
                }).setMargin(defaultMargin = 0)
                    .setShowBottom(true)
                    .setDimAmout(0.8f)
                    .show(parentFragmentManager)
            }
        }
    }


    override fun getMatchCardListSuccess(t: SelectRefreshCardEntity) {
        t.matchcardlist?.let {
            // A null or empty list keeps the rows already shown instead of clearing them.
            if (it.size > 0) {
                mDataList.clear()
                mDataList.addAll(it)
                mAdapter.notifyDataSetChanged()
            }
        }
    }


    /**
     * Only mTvClose registers this listener, so any other id is ignored.
     */
    override fun onClick(view: View?) {
        if (view == null) {
            return
        }
        when (view.id) {
            R.id.mTvClose -> {
                dismiss()
            }
        }
    }

    /**
     * Returns this dialog, so calls can be chained.
     */
    fun setOnClickListener(listener: OnSelectCardOverClickListener): SelectRefreshCardDialogFragment {
        mListener = listener
        return this
    }


}
