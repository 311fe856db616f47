/*
 * Activity that shows and edits push-notification settings: one master switch and five
 * per-category switches backed by 0/1 int fields. initData asks the view model for the saved
 * settings, and getPushSetSuccess copies them into the fields and switches. A tap updates one
 * field from its switch, then changePush sends all six flags plus a type code. setPushSuccess uses
 * that code to roll back just that flag when the server rejects the change. The view fields are
 * lateinit, so initView must bind them before any listener or callback touches them.
 */
package com.torvovex.secretplanetandroid.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.MessageNotifyEntity
import com.torvovex.secretplanetandroid.model.MessageNotifyModel
import com.torvovex.secretplanetandroid.service.IMessageNotifyView
import com.torvovex.secretplanetandroid.util.MyPermissionUtils
import com.torvovex.secretplanetandroid.util.OnPermissionListener
import com.google.android.material.switchmaterial.SwitchMaterial

class MessageNotifyActivity : BaseActivity(), View.OnClickListener, IMessageNotifyView {
    /**
     * Built with this activity as its IMessageNotifyView, so results come back through
     * getPushSetSuccess and setPushSuccess.
     */
    private val viewModel: MessageNotifyModel = MessageNotifyModel(this)
    private lateinit var mIvBack: ImageView
    private lateinit var mSwitchTotal: SwitchMaterial
    private lateinit var mLlMessageList: LinearLayout
    private lateinit var mSwitchAddFans: SwitchMaterial
    private lateinit var mSwitchLike: SwitchMaterial
    private lateinit var mSwitchReply: SwitchMaterial
    private lateinit var mSwitchPrivate: SwitchMaterial
    private lateinit var mSwitchBottle: SwitchMaterial

    /**
     * Type codes are passed to setPush and handed back to setPushSuccess, so the failure path
     * knows which single flag to revert.
     */
    private val TYPE_TOTAL = 0
    private val TYPE_FOLLOW = 1
    private val TYPE_LIKE = 2
    private val TYPE_REPLY = 3
    private val TYPE_PRIVATE = 4
    private val TYPE_BOTTLE = 5
    /**
     * Local copy of the server flags, 1 meaning on and 0 off. All six are sent on every change, so
     * each one must stay current even when only one switch is tapped.
     */
    private var mTotal = 0
    private var mAddFans = 0
    private var mLike = 0
    private var mReply = 0
    private var mPrivate = 0
    private var mBottle = 0
    override fun initView() {
        mIvBack = findViewById(R.id.mIvBack)
        mSwitchTotal = findViewById(R.id.mSwitchTotal)
        mLlMessageList = findViewById(R.id.mLlMessageList)
        mSwitchAddFans = findViewById(R.id.mSwitchAddFans)
        mSwitchLike = findViewById(R.id.mSwitchLike)
        mSwitchReply = findViewById(R.id.mSwitchReply)
        mSwitchPrivate = findViewById(R.id.mSwitchPrivate)
        mSwitchBottle = findViewById(R.id.mSwitchBottle)
    }

    override fun initData() {
        viewModel.getPushSet()
    }

    override fun getPushSetSuccess(t: MessageNotifyEntity) {
        // Any ret other than "ok" changes nothing, so the fields stay at 0 and the switches keep
        // their layout state.
        if (t.ret == "ok") {
            mTotal = t.pushaccept
            mAddFans = t.pushfollow
            mLike = t.pushlike
            mReply = t.pushdiscuss
            mPrivate = t.pushtalk
            mBottle = t.pushdriftbottle
            // When this changes the checked state, the checked-change listener from initListener
            // also shows or hides the category list.
            mSwitchTotal.isChecked = t.pushaccept == 1
            // The individual switches are always set from the server's values, whether or not
            // the master switch is on.
            if (t.pushaccept == 1) {
                // Only requests the permission; the result is not used here
                MyPermissionUtils.permissionNotifications(
                    this, object : OnPermissionListener {
                        override fun onPermission(
                            allGranted: Boolean,
                            grantedList: MutableList<String>,
                            deniedList: MutableList<String>
                        ) {

                        }
                    }
                )
            }
            mSwitchAddFans.isChecked = t.pushfollow == 1
            mSwitchLike.isChecked = t.pushlike == 1
            mSwitchReply.isChecked = t.pushdiscuss == 1
            mSwitchPrivate.isChecked = t.pushtalk == 1
            mSwitchBottle.isChecked = t.pushdriftbottle == 1
        }
    }

    private fun changePush(type: Int) {
        // The server always receives the full set. For example, with stored flags total 1, fans 1,
        // like 0, reply 1, private 1 and bottle 1, turning like on sends all six as 1 with type 2.
        viewModel.setPush(mTotal, mAddFans, mLike, mReply, mPrivate, mBottle, type)
    }

    override fun setPushSuccess(t: MessageNotifyEntity, type: Int) {
        // On success nothing is needed, because the field and switch already hold the new value.
        if (t.ret == "ok") {

        } else {
            ToastUtils.showLong(getNotEmptyString(t.error))
            if (type == TYPE_TOTAL) {
                // Each flag was already changed in onClick before the request, so the flag is
                // flipped back and the switch is set from it, putting both where they were before
                // the tap. For example, turning "like" on sets mLike to 1, and a failure then
                // resets mLike to 0 and unchecks mSwitchLike.
                mTotal = if (mTotal == 1) 0 else 1
                mSwitchTotal.isChecked = mTotal == 1
            } else if (type == TYPE_FOLLOW) {
                mAddFans = if (mAddFans == 1) 0 else 1
                mSwitchAddFans.isChecked = mAddFans == 1
            } else if (type == TYPE_LIKE) {
                mLike = if (mLike == 1) 0 else 1
                mSwitchLike.isChecked = mLike == 1
            } else if (type == TYPE_REPLY) {
                mReply = if (mReply == 1) 0 else 1
                mSwitchReply.isChecked = mReply == 1
            } else if (type == TYPE_PRIVATE) {
                mPrivate = if (mPrivate == 1) 0 else 1
                mSwitchPrivate.isChecked = mPrivate == 1
            } else if (type == TYPE_BOTTLE) {
                mBottle = if (mBottle == 1) 0 else 1
                mSwitchBottle.isChecked = mBottle == 1
            }
        }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.mIvBack -> finish()
            // A SwitchMaterial toggles itself before its click listener runs, so isChecked already
            // holds the state the user chose. The permission check runs whether the switch was
            // turned on or off.
            R.id.mSwitchTotal -> MyPermissionUtils.permissionNotifications(
                this, object : OnPermissionListener {
                    override fun onPermission(
                        allGranted: Boolean,
                        grantedList: MutableList<String>,
                        deniedList: MutableList<String>
                    ) {
                        // Only a granted permission updates mTotal and sends the request.
                        if (allGranted) {
                            mTotal = if (mSwitchTotal.isChecked) {
                                1
                            } else {
                                0
                            }
                            changePush(TYPE_TOTAL)
                        } else {
                            // When permission is denied the switch is forced off and the list
                            // hidden, but mTotal is left unchanged and nothing is sent to the
                            // server.
                            mSwitchTotal.isChecked = false
                            mLlMessageList.visibility = View.GONE
                        }
                    }
                }
            )
            R.id.mSwitchAddFans -> {
                // isChecked is already the new state here, because the switch toggled before this
                // click was delivered.
                mAddFans = if (mSwitchAddFans.isChecked) {
                    1
                } else {
                    0
                }
                changePush(TYPE_FOLLOW)
            }
            R.id.mSwitchLike -> {
                mLike = if (mSwitchLike.isChecked) {
                    1
                } else {
                    0
                }
                changePush(TYPE_LIKE)
            }
            R.id.mSwitchReply -> {
                mReply = if (mSwitchReply.isChecked) {
                    1
                } else {
                    0
                }
                changePush(TYPE_REPLY)
            }
            R.id.mSwitchPrivate -> {
                mPrivate = if (mSwitchPrivate.isChecked) {
                    1
                } else {
                    0
                }
                changePush(TYPE_PRIVATE)
            }
            R.id.mSwitchBottle -> {
                mBottle = if (mSwitchBottle.isChecked) {
                    1
                } else {
                    0
                }
                changePush(TYPE_BOTTLE)
            }
        }
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mSwitchTotal.setOnClickListener(this)
        mSwitchAddFans.setOnClickListener(this)
        mSwitchLike.setOnClickListener(this)
        mSwitchReply.setOnClickListener(this)
        mSwitchPrivate.setOnClickListener(this)
        mSwitchBottle.setOnClickListener(this)
        // This listener only controls the list's visibility and sends no request. Server updates
        // come from the click listener, so setting isChecked in getPushSetSuccess never triggers a
        // setPush call.
        mSwitchTotal.setOnCheckedChangeListener() { buttonView, isChecked ->
            if (isChecked) {
                mLlMessageList.visibility = View.VISIBLE
            } else {
                mLlMessageList.visibility = View.GONE
            }
        }
    }

    override fun setLayoutId(): Int {
        // BaseActivity takes the layout from here, and initView expects the views it looks up to
        // be in that layout.
        return R.layout.activity_message_notify
    }

}
