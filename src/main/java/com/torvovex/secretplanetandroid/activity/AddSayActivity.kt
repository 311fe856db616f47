/*
 * A compose screen for a post made of text, optional pictures and a visibility level, which it
 * hands to AddSayModel and closes once the model reports success. initView binds the views and
 * builds a popup with the three visibility rows, and initListener wires clicks on those views plus
 * a text watcher that gates the publish button. The mSelectPic list is shared by the picker, the
 * preview-and-delete screen, the publish call and notifyPic, which redraws the thumbnail card from
 * it after every change. The model answers through publishBottleSuccess, which posts two EventBus
 * events before finishing when ret is "ok".
 */
package com.torvovex.secretplanetandroid.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.Glide
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.event.NotifyDynamicStateDataEvent
import com.torvovex.secretplanetandroid.event.NotifyUserInfoEvent
import com.torvovex.secretplanetandroid.model.AddSayModel
import com.torvovex.secretplanetandroid.service.IAddSayView
import com.torvovex.secretplanetandroid.util.ImageUtils
import com.torvovex.secretplanetandroid.util.MyPermissionUtils
import com.torvovex.secretplanetandroid.util.OnDeleteImageListener
import com.torvovex.secretplanetandroid.util.OnPermissionListener
import com.torvovex.secretplanetandroid.util.OnSelectImageListener
import com.torvovex.secretplanetandroid.getRoundImage
import com.luck.picture.lib.entity.LocalMedia

import org.greenrobot.eventbus.EventBus

class AddSayActivity : BaseActivity(), View.OnClickListener, IAddSayView {
    /**
     * Built with this activity as the IAddSayView, so publish results come back through
     * publishBottleSuccess.
     */
    private val viewModel = AddSayModel(this)
    /**
     * Created in initView together with mLlOpen, mLlOnlyMe and mLlOnlyFans; initListener reads
     * those lateinit fields, so it throws if it runs before initView.
     */
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var mRlRoot: RelativeLayout
    private lateinit var mTvBack: TextView
    private lateinit var mIvHeader: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mTvPublish: TextView
    private lateinit var mIvSelectPic: ImageView
    private lateinit var mIvAIText: ImageView
    private lateinit var mEtContent: EditText
    private lateinit var mCvImage: CardView
    private lateinit var mIvImage: ImageView
    private lateinit var mIvImage2: ImageView
    private lateinit var mLlImage: LinearLayout
    private lateinit var mIvImage3: ImageView
    private lateinit var mIvImage4: ImageView
    private lateinit var mFlImage4: FrameLayout
    private lateinit var mTvImage4: TextView
    private lateinit var mLlType: LinearLayout
    private lateinit var mIvType: ImageView
    private lateinit var mTvType: TextView
    private lateinit var mLlOpen: LinearLayout
    private lateinit var mLlOnlyMe: LinearLayout
    private lateinit var mLlOnlyFans: LinearLayout

    // 可见范围：0 公开，1 仅自己，2 仅粉丝
    private var mLookType = 0

    override fun setLayoutId(): Int = R.layout.activity_add_say

    override fun initView() {
        mRlRoot = findViewById<RelativeLayout>(R.id.mRlRoot)
        mTvBack = findViewById<TextView>(R.id.mTvBack)
        mIvHeader = findViewById<ImageView>(R.id.mIvHeader)
        mTvPublish = findViewById<TextView>(R.id.mTvPublish)
        mTvName = findViewById<TextView>(R.id.mTvName)
        mIvSelectPic = findViewById<ImageView>(R.id.mIvSelectPic)
        mIvAIText = findViewById<ImageView>(R.id.mIvAIText)
        mEtContent = findViewById<EditText>(R.id.mEtContent)
        mCvImage = findViewById<CardView>(R.id.mCvImage)
        mIvImage = findViewById<ImageView>(R.id.mIvImage)
        mIvImage2 = findViewById<ImageView>(R.id.mIvImage2)
        mLlImage = findViewById<LinearLayout>(R.id.mLlImage)
        mIvImage3 = findViewById<ImageView>(R.id.mIvImage3)
        mIvImage4 = findViewById<ImageView>(R.id.mIvImage4)
        mFlImage4 = findViewById<FrameLayout>(R.id.mFlImage4)
        mTvImage4 = findViewById<TextView>(R.id.mTvImage4)
        mLlType = findViewById<LinearLayout>(R.id.mLlType)
        mIvType = findViewById<ImageView>(R.id.mIvType)
        mTvType = findViewById<TextView>(R.id.mTvType)
        getRoundImage(this, MyApplication.headUrl, mIvHeader)
        mTvName.text = MyApplication.nickName
        // Stays disabled until the text watcher sees non-blank text.
        mTvPublish.isEnabled = false
        mEtContent.isFocusable = true
        KeyboardUtils.showSoftInput(mEtContent) // 显示软键盘

        val inflate = LayoutInflater.from(this).inflate(R.layout.popup_add_say, null)
        // WRAP_CONTENT in both directions sizes the popup to the inflated option rows.
        mPopupWindow = PopupWindow(inflate, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        mPopupWindow.isOutsideTouchable = true
        mLlOpen = inflate.findViewById<LinearLayout>(R.id.mLlOpen)
        mLlOnlyMe = inflate.findViewById<LinearLayout>(R.id.mLlOnlyMe)
        mLlOnlyFans = inflate.findViewById<LinearLayout>(R.id.mLlOnlyFans)
    }

    override fun initData() {
        mEtContent.hint = MyApplication.postPlaceHolder
    }

    override fun initListener() {
        mTvBack.setOnClickListener(this)
        mTvPublish.setOnClickListener(this)
        mIvSelectPic.setOnClickListener(this)
        mIvAIText.setOnClickListener(this)
        mCvImage.setOnClickListener(this)
        mLlType.setOnClickListener(this)

        mLlOpen.setOnClickListener(this)
        mLlOnlyMe.setOnClickListener(this)
        mLlOnlyFans.setOnClickListener(this)

        mEtContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Trims before measuring, so text such as "   " leaves publish disabled, while "
                // a" enables it.
                val toString = mEtContent.text.trim().toString()
                mTvPublish.isEnabled = toString.length > 0
            }

        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mTvBack -> {
                finish()
            }
            R.id.mLlType -> {
                // Opens the visibility choices just below the type row.
                mPopupWindow.showAsDropDown(v)
            }
            R.id.mTvPublish -> {
                // Disabled and grayed while the request is in flight; only publishBottleSuccess
                // turns it back on and makes it red again.
                mTvPublish.isEnabled = false
                mTvPublish.setTextColor(getColor(R.color.gray_99))
                // Sends the untrimmed text, the current mLookType and the whole picture list.
                viewModel.publishBottle(mEtContent.text.toString(), mLookType, mSelectPic)
            }
            R.id.mIvSelectPic -> {
                selectPic()

            }
            R.id.mCvImage -> lookImage()
            R.id.mLlOpen -> {
                // Each of the three rows sets the code from the legend above mLookType, shows the
                // matching label and closes the popup.
                mLookType = 0
                mTvType.text = getString(R.string._public)
                mPopupWindow.dismiss()
            }

            R.id.mLlOnlyMe -> {
                mLookType = 1
                mTvType.text = getString(R.string._private)
                mPopupWindow.dismiss()
            }

            R.id.mLlOnlyFans -> {
                mLookType = 2
                mTvType.text = getString(R.string._part)
                mPopupWindow.dismiss()
            }
        }
    }

    override fun publishBottleSuccess(t: UserInfoEntity) {
        // Publish is re-enabled whatever ret is; only "ok" posts the refresh events and finishes,
        // so on any other value the text and pictures stay for another try.
        mTvPublish.isEnabled = true
        mTvPublish.setTextColor(getColor(R.color.red))
        if (t.ret == "ok") {
            EventBus.getDefault().post(NotifyUserInfoEvent().apply { hasNotifyData = true })
            EventBus.getDefault().post(NotifyDynamicStateDataEvent().apply { hasNotifyData = true })
            finish()
        }
    }

    /**
     * Filled by the picker, shrunk by preview deletions, and read by notifyPic and publishing;
     * index order matches the thumbnail slots.
     */
    val mSelectPic = arrayListOf<LocalMedia>()
    private fun selectPic() {
        // Nothing happens unless every requested storage permission is granted, in which case the
        // keyboard is hidden and the picker opens.
        MyPermissionUtils.permissionExternalStorage(this, object : OnPermissionListener {
            override fun onPermission(allGranted: Boolean, grantedList: MutableList<String>, deniedList: MutableList<String>) {
                if (allGranted) {
                    KeyboardUtils.hideSoftInput(mEtContent)
                    ImageUtils.selectPic(this@AddSayActivity, object : OnSelectImageListener {
                        override fun onResult(result: ArrayList<LocalMedia>?) {
                            // A null result keeps the previous selection and does not bring the
                            // keyboard back; a non-null one replaces the list.
                            result?.let {
                                mSelectPic.clear()
                                mSelectPic.addAll(result)
                                notifyPic()
                                showSoft()
                            }
                        }

                        override fun onCancel() {
                            showSoft()

                        }
                    }, false, 6, 0, mSelectPic)
                }
            }

        })

    }

    /**
     * Posted on the edit text with a 1000 ms delay, after which it refocuses the field and
     * requests the keyboard; both a picker result and a cancel use it.
     */
    fun showSoft() {
        mEtContent.postDelayed({
            mEtContent.isFocusable = true
            KeyboardUtils.showSoftInput(mEtContent)
        }, 1000)
    }

    private fun lookImage() {
        // Same permission gate as selectPic; the preview works on mSelectPic directly.
        MyPermissionUtils.permissionExternalStorage(this, object : OnPermissionListener {
            override fun onPermission(allGranted: Boolean, grantedList: MutableList<String>, deniedList: MutableList<String>) {
                if (!allGranted) return
                ImageUtils.lookImage(this@AddSayActivity, mSelectPic, object : OnDeleteImageListener {
                    override fun onDelete(position: Int) {
                        // Removes by the preview's position and redraws, so positions must match
                        // list indexes.
                        mSelectPic.removeAt(position)
                        notifyPic()
                    }
                })
            }

        })

    }


    /**
     * Maps the list size to a layout, for example 0 hides the card, 3 fills slots one to three,
     * and 6 fills four slots and shows "+2" on the fourth.
     */
    fun notifyPic() {
        when (mSelectPic.size) {

            0 -> mCvImage.isGone = true
            1 -> setOnePic(mSelectPic[0].compressPath)
            2 -> setTwoPic(mSelectPic[1].compressPath)
            3 -> setThreePic(mSelectPic[2].compressPath)
            4 -> setFourPic(mSelectPic[3].compressPath)
            else -> {
                // setFourPic goes through setOnePic, which hides mTvImage4, so the counter must be
                // shown after it.
                setFourPic(mSelectPic[3].compressPath)
                mTvImage4.isVisible = true
                mTvImage4.text = "+${mSelectPic.size - 4}"
            }
        }
    }

    /**
     * Hides every slot other than the first, so a smaller selection never leaves stale thumbnails;
     * the larger setters each call the next smaller one and then show their own slot.
     */
    private fun setOnePic(url: String) {
        mCvImage.isVisible = true
        mIvImage.isVisible = true
        mLlImage.isVisible = false
        mIvImage2.isVisible = false
        mIvImage3.isVisible = false
        mFlImage4.isVisible = false
        mIvImage4.isVisible = false
        mTvImage4.isVisible = false
        Glide.with(this).load(url).into(mIvImage)
    }

    private fun setTwoPic(url: String) {
        // The first slot is reloaded from index 0, and the url argument fills only the second
        // slot.
        setOnePic(mSelectPic[0].compressPath)
        mLlImage.isVisible = true
        mIvImage2.isVisible = true
        Glide.with(this).load(url).into(mIvImage2)
    }

    private fun setThreePic(url: String) {
        setTwoPic(mSelectPic[1].compressPath)
        mIvImage3.isVisible = true
        Glide.with(this).load(url).into(mIvImage3)
    }


    private fun setFourPic(url: String) {
        // Chains down through setThreePic, setTwoPic and setOnePic, so a size of 4 loads indexes 0
        // to 3 into the four slots in order.
        setThreePic(mSelectPic[2].compressPath)
        mFlImage4.isVisible = true
        mIvImage4.isVisible = true
        Glide.with(this).load(url).into(mIvImage4)
    }
}
