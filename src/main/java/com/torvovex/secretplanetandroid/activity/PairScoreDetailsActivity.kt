/*
 * Shows how well the current user matches another user, identified by the "id" intent extra.
 * initData sets five radar-chart labels and asks PairScoreDetailsModel for the match info. The
 * model reports back through getMatchInfoSuccess, which fills the chart values in the same order
 * as the labels. It also builds a description with the nickname in bold and adds one tag per
 * interest topic to mCardGroup.
 */
package com.torvovex.secretplanetandroid.activity

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.FindSuccessEntity
import com.torvovex.secretplanetandroid.model.PairScoreDetailsModel
import com.torvovex.secretplanetandroid.service.IPairScoreDetailsView
import com.torvovex.secretplanetandroid.view.MyChartView
import com.google.android.material.chip.ChipGroup

class PairScoreDetailsActivity : BaseActivity(), View.OnClickListener, IPairScoreDetailsView {
    private lateinit var mLlRoot: LinearLayout
    private lateinit var mIvBack: ImageView
    private lateinit var mTvDesc: TextView
    private lateinit var mRadarChart: MyChartView

    private lateinit var mCardGroup: ChipGroup
    private var mMatchUserId = ""

    private val viewModel = PairScoreDetailsModel(this)

    override fun initView() {
        mLlRoot = findViewById(R.id.mLlRoot)
        mIvBack = findViewById(R.id.mIvBack)
        mTvDesc = findViewById(R.id.mTvDesc)
        mRadarChart = findViewById(R.id.mRadarChart)

        mCardGroup = findViewById(R.id.mCardGroup)
    }

    override fun initData() {
        mMatchUserId = intent.getStringExtra("id").getNotEmptyString()
        // Labels are age, star sign, personality, interests and other; setLabelValue in
        // getMatchInfoSuccess must supply the values in this same order.
        mRadarChart.setLabel(arrayListOf("年龄", "星座", "性格", "兴趣", "其他"))

        viewModel.getMatchInfo(mMatchUserId)
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        p0?.let {
            when (it.id) {
                R.id.mIvBack -> finish()
            }
        }
    }

    override fun getMatchInfoSuccess(t: FindSuccessEntity) {
        mRadarChart.setLabelValue(
            arrayListOf(
                t.agepairscore.toDouble(),
                t.starsignpairscore.toDouble(),
                t.mtbipairscore.toDouble(),
                t.hobbypairscore.toDouble(),
                t.marriagepurposepairscore.toDouble()
            )
        )
        mRadarChart.notifyDataSetChange()

        val builder = SpannableStringBuilder("经计算你与 ")
        builder.append("${t.matchusernickname} ")
        // The prefix is six characters, so start 5 is its trailing space. For nickname "Amy", the
        // text "Amy " sits at 6..9 and the span runs from 5 to 4+5=9, which bolds " Amy" and
        // leaves out the space after it.
        builder.setSpan(
            StyleSpan(Typeface.BOLD), 5,
            ("${t.matchusernickname} ").length + 5, 0
        )
        builder.append("的匹配度为${t.pairscore}%，${t.pairscorestr}")
        mTvDesc.movementMethod = LinkMovementMethod.getInstance()
        mTvDesc.setText(builder, TextView.BufferType.SPANNABLE)
        mTvDesc.isEnabled = false

        // A null or empty list adds no tags. Tags are appended without clearing the group, so a
        // second callback adds the topics again.
        t.interesttopics?.let {
            if (it.size > 0) {
                for (i in it.indices) {
                    addView(it[i])
                }
            }
        }
    }

    private fun addView(text: String) {
        val tv = TextView(this)
        tv.text = text
        tv.setTextColor(getColor(R.color.black))
        tv.textSize = 14f
        tv.setBackgroundResource(R.drawable.shape_gray_code_unselect)
        // setPadding takes pixels, not dp.
        tv.setPadding(12, 3, 12, 3)
        mCardGroup.addView(tv)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_pair_score_details
    }
}
