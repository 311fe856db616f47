/*
 * Drives a home screen that draws a configurable planet, runs a timed "find" scan and floats
 * avatar bubbles for incoming messages. A find tap disables both action buttons, starts a
 * five-second bubble animation, asks MainModel for a result and posts mRunnable. mRunnable polls
 * once a second and acts on whatever findBottleSuccess has stored in mMainEntity by then. EventBus
 * events refresh the find counts and planet colours, or add avatar bubbles that remove themselves
 * after the message's display time. The fragment registers with EventBus when its view is built
 * and unregisters only in onDestroy.
 */
package com.torvovex.secretplanetandroid.fragment

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.activity.FindSuccessActivity
import com.torvovex.secretplanetandroid.activity.PlanetMessageActivity
import com.torvovex.secretplanetandroid.activity.PrivateChatActivity
import com.torvovex.secretplanetandroid.activity.SendPlanetActivity
import com.torvovex.secretplanetandroid.entity.FindBottleEntity
import com.torvovex.secretplanetandroid.entity.MainEntity
import com.torvovex.secretplanetandroid.event.NotifyMainFindCountEvent
import com.torvovex.secretplanetandroid.event.ShowHeadEvent
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getRoundImage
import com.torvovex.secretplanetandroid.model.MainModel
import com.torvovex.secretplanetandroid.service.IMainView
import com.torvovex.secretplanetandroid.service.SocketMessageEntity
import com.torvovex.secretplanetandroid.view.SurfaceView
import com.google.android.material.card.MaterialCardView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable
import java.text.DecimalFormat
import java.util.Random
import kotlin.math.floor

class MainFragment : BaseFragment(),View.OnClickListener,IMainView {
    /**
     * The model reports back through the IMainView callbacks below, so results arrive in
     * findBottleSuccess rather than as return values.
     */
    private val viewModel = MainModel(this)

    private lateinit var mLlSurfaceView: LinearLayout
    private lateinit var mMcFind: MaterialCardView
    private lateinit var mTvRedDot: TextView
    private lateinit var mTvHint: TextView
    private lateinit var mMcSend: MaterialCardView
    private lateinit var mIvBubble:ImageView
    private lateinit var mRlRoot:RelativeLayout
    private lateinit var mRlMessageList:RelativeLayout

    private lateinit var mContext: Context

    /**
     * Remaining free finds, set by NotifyMainFindCountEvent or by a successful find response; zero
     * or less sends a find tap to the coin purchase dialog instead.
     */
    private var mFindCount = 0
    /**
     * Coin price of one extra find, shown both in the purchase dialog and in the hint text.
     */
    private var mFindCoinCount = 0

    /**
     * Size of the planet container, cached by the layout listener so notifyPlanet can redraw at
     * the current size outside a layout pass.
     */
    private var mWidth = 0F
    private var mHeight = 0F

    private lateinit var mSurfaceView: SurfaceView

    /**
     * Number of one-second ticks mRunnable has counted in the current scan.
     */
    private var mScanTime = 0
    /**
     * Latest find response, written by findBottleSuccess and consumed and cleared by mRunnable; it
     * is still null if no response arrived before the scan ends.
     */
    private var mMainEntity: FindBottleEntity? = null
    /**
     * Posted 100 ms after a find tap, then reposts itself every 1000 ms: the tick counter goes 0→1
     * at 0.1 s, reaches 5 at 4.1 s, and the result is handled at about 5.1 s, roughly when the 5 s
     * bubble animation ends.
     */
    private val mRunnable = object : Runnable {
        override fun run() {
            // Re-enabling the buttons only here keeps a second scan from starting, and posting
            // mRunnable twice, while one is still counting.
            if (mScanTime >= 5) {
                mMcFind.isEnabled = true
                mMcSend.isEnabled = true
                mIvBubble.visibility = View.GONE
                mScanTime = 0
                // Outcomes are checked in order: success opens FindSuccessActivity, then a
                // non-empty error, then a non-empty reason, and otherwise a generic toast, which
                // also covers a response that never came.
                if (mMainEntity?.ret == "ok") {
                    val mainEntity = mMainEntity!!
                    mFindCount = mainEntity.remainpickcount
                    if(mFindCount<=0) mTvHint.text = "消耗${mFindCoinCount}星币增加一次搜寻"
                    else mTvHint.text = "今天还能搜寻${mFindCount}次"
                    val intent = Intent()
                    intent.setClass(mContext, FindSuccessActivity::class.java)
                    // The entity is passed as a Serializable extra under the key "entity".
                    intent.putExtra("entity",mainEntity as Serializable)
                    startActivity(intent)
                }else if (!mMainEntity?.error.isNullOrEmpty()) {
                    ToastUtils.showLong(mMainEntity!!.error)
                } else if (!mMainEntity?.reason.isNullOrEmpty()) {
                    ToastUtils.showLong(mMainEntity!!.reason)
                } else {
                    ToastUtils.showLong("没有搜寻到")
                }
                // Clearing the response here means the next scan cannot act on this stale result.
                mMainEntity = null
            } else {
                mScanTime++
                mMcFind.postDelayed(this, 1000)
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_main,container,false)

        // The isRegistered check matters because this runs each time the view is rebuilt, while
        // unregistering happens only in onDestroy; EventBus rejects a second registration of the
        // same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        mLlSurfaceView = view.findViewById(R.id.mLlSurfaceView)
        mMcFind = view.findViewById(R.id.mMcFind)
        mTvRedDot = view.findViewById(R.id.mTvRedDot)
        mTvHint = view.findViewById(R.id.mTvHint)
        mMcSend = view.findViewById(R.id.mMcSend)
        mIvBubble = view.findViewById(R.id.mIvBubble)
        mRlRoot = view.findViewById(R.id.mRlRoot)
        mRlMessageList = view.findViewById(R.id.mRlMessageList)

        // The view's context is kept for building intents and the bubble views created later.
        mContext = view.context

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The planet view is created in code and added to the placeholder layout rather than
        // inflated.
        mSurfaceView = SurfaceView(context)
        mLlSurfaceView.addView(mSurfaceView)

        // Runs after every layout change of the container; each time it caches the new size and
        // redraws the planet with the fixed parameter set below.
        mLlSurfaceView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            Log.e("秘密星球", "${mLlSurfaceView.width}-------" + mLlSurfaceView.height)
            mWidth = mLlSurfaceView.width.toFloat()
            mHeight = mLlSurfaceView.height.toFloat()
            refreshPlanet(r = 8.64F,g = 3.32F,b = 2.91F,grain = 0.4F,maxInt = 5,num = 0.57F,iff = 10F,mLlSurfaceView.width.toFloat(),mLlSurfaceView.height.toFloat())
        }
        mMcFind.setOnClickListener(this)
        mMcSend.setOnClickListener(this)
        mRlMessageList.setOnClickListener(this)
    }


    /**
     * Reads the planet as a comma-separated string of at least seven numbers, in the order r, g,
     * b, num, grain, iff, maxInt; the last is parsed as a float and truncated, so "12.7" gives 12.
     */
    private fun notifyPlanet() {
        try {
            val planetStr = MyApplication.planet.split(",")
            // With fewer than seven fields the planet is left unchanged.
            if (planetStr.size < 7) {
                return
            }
            refreshPlanet(r = planetStr[0].toFloat(),
                g = planetStr[1].toFloat(),
                b = planetStr[2].toFloat(),
                grain = planetStr[4].toFloat(),
                maxInt = planetStr[6].toFloat().toInt(),
                num = planetStr[3].toFloat(),
                iff = planetStr[5].toFloat(),
                width = mWidth,
                height = mHeight
            )
        } catch (e: Exception) {
            // A non-numeric field throws NumberFormatException, which is caught here, so the
            // previous planet stays on screen.
            e.printStackTrace()
        }
    }

    /**
     * Shows or hides the unread dot; GONE rather than INVISIBLE also frees the space it took up.
     */
    fun setRedDot(showRedDot: Boolean) {
        if (showRedDot) {
            mTvRedDot.visibility = View.VISIBLE
        } else {
            mTvRedDot.visibility = View.GONE
        }
    }


    /**
     * Two-decimal format used to round the random defaults, e.g. 3.14159 becomes "3.14" and then
     * 3.14F.
     */
    private val df = DecimalFormat("#.00")
    /**
     * Every colour parameter has a random default: r, g, b and iff fall in 0 to 10, grain in 0 to
     * 1, num in 0.5 to 1, and maxInt is floor(random*15)+5, an integer from 5 to 19; width and
     * height are always required.
     */
    private fun refreshPlanet(
        r: Float = df.format(Math.random() * 10).toFloat(),
        g: Float = df.format(Math.random() * 10).toFloat(),
        b: Float = df.format(Math.random() * 10).toFloat(),
        grain: Float = df.format(Math.random()).toFloat(),
        maxInt: Int = (floor(Math.random() * 15) + 5).toInt(),
        num: Float = df.format(Math.random() / 2.0 + 0.5).toFloat(),
        iff: Float = df.format(Math.random() * 10).toFloat(),
        width: Float,
        height: Float
    ) {
        mSurfaceView.changeColor(r,g,b,grain,num,iff,maxInt,width,height)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mMcFind -> {
                // With no free finds left, the scan only starts after the user confirms the coin
                // purchase, and the model is then called with "coin".
                if (mFindCount <= 0) {
                    SayHelloBuyNowDialogFragment.getInstance(R.drawable.icon_pick_bottle_count,"一次搜寻机会",mFindCoinCount)
                        .setOnClickButtonListener(object : OnConfirmSuccessListener {
                            override fun onClickConfirm(dialog: SayHelloBuyNowDialogFragment) {
                                dialog.dismiss()
                                showBubble(mIvBubble)
                                mMcFind.isEnabled = false
                                mMcSend.isEnabled = false
                                viewModel.findBottle("coin")
                                mMcFind.postDelayed(mRunnable, 100)
                            }
                        }).setMargin(0).setShowBottom(true).setDimAmout(0.8f).show(parentFragmentManager)
                    return
                }
                // A free scan follows the same sequence as the paid one: bubble, both buttons
                // disabled, request sent, then the polling runnable posted.
                showBubble(mIvBubble)
                mMcFind.isEnabled = false
                mMcSend.isEnabled = false
                viewModel.findBottle()
                mMcFind.postDelayed(mRunnable, 100)
            }
            R.id.mMcSend -> {
                val intent = Intent()
                intent.setClass(mContext, SendPlanetActivity::class.java)
                startActivity(intent)
            }
            R.id.mRlMessageList -> {
                val intent = Intent()
                intent.setClass(mContext, PlanetMessageActivity::class.java)
                startActivity(intent)
            }
        }
    }


    /**
     * 显示气泡 实现放大
     */
    private fun showBubble(view: View) {
        // Picks one of four corner patterns and pads two sides of the bubble by 0 to 79 dp each,
        // shifting its image off centre; for example position 1 with draws of 40 and 10 pads left
        // by 40 dp and bottom by 10 dp, moving the image towards the upper right.
        val position = Random().nextInt(4)
        Log.e("position", "$position")
        val leftPadding:Int
        val topPadding:Int
        val rightPadding:Int
        val bottomPadding:Int
        when(position){
            0->{
                leftPadding = SizeUtils.dp2px(Random().nextInt(80).toFloat())
                topPadding = SizeUtils.dp2px(Random().nextInt(80).toFloat())
                rightPadding = 0
                bottomPadding = 0
            }
            1->{
                leftPadding = SizeUtils.dp2px(Random().nextInt(80).toFloat())
                topPadding = 0
                rightPadding = 0
                bottomPadding = SizeUtils.dp2px(Random().nextInt(80).toFloat())
            }
            2->{
                leftPadding = 0
                topPadding = 0
                rightPadding = SizeUtils.dp2px(Random().nextInt(80).toFloat())
                bottomPadding = SizeUtils.dp2px(Random().nextInt(80).toFloat())
            }
            else->{
                leftPadding = 0
                topPadding = SizeUtils.dp2px(Random().nextInt(80).toFloat())
                rightPadding = SizeUtils.dp2px(Random().nextInt(80).toFloat())
                bottomPadding = 0
            }
        }
        Log.e("position", "$leftPadding   $topPadding    $rightPadding    $bottomPadding")
        view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding)
        view.visibility = View.VISIBLE
        startAnimator(view)
    }

    /**
     * Chains three scale stages through end listeners: grow from 0 to 1 in 1 s, pulse between 1
     * and 0.9 three times over 3 s, then shrink to 0 in 1 s and hide the view, 5 s in total.
     */
    private fun startAnimator(view: View) {
        val animator1 = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f)
        val animator1Y = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f)
        animator1.duration = 1000
        animator1Y.duration = 1000
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator1, animator1Y)
        animatorSet.start()

        val animator2 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f, 1f, 0.9f, 1f, 0.9f, 1f)
        val animator2Y = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f, 1f, 0.9f, 1f, 0.9f, 1f)
        animator2.duration = 3000
        animator2Y.duration = 3000
        val animatorSet2 = AnimatorSet()
        animatorSet2.playTogether(animator2, animator2Y)


        val animator3 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f)
        val animator3Y = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f)
        animator3.duration = 1000
        animator3Y.duration = 1000
        val animatorSet3 = AnimatorSet()
        animatorSet3.playTogether(animator3, animator3Y)


        animatorSet.addListener(object :AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                animatorSet2.start()
            }
        })

        animatorSet2.addListener(object :AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                animatorSet3.start()
            }
        })
        animatorSet3.addListener(object :AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The view is hidden only after the shrink finishes, so it is never visible at
                // full size once the sequence ends.
                animatorSet.cancel()
                animatorSet2.cancel()
                animatorSet3.cancel()
                view.visibility = View.GONE
            }
        })
    }

    /**
     * Only stores the response; mRunnable decides what to show once the scan time is up. A
     * successful response also updates the remaining count at once.
     */
    override fun findBottleSuccess(t: FindBottleEntity) {
        mMainEntity = t
        if(mMainEntity?.ret == "ok"){
            mMainEntity = t
            mFindCount = mMainEntity!!.remainpickcount
        }
    }

    override fun giveMeUserMatchSuccess(t: MainEntity) {

    }


    /**
     * Delivered on the main thread, so the hint and the planet can be updated directly.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun notifyData(message: NotifyMainFindCountEvent){
        mFindCount = message.findCount
        mFindCoinCount = message.findCoinCount
        notifyPlanet()
        // The hint shows the coin price when no free finds remain, and the remaining count
        // otherwise.
        if(mFindCount<=0) mTvHint.text = "消耗${mFindCoinCount}星币增加一次搜寻"
        else mTvHint.text = "今天还能搜寻${mFindCount}次"
    }


    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun showHead(message: ShowHeadEvent){
        // Bubbles are shown only while a user token is set.
        if(MyApplication.userToken.isNotEmpty()) addBubble(message.entity)
    }

    /**
     * mShowList holds the messages whose bubbles are on screen, oldest first, each carrying its
     * view and placement for collision checks and removal.
     */
    private var mIvHead: ImageView? = null
    private val mShowList = ArrayList<SocketMessageEntity>()

    @SuppressLint("InflateParams")
    private fun addBubble(entity: SocketMessageEntity){

        // At most one bubble is shown per sender; a later message from the same user is dropped
        // while the first bubble is visible.
        if(mShowList.any { it.fromuserid == entity.fromuserid }){
            return
        }
        try {
            // Caps the screen at ten bubbles by removing the oldest one before adding a new
            // bubble.
            if (mShowList.size >= 10) {
                mRlRoot.removeView(mShowList[0].view)
                mShowList.removeAt(0)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

        val position = Random().nextInt(4)
        Log.e("position", "$position")
        // Offsets start from the root's centre plus 0 to 34 dp, so on a 1080×1920 root rWidth is
        // at least 540 px and rHeight at least 960 px.
        val xWidth = mRlRoot.width / 2
        val yHeight = mRlRoot.height / 2

        // The gap is in raw pixels, not dp.
        val space = 10

        val rWidth = xWidth + SizeUtils.dp2px(Random().nextInt(35).toFloat())
        val rHeight = yHeight + SizeUtils.dp2px(Random().nextInt(35).toFloat())

        mShowList.forEach {
            // If an existing bubble in the same quadrant has an x or y offset less than 10 px away
            // (for example 600 against 605), placement is retried with new random values.
            if(it.viewPosition==position && ((rWidth - it.viewWidth < space && rWidth - it.viewWidth > -space) || (rHeight - it.viewHeight < space && rHeight - it.viewHeight > -space))){
                addBubble(entity)
                return
            }
        }


        val relativeLayout = RelativeLayout(mContext)
        relativeLayout.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A 90 dp frame image and the avatar share one centre; the avatar's 20 dp padding on every
        // side insets the photo inside the frame.
        val imageView1 = ImageView(mContext)
        imageView1.setImageResource(R.drawable.icon_show_head)
        val params1 = RelativeLayout.LayoutParams(SizeUtils.dp2px(90f), SizeUtils.dp2px(90f))
        params1.addRule(RelativeLayout.CENTER_IN_PARENT)
        relativeLayout.addView(imageView1,params1)
        val imageView = ImageView(mContext)
        imageView.setPadding(
            SizeUtils.dp2px(20f),
            SizeUtils.dp2px(20f),
            SizeUtils.dp2px(20f),
            SizeUtils.dp2px(20f)
        )
        getRoundImage(mContext,entity.fromuserheadimageurl,imageView)
        val params = RelativeLayout.LayoutParams(SizeUtils.dp2px(90f), SizeUtils.dp2px(90f))
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        relativeLayout.addView(imageView,params)

        val headRelativeLayout = RelativeLayout(mContext)
        // The sender id is kept as the view tag.
        headRelativeLayout.tag = entity.fromuserid
        headRelativeLayout.addView(relativeLayout)

        // Tapping the bubble opens a private chat with the sender, passing blank strings from
        // getNotEmptyString wherever a field is empty.
        headRelativeLayout.setOnClickListener {
            PrivateChatActivity.getInstance(
                mContext,
                getNotEmptyString(entity.fromuserid),
                102,
                "",
                getNotEmptyString(entity.username),
                getNotEmptyString(entity.fromuserheadimageurl),
                entity.fromusergender,
                entity.privatetalkcheck
            )
        }

        val params2 = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Each rule anchors a corner and pushes the bubble past the centre: 0 lands lower right, 1
        // upper right, 2 upper left, and 3 lower left.
        when (position) {
            0 -> {
                params2.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                params2.setMargins(rWidth, rHeight, 0, 0)
            }
            1 -> {
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                params2.setMargins(rWidth, 0, 0, rHeight)
            }
            2 -> {
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                params2.setMargins(0, 0, rWidth, rHeight)
            }
            else -> {
                params2.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                params2.setMargins(0, rHeight, rWidth, 0)
            }
        }

        headRelativeLayout.layoutParams = params2
        // Placement is stored on the entity itself so later calls can check collisions and remove
        // the view.
        entity.view = headRelativeLayout
        entity.viewHeight = rHeight
        entity.viewWidth = rWidth
        entity.viewPosition = position

        mShowList.add(entity)

        mRlRoot.addView(headRelativeLayout)
        val animator1 = ObjectAnimator.ofFloat(headRelativeLayout, "scaleX", 0f, 1f)
        val animator1Y = ObjectAnimator.ofFloat(headRelativeLayout, "scaleY", 0f, 1f)
        animator1.duration = 1000
        animator1Y.duration = 1000
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator1, animator1Y)
        animatorSet.start()

        // After displayduration seconds (for example 8 gives 8000 ms) the bubble removes itself,
        // but only if the cap has not already evicted it.
        headRelativeLayout.postDelayed({
            if(mShowList.contains(entity)){
                try {
                    headRelativeLayout.visibility = View.GONE
                    mShowList.remove(entity)
                    mRlRoot.removeView(headRelativeLayout)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        },entity.displayduration*1000.toLong())
    }

    override fun onDestroyView() {
        // Stops a pending scan tick from touching views that are being destroyed, and resets the
        // counter so a rebuilt view starts from zero.
        mMcFind.removeCallbacks(mRunnable)
        mScanTime = 0
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
