package com.torvovex.secretplanetandroid

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.SPUtils
import com.google.android.material.chip.ChipGroup
import com.torvovex.secretplanetandroid.activity.AddSayActivity
import com.torvovex.secretplanetandroid.activity.AnswerQuestionAgainActivity
import com.torvovex.secretplanetandroid.activity.LoginActivity
import com.torvovex.secretplanetandroid.activity.MainActivity
import com.torvovex.secretplanetandroid.activity.SMSVerifyActivity
import com.torvovex.secretplanetandroid.activity.SelectBirthdayActivity
import com.torvovex.secretplanetandroid.activity.SelectHeaderActivity
import com.torvovex.secretplanetandroid.activity.SelectSexActivity
import com.torvovex.secretplanetandroid.activity.SetNameActivity
import com.torvovex.secretplanetandroid.activity.SignInActivity
import com.torvovex.secretplanetandroid.activity.SplashActivity
import com.torvovex.secretplanetandroid.activity.WebActivity
import com.torvovex.secretplanetandroid.event.NotifyFragmentDataEvent
import com.torvovex.secretplanetandroid.fragment.AnswerQuestionDialogFragment
import com.torvovex.secretplanetandroid.fragment.ChatFragment
import com.torvovex.secretplanetandroid.fragment.FriendFragment
import com.torvovex.secretplanetandroid.fragment.MainFragment
import com.torvovex.secretplanetandroid.fragment.PersonalCenterFragment
import com.torvovex.secretplanetandroid.service.WebSocketManager
import com.torvovex.secretplanetandroid.util.FileUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale

/** Start, phone login, sign-up profile, personality test, main screen; and the rules login rests on. */
class StartLoginJobsTest : StandInTest() {

    @Before
    fun loggedOut() {
        SPUtils.getInstance().clear() // kept in memory by SPUtils across tests
        // An empty token means no session from an earlier test carries into this one.
        MyApplication.userToken = ""
        MyApplication.gender = 0
        // Only startConsentConfigUpdateDownloadAndRoute sets a build number of its own before
        // opening the splash screen.
        store.newestBuildNo = 0
    }

    /**
     * Opens the activity that an explicit intent names, as startActivity would; an intent without
     * a component fails on the !!.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(intent: Intent): T = open(Class.forName(intent.component!!.className) as Class<T>, intent)

    private inline fun <reified T : Activity> open(): T = open(Intent(app, T::class.java))

    /**
     * nextStartedActivity takes the intent off the shadow's queue, so each expected route is read
     * once; a second call gives the following intent or null.
     */
    private fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /**
     * Gives a fresh mobile per call: "139" plus the store's next id padded to eight digits, so id
     * 42 gives 13900000042.
     */
    private fun newPhone() = "139" + store.nextId().toString().padStart(8, '0')

    /** The text of the last toast (ToastUtils puts it in a view of its own). */
    private fun toast(): String {
        // Runs posted work first, so a toast shown from a network callback is there to read.
        shadowOf(Looper.getMainLooper()).idle()
        // Walks the view depth-first and collects every TextView's text.
        fun texts(v: android.view.View?): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        // Takes the first non-empty text in the toast's own view, then falls back to the plain
        // toast text, then to "" when there was no toast.
        return texts(ShadowToast.getLatestToast()?.view).firstOrNull { it.isNotEmpty() } ?: ShadowToast.getTextOfLatestToast().orEmpty()
    }

    /**
     * single() throws unless exactly one dialog is showing, which keeps a click from landing on a
     * stale dialog.
     */
    private fun clickDialogButton(activity: Activity, id: Int) =
        dialogs(activity).single().dialog!!.findViewById<TextView>(id).performClick()

    /** The SMS screen for [phone] after the server issued its code. */
    private fun smsScreen(phone: String): SMSVerifyActivity {
        // Clearing toasts here means the wait below counts only what this screen shows.
        ShadowToast.reset()
        val activity = open<SMSVerifyActivity>(Intent(app, SMSVerifyActivity::class.java).putExtra("phone", phone))
        // The countdown label means a code was issued; any toast means the request was refused or
        // failed.
        waitFor { activity.findViewById<TextView>(R.id.mTvTryAgain).text == "60秒后重发" || ShadowToast.shownToastCount() > 0 }
        return activity
    }

    private fun typeCode(activity: SMSVerifyActivity, code: String): Intent? {
        // Returns the intent started after the code is typed, or null when a toast came first;
        // setting the text is the only input given, with no button pressed.
        ShadowToast.reset()
        activity.findViewById<EditText>(R.id.mEtCode).setText(code)
        // peek leaves the intent queued so that the next line can take it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0 }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun startConsentConfigUpdateDownloadAndRoute() {
        store.newestBuildNo = 2026090100
        store.updateContent = "新版本：修复了一些问题"
        // A 70,000-byte pattern rather than zeros, so a truncated or shifted download fails the
        // byte comparison.
        store.apk = ByteArray(70_000) { (it * 7).toByte() }
        val splash = open<SplashActivity>()
        waitFor { dialogs(splash).isNotEmpty() }
        // The first dialog is the consent dialog; its right button agrees.
        clickDialogButton(splash, R.id.mBtnRight) // 同意

        waitFor { WebSocketManager.url == StandIn.server.push.url && dialogs(splash).isNotEmpty() }
        assertTrue(describe(splash), describe(splash).contains("新版本：修复了一些问题"))
        clickDialogButton(splash, R.id.mBtnRight) // 更新
        val apk = File(FileUtils.getDownloadUrl(splash) + "/chatdack.apk")
        // Waits until the file reaches full size before comparing bytes, since the download runs
        // off the main thread.
        waitFor { apk.length() == store.apk.size.toLong() }
        assertArrayEquals(store.apk, apk.readBytes())

        // Next start: no consent again; the update is declined and the app goes on to login.
        val again = open<SplashActivity>()
        waitFor { dialogs(again).isNotEmpty() }
        clickDialogButton(again, R.id.mBtnLeft) // 取消
        // Lets the splash screen's delayed routing run before reading where it went.
        settle(1000)
        assertEquals(LoginActivity::class.java.name, next(again).component!!.className)

        // Drops leftover intents so the offline start is judged only by its own route.
        shadowOf(app).clearNextStartedActivities()
        offline { // no answer to the version check: start-up still goes on to login
            val third = open<SplashActivity>()
            // Settling inside the condition lets delayed runnables fire while the failed version
            // check is awaited.
            waitFor { settle(200); shadowOf(third).peekNextStartedActivity() != null }
            assertEquals(LoginActivity::class.java.name, next(third).component!!.className)
        }
    }

    @Test
    fun phoneLoginWithSmsCode() {
        val login = open<LoginActivity>()
        login.findViewById<android.view.View>(R.id.mLlPhoneLogin).performClick()
        assertNull(shadowOf(login).nextStartedActivity)
        // Without the agreement ticked, the login button starts nothing and shows this toast.
        assertEquals("请阅读并同意我们的用户协议与隐私政策", toast())
        val agreement = login.findViewById<TextView>(R.id.mTvAgreement)
        (agreement.text as Spanned).getSpans(0, agreement.text.length, ClickableSpan::class.java)[0].onClick(agreement)
        assertEquals(WebActivity::class.java.name, next(login).component!!.className)
        login.findViewById<android.view.View>(R.id.mRbAgreement).performClick()
        login.findViewById<android.view.View>(R.id.mLlPhoneLogin).performClick()

        val signIn = open<SignInActivity>(next(login))
        val phone = newPhone()
        signIn.findViewById<EditText>(R.id.mEtPhone).setText(phone)
        signIn.findViewById<android.view.View>(R.id.mTvNext).performClick()

        val sms = open<SMSVerifyActivity>(next(signIn))
        // The code is read from the store only after the countdown shows it was issued.
        waitFor { sms.findViewById<TextView>(R.id.mTvTryAgain).text == "60秒后重发" }
        val route = typeCode(sms, store.smsCodes.getValue(phone).code)!!

        // A new user without a name is routed on to SetNameActivity.
        assertEquals(SetNameActivity::class.java.name, route.component!!.className)
        // The token the app keeps must map to the user the store created for this phone.
        assertEquals(store.userByMobile(phone)!!.id, store.sessions[MyApplication.userToken])
    }

    @Test
    fun signUpProfileSavedThenMain() {
        // An empty nickname and gender 0 stand for an account that has just signed up.
        val user = signIn("", gender = 0, asApp = true)
        val setName = open<SetNameActivity>()
        setName.findViewById<EditText>(R.id.mEtName).setText("小行星")
        setName.findViewById<android.view.View>(R.id.mTvNext).performClick()
        val sex = open<SelectSexActivity>(next(setName))
        sex.findViewById<android.view.View>(R.id.mLlGirl).performClick()
        sex.findViewById<android.view.View>(R.id.mTvNext).performClick()
        val birthday = open<SelectBirthdayActivity>(next(sex))
        (birthday.findViewById<ViewGroup>(R.id.mFlTimePicker).getChildAt(0) as DatePicker).updateDate(1998, 7, 20)
        assertEquals("1998.08.20", birthday.findViewById<TextView>(R.id.mTvBirthday).text.toString())
        assertEquals("狮子座", birthday.findViewById<TextView>(R.id.mTvZodiac).text.toString())
        birthday.findViewById<android.view.View>(R.id.mTvNext).performClick()

        val header = open<SelectHeaderActivity>(next(birthday))
        val grid = header.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The nine avatars load from the server; pressing next before then would save no choice.
        waitFor { grid.adapter!!.itemCount == 9 }
        header.findViewById<android.view.View>(R.id.mTvNext).performClick()
        waitFor { shadowOf(header).peekNextStartedActivity() != null }

        assertEquals(MainActivity::class.java.name, next(header).component!!.className)
        assertEquals("小行星", user.nickname)
        assertEquals(2, user.gender)
        assertEquals("1998-08-20", user.birthday)
        // No avatar was tapped, yet a head URL is saved.
        assertTrue(user.headUrl.isNotEmpty())
    }

    @Test
    fun personalityTestAnswersBecomeChips() {
        val user = signIn("测试者", gender = 1, asApp = true)
        val again = open<AnswerQuestionAgainActivity>()
        again.findViewById<android.view.View>(R.id.mTvTryAgain).performClick()
        // A lambda, because the dialog fragment is created only after the request answers and must
        // be looked up again on each check.
        val dialog = { again.supportFragmentManager.fragments.filterIsInstance<AnswerQuestionDialogFragment>().firstOrNull() }
        // A title starting with "吸引力自测 1/" means the first question is shown.
        waitFor { dialog()?.dialog?.findViewById<TextView>(R.id.mTvTitle)?.text?.startsWith("吸引力自测 1/") == true }
        val view = dialog()!!.dialog!!.window!!.decorView
        repeat(4) { // single choice: the first answer each time
            val list = view.findViewById<RecyclerView>(R.id.mRecyclerView)
            // Measuring and laying out makes the RecyclerView bind its rows; without it
            // findViewHolderForAdapterPosition returns null.
            list.measure(0, 0); list.layout(0, 0, 1000, 1000)
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        }
        repeat(2) { // cards: the second card, then next
            view.findViewById<ChipGroup>(R.id.mCardGroup).getChildAt(1).performClick()
            view.findViewById<android.view.View>(R.id.mTvNext).performClick()
        }
        waitFor { again.isFinishing }

        assertEquals("ESTJ", user.mbti)
        assertEquals(listOf("电影"), user.hobbies)
        val shown = open<AnswerQuestionAgainActivity>()
        val chips = shown.findViewById<ChipGroup>(R.id.mCardGroup)
        waitFor { chips.childCount == 3 }
        // Reopened, the screen shows the type first, then the chips 交朋友 and 电影.
        assertEquals(listOf("ESTJ", "交朋友", "电影"), (0 until 3).map { (chips.getChildAt(it) as TextView).text.toString() })
    }

    /**
     * Counts NotifyFragmentDataEvent posts that carry hasNotifyData, which the test treats as
     * re-taps of the current tab.
     */
    class Seen {
        var retaps = 0
        @Subscribe fun on(event: NotifyFragmentDataEvent) { if (event.hasNotifyData) retaps++ }
    }

    @Test
    fun signedInStartOpensMainWithFourTabs() {
        val user = signIn("老用户", gender = 1, asApp = true)
        // With consent already stored the splash screen shows no privacy dialog and routes on by
        // itself.
        SPUtils.getInstance().put("HAS_AGREE", true)
        val splash = open<SplashActivity>()
        waitFor { settle(200); shadowOf(splash).peekNextStartedActivity() != null }
        val main = open<MainActivity>(next(splash))

        val pager = main.findViewById<ViewPager>(R.id.mViewPager)
        // getItem is called directly, so this checks the pager's page order without showing the
        // pages.
        val pages = (0 until 4).map { (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(it).javaClass }
        assertEquals(listOf(MainFragment::class.java, FriendFragment::class.java, ChatFragment::class.java,
            PersonalCenterFragment::class.java), pages)
        val bar = main.findViewById<ViewGroup>(R.id.mLlContent)
        // Bar child 2 opens AddSayActivity instead of a page, so bar child 4 selects page 3: bar
        // indices are not page indices.
        bar.getChildAt(2).performClick()
        assertEquals(AddSayActivity::class.java.name, next(main).component!!.className)
        bar.getChildAt(4).performClick()
        assertEquals(3, pager.currentItem)
        // The user id arrives from the server after the personal page asks for it.
        waitFor { MyApplication.userId == user.id }

        val seen = Seen()
        EventBus.getDefault().register(seen)
        bar.getChildAt(1).performClick()
        assertEquals(1, pager.currentItem)
        // The first tap on a tab only switches pages and posts no re-tap event.
        assertEquals(0, seen.retaps)
        bar.getChildAt(1).performClick()
        EventBus.getDefault().unregister(seen)
        // A second tap on the tab already shown posts exactly one event with hasNotifyData.
        assertEquals(1, seen.retaps)
    }

    @Test
    fun mainScreenOpensWhereTheDecimalSeparatorIsAComma() {
        signIn("Lena", gender = 2, asApp = true)
        val locale = Locale.getDefault()
        // Under Locale.GERMANY numbers format with a decimal comma; the test checks that
        // MainActivity still builds its SurfaceView.
        Locale.setDefault(Locale.GERMANY)
        try {
            val main = open<MainActivity>()
            assertTrue(main.findViewById<ViewGroup>(R.id.mLlSurfaceView).getChildAt(0) is com.torvovex.secretplanetandroid.view.SurfaceView)
        } finally {
            // The default locale is process-wide, so it is put back for the tests that follow.
            Locale.setDefault(locale)
        }
    }

    @Test
    fun wrongCodeAndTooFrequentRequestAreRefusedAndShown() {
        val phone = newPhone()
        val first = smsScreen(phone)
        val code = store.smsCodes.getValue(phone).code
        val second = smsScreen(phone)
        // Asking again for the same phone straight away is refused, and the retry label comes back
        // at once.
        assertEquals("验证码发送太频繁，请稍后再试", toast())
        assertEquals("重新发送", second.findViewById<TextView>(R.id.mTvTryAgain).text.toString())

        // Picks a code that surely differs from the issued one: 000000, or 111111 if 000000 was
        // issued.
        assertNull(typeCode(first, if (code == "000000") "111111" else "000000"))
        assertEquals("验证码错误", toast())
        assertEquals("", MyApplication.userToken)
        // A wrong attempt leaves the issued code in place, so the user can still type the right
        // one.
        assertEquals(code, store.smsCodes.getValue(phone).code)

        offline { // no answer: the code request and the login are shown as failed too
            // A fresh phone, so the refusal seen above cannot be what shows here.
            val sms = smsScreen(newPhone())
            assertEquals("网络异常，请稍后再试", toast())
            assertEquals("重新发送", sms.findViewById<TextView>(R.id.mTvTryAgain).text.toString())
            ShadowToast.reset()
            assertNull(typeCode(sms, "123456"))
            assertEquals("网络异常，请稍后再试", toast())
        }
    }

    @Test
    fun emptyPhoneNumberIsRefused() {
        val signIn = open<SignInActivity>()
        // The next button stays disabled while the phone field is empty, so the empty number is
        // sent by opening the SMS screen directly.
        assertFalse(signIn.findViewById<android.view.View>(R.id.mTvNext).isEnabled)
        val sms = smsScreen("")
        assertEquals("手机号码无效", toast())
        assertEquals("重新发送", sms.findViewById<TextView>(R.id.mTvTryAgain).text.toString())
        // The refusal must leave no code stored under an empty phone.
        assertTrue(store.smsCodes.keys.none { it.isEmpty() })
    }

    @Test
    fun secondLoginReusesTheUserAndGoesToMain() {
        val phone = newPhone()
        typeCode(smsScreen(phone), store.smsCodes.getValue(phone).code)
        val user = store.userByMobile(phone)!!
        val firstToken = MyApplication.userToken
        // With gender set on the stored user, the test expects this login to route to MainActivity
        // rather than SetNameActivity.
        user.gender = 1

        val route = typeCode(smsScreen(phone), store.smsCodes.getValue(phone).code)!!

        assertEquals(MainActivity::class.java.name, route.component!!.className)
        // Each login makes a new session token, yet it maps to the same user, and the phone still
        // has exactly one user.
        assertNotEquals(firstToken, MyApplication.userToken)
        assertEquals(user.id, store.sessions[MyApplication.userToken])
        assertEquals(1, store.users.values.count { it.mobile == phone })
    }
}
