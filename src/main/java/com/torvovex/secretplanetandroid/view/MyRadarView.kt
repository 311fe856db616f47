/*
 * Draws concentric radar rings and places header images on them at growing angles. onMeasure finds
 * the center and radius and builds the ring entities once. onDraw refreshes the center fields and
 * draws those rings. addView(url) appends headers to mShowHeaderDataList, which stays ordered
 * oldest first. It may add a dot before each header and fades out the oldest entries once their
 * angles span more than 612.
 */
package com.torvovex.secretplanetandroid.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.widget.FrameLayout
import android.widget.ImageView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.DelAnimatorListener
import com.torvovex.secretplanetandroid.entity.RadarHeaderEntity
import com.torvovex.secretplanetandroid.entity.RadarRingEntity
import kotlin.math.min

class MyRadarView : FrameLayout {

    /**
     * Set to 2 by the plain constructor or read from attributes. It is an integer divisor in
     * onMeasure and onDraw, so a value of 0 throws ArithmeticException.
     */
    private var mRingCount = 0
    private var mRingInterval = 0
    private var mScreenWidth = 0
    private var mScreenHeight = 0
    private var mCenterX = 0
    private var mCenterY = 0
    private var mRingRadius = 0

    private lateinit var mRingPaint : Paint

    private var mRingDataList: ArrayList<RadarRingEntity>? = ArrayList()
    private lateinit var mContext: Context

    /**
     * Index 0 is always the oldest entry, the one trimmed first in addView.
     */
    val mShowHeaderDataList:ArrayList<RadarHeaderEntity> = ArrayList()

    /**
     * One of these three drawables is picked at random for each dot entry.
     */
    private val mDotResDataList = arrayOf(R.drawable.shape_header_dot_0,R.drawable.shape_header_dot_1,R.drawable.shape_header_dot_2)

    constructor(context: Context) : super(context) {
        this.mContext = context
        mRingCount = 2
        initPaint();
        initView(context);
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.mContext = context
        initPaint();
        initView(context);
        initData(context, attrs);
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.mContext = context
        initPaint();
        initView(context);
        initData(context, attrs);
    }

    private fun initPaint() {
        mRingPaint = Paint();
        mRingPaint.color = resources.getColor(R.color.color_ccc);
        mRingPaint.style = Paint.Style.STROKE
        mRingPaint.strokeWidth = 1f;
        mRingPaint.isDither = true;
        mRingPaint.isAntiAlias = true;
    }

    private fun initData(context: Context, attrs: AttributeSet) {
        val dm: DisplayMetrics = context.getResources().getDisplayMetrics()
        mScreenWidth = dm.widthPixels
        mScreenHeight = dm.heightPixels
        val typed = context.obtainStyledAttributes(attrs, R.styleable.MyRadarView)
        // First styleable attribute: ring count, defaults to 2
        mRingCount = typed.getInteger(0, 2)
        typed.recycle()
        mRingDataList!!.clear()
        mShowHeaderDataList.clear()

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mCenterX = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec) / 2
        mCenterY = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec) / 2
        mRingRadius = min(mCenterX, mCenterY)
        // A 600x400 view gives center (300, 200), radius 200 and, with 2 rings, an interval of
        // 100.
        mRingInterval = mRingRadius / mRingCount
        // addRingData returns early once the list is filled, so ring entities keep the center and
        // widths of the first measure pass.
        addRingData()
    }



    private fun initView(context: Context) {
        setWillNotDraw(false);
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Refreshed from the current size; addView copies these values into every new header and
        // dot.
        mCenterX = getWidth() / 2
        mCenterY = getHeight() / 2
        mRingRadius = min(mCenterX, mCenterY)
        mRingInterval = mRingRadius / mRingCount
        val size = mRingDataList!!.size
        for (i in 0 until size){
            mRingDataList!![i].draw(canvas)
        }
    }

    public fun addView(url:String){
        val radarHeaderEntity = RadarHeaderEntity()
        // A random angle step from 60 to 120 inclusive.
        val randomFloat = (60 .. 120).random().toDouble()
        if (mShowHeaderDataList.size > 0){
            val previousAngle = mShowHeaderDataList[mShowHeaderDataList.size-1].imageAngle
            radarHeaderEntity.previousAngle = previousAngle

            // Remove the oldest headers while the span of shown angles exceeds the limit
            while (previousAngle + randomFloat - mShowHeaderDataList[0].imageAngle > 612){
                // The entity fades from 1.0 to 0.0 over 300 ms and its child view is removed only
                // when the animation ends. The list entry is removed at once, so the loop
                // condition moves on. Example: last angle 560, step 100, first angle 40 gives 620,
                // so the first entry goes.
                mShowHeaderDataList[0].startDelAnimator(1.0f,0.0f,300,mShowHeaderDataList[0].view!!,object :DelAnimatorListener{
                    override fun onAnimationEnd(view: ImageView) {
                        println("动画结束--------------删除view")
                        removeView(view)
                    }
                })
                mShowHeaderDataList.removeAt(0)
            }

            // Steps of 90 or more also add a dot, given half the step, and list it ahead of the
            // header.
            if (randomFloat >= 90){
                val treeEntity = RadarHeaderEntity()
                treeEntity.previousAngle = previousAngle
                treeEntity.randomAngle = randomFloat/2
                treeEntity.parentCenterX = mCenterX
                treeEntity.parentCenterY = mCenterY
                treeEntity.ringCount = mRingCount
                val random = (0..2).random()

                // Index 0 inserts the child first among children, so it is drawn beneath those
                // already present.
                addView(treeEntity.getImageView(mContext, mDotResDataList[random]),0)
                treeEntity.startAddAnimator(0.2f,1.2f,500)
                mShowHeaderDataList.add(treeEntity)
            }

            radarHeaderEntity.randomAngle = randomFloat
            radarHeaderEntity.parentCenterX = mCenterX
            radarHeaderEntity.parentCenterY = mCenterY
            radarHeaderEntity.ringCount = mRingCount
            addView(radarHeaderEntity.getImageView(mContext,url),0)
            radarHeaderEntity.startAddAnimator(0.2f,1.2f,500)

            mShowHeaderDataList.add(radarHeaderEntity)

        }else{
            // The first header gets no previousAngle and no dot, and nothing is trimmed.
            radarHeaderEntity.randomAngle = randomFloat
            radarHeaderEntity.parentCenterX = mCenterX
            radarHeaderEntity.parentCenterY = mCenterY
            radarHeaderEntity.ringCount = mRingCount
            addView(radarHeaderEntity.getImageView(mContext,url),0)
            radarHeaderEntity.startAddAnimator(0.2f,1.2f,500)

            mShowHeaderDataList.add(radarHeaderEntity)

        }


    }


    private fun addRingData() {
        if (mRingDataList!!.size > 0) return
        // The inclusive range builds mRingCount + 1 rings. With interval 100 and count 2, the
        // widths are 100, 200 and 300.
        for (i in 0..mRingCount) {
            val ring = RadarRingEntity()
            ring.centerX = mCenterX.toFloat()
            ring.centerY = mCenterY.toFloat()
            ring.width = (mRingInterval * (i + 1)).toFloat()
            ring.paint = mRingPaint
            mRingDataList!!.add(ring)
        }
    }
}
