/*
 * Draws a radar-style chart inside a FrameLayout: concentric rings, spokes from the center that
 * each carry a label child view, and a closed outline joining one value point per spoke. onMeasure
 * derives the center and ring radius from the measured size, then rebuilds rings, spokes and
 * outline segments in that order, because each step reads the list built before it. setLabel and
 * setLabelValue store texts and values and update the spokes' views, and new values also rebuild
 * the outline. onDraw paints the three lists in turn.
 */
package com.torvovex.secretplanetandroid.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import com.blankj.utilcode.util.SizeUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.MyChartCutLineEntity
import com.torvovex.secretplanetandroid.entity.MyChartOrbitEntity
import com.torvovex.secretplanetandroid.entity.MyChartRingEntity

class MyChartView : FrameLayout {

    /**
     * 当前宽高
     */
    private var mWidth: Int = 0
    /**
     * mWidth and mHeight hold the last measured size, which onMeasure compares against to decide
     * whether to rebuild.
     */
    private var mHeight: Int = 0
    // Ring数量
    private var mRingCount = 4
    // 角度数量
    private var mCutLineCount = 5
    // 默认X
    private var mCenterX: Int = 0
    // 默认Y
    private var mCenterY: Int = 0
    // Ring默认总高度
    private var mRingMaxWidth: Int = 0
    // Ring默认单个高度
    private var mRingRadius: Int = 0


    // 画笔
    private lateinit var mRingPaint: Paint
    /**
     * Rings and spokes share the 1px mRingPaint, while the outline uses the 5px mOrbitPaint with a
     * shadow.
     */
    private lateinit var mOrbitPaint: Paint

    // Ring 数组
    private var mRingDataList = ArrayList<MyChartRingEntity>()
    // 角度 数组
    private var mCutLineDataList = ArrayList<MyChartCutLineEntity>()
    // 轨迹 数组
    private var mOrbitDataList = ArrayList<MyChartOrbitEntity>()
    // 文字 数组
    private val mLabelDataList = ArrayList<String>()
    /**
     * Each value is read as a percentage of the outermost ring's width: 100 puts the point that
     * far from the center, 50 half as far. Labels and values outlive rebuilds, so they can be set
     * before the first measure.
     */
    private val mLabelValueDataList = ArrayList<Double>()

    private lateinit var mContext: Context

    /**
     * This constructor skips initData, so the counts keep their defaults of 4 rings and 5 spokes.
     */
    constructor(context: Context) : super(context) {
        this.mContext = context
        initPaint()
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.mContext = context
        initPaint()
        initView(context)
        initData(context, attrs)
    }


    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.mContext = context
        initPaint()
        initView(context)
        initData(context, attrs)
    }

    /**
     * 初始化画笔
     */
    private fun initPaint() {
        //实例化画笔
        mRingPaint = Paint()
        //设置颜色
        mRingPaint.color = resources.getColor(R.color.color_ccc)
        //设置描边样式
        mRingPaint.style = Paint.Style.STROKE
        mRingPaint.strokeWidth = 1f
        /**
         * 设置是否使用图像抖动处理，会使绘制出来的图片颜色更加平滑和饱满，图像更加清晰
         */
        mRingPaint.isDither = true
        /**
         * 设置是否使用抗锯齿功能，会消耗较大资源，绘制图形速度会变慢。
         */
        mRingPaint.isAntiAlias = true



        //实例化画笔
        mOrbitPaint = Paint()
        //设置颜色
        mOrbitPaint.color = resources.getColor(R.color.colorPrimary)
        //设置描边样式
        mOrbitPaint.style = Paint.Style.STROKE
        mOrbitPaint.strokeWidth = 5f
        /**
         * 设置是否使用图像抖动处理，会使绘制出来的图片颜色更加平滑和饱满，图像更加清晰
         */
        mOrbitPaint.isDither = true
        /**
         * 设置是否使用抗锯齿功能，会消耗较大资源，绘制图形速度会变慢。
         */
        mOrbitPaint.isAntiAlias = true
        mOrbitPaint.setShadowLayer(15f, 2f, 2f, resources.getColor(R.color.colorPrimary))
    }


    /**
     * 数据初始化，获取View标签属性
     */
    private fun initData(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyChartView)
        // Attributes that are not set fall back to the same 4 and 5.
        mRingCount = typedArray.getInteger(R.styleable.MyChartView_chart_ring_count, 4)
        mCutLineCount = typedArray.getInteger(R.styleable.MyChartView_chart_cut_line_count, 5)
        typedArray.recycle()
        //清空数据
        mRingDataList.clear()
    }


    /**
     * 对宽高进行初始化，以及计算一些初始值
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Measure runs several times per layout; the chart is built again only when its size
        // changes, so rings, cut lines, segments and labels are not added twice.
        if (mRingDataList.size > 0 && mWidth == MeasureSpec.getSize(widthMeasureSpec) && mHeight == MeasureSpec.getSize(heightMeasureSpec)) return
        // All three lists are cleared and the label children removed, since setCutLineData adds a
        // fresh label view per spoke.
        mRingDataList.clear()
        mCutLineDataList.clear()
        mOrbitDataList.clear()
        // Example: measuring 1000x800 where 100dp is 300px gives center (500,400), 800-300=500 and
        // ring radius 500/4/2=62 for 4 rings. mRingCount must be positive, since it is a divisor.
        removeAllViews()
        //获取当前宽
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        //获取当前高
        mHeight = MeasureSpec.getSize(heightMeasureSpec)
        //获取X轴默认坐标
        mCenterX = mWidth / 2
        //获取Y轴默认坐标
        mCenterY = mHeight / 2
        //计算Ring默认总高度，需要增加View用于文本的区域
        mRingMaxWidth = Math.min(mWidth, mHeight) - SizeUtils.dp2px(100f)
        //计算单个Ring高度
        mRingRadius = mRingMaxWidth / mRingCount / 2
        //Ring数据初始化
        setRingData()
        //角度初始化
        setCutLineData()
        //绘制轨迹
        setOrbitData()
    }

    /**
     * 根据数值计算轨迹每一段的起止坐标，最后一段连回起点
     */
    private fun setOrbitData() {
        // Each value point lies width/100*value from the center along its spoke's angle, and each
        // segment runs to the next spoke's point. Example: width 248 and value 50 on the -90
        // degree spoke give (cx, cy-124), straight up because screen y grows downward. Segments
        // are appended, so callers clear mOrbitDataList first, and spokes beyond the number of
        // values get no segment.
        for (i in 0 until mCutLineDataList.size) {
            if (mLabelValueDataList.size > 0 && i < mLabelValueDataList.size) {
                val entity = MyChartOrbitEntity()
                entity.apply {
                    val entityCutLine = mCutLineDataList[i]
                    startX = (entityCutLine.startX + (entityCutLine.width.toDouble() / 100) * mLabelValueDataList[i] * Math.cos(Math.toRadians(entityCutLine.angle.toDouble()))).toFloat()
                    startY = (entityCutLine.startY + (entityCutLine.width.toDouble() / 100) * mLabelValueDataList[i] * Math.sin(Math.toRadians(entityCutLine.angle.toDouble()))).toFloat()
                    var j = i + 1
                    // Past the last cut line or the last value, the segment ends at the first
                    // point, closing the shape. A single value is its own first point.
                    if (j >= mCutLineDataList.size && mOrbitDataList.size > 0 || j >= mLabelValueDataList.size) {
                        stopX = (mOrbitDataList.firstOrNull() ?: this).startX.toFloat()
                        stopY = (mOrbitDataList.firstOrNull() ?: this).startY.toFloat()
                    } else {
                        val entityCutLineNext = mCutLineDataList[j]
                        stopX = (entityCutLineNext.startX + (entityCutLineNext.width.toDouble() / 100) * mLabelValueDataList[j] * Math.cos(Math.toRadians(entityCutLineNext.angle.toDouble()))).toFloat()
                        stopY = (entityCutLineNext.startY + (entityCutLineNext.width.toDouble() / 100) * mLabelValueDataList[j] * Math.sin(Math.toRadians(entityCutLineNext.angle.toDouble()))).toFloat()
                    }
                    paint = mOrbitPaint
                    mOrbitDataList.add(this)
                }
            }
        }
    }


    /**
     * 设置文本信息
     */
    fun setLabel(ary: ArrayList<String>) {
        // The labels are kept so a later rebuild reuses them. Only spokes that already exist are
        // updated, and labels beyond the spoke count are stored but not shown.
        mLabelDataList.clear()
        mLabelDataList.addAll(ary)
        for (i in 0 until mCutLineDataList.size) {
            if (mLabelDataList.size > 0 && i < mLabelDataList.size) {
                val entity = mCutLineDataList[i]
                entity.changeView(ary[i])
            }
        }
    }

    /**
     * 设置文本信息
     */
    fun setLabelValue(aryValue: ArrayList<Double>) {
        // The outline is cleared first because setOrbitData appends. A spoke with a value but no
        // label gets an empty label. Nothing is invalidated here, so the change shows after the
        // next invalidate, such as notifyDataSetChange. Before the first measure no spokes exist
        // yet, and the stored values are applied when onMeasure builds the chart.
        mOrbitDataList.clear()
        mLabelValueDataList.clear()
        mLabelValueDataList.addAll(aryValue)
        for (i in 0 until mCutLineDataList.size) {
            if (mLabelValueDataList.size > 0 && i < mLabelValueDataList.size) {
                var lable = ""
                if (i < mLabelDataList.size) {
                    lable = mLabelDataList[i]
                }
                val entity = mCutLineDataList[i]
                entity.changeView(lable, aryValue[i])
            }
        }
        setOrbitData()
    }


    /**
     * This only requests a redraw and rebuilds no geometry.
     */
    fun notifyDataSetChange() {
        invalidate()
    }

    /**
     * 初始化角度数据
     */
    private fun setCutLineData() {
        for (i in 0 until mCutLineCount) {
            val entity = MyChartCutLineEntity()
            entity.apply {
                // The step uses integer division: 5 spokes give 72 degrees and angles -90, -18,
                // 54, 126, 198, starting straight up and turning clockwise on screen.
                angle = 360 / mCutLineCount * i - 90
                startX = mCenterX.toFloat()
                startY = mCenterY.toFloat()
                paint = mRingPaint
                label = i.toString()
                labelValue = i.toDouble()
                ringRadius = mRingRadius
                // Spoke length is the outermost ring's width, so setRingData must run first, and
                // an empty ring list throws here.
                width = mRingDataList[mRingDataList.size - 1].width
                if (mLabelDataList.size > 0 && i < mLabelDataList.size){
                    label = mLabelDataList[i]
                }
                if (mLabelValueDataList.size > 0 && i < mLabelValueDataList.size) {
                    labelValue = mLabelValueDataList[i]
                }
                // Each spoke adds its own label view as a child, and onMeasure removes these
                // before rebuilding.
                addView(getTextView(this@MyChartView.context))
                mCutLineDataList.add(entity)
            }
        }
    }

    /**
     * 初始化Ring数据
     */
    private fun setRingData() {
        // Ring i gets width mRingRadius*i, so with radius 62 the widths are 62, 124, 186 and 248.
        for (i in 1..mRingCount) {
            val mr = MyChartRingEntity()
            mr.apply {
                centerX = mCenterX.toFloat()
                centerY = mCenterY.toFloat()
                width = (mRingRadius * i).toFloat()
                paint = mRingPaint
                mRingDataList.add(mr)
            }
        }
    }

    /**
     * 初始化View
     */
    private fun initView(context: Context) {
        // A ViewGroup skips onDraw by default, and clearing this flag makes onDraw run.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The drawing order sets the layering: rings first, spokes over them, and the outline on
        // top.
        mRingDataList.forEach { it.draw(canvas) }


        mCutLineDataList.forEach { it.draw(canvas) }

        for (i in 0 until mOrbitDataList.size){
            mOrbitDataList[i].draw(canvas)
        }
    }


}
