/*
 * Robolectric tests of drift bottles and the demo screens, run through the real activities and
 * fragments. Each test creates users and bottles either through the api helper or by writing to
 * store directly. It then clicks views, waits for async work with waitFor and settle, and checks
 * both the shown text and the records in store. Inside an offline block a request gets no answer,
 * which lets a test check the failure toast and then that the same action succeeds when retried.
 * The private helpers find started intents, popup views and shown dialogs, which may sit in nested
 * fragment managers.
 */
package com.torvovex.secretplanetandroid

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.torvovex.secretplanetandroid.activity.FindSuccessActivity
import com.torvovex.secretplanetandroid.activity.LetterInteractionActivity
import com.torvovex.secretplanetandroid.activity.MainActivity
import com.torvovex.secretplanetandroid.activity.PlanetMessageActivity
import com.torvovex.secretplanetandroid.activity.PrivateChatActivity
import com.torvovex.secretplanetandroid.activity.SendPlanetActivity
import com.torvovex.secretplanetandroid.demo.Demo2Activity
import com.torvovex.secretplanetandroid.demo.DemoActivity
import com.torvovex.secretplanetandroid.fragment.BottleManagerFragment
import com.torvovex.secretplanetandroid.fragment.BottleMessageFragment
import com.torvovex.secretplanetandroid.fragment.RechargeMoneyDialogFragment
import com.torvovex.secretplanetandroid.fragment.ReportDialogFragment
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import com.chad.library.adapter4.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Pick
import standin.Post
import java.net.URLEncoder

/** Drift bottles and the demo screens, driven through the app against the stand-in. */
class BottleJobsTest : StandInTest() {

    /**
     * Takes the next started intent from the activity's shadow, so each call consumes one start.
     * It asserts the target class and returns the intent, which open can then launch.
     */
    private fun <T : Activity> started(from: Activity, cls: Class<T>): Intent {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        return intent
    }

    /**
     * Uses the app's latest PopupWindow, so call it right after the click that shows the popup.
     */
    private fun popupClick(id: Int) =
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id).performClick()

    /** The shown dialog of [cls], whether an activity or one of its fragments showed it. */
    private fun dialogView(activity: FragmentActivity, cls: Class<*>): View {
        // Recurses into each child fragment manager, so a dialog shown by a fragment is found as
        // well as one shown by the activity.
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        fun find() = all(activity.supportFragmentManager).filterIsInstance<DialogFragment>()
            .firstOrNull { cls.isInstance(it) && it.dialog?.isShowing == true }
        waitFor { find() != null }
        settle()
        // find() has just returned a showing dialog, so its dialog and window are set.
        return find()!!.dialog!!.window!!.decorView
    }

    /**
     * The content is URL-encoded as UTF-8 before it goes into the request. The default wish of 999
     * replies keeps the reply limit from affecting tests that do not set it.
     */
    private fun throwBottle(user: standin.User, content: String, wish: String = "999") =
        api(user, "SPDriftBottleDrop", "planetid" to "101", "content" to URLEncoder.encode(content, "UTF-8"),
            "wishpickcount" to wish, "anonymous" to "0")

    private fun pickAndReply(user: standin.User, reply: String): String {
        // The pickid from the pick response is needed for the reply call. A type of "" asks for a
        // free pick, while pickRules uses "coin" for a paid one.
        val pickId = api(user, "SPDriftBottlePick", "type" to "").get("pickid").asString
        api(user, "SPDriftBottleReply", "pickid" to pickId, "content" to URLEncoder.encode(reply, "UTF-8"))
        return pickId
    }

    private fun main(): FragmentActivity = open(MainActivity::class.java)

    private fun rows(fragment: Fragment) = fragment.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)

    /** The rows of a list (its adapter counts an empty view as an item). */
    private fun RecyclerView.items() = (adapter as BaseQuickAdapter<*, *>).items.size

    @Test
    fun throwBottleWithReplyLimitAndAnonymousAfterRecharge() {
        val me = signIn("小明", asApp = true)
        val main = main()
        main.findViewById<View>(R.id.mMcSend).performClick()
        val send = open(SendPlanetActivity::class.java, started(main, SendPlanetActivity::class.java))
        send.findViewById<EditText>(R.id.mEtContent).setText("  今晚的星星很亮  ")
        send.findViewById<View>(R.id.mTvReplyCount).performClick()
        // mLlTen sets the reply limit to 10, and the switch turns on anonymous mode. The assertion
        // at the end checks both.
        popupClick(R.id.mLlTen)
        send.findViewById<View>(R.id.mSwitch).performClick()
        send.findViewById<View>(R.id.mTvPublish).performClick()

        // short of coins for an anonymous throw: the recharge offer, then the recharge sheet
        dialogView(send, MyDialogFragment::class.java).findViewById<View>(R.id.mBtnRight).performClick()
        dialogView(send, RechargeMoneyDialogFragment::class.java)
        // No post exists yet, because the throw stopped at the recharge offer.
        assertTrue(store.posts.values.none { it.userId == me.id })

        // One anonymous throw's cost plus 5, so exactly 5 coins should remain after the throw
        // succeeds.
        me.coins = store.anonymousDropCoinCount + 5
        offline { // no answer: the post is shown as failed and the screen stays
            send.findViewById<View>(R.id.mTvPublish).performClick()
            waitFor { lastToast() == "网络异常，请稍后再试" }
        }
        assertFalse(send.isFinishing)
        send.findViewById<View>(R.id.mTvPublish).performClick()
        waitFor { send.isFinishing }
        val bottle = store.posts.values.single { it.userId == me.id }
        // The content was saved with its surrounding spaces trimmed, the reply limit is 10 and
        // anonymous is 1.
        assertEquals(listOf("101", "今晚的星星很亮", "10", "1"),
            listOf(bottle.planetId, bottle.content, bottle.wishPickCount.toString(), bottle.anonymous.toString()))
        assertEquals(5, me.coins)
    }

    @Test
    fun pickBottleReplyReportAndChat() {
        // Clearing planet 101 makes the owner's bottle the only one that can be picked.
        store.posts.values.removeIf { it.planetId == "101" }
        val owner = signIn("阿花", gender = 2)
        throwBottle(owner, "有人在吗")
        val me = signIn("小明", asApp = true)
        val main = main()
        val hint = main.findViewById<TextView>(R.id.mTvHint)
        // Before any pick, the hint shows the full daily free count.
        waitFor { hint.text.toString() == "今天还能搜寻${store.freePicksPerDay}次" }

        main.findViewById<View>(R.id.mMcFind).performClick()
        waitFor { store.picks.values.any { it.userId == me.id } }
        settle(6000)
        // One free pick lowers the hint by one.
        assertEquals("今天还能搜寻${store.freePicksPerDay - 1}次", hint.text.toString())
        val found = open(FindSuccessActivity::class.java, started(main, FindSuccessActivity::class.java))
        assertEquals("有人在吗", found.findViewById<TextView>(R.id.mTvContent).text.toString())
        assertEquals("阿花", found.findViewById<TextView>(R.id.mTvName).text.toString())

        found.findViewById<EditText>(R.id.mEtSayWhat).setText("我在")
        offline { // no answer: the reply is shown as failed and can be sent again
            found.findViewById<View>(R.id.mIvSend).performClick()
            waitFor { lastToast() == "网络异常，请稍后再试" }
        }
        found.findViewById<View>(R.id.mIvSend).performClick()
        waitFor { found.findViewById<View>(R.id.mCvPrivate).visibility == View.VISIBLE }
        val pick = store.picks.values.single { it.userId == me.id }
        assertEquals("我在", pick.reply)
        // The owner sees the reply in their interactive list, with the newest entry first.
        val letters = api(owner, "SPGetInteractiveBottleList", "lastpickid" to "").getAsJsonArray("bottlelist")
        assertEquals("我在", letters[0].asJsonObject.get("pickcontent").asString)

        found.findViewById<View>(R.id.mTvMore).performClick()
        popupClick(R.id.mLlReport)
        val report = dialogView(found, ReportDialogFragment::class.java)
        report.findViewById<View>(R.id.mLlReason).performClick()
        settle()
        // Picks the first reason in the reason list.
        report.findViewById<RecyclerView>(R.id.mRecyclerView).getChildAt(0).performClick()
        report.findViewById<EditText>(R.id.mEtDetails).setText("广告")
        // The failed reply already left the same toast text, so the wait checks for a new toast by
        // count instead of by text.
        val toasts = ShadowToast.shownToastCount()
        offline { // no answer: the report is shown as failed
            report.findViewById<View>(R.id.mTvReport).performClick()
            waitFor { ShadowToast.shownToastCount() > toasts }
        }
        assertEquals("网络异常，请稍后再试", lastToast())
        report.findViewById<View>(R.id.mTvReport).performClick()
        waitFor { store.reports.any { it["reportpickid"] == pick.id } }
        assertEquals("广告", store.reports.last()["description"])

        found.findViewById<View>(R.id.mCvPrivate).performClick()
        val chat = started(found, PrivateChatActivity::class.java)
        // The chat opens toward the bottle's owner on planet 101, which is passed as an int extra.
        assertEquals(owner.id to 101, chat.getStringExtra("toUserId") to chat.getIntExtra("planetId", 0))
    }

    @Test
    fun lettersListDeleteAndMyBottles() {
        store.posts.values.removeIf { it.planetId == "101" }
        val me = signIn("小明", asApp = true)
        val peer = signIn("阿花", gender = 2)
        throwBottle(me, "我的瓶子")
        pickAndReply(peer, "回你")
        throwBottle(peer, "他的瓶子")
        val myPick = pickAndReply(me, "我回")

        val main = main()
        main.findViewById<View>(R.id.mRlMessageList).performClick()
        val letters = open(PlanetMessageActivity::class.java, started(main, PlanetMessageActivity::class.java))
        val fragments = letters.supportFragmentManager.fragments
        val messages = fragments.filterIsInstance<BottleMessageFragment>().single()
        val manager = fragments.filterIsInstance<BottleManagerFragment>().single()
        waitFor { rows(messages).items() == 2 && rows(manager).items() == 1 }
        settle()
        // The newest letter is the peer's bottle together with my reply.
        val newest = rows(messages).getChildAt(0)
        assertEquals("他的瓶子/我回", newest.findViewById<TextView>(R.id.mTvContent).text.toString() + "/" +
            newest.findViewById<TextView>(R.id.mTvContent2).text)

        newest.findViewById<View>(R.id.mTvMenu).performClick()
        popupClick(R.id.mLlDel)
        dialogView(letters, MyDialogFragment::class.java).findViewById<View>(R.id.mBtnRight).performClick()
        waitFor { rows(messages).items() == 1 }
        // Deleting a letter hides the pick for me and keeps the pick record.
        assertTrue(me.id in store.picks[myPick]!!.hiddenFor)

        rows(manager).getChildAt(0).findViewById<View>(R.id.mTvMore).performClick()
        popupClick(R.id.mLlDel)
        dialogView(letters, MyDialogFragment::class.java).findViewById<View>(R.id.mBtnRight).performClick()
        waitFor { rows(manager).items() == 0 }
        // Deleting from the manager list removes my bottle from store.posts.
        assertTrue(store.posts.values.none { it.userId == me.id })
    }

    @Test
    fun letterInteractionPagesAfterTheLastPick() {
        val me = signIn("小明", asApp = true)
        val peer = signIn("阿花", gender = 2)
        // 21 answered picks of the peer's bottles, put in the store directly
        repeat(21) { i ->
            val bottle = Post(store.nextId().toString(), peer.id, "101", "瓶子$i").also { store.posts[it.id] = it }
            // A reply and replyTime make each pick count as answered.
            val pick = Pick(store.nextId().toString(), bottle.id, me.id).apply { reply = "回$i"; replyTime = System.currentTimeMillis() }
            store.picks[pick.id] = pick
        }
        val letters = open(LetterInteractionActivity::class.java,
            Intent(app, LetterInteractionActivity::class.java).putExtra("id", peer.id))
        val list = letters.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { list.items() == 20 }

        letters.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoLoadMore()
        settle(2000)
        waitFor { list.items() == 21 }
    }

    @Test
    fun pickRules() {
        store.posts.values.removeIf { it.planetId == "101" }
        val thrower = signIn("阿花", gender = 2)
        val picker = signIn("小明")
        val late = signIn("小刚")

        // nothing to pick, and the free pick is kept
        assertEquals("暂时没有可以捞的瓶子，稍后再来吧", api(picker, "SPDriftBottlePick", "type" to "").get("error").asString)
        assertEquals(store.freePicksPerDay, store.remainPicks(picker))
        // an empty bottle is refused
        assertEquals("fail", throwBottle(thrower, "   ").get("ret").asString)

        // a bottle whose one reply is taken is no longer picked
        throwBottle(thrower, "只给一个人", wish = "1")
        // This reply fills the single wished reply, so late finds nothing to pick.
        pickAndReply(picker, "是我")
        assertEquals("暂时没有可以捞的瓶子，稍后再来吧", api(late, "SPDriftBottlePick", "type" to "").get("error").asString)

        // free picks used up, then picks cost coins
        repeat(store.freePicksPerDay) { throwBottle(thrower, "瓶子$it") }
        // The pick at 608 already used one free pick. With freePicksPerDay of 3, for example, that
        // pick plus these 2 reach 3, so the next free pick fails.
        repeat(store.freePicksPerDay - 1) { api(picker, "SPDriftBottlePick", "type" to "") }
        assertEquals("fail", api(picker, "SPDriftBottlePick", "type" to "").get("ret").asString)
        // The picker has no coins yet, so the paid pick is refused with a reason.
        assertEquals("金币不足，请先充值", api(picker, "SPDriftBottlePick", "type" to "coin").get("reason").asString)
        // Exactly one pick's cost, so the paid pick leaves 0 coins and adds a bill for that
        // amount.
        picker.coins = store.pickCoinCount
        assertEquals("0", api(picker, "SPDriftBottlePick", "type" to "coin").get("remainpickcount").asString)
        assertEquals(0, picker.coins)
        assertTrue(store.bills.any { it.userId == picker.id && it.coins == store.pickCoinCount })
    }

    @Test
    fun demoScreensOpenAndAct() {
        val demo = open(DemoActivity::class.java)
        val text = demo.findViewById<TextView>(R.id.mTvText)
        // A progress of 500 shows as r=5.0.
        demo.findViewById<SeekBar>(R.id.mSeekBar_r).progress = 500
        assertTrue(text.text.toString(), text.text.startsWith("r=5.0,"))
        demo.findViewById<SeekBar>(R.id.mSeekBar_max).progress = 12
        assertTrue(text.text.toString(), text.text.contains("maxInt=12,"))
        demo.findViewById<View>(R.id.mTvRefresh).performClick()
        assertTrue(text.text.toString(), text.text.startsWith("r="))

        val list = open(Demo2Activity::class.java).findViewById<RecyclerView>(R.id.mRecyclerView)
        settle()
        // The list has 7 rows, and the first is checked by its title.
        assertEquals(7, list.items())
        assertEquals("江苏华辰", list.getChildAt(0).findViewById<TextView>(R.id.mTvTitle).text.toString())
    }
}
