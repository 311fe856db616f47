/*
 * Shows a fixed list of buy and sell records in a vertical RecyclerView. initView builds the list
 * and its Demo2RecyclerViewAdapter over mDataList, and initData fills that list and tells the
 * adapter to redraw. initView has to run before initData, because initData uses the lateinit
 * mAdapter.
 */
package com.torvovex.secretplanetandroid.demo

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.activity.BaseActivity
import com.torvovex.secretplanetandroid.adapter.Demo2RecyclerViewAdapter

class Demo2Activity : BaseActivity() {
    private lateinit var mRecyclerView : RecyclerView
    private lateinit var mAdapter: Demo2RecyclerViewAdapter
    private val mDataList = arrayListOf<Demo2Entity>()
    override fun setLayoutId(): Int {
        return R.layout.activity_demo2
    }

    override fun initView() {
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = Demo2RecyclerViewAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
    }

    override fun initData() {
        // Clearing first keeps a repeated initData call from adding each record twice.
        mDataList.clear()
        // In every row money equals oneMoney times count, e.g. 29.34 × 200 = 5868.00; all values
        // are stored as text and nothing here computes them.
        mDataList.add(Demo2Entity("江苏华辰","603097","买入","2026-05-28 09:47:01","5868.00","29.34","200"))
        mDataList.add(Demo2Entity("辽宁能源","600758","买入","2026-05-06 09:42:01","210000.00","4.20","50000"))
        mDataList.add(Demo2Entity("辽宁能源","600758","卖出","2026-05-18 14:08:01","212000.00","4.24","50000"))
        mDataList.add(Demo2Entity("申通快递","002468","买入","2026-05-22 10:15:01","441000.00","7.35","60000"))
        mDataList.add(Demo2Entity("申通快递","002468","卖出","2026-06-02 13:46:01","436200.00","7.27","60000"))
        mDataList.add(Demo2Entity("宁德时代","300750","买入","2026-06-10 09:53:01","182500.00","182.50","1000"))
        mDataList.add(Demo2Entity("宁德时代","300750","卖出","2026-06-14 14:22:01","185080.00","185.08","1000"))
        mAdapter.notifyDataSetChanged()
    }

    override fun initListener() {

    }
}
