/*
 * Drives the profile side of the app through Robolectric: the personal center and profile edits,
 * fans, follows and gifts, push switches, the cache screen, teen mode, the block list, the about
 * page, logging out and deleting the account. Each test writes users and relations straight into
 * the server's store, with follows, likes and blocks kept as "first id/second id" strings. It then
 * opens a screen, taps its views and waits until both the store and the shown text agree. The
 * private helpers at the end find what a tap produced: the next started activity of a type, a
 * dialog fragment's view, a list row by its text, and a view tree's text flattened to one string.
 */
package com.torvovex.secretplanetandroid

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SPUtils
import com.google.android.material.switchmaterial.SwitchMaterial
import com.torvovex.secretplanetandroid.activity.AIPlanetActivity
import com.torvovex.secretplanetandroid.activity.AboutAppActivity
import com.torvovex.secretplanetandroid.activity.After18Activity
import com.torvovex.secretplanetandroid.activity.BlackListActivity
import com.torvovex.secretplanetandroid.activity.CacheManagerActivity
import com.torvovex.secretplanetandroid.activity.CancelAccountActivity
import com.torvovex.secretplanetandroid.activity.FansActivity
import com.torvovex.secretplanetandroid.activity.FollowActivity
import com.torvovex.secretplanetandroid.activity.LoginActivity
import com.torvovex.secretplanetandroid.activity.MainActivity
import com.torvovex.secretplanetandroid.activity.MessageNotifyActivity
import com.torvovex.secretplanetandroid.activity.MineDetailsActivity
import com.torvovex.secretplanetandroid.activity.MyGifListActivity
import com.torvovex.secretplanetandroid.activity.SelectBirthdayActivity
import com.torvovex.secretplanetandroid.activity.SettingActivity
import com.torvovex.secretplanetandroid.activity.WebActivity
import com.torvovex.secretplanetandroid.download.DownLoadFileCallback
import com.torvovex.secretplanetandroid.download.DownloadTask
import com.torvovex.secretplanetandroid.download.ExecutorServiceUtils
import com.torvovex.secretplanetandroid.download.FileDownLoadInfo
import com.torvovex.secretplanetandroid.fragment.After18PasswordDialogFragment
import com.torvovex.secretplanetandroid.fragment.PersonalCenterFragment
import com.torvovex.secretplanetandroid.fragment.SelectHeaderDialogFragment
import com.torvovex.secretplanetandroid.fragment.SetNickNameDialogFragment
import com.torvovex.secretplanetandroid.fragment.SetSignDialogFragment
import com.torvovex.secretplanetandroid.util.FileUtils
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.Discussion
import standin.Post
import standin.User
import java.io.File

/** My profile, fans/follows/gifts, settings, log out and delete account, against the stand-in. */
class MeJobsTest : StandInTest() {

    @Test
    fun myProfileShowsCountsAndListsAndSavesEdits() {
        // Mira starts with a birthday of 2000-01-01, so picking 1996-05-20 later is a visible
        // change both in the store and on screen.
        val me = signIn("Mira", 2, asApp = true).apply { birthday = "2000-01-01" }
        val fan = signIn("Fanny")
        // The follow string is follower then followed, so Fanny becomes Mira's only fan and the
        // center's fan count should read "1".
        store.follows += "${fan.id}/${me.id}"
        post(me, "my own words")
        // Likes are kept as "user id/post id"; this puts Fanny's post on Mira's liked page.
        store.likes += "${me.id}/${post(fan, "a post I like").id}"
        val talked = post(fan, "a post I answered")
        // A Discussion by Mira under Fanny's post is what places that post on Mira's answered
        // page.
        Discussion(store.nextId().toString(), talked.id, me.id, "my answer", "").also { store.discussions[it.id] = it }

        val main = open(MainActivity::class.java)
        // Child 4 of the bottom bar opens PersonalCenterFragment; single() fails the test if the
        // tap added none or more than one.
        main.findViewById<ViewGroup>(R.id.mLlContent).getChildAt(4).performClick()
        val center = main.supportFragmentManager.fragments.filterIsInstance<PersonalCenterFragment>().single()
        waitFor { center.text(R.id.mTvFans) == "1" && center.text(R.id.mTvName) == "Mira" }
        // The center's child fragments are its three list pages, taken in order: own posts,
        // answered posts and liked posts, as the next wait checks.
        val pages = center.childFragmentManager.fragments.map { it.requireView() }
        waitFor { "my own words" in textOf(pages[0]) && "a post I answered" in textOf(pages[1]) && "a post I like" in textOf(pages[2]) }

        // Tapping the head image starts MineDetailsActivity; opened() picks it out of the
        // activities that main has started.
        center.requireView().findViewById<View>(R.id.mIvHeader).performClick()
        val details = opened<MineDetailsActivity>(main)
        details.findViewById<View>(R.id.mLlNickName).performClick()
        dialogView<SetNickNameDialogFragment>(details).apply {
            findViewById<EditText>(R.id.mEtName).setText("Mira Nova")
            findViewById<View>(R.id.mTvSave).performClick()
        }
        // A saved nickname has to reach both the store's user and MyApplication.nickName.
        waitFor { me.nickname == "Mira Nova" && MyApplication.nickName == "Mira Nova" }
        details.findViewById<View>(R.id.mLlSign).performClick()
        dialogView<SetSignDialogFragment>(details).apply {
            findViewById<EditText>(R.id.mEtSign).setText("stars at night")
            findViewById<View>(R.id.mTvSave).performClick()
        }
        // The signature also has to show on the center fragment, which stays alive behind the
        // details screen.
        waitFor { me.signature == "stars at night" && center.text(R.id.mTvSign) == "stars at night" }
        details.findViewById<View>(R.id.mLlHeader).performClick()
        dialogView<SelectHeaderDialogFragment>(details).apply {
            val heads = findViewById<RecyclerView>(R.id.mRecyclerView)
            // The head list fills asynchronously, so its first row is tapped only once a row has
            // been laid out.
            waitFor { heads.childCount > 0 }
            heads.getChildAt(0).performClick()
            findViewById<View>(R.id.mTvSave).performClick()
        }
        waitFor { me.headUrl.isNotEmpty() && MyApplication.headUrl == me.headUrl }
        details.findViewById<View>(R.id.mLlBirthday).performClick()
        val birthday = opened<SelectBirthdayActivity>(details)
        // The picker is the first child of mFlTimePicker; DatePicker months count from zero, so
        // month 4 is May and the saved birthday becomes "1996-05-20".
        birthday.findViewById<ViewGroup>(R.id.mFlTimePicker).getChildAt(0).let { it as DatePicker }.updateDate(1996, 4, 20)
        birthday.findViewById<View>(R.id.mTvNext).performClick()
        // Saving finishes SelectBirthdayActivity and writes the new date to the store.
        waitFor { birthday.isFinishing && me.birthday == "1996-05-20" }

        // Shown again after a reload: the profile screen opened anew, and the server's copy.
        val again = open(MineDetailsActivity::class.java)
        assertEquals("Mira Nova", again.text(R.id.mTvNickName))
        assertEquals("stars at night", again.text(R.id.mTvSign))
        assertEquals("1996-05-20", again.text(R.id.mTvBirthday))
        assertEquals("Mira Nova", center.text(R.id.mTvName))
        // The test expects userid "0" to answer with the caller's own profile, so this reads back
        // what the server stored.
        assertEquals("1996-05-20", api(me, "SPGetUserInfo", "userid" to "0")["birthday"].asString)
    }

    @Test
    fun fansFollowsAndGiftsReceived() {
        val me = signIn("Ann", asApp = true)
        val fan = signIn("Bo")
        val idol = signIn("Cy")
        // Bo follows Ann and Ann follows Cy, so Bo is on Ann's fans list and Cy is on her follows
        // list.
        store.follows += "${fan.id}/${me.id}"
        store.follows += "${me.id}/${idol.id}"
        fan.coins = 10
        // Bo's coins are set before the gift call, which must answer "ok"; gift id 1 then shows on
        // Ann's gift list as the row named 玫瑰, with the sender's name in it.
        assertEquals("ok", api(fan, "SPPrivateTalkGift", "touserid" to me.id, "gifttype" to "1", "giftid" to "1")["ret"].asString)

        val fans = open(FansActivity::class.java)
        val fanRow = row(fans, "Bo")
        // A fan who is not followed back shows the follow label, written with a space in it;
        // tapping it must add the follow in the store and turn the label to "已关注".
        assertEquals("关 注", fanRow.text(R.id.mTvFollow))
        fanRow.findViewById<View>(R.id.mTvFollow).performClick()
        // row() is called again because the list may rebind its rows after the change.
        waitFor { store.follows(me.id, fan.id) && row(fans, "Bo").text(R.id.mTvFollow) == "已关注" }

        val follows = open(FollowActivity::class.java)
        val idolRow = row(follows, "Cy")
        assertEquals("已关注", idolRow.text(R.id.mTvFollow))
        // Tapping a followed user's label unfollows: the store loses the follow and the label goes
        // back to "关 注".
        idolRow.findViewById<View>(R.id.mTvFollow).performClick()
        waitFor { !store.follows(me.id, idol.id) && row(follows, "Cy").text(R.id.mTvFollow) == "关 注" }

        val gifts = open(MyGifListActivity::class.java)
        assertTrue(textOf(row(gifts, "玫瑰")).contains("Bo"))
    }

    @Test
    fun pushSwitchesAreSavedAndFlipBackWhenRefused() {
        val me = signIn("Dee", asApp = true)
        // The notification permission is granted before the screen opens, and both switches are
        // then expected to come up checked.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val screen = open(MessageNotifyActivity::class.java)
        val bottle = screen.findViewById<SwitchMaterial>(R.id.mSwitchBottle)
        val like = screen.findViewById<SwitchMaterial>(R.id.mSwitchLike)
        waitFor { bottle.isChecked && like.isChecked }

        bottle.performClick()
        // Turning one switch off saves 0 under its own key only; pushlike keeps its 1.
        waitFor { me.push["pushdriftbottle"] == 0 }
        assertEquals(1, me.push["pushlike"])

        // With the session removed, the next save is refused: the switch shows the tap at once,
        // then flips back to checked, and the stored value stays 1.
        store.sessions.remove(tokenOf(me))
        like.performClick()
        assertFalse(like.isChecked)
        waitFor { like.isChecked }
        assertEquals(1, me.push["pushlike"])
    }

    @Test
    fun cacheIsMeasuredAndCleared() {
        // The cache folder is emptied first, so the measured size counts only the test's file.
        File(PathUtils.getInternalAppCachePath()).listFiles()!!.forEach { it.deleteRecursively() }
        File(PathUtils.getInternalAppCachePath(), "old.bin").writeBytes(ByteArray(2048))
        val screen = open(CacheManagerActivity::class.java)
        // 2048 bytes are 2048 / 1024 = 2 KB, shown with three decimals as "2.000KB".
        assertEquals("2.000KB", screen.text(R.id.mTvAppCache))
        screen.findViewById<View>(R.id.mMcAppClear).performClick()
        // Clearing and measuring again are checked straight after the tap, with no wait, and the
        // folder must then be empty.
        assertEquals("0B", screen.text(R.id.mTvAppCache))
        assertEquals(0, File(PathUtils.getInternalAppCachePath()).listFiles()!!.size)
    }

    @Test
    fun teenModeTurnsOnWithAPasswordTypedTwiceAndOffOnlyWithTheRightOne() {
        val me = signIn("Eve", asApp = true)
        val screen = open(After18Activity::class.java)
        // The agreement box is ticked before the start button, which then shows
        // After18PasswordDialogFragment.
        screen.findViewById<View>(R.id.mRbAgreement).performClick()
        screen.findViewById<View>(R.id.mBtnStart).performClick()
        val pad = dialogView<After18PasswordDialogFragment>(screen)
        val code = pad.findViewById<EditText>(R.id.mEtCode)
        // After a first four-digit entry, the dialog's title asks for the password again.
        code.setText("1234")
        assertEquals("请再次输入", pad.text(R.id.mTvTitle))
        // A second entry that differs gives the mismatch toast and leaves youngMode at 0.
        code.setText("1243")
        waitFor { lastToast() == "两次密码输入不一致" }
        assertEquals(0, me.youngMode)
        // The field is emptied before each new entry; typing "1234" again matches the first entry
        // and turns teen mode on, both in the store and under USER_AFTER_18 in SPUtils.
        code.setText("")
        code.setText("1234")
        waitFor { me.youngMode == 1 && SPUtils.getInstance().getInt("USER_AFTER_18") == 1 }
        // With the mode on, the start button's label becomes close_18.
        assertEquals(screen.getString(R.string.close_18), screen.text(R.id.mBtnStart))

        // Pressing the button again opens the same dialog, which asks for the password before the
        // mode is turned off.
        screen.findViewById<View>(R.id.mBtnStart).performClick()
        val verify = dialogView<After18PasswordDialogFragment>(screen).findViewById<EditText>(R.id.mEtCode)
        verify.setText("9999")
        // A wrong password shows the error toast, keeps the mode on and leaves the dialog showing.
        waitFor { lastToast() == "密码错误" }
        assertEquals(1, me.youngMode)
        assertTrue(After18PasswordDialogFragment.instance.dialog!!.isShowing)
        verify.setText("")
        verify.setText("1234")
        // Only the password set earlier turns the mode off in both places and brings back the
        // open_18 label.
        waitFor { me.youngMode == 0 && SPUtils.getInstance().getInt("USER_AFTER_18") == 0 }
        assertEquals(screen.getString(R.string.open_18), screen.text(R.id.mBtnStart))
    }

    @Test
    fun unblockedUserLeavesTheBlockListAndTheirPostsReturnToTheFeed() {
        val me = signIn("Finn", asApp = true)
        val other = signIn("Gus")
        post(other, "back in the square")
        // The block string is blocker then blocked; Finn's square answer must then leave out Gus's
        // post.
        store.blocks += "${me.id}/${other.id}"
        assertFalse(api(me, "SPGetSquare").toString().contains("back in the square"))

        val screen = open(BlackListActivity::class.java)
        row(screen, "Gus").findViewById<View>(R.id.mTvCancelBlack).performClick()
        // The tap has to remove the block from the store and Gus's row from the list; after that,
        // the square shows the post again.
        waitFor { !store.blocked(me.id, other.id) && "Gus" !in textOf(screen.findViewById(R.id.mRecyclerView)) }
        assertTrue(api(me, "SPGetSquare").toString().contains("back in the square"))
    }

    @Test
    fun twoQuickUnblocksEachTakeTheirOwnRow() {
        val me = signIn("Ivy", asApp = true)
        val (jon, kai) = listOf(signIn("Jon"), signIn("Kai"))
        store.blocks += "${me.id}/${jon.id}"
        store.blocks += "${me.id}/${kai.id}"
        val screen = open(BlackListActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Both rows are waited for before the first two laid-out children are captured; the same
        // view objects are tapped later, even after the list has changed.
        row(screen, "Jon"); row(screen, "Kai")
        val (top, below) = listOf(list.getChildAt(0), list.getChildAt(1))
        top.findViewById<View>(R.id.mTvCancelBlack).performClick()
        // Polls until the first unblock reaches the store, so the second tap comes while the first
        // answer is still waiting to be handled.
        while (store.blocked(me.id, jon.id) && store.blocked(me.id, kai.id)) Thread.sleep(20)
        Thread.sleep(300) // the top row's answer waits on the main looper; the row below is tapped before it is handled
        below.findViewById<View>(R.id.mTvCancelBlack).performClick()
        // Each tap must unblock its own user and remove its own row, even though the rows shift
        // when one of them goes.
        waitFor { !store.blocked(me.id, jon.id) && !store.blocked(me.id, kai.id) && "Kai" !in textOf(list) }
        assertFalse("Jon" in textOf(list))
    }

    @Test
    fun aboutShowsVersionUpdatesAgreementAndDebugLog() {
        signIn("Hana", asApp = true)
        // newestBuildNo is above the versionCode the debug log reports, and the update check is
        // expected to offer the newer build with this text and file.
        store.newestBuildNo = 2026081899
        store.updateContent = "a newer planet"
        // The apk body is 4096 bytes, each one the low byte of its index, so a finished download
        // has exactly that length.
        store.apk = ByteArray(4096) { it.toByte() }
        val about = open(AboutAppActivity::class.java)
        assertTrue(about.text(R.id.mTvVersion).startsWith(about.getString(R.string.version)))

        about.findViewById<View>(R.id.mLlVersionUpdate).performClick()
        dialogView<MyDialogFragment>(about).apply {
            assertTrue("a newer planet" in textOf(this))
            // The right button starts the download, which lands as chatdack.apk in the folder that
            // FileUtils.getDownloadUrl gives.
            findViewById<View>(R.id.mBtnRight).performClick()
        }
        val apk = File(FileUtils.getDownloadUrl(about), "chatdack.apk")
        waitFor { apk.length() == 4096L }
        var finished: Boolean? = null // a file the server doesn't have is a failed download
        // A DownloadTask runs straight on ExecutorServiceUtils for a path the server lacks; its
        // callback stores isSuccess, and the wait needs that value set before the check.
        ExecutorServiceUtils.execute(DownloadTask("apkGone", StandIn.server.root + "files/gone.apk", object : DownLoadFileCallback {
            override fun onFinish(isSuccess: Boolean, downLoadInfo: FileDownLoadInfo) { finished = isSuccess }
        }))
        waitFor { finished != null }
        assertEquals(false, finished)

        about.findViewById<View>(R.id.mLlUserAgreement).performClick()
        val web = opened<WebActivity>(about)
        // The user agreement opens WebActivity, titled with the user_agreement string.
        assertEquals(about.getString(R.string.user_agreement), web.text(R.id.mTvTitle))

        // Nine taps on mView open AIPlanetActivity, whose log text includes the app's versionCode.
        repeat(9) { about.findViewById<View>(R.id.mView).performClick() }
        val log = opened<AIPlanetActivity>(about)
        assertTrue(log.text(R.id.mTvContent).contains("versionCode = 2026081821"))
    }

    @Test
    fun logOutEndsTheSessionAndReturnsToLogin() {
        val me = signIn("Ivy", asApp = true)
        val token = tokenOf(me)
        val settings = open(SettingActivity::class.java)
        settings.findViewById<View>(R.id.mBtnOutLogin).performClick()
        dialogView<MyDialogFragment>(settings).findViewById<View>(R.id.mBtnRight).performClick()
        // Waits for the server to drop the session, then checks that LoginActivity was started and
        // that the token, the saved token and the nickname are all empty.
        waitFor { !store.sessions.containsKey(token) }
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertEquals("", MyApplication.userToken)
        assertEquals("", SPUtils.getInstance().getString("USER_TOKEN"))
        assertEquals("", MyApplication.nickName)
    }

    @Test
    fun deletedAccountIsForgottenAndItsOldTokenRefused() {
        val me = signIn("Jon", asApp = true)
        val friend = signIn("Kim")
        post(me, "soon gone")
        store.follows += "${me.id}/${friend.id}"
        val token = tokenOf(me)
        val screen = open(CancelAccountActivity::class.java)
        waitFor { screen.text(R.id.mTvName) == "Jon" }
        // The screen shows "Jon" and a count of 1 before deletion, with one post and one follow
        // set up.
        assertEquals("1", screen.text(R.id.mTvCount))

        screen.findViewById<View>(R.id.mRbAgreement).performClick()
        screen.findViewById<View>(R.id.mTvCancelAccount).performClick()
        // Deletion is confirmed with the dialog's right button after the agreement box has been
        // ticked.
        dialogView<MyDialogFragment>(screen).findViewById<View>(R.id.mBtnRight).performClick()
        // Waits both for the user's removal from the store and for a started activity, which must
        // be LoginActivity.
        waitFor { !store.users.containsKey(me.id) && shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // Deleting the account also removes the user's posts and every follow string that has the
        // user's id on either side of the slash.
        assertTrue(store.posts.values.none { it.userId == me.id } && store.follows.none { me.id in it.split('/') })
        // The old token no longer works: the call answers "fail" and no session remains for it.
        assertEquals("fail", api(null, "SPGetUserInfo", "usertoken" to token, "userid" to "0")["ret"].asString)
        assertNull(store.sessions[token])
    }

    /**
     * Builds a post with the next store id and planet "102" and stores it; callers use the
     * returned post's id for likes and discussions.
     */
    private fun post(author: User, content: String): Post =
        Post(store.nextId().toString(), author.id, "102", content).also { store.posts[it.id] = it }

    /** The activity of type [T] that [from] has started, created and shown. */
    private inline fun <reified T : Activity> opened(from: Activity): T {
        // nextStartedActivity takes each started intent off the queue, so intents for other types
        // are dropped until one for T appears.
        var intent = shadowOf(from).nextStartedActivity
        while (intent.component?.className != T::class.java.name) intent = shadowOf(from).nextStartedActivity
        // open() then creates and shows the activity from that intent.
        return open(T::class.java, intent)
    }

    private inline fun <reified T : Fragment> dialogView(activity: Activity): View {
        // Waits until a fragment of type T exists with its view created; single() then fails if
        // there is more than one.
        waitFor { (activity as FragmentActivity).supportFragmentManager.fragments.any { it is T && it.view != null } }
        return (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()
    }

    /** The first row of the activity's list that shows [text]. */
    private fun row(activity: Activity, text: String): View {
        val list = activity.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Only rows the RecyclerView has laid out are searched, so a row far down the list is not
        // found.
        waitFor { (0 until list.childCount).any { text in textOf(list.getChildAt(it)) } }
        return (0 until list.childCount).map { list.getChildAt(it) }.first { text in textOf(it) }
    }

    /**
     * A TextView adds a newline after its text, so the texts of neighbouring views do not run
     * together; a ViewGroup joins its children's text in order, and any other view adds nothing.
     * An EditText is a TextView, so typed text counts too.
     */
    private fun textOf(view: View): String = when (view) {
        is TextView -> view.text.toString() + "\n"
        is ViewGroup -> (0 until view.childCount).joinToString("") { textOf(view.getChildAt(it)) }
        else -> ""
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Fragment.text(id: Int) = requireView().text(id)
}
