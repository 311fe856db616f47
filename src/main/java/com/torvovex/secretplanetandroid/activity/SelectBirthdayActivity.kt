/*
 * Second step of profile setup, and also the birthday editor: a year-month-day picker is embedded
 * in mFlTimePicker, preselected from the "time" extra and limited to dates from the epoch up to
 * now. Each pick updates mBirthday plus the formatted date and zodiac labels, and mBirthday is
 * what gets sent. On Next, the activity saves through SelectHeaderModel if "from" names
 * MineDetailsActivity; otherwise it passes name, gender and birthday on to SelectHeaderActivity. A
 * successful save stores the birthday in MyApplication and closes the screen.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.SelectHeaderEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.model.SelectHeaderModel
import com.torvovex.secretplanetandroid.service.ISelectHeaderView
import com.google.android.material.button.MaterialButton
import org.jaaksi.pickerview.picker.TimePicker
import java.util.Date

class SelectBirthdayActivity : BaseActivity(), View.OnClickListener, TimePicker.OnTimeSelectListener,
    ISelectHeaderView {
    override fun setLayoutId(): Int {
        return R.layout.activity_select_birthday
    }

    /*修改个人信息viewModel*/
    private val viewModel = SelectHeaderModel(this)

    /**
     * The literal is beyond Int range, so this is a Long, and the later toLong() calls change
     * nothing.
     */
    private var mSelectTime = 946684800000//默认2000-01-01
    private var mGender = 1//默认是男性
    private var mName: String = ""//名称
    /**
     * Seeded in initData with the preselected date, so pressing Next without touching the picker
     * still sends a birthday.
     */
    private var mBirthday: Long = 0L//最终的生日
    private lateinit var mIvBack: ImageView
    private lateinit var mTvNext: MaterialButton
    private lateinit var mFlTimePicker: FrameLayout
    /**
     * Compared with MineDetailsActivity's fully qualified class name to choose between editing and
     * first-time setup.
     */
    private var mFrom: String = ""//来源
    private lateinit var mTvBirthday: TextView
    private lateinit var mTvZodiac: TextView
    override fun initView() {
        mIvBack = findViewById(R.id.mIvBack)
        mTvNext = findViewById(R.id.mTvNext)
        mFlTimePicker = findViewById(R.id.mFlTimePicker)
        mTvBirthday = findViewById(R.id.mTvBirthday)
        mTvZodiac = findViewById(R.id.mTvZodiac)
    }

    override fun initData() {
        // A missing "time" extra keeps the default above.
        mSelectTime = intent.getLongExtra("time", mSelectTime)
        mFrom = getNotEmptyString(intent.getStringExtra("from"))
        // 7：年、月、日
        val pickerView = TimePicker.Builder(this, 7, this)
            .setHasNeedDialog(false)
            .setSelectedDate(mSelectTime)
            .setRangDate(0, System.currentTimeMillis())
            .create().view()
        // The picker is built without a dialog, so only its view is added to the frame; its range
        // ends at the current time, so future dates cannot be chosen.
        mFlTimePicker.addView(pickerView)

        mTvBirthday.text = getTime(mSelectTime)
        mBirthday = mSelectTime.toLong()
        mTvZodiac.text = TimeUtils.getZodiac(mSelectTime.toLong())

        // Name and gender are only carried through, either into the update request or to the next
        // screen.
        mGender = intent.getIntExtra("gender", 1)
        mName = getNotEmptyString(intent.getStringExtra("name"))
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mTvNext.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.mIvBack -> {
                finish()
            }
            R.id.mTvNext -> {
                // When launched from the details screen, only the update request is sent, and the
                // screen closes in updateUserInfoSuccess.
                if (mFrom == MineDetailsActivity::class.java.name) {
                    viewModel.updateUserBirthdayInfo(mName, mGender, mBirthday)
                } else {
                    val intent = Intent()
                    intent.setClass(this, SelectHeaderActivity::class.java)
                    intent.putExtra("name", mName)
                    intent.putExtra("gender", mGender)
                    intent.putExtra("birthday", mBirthday)
                    startActivity(intent)
                }
            }
        }
    }


    /**
     * Called for each picker change; date.time is epoch milliseconds, so the label, zodiac and
     * mBirthday stay in step.
     */
    override fun onTimeSelect(picker: TimePicker, date: Date) {
        mTvBirthday.text = getTime(date.time)
        mBirthday = date.time
        mTvZodiac.text = TimeUtils.getZodiac(date.time)
    }

    /**
     * Formats in the device's default time zone, so the default value is shown as 2000.01.01.
     */
    private fun getTime(time: Long): String {
        return TimeUtils.millis2String(time, "yyyy.MM.dd")
    }

    override fun updateUserInfoSuccess(t: UserInfoEntity) {
        if (t.ret == "ok") {
            // The stored birthday is the "yyyy-MM-dd" string sent to the server, as MineDetailsActivity
            // parses it. A reply that is not "ok" keeps the screen open with no message.
            MyApplication.setBirthday(TimeUtils.millis2String(mBirthday, "yyyy-MM-dd"))
            finish()
        }
    }

    override fun getHeadImageSuccess(t: SelectHeaderEntity) {

    }


}
