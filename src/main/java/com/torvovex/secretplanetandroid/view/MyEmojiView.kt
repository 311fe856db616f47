/*
 * Draws a stream of emoji glyphs over its own area, spawned near the bottom of the screen.
 * startAnimator only stores the emoji, speed and keyboard height and raises a flag. The next
 * onDraw consumes that flag, creates two emojis and posts mRunnable, which keeps adding pairs
 * until the list is large. Every onDraw walks mEmojiList, the list shared by the spawner and the
 * draw loop. It advances each EmojiEntity, drops those whose update returns false, and schedules
 * the next frame itself.
 */
package com.torvovex.secretplanetandroid.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.widget.RelativeLayout
import com.torvovex.secretplanetandroid.entity.EmojiEntity
import java.util.concurrent.ThreadLocalRandom

class MyEmojiView : RelativeLayout {

    private lateinit var mContext: Context
    private var mParentLayoutWidth = 0
    private var mParentLayoutHeight = 0

    private var mEmojiList: ArrayList<EmojiEntity>? = null

    private var mScreenWidth = 0

    private var mScreenHeight = 0
    /**
     * Used twice: as the redraw delay in milliseconds and as each entity's frame value.
     */
    private val mFrame = 20f

    /**
     * Default vertical speed per emoji, overwritten by every startAnimator call.
     */
    private var mSpeed = -8f
    private var mEmoji: String = "\uD83C\uDF82"

    /**
     * Set by startAnimator and cleared in onDraw, so each start begins exactly one spawning chain
     * on the next draw.
     */
    private var mHasStart = false
    private var mKeyBoardHeight = 0

    private val mHandler = Handler()
    // Keeps spawning pairs of emojis at random intervals until more than 20 are on screen
    private val mRunnable = object :Runnable{
        override fun run() {
            // Delay before the next pair, 0 to 499 ms.
            val nextInt = ThreadLocalRandom.current().nextInt(500)
            initEmoji()
            initEmoji()
            // Checked after adding, so the count can pass 20: with 19 entries the pair makes 21
            // and the chain stops. A later start begins a new chain.
            if (mEmojiList!!.size > 20) return
            mHandler.postDelayed(this, nextInt.toLong())
        }

    }

    constructor(context: Context) : super(context) {
        this.mContext = context
        initPaint();
        initView(context);
        val dm: DisplayMetrics = mContext.getResources().getDisplayMetrics()
        mScreenWidth = dm.widthPixels
        mScreenHeight = dm.heightPixels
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
    }


    private fun initView(context: Context) {
        mEmojiList = ArrayList()
        // ViewGroups skip onDraw by default; without this the emojis would never be drawn or
        // advanced.
        setWillNotDraw(false);
    }

    private fun initData(context: Context, attrs: AttributeSet) {
        val dm: DisplayMetrics = mContext.getResources().getDisplayMetrics()
        mScreenWidth = dm.widthPixels
        mScreenHeight = dm.heightPixels
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mParentLayoutWidth = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        mParentLayoutHeight = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
    }


    private fun getEmojiX(): Float {
        // ThreadLocalRandom.nextInt needs a positive bound, so this throws if the screen width is
        // 0.
        return ThreadLocalRandom.current().nextInt(mScreenWidth).toFloat()
    }

    private fun getEmojiY(): Float {
        // Screen height 2000, view height 1500 and keyboard 0 give 500 minus 0..299, so y falls in
        // 201..500.
        return mScreenHeight - height - mKeyBoardHeight - ThreadLocalRandom.current().nextInt(300).toFloat()
    }

    public fun startAnimator(emoji:String,speed:Float,keyBoardHeight:Int){
        this.mEmoji = emoji
        this.mSpeed = speed
        this.mKeyBoardHeight = keyBoardHeight
        this.mHasStart  = true;
        println("---------------"+mScreenHeight+"  "+mScreenWidth+" "+keyBoardHeight)

    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mHasStart){
            this.mHasStart = false
            initEmoji()
            initEmoji()
            mHandler.postDelayed(mRunnable,100)
        }

        // Walking from the end lets removeAt(i) run without shifting entries that have not been
        // visited yet.
        var i = mEmojiList!!.size-1
        while (i >= 0) {
            val emoji = mEmojiList!![i]
            if (emoji.update()) {
                emoji.draw(canvas)
            } else {
                mEmojiList!!.removeAt(i)
            }
            i--;
        }
        // Keeps the animation loop alive about every 20 ms for as long as the view is drawn, even
        // with an empty list.
        postInvalidateDelayed(mFrame.toLong())

    }

    private fun initEmoji() {
        val emoji = EmojiEntity()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.isDither = true
        paint.isAntiAlias = true
        // Random text size from 50 to 74 px.
        paint.textSize = (ThreadLocalRandom.current().nextInt(25) + 50).toFloat()
        emoji.paint = paint
        emoji.context = mContext
        emoji.content = mEmoji
        emoji.acceleration = 0f
        emoji.isConllision = false
        emoji.stageWidth = mScreenWidth.toFloat()
        // The stage height includes the keyboard height.
        emoji.stageHeight = mScreenHeight+ mKeyBoardHeight.toFloat()
        // Both emojis of one pair are usually made in the same millisecond, so they can share an
        // id.
        emoji.id = System.currentTimeMillis()
        emoji.moveXPixelTotal = 0f
        emoji.moveYPixelTotal = 0f
        emoji.moveYSpeed = mSpeed
        emoji.frame = mFrame
        emoji.scale = 1.8f
        emoji.currentScale = 1.0f
        emoji.scaleSpeed = 0.4f
        emoji.currentAlpha = 255
        emoji.alphaSpeed = 30
        emoji.x = getEmojiX()
        emoji.y = getEmojiY()
        if (mEmojiList!=null){
            mEmojiList!!.add(emoji)
        }
    }

}
