/*
 * Keeps seven values, seven SeekBars and a text line in step, and passes the values to
 * mSurfaceView.changeColor. refreshPlanet is the single place that stores the values, moves each
 * SeekBar to match, redraws and updates the text. Each slider listener rebuilds the full set from
 * the fields, swapping in only its own slider's value, so moving one slider keeps the other six.
 * initView must run before initData and initListener, since both use the lateinit views. The
 * refresh button and initData call refreshPlanet with no arguments, which gives a random set.
 */
package com.torvovex.secretplanetandroid.demo

import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.activity.BaseActivity
import java.lang.Math.random
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.floor
import kotlin.math.roundToInt

class DemoActivity : BaseActivity() {
    private lateinit var mSurfaceView: SurfaceView
    private lateinit var mTvText: TextView
    /**
     * Current values. Only refreshPlanet writes them, and the slider listeners read them to fill
     * in the six values they don't change.
     */
    private var mRgb_R : Float = 0f
    private var mRgb_G : Float = 0f
    private var mRgb_B : Float = 0f
    private var mGrain : Float = 0f
    private var mMaxInt : Int = 0
    private var mINumJ : Float = 0f
    private var mIff : Float = 0f
    /**
     * Uses a two-decimal format with US symbols, so the decimal mark is always '.' and the toFloat
     * calls after it can parse the text; a comma mark would give text like "3,45" that toFloat
     * rejects. The leading zero is dropped, so 0.456 becomes ".46", which toFloat still reads as
     * 0.46.
     */
    private val df = DecimalFormat("#.00", DecimalFormatSymbols(Locale.US))
    private lateinit var mSeekBarR:SeekBar
    private lateinit var mSeekBarG:SeekBar
    private lateinit var mSeekBarB:SeekBar
    private lateinit var mSeekBarMaxInt:SeekBar
    private lateinit var mSeekBarGrain:SeekBar
    private lateinit var mSeekBarNumj:SeekBar
    private lateinit var mSeekBarIff:SeekBar
    override fun setLayoutId(): Int {
        return R.layout.activity_demo
    }

    override fun initView() {
        val mLlTemp = findViewById<LinearLayout>(R.id.mLlSurfaceView)
        val mTvRefresh = findViewById<TextView>(R.id.mTvRefresh)
        mTvText = findViewById(R.id.mTvText)
        mSeekBarR = findViewById(R.id.mSeekBar_r)
        mSeekBarG = findViewById(R.id.mSeekBar_g)
        mSeekBarB = findViewById(R.id.mSeekBar_b)
        mSeekBarMaxInt = findViewById(R.id.mSeekBar_max)
        mSeekBarGrain = findViewById(R.id.mSeekBar_grain)
        mSeekBarNumj = findViewById(R.id.mSeekBar_numj)
        mSeekBarIff = findViewById(R.id.mSeekBar_iff)
        // The view is built in code and added to the mLlSurfaceView container, so the layout only
        // supplies the holder.
        mSurfaceView = SurfaceView(this)
        mLlTemp.addView(mSurfaceView)
        // No arguments are passed, so every value is drawn at random.
        mTvRefresh.setOnClickListener {
            refreshPlanet()
        }
    }

    override fun initData() {
        // Starts from a random set; refreshPlanet writes to the SeekBars and mSurfaceView, so
        // initView must already have run.
        refreshPlanet()
    }

    override fun initListener() {
        mSeekBarR.setOnSeekBarChangeListener(object : OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                // Progress maps back to the value by dividing by 100 and rounding to two decimals,
                // e.g. 345 gives 3.45.
                val format = df.format(p1.toFloat() / 100F)
                val toFloat = format.toFloat()
                // Only r takes the slider value; the other six come from the fields and stay as
                // they were.
                refreshPlanet(toFloat,mRgb_G,mRgb_B,mGrain,mMaxInt,mINumJ,mIff)
            }
            override fun onStartTrackingTouch(p0: SeekBar?) {

            }
            override fun onStopTrackingTouch(p0: SeekBar?) {

            }
        })
        mSeekBarG.setOnSeekBarChangeListener(object : OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                val format = df.format(p1.toFloat() / 100F)
                val toFloat = format.toFloat()
                refreshPlanet(mRgb_R,toFloat,mRgb_B,mGrain,mMaxInt,mINumJ,mIff)
            }
            override fun onStartTrackingTouch(p0: SeekBar?) {

            }
            override fun onStopTrackingTouch(p0: SeekBar?) {

            }
        })
        mSeekBarB.setOnSeekBarChangeListener(object : OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                val format = df.format(p1.toFloat() / 100F)
                val toFloat = format.toFloat()
                refreshPlanet(mRgb_R,mRgb_G,toFloat,mGrain,mMaxInt,mINumJ,mIff)
            }
            override fun onStartTrackingTouch(p0: SeekBar?) {

            }
            override fun onStopTrackingTouch(p0: SeekBar?) {

            }
        })
        mSeekBarMaxInt.setOnSeekBarChangeListener(object : OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                // maxInt is not scaled: the progress is the integer itself.
                refreshPlanet(mRgb_R,mRgb_G,mRgb_B,mGrain,p1,mINumJ,mIff)
            }
            override fun onStartTrackingTouch(p0: SeekBar?) {

            }
            override fun onStopTrackingTouch(p0: SeekBar?) {

            }
        })
        mSeekBarGrain.setOnSeekBarChangeListener(object : OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                val format = df.format(p1.toFloat() / 100F)
                val toFloat = format.toFloat()
                refreshPlanet(mRgb_R,mRgb_G,mRgb_B,toFloat,mMaxInt,mINumJ,mIff)
            }
            override fun onStartTrackingTouch(p0: SeekBar?) {

            }
            override fun onStopTrackingTouch(p0: SeekBar?) {

            }
        })
        mSeekBarNumj.setOnSeekBarChangeListener(object : OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                // Uses the same mapping as the colour sliders, e.g. progress 75 gives numj 0.75.
                val format = df.format(p1.toFloat() / 100F)
                val toFloat = format.toFloat()
                refreshPlanet(mRgb_R,mRgb_G,mRgb_B,mGrain,mMaxInt,toFloat,mIff)
            }
            override fun onStartTrackingTouch(p0: SeekBar?) {

            }
            override fun onStopTrackingTouch(p0: SeekBar?) {

            }
        })
        mSeekBarIff.setOnSeekBarChangeListener(object : OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                val format = df.format(p1.toFloat() / 100F)
                val toFloat = format.toFloat()
                refreshPlanet(mRgb_R,mRgb_G,mRgb_B,mGrain,mMaxInt,mINumJ,toFloat)
            }
            override fun onStartTrackingTouch(p0: SeekBar?) {

            }
            override fun onStopTrackingTouch(p0: SeekBar?) {

            }
        })
    }

    // Parameters left out get random values, giving a random planet
    private fun refreshPlanet(
        r: Float = df.format((random() * 10)).toFloat(),
        g: Float = df.format((random() * 10)).toFloat(),
        b: Float = df.format((random() * 10)).toFloat(),
        grain: Float = df.format((random() * 1)).toFloat(),
        maxInt: Int = (floor(random() * 15) + 5).toInt(),
        numj: Float = df.format((random() / 2 + 0.5)).toFloat(),
        iff: Float = df.format((random() * 10)).toFloat()
    ) {
        // The fields are written before any SeekBar moves. Setting a SeekBar to a new progress
        // makes Android call its listener, which calls refreshPlanet again and reads these fields
        // for the other values.
        mRgb_R = r
        mRgb_G = g
        mRgb_B = b
        mGrain = grain
        mMaxInt = maxInt
        mINumJ = numj
        mIff = iff
        // Sliders hold value × 100, rounded to the nearest step. Random defaults reach 10.00
        // (progress 1000) for r, g, b and iff,
        // 1.00 for grain, and 0.50 to 1.00 for numj, after rounding.
        val mNum = 100F
        // For example, r = 3.45 gives progress 345. roundToInt rather than toInt lets a float
        // product just below a whole number still land on the right step.
        mSeekBarR.progress = (mRgb_R * mNum).roundToInt()
        mSeekBarG.progress = (mRgb_G * mNum).roundToInt()
        mSeekBarB.progress = (mRgb_B * mNum).roundToInt()
        // maxInt goes in unscaled; the random default is floor(random × 15) + 5, so from 5 to 19.
        mSeekBarMaxInt.progress = mMaxInt
        mSeekBarGrain.progress = (mGrain * mNum).roundToInt()
        mSeekBarNumj.progress = (mINumJ * mNum).roundToInt()
        mSeekBarIff.progress = (mIff * mNum).roundToInt()

        // The argument order here differs from refreshPlanet's, since numj and iff come before
        // maxInt.
        mSurfaceView.changeColor(mRgb_R, mRgb_G, mRgb_B, mGrain, mINumJ, mIff, mMaxInt)
        // The text is refreshed on every change, so it shows the values just passed to
        // changeColor.
        splashHint()
    }

    private fun splashHint() {
        // Floats print with Kotlin's default formatting, so 0.5 shows as 0.5, not 0.50.
        mTvText.text = "r=$mRgb_R,g=$mRgb_G,b=$mRgb_B,grain=$mGrain,maxInt=$mMaxInt,iNumJ=$mINumJ,iff1=$mIff"
    }
}
