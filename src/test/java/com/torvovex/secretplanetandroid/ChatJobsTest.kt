/*
 * Drives private chats through the app's screens while the peer acts only through api calls such
 * as SPPrivateTalk. me() signs in the app's user and opens the local store. Helpers open a chat
 * with the extras the activity reads, type and send, open the more menu, wait for a dialog or a
 * list with a given row count, and fake a recorded clip. Assertions read the activity's mDataList,
 * its rows and dialogs, the local history in DBUtils and the server's store of talks, files, gifts
 * and reports. mDataList is newest first, so index 0 is the latest message and an error row sits
 * above a failed one.
 */
package com.torvovex.secretplanetandroid

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import com.luck.picture.lib.entity.LocalMedia
import com.torvovex.secretplanetandroid.activity.PairScoreDetailsActivity
import com.torvovex.secretplanetandroid.activity.PrivateChatActivity
import com.torvovex.secretplanetandroid.activity.PrivateChatDetailsActivity
import com.torvovex.secretplanetandroid.db.DBUtils
import com.torvovex.secretplanetandroid.fragment.FaceAllFragment
import com.torvovex.secretplanetandroid.fragment.FaceDialogFragment
import com.torvovex.secretplanetandroid.fragment.FaceMineFragment
import com.torvovex.secretplanetandroid.fragment.PrivateChatAIChangeFragment
import com.torvovex.secretplanetandroid.fragment.PrivateChatAIReplyFragment
import com.torvovex.secretplanetandroid.fragment.ReportDialogFragment
import com.torvovex.secretplanetandroid.fragment.SayHelloBuyNowDialogFragment
import com.torvovex.secretplanetandroid.fragment.SayHelloDialogFragment
import com.torvovex.secretplanetandroid.fragment.SayHelloMoreDialogFragment
import com.torvovex.secretplanetandroid.fragment.SendGiftDialogFragment
import com.torvovex.secretplanetandroid.view.AudioPlayManager
import com.torvovex.secretplanetandroid.view.AudioRecordManager
import com.torvovex.secretplanetandroid.view.InnerViewPager
import com.torvovex.secretplanetandroid.view.MyChartView
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.User
import java.io.File
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.util.Base64

/** Private chat, driven through the app against the stand-in; the peer acts over HTTP. */
class ChatJobsTest : StandInTest() {

    /** The app's user, with the local store opened as PersonalCenterFragment does after SPGetUserInfo. */
    private fun me(): User = signIn("小明", asApp = true).also { DBUtils.login(it.id) }

    /**
     * Tears the screen down fully and drops its controller, so the same chat can be opened fresh
     * and later lookups in opened never find a destroyed screen.
     */
    private fun close(activity: Activity) {
        val controller = opened.first { it.get() === activity }
        controller.pause().stop().destroy()
        opened.remove(controller)
    }

    /** Opens the chat with the extras PrivateChatActivity.getInstance puts (a notification passes no name). */
    private fun chat(peer: User, planetId: Int = 101, check: Boolean = true): PrivateChatActivity =
        open(PrivateChatActivity::class.java, Intent(app, PrivateChatActivity::class.java).putExtra("planetId", planetId)
            .putExtra("toUserId", peer.id).putExtra("talkId", "").putExtra("privateTalkCheck", check))

    /**
     * Only types and taps send; nothing waits, so callers follow with waitFor on the list.
     */
    private fun say(chat: PrivateChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.mEtInput).setText(text)
        chat.findViewById<View>(R.id.mIvSend).performClick()
    }

    /** The peer's phone sends a text (a drift-bottle chat, planet 101). */
    private fun peerSays(peer: User, to: User, text: String) =
        api(peer, "SPPrivateTalk", "planetid" to "101", "touserid" to to.id, "type" to "1", "checkflag" to "0",
            "content" to URLEncoder.encode(text, "UTF-8"))

    /**
     * Newest first: after the peer's "你好" and a reply from the app's user the list is the reply,
     * then "你好".
     */
    private fun texts(chat: PrivateChatActivity) = chat.mDataList.map { it.content }

    private fun row(chat: PrivateChatActivity, position: Int): View {
        // Settling first lets the RecyclerView lay out; a row that is not laid out has no view
        // holder and the !! fails.
        settle()
        return chat.findViewById<RecyclerView>(R.id.mRecyclerView).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun <T : DialogFragment> shown(activity: Activity, cls: Class<T>): T {
        waitFor { dialogs(activity).any { cls.isInstance(it) } }
        // The extra settle lets the dialog build its view before callers use requireView.
        settle()
        return cls.cast(dialogs(activity).first { cls.isInstance(it) })
    }

    private fun confirm(activity: Activity) =
        shown(activity, MyDialogFragment::class.java).requireView().findViewById<View>(R.id.mBtnRight).performClick()

    /** The AI page of type [T] that this chat screen shows. */
    private inline fun <reified T : Fragment> PrivateChatActivity.page(): T {
        // Waits because the AI pages are added only after the AI button is tapped.
        waitFor { supportFragmentManager.fragments.any { it is T } }
        return supportFragmentManager.fragments.filterIsInstance<T>().first()
    }

    /** Row [position] of the list in [fragment] once [count] rows are there. */
    private fun item(fragment: Fragment, position: Int, count: Int): View {
        // Looked up anew on each poll, since the fragment's view may not exist when waiting
        // starts.
        val list = { fragment.view?.findViewById<RecyclerView>(R.id.mRecyclerView) }
        // Waits for exactly [count] rows, so a wrong count makes the wait time out rather than
        // pass early.
        waitFor { list()?.adapter?.itemCount == count }
        settle()
        return list()!!.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun menu(chat: PrivateChatActivity, id: Int) {
        chat.findViewById<View>(R.id.mIvMore).performClick()
        chat.mPopupWindow.contentView.findViewById<View>(id).performClick()
        settle()
    }

    private fun touch(view: View, action: Int) =
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5f, 5f, 0))

    /** An M4A clip as the recorder writes it: its movie header says [seconds] long. */
    private fun clip(seconds: Int): ByteArray {
        // The mvhd box is 108 bytes: size, type, version and flags 0, creation and modification
        // times 0, timescale 1000 and duration seconds × 1000, then zero padding. clip(3) gives
        // 3000 / 1000 = 3 s.
        val mvhd = ByteBuffer.allocate(108).putInt(108).put("mvhd".toByteArray()).putInt(0).putInt(0).putInt(0)
            .putInt(1000).putInt(seconds * 1000).array()
        // A 16-byte ftyp box (size, "ftyp", brand "M4A ", minor version 0), then a moov header of
        // size 116 = 8 + 108 holding only the mvhd, for 132 bytes in all.
        return ByteBuffer.allocate(16).putInt(16).put("ftypM4A ".toByteArray()).putInt(0).array() +
            ByteBuffer.allocate(8).putInt(116).put("moov".toByteArray()).array() + mvhd
    }

    /**
     * Uploaded files are kept under their last path segment; the !! fails when nothing was
     * uploaded under that name.
     */
    private fun served(url: String) = store.files[url.substringAfterLast('/')]!!

    @Test
    fun textCopyDeleteAndHistoryAfterReload() {
        val me = me()
        val peer = signIn("阿花", 2)
        peerSays(peer, me, "你好")
        val chat = chat(peer)
        // Waiting on the title too makes sure the peer's profile has loaded, not only the history.
        waitFor { texts(chat) == listOf("你好") && chat.findViewById<TextView>(R.id.mTvTitleName).text == "阿花" }
        assertTrue(chat.findViewById<TextView>(R.id.mTvPairScore).text.startsWith("匹配度"))

        say(chat, "今晚一起看星星吗")
        waitFor { texts(chat) == listOf("今晚一起看星星吗", "你好") }
        // The server keeps messages oldest first, the opposite of mDataList.
        val talk = store.talks.values.single { it.userA == peer.id && it.userB == me.id }
        assertEquals(listOf(peer.id, me.id), talk.messages.map { it.fromUserId })
        // The reply from the app's user counts as one unread message for the peer.
        assertEquals(1, talk.unread[peer.id])

        // Row 0 is the newest message, the one just sent by the app's user.
        row(chat, 0).findViewById<View>(R.id.mTvText).performLongClick()
        chat.mDelMessagePopupWindow.contentView.findViewById<View>(R.id.mTvCopy).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("今晚一起看星星吗", clipboard.primaryClip!!.getItemAt(0).text.toString())

        row(chat, 0).findViewById<View>(R.id.mTvText).performLongClick()
        chat.mDelMessagePopupWindow.contentView.findViewById<View>(R.id.mTvDelMessage).performClick()
        confirm(chat)
        waitFor { texts(chat) == listOf("你好") }
        assertTrue(dialogs(chat).isEmpty())
        // Deleting hides the message only for the app's user: messages[1] is the reply and stays
        // on the server.
        assertTrue(me.id in talk.messages[1].hiddenFor)

        peerSays(peer, me, "晚安")
        // A second chat screen reloads from the server and must show the peer's new message above
        // the old one, matching the local history.
        val again = chat(peer)
        waitFor { texts(again) == listOf("晚安", "你好") }
        settle()
        assertEquals(listOf("晚安", "你好"), DBUtils.getChatHistoryList(peer.id).map { it.content })

        offline { // no answer: the message stays, marked failed, with the error under it
            say(again, "还在吗")
            // The failed send adds an error row at index 0 with itemType -1.
            waitFor { again.mDataList.firstOrNull()?.itemType == -1 }
        }
        assertEquals(listOf("网络异常，请稍后再试", "还在吗", "-1"), listOf(again.mDataList[0].sendError, again.mDataList[1].content, again.mDataList[1].sendType.toString()))
    }

    @Test
    fun historyMergeKeepsOrderWhenMyMessageIsNewest() {
        val me = me()
        val peer = signIn("阿花", 2)
        peerSays(peer, me, "一")
        val chat = chat(peer)
        waitFor { texts(chat) == listOf("一") }
        say(chat, "二")
        waitFor { texts(chat) == listOf("二", "一") }
        say(chat, "三")
        waitFor { texts(chat) == listOf("三", "二", "一") }

        val again = chat(peer)
        // Waits a full second after reopening to show that the history does not duplicate or
        // reorder the last three messages, the newest being one the app's user sent.
        settle(1000)
        assertEquals(listOf("三", "二", "一"), texts(again))
        peerSays(peer, me, "四")
        val third = chat(peer)
        // A third opening merges the peer's newer message on top.
        waitFor { texts(third) == listOf("四", "三", "二", "一") }
        settle()
        assertEquals(listOf("四", "三", "二", "一"), DBUtils.getChatHistoryList(peer.id).map { it.content })
    }

    @Test
    fun voiceRecordedSentDownloadedAndPlayed() {
        me()
        val peer = signIn("阿花", 2)
        // Needed before the recorder will start.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val chat = chat(peer)
        // Switching to voice input shows the hold-to-talk button.
        menu(chat, R.id.mLlVoice)
        val hold = chat.findViewById<View>(R.id.mBtnDownSay)
        assertEquals(View.VISIBLE, hold.visibility)

        touch(hold, MotionEvent.ACTION_DOWN)
        settle()
        // the microphone: the clip MediaRecorder would write into the file the recorder opened
        val file = AudioRecordManager::class.java.getDeclaredField("mAudioFile").apply { isAccessible = true }
            .get(AudioRecordManager.getInstance(chat)) as File
        val sound = clip(3)
        // The file the recorder opened gets the 3-second clip, so the upload carries known bytes.
        file.writeBytes(sound)
        // The button is held for about 2 s, yet the expected length is 3, so the length comes from
        // the clip's header.
        settle(2000)
        touch(hold, MotionEvent.ACTION_UP)
        waitFor { chat.mDataList.firstOrNull()?.voicelength == "3" }
        val voice = chat.mDataList[0]
        // itemType 2 is a voice message, and the served file must equal the bytes written.
        assertEquals(2, voice.itemType)
        assertArrayEquals(sound, served(voice.voiceurl))

        // ShadowMediaPlayer needs media info for each data source; 3000 ms matches the clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.voiceurl), ShadowMediaPlayer.MediaInfo(3000, 0))
        row(chat, 0).findViewById<View>(R.id.mLlVoiceParent).performClick()
        // The first play downloads the clip to a local file and starts the animation.
        waitFor { voice.startAnimator && voice.localVoiceUrl.isNotEmpty() }
        assertArrayEquals(sound, File(voice.localVoiceUrl).readBytes())
        // 3500 ms is past the 3000 ms duration, so playback has ended and the animation stopped.
        settle(3500)
        assertFalse(voice.startAnimator)
        // played again from the downloaded file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.localVoiceUrl), ShadowMediaPlayer.MediaInfo(3000, 0))
        row(chat, 0).findViewById<View>(R.id.mLlVoiceParent).performClick()
        settle()
        assertTrue(voice.startAnimator)
        // Stops the shared player so no playback carries into other tests.
        AudioPlayManager.getInstance().stopPlay()
    }

    @Test
    fun photoAndStickersCollectedAndSent() {
        val me = me()
        val peer = signIn("阿花", 2)
        val chat = chat(peer)
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        val photo = File(app.cacheDir, "photo.png").apply { writeBytes(png) }
        // sendImage gets a LocalMedia whose compressPath is the file written above.
        chat.sendImage(arrayListOf(LocalMedia().apply { compressPath = photo.path })) // what the picture picker hands back
        // itemType 3 is an image message.
        waitFor { chat.mDataList.firstOrNull()?.itemType == 3 }
        // Here the app's user wrote first, so this talk has the app's user as userA.
        val talk = store.talks.values.single { it.userA == me.id && it.userB == peer.id }
        assertArrayEquals(png, served(talk.messages.last().fields["imageurl"] as String))

        chat.findViewById<View>(R.id.mIvFace).performClick()
        val face = shown(chat, FaceDialogFragment::class.java)
        val all = face.childFragmentManager.fragments.filterIsInstance<FaceAllFragment>().single()
        val mine = face.childFragmentManager.fragments.filterIsInstance<FaceMineFragment>().single()
        // Twenty stickers show before any search; the search text leaves one.
        item(all, 0, 20)
        face.requireView().findViewById<EditText>(R.id.mEtInput).setText("爱")
        item(all, 0, 1).performLongClick()
        // The popup of a long press is read through the application shadow's latestPopupWindow.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.mLlAdd).performClick()
        // Adding a sticker is stored on the server for the app's user, and deleting it from the
        // collected list empties that list again.
        waitFor { me.expressions.size == 1 }
        item(mine, 0, 1).performLongClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.mLlDel).performClick()
        waitFor { me.expressions.isEmpty() }

        item(all, 0, 1).performClick()
        // Tapping the sticker sends it as an itemType 5 message.
        waitFor { chat.mDataList.firstOrNull()?.itemType == 5 }
        assertEquals("爱心", chat.mDataList[0].expressionname)
        row(chat, 0).findViewById<View>(R.id.mIvImage).performLongClick()
        // Adding from the sent message stores that sticker's id as the only collected one.
        chat.mDelMessagePopupWindow.contentView.findViewById<View>(R.id.mTvAdd).performClick()
        waitFor { me.expressions == listOf(chat.mDataList[0].expressionid) }
    }

    @Test
    fun greetingPackSayHelloThenGift() {
        val me = me()
        me.coins = 200 // coins can't be bought here: a test grants them
        val peer = signIn("阿花", 2)
        val chat = chat(peer, planetId = 102)
        // A planet 102 chat opens the greeting dialog by itself.
        val hello = shown(chat, SayHelloDialogFragment::class.java)
        // Seven rows before buying; the pack adds one.
        item(hello, 0, 7)
        hello.requireView().findViewById<View>(R.id.mLlMoreSayHello).performClick()
        item(shown(chat, SayHelloMoreDialogFragment::class.java), 0, 3).findViewById<View>(R.id.mMcBuyNow).performClick()
        shown(chat, SayHelloBuyNowDialogFragment::class.java).requireView().findViewById<View>(R.id.mMcBuyNow).performClick()
        waitFor { me.sayHelloTimes == 5 }
        item(hello, 0, 8)
        assertEquals(View.VISIBLE, hello.requireView().findViewById<View>(R.id.mLlSayHello).visibility)
        // 200 coins before, 170 after, so the first pack costs 30.
        assertEquals(170, me.coins)

        hello.requireView().findViewById<View>(R.id.mMcBuy).performClick()
        waitFor { texts(chat) == listOf("送你一个招呼") }
        // Sending a greeting uses one of the five bought.
        assertEquals(4, me.sayHelloTimes)
        say(chat, "你好呀") // after a greeting a send first asks the server again whether the chat is open: tap again
        // The tap is repeated on each poll until the message shows.
        waitFor { chat.findViewById<View>(R.id.mIvSend).performClick(); texts(chat) == listOf("你好呀", "送你一个招呼") }

        menu(chat, R.id.mLlGift)
        val gifts = shown(chat, SendGiftDialogFragment::class.java)
        // The gift costs 10, so coins go from 170 to 160.
        waitFor { gifts.requireView().findViewById<TextView>(R.id.mTvMoneyCount).text.toString() == "10" }
        gifts.requireView().findViewById<View>(R.id.mMcSendGift).performClick()
        shown(chat, SayHelloBuyNowDialogFragment::class.java).requireView().findViewById<View>(R.id.mMcBuyNow).performClick()
        waitFor { texts(chat).first() == "送你一个玫瑰" }
        assertEquals(160, me.coins)
        assertEquals(peer.id, store.gifts.last { it.fromUserId == me.id }.toUserId)
    }

    @Test
    fun aiReplyAndRewriteForVipOnly() {
        val me = me()
        val peer = signIn("阿花", 2)
        peerSays(peer, me, "周末有空吗？")
        // With VIP off in the app and no VIP on the server, the AI button shows the start prompt
        // and the server refuses a reply.
        MyApplication.VIP = 0
        val plain = chat(peer)
        plain.findViewById<View>(R.id.mIvAI).performClick()
        assertEquals(View.VISIBLE, plain.findViewById<View>(R.id.mLlStartAI).visibility)
        assertEquals("fail", api(me, "SPAITalk", "type" to "aireply", "touserid" to peer.id).get("ret").asString)
        close(plain)

        // Both the server's expiry and the app's VIP flag are set, since each side checks its own.
        me.vipExpire = System.currentTimeMillis() + 86_400_000L // VIP can't be bought here: a test grants it
        MyApplication.VIP = 1
        val chat = chat(peer)
        chat.findViewById<View>(R.id.mIvAI).performClick()
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.mLlVIPContent).visibility)
        // The first of three suggested replies fills the input, quoting the peer's last message.
        item(chat.page<PrivateChatAIReplyFragment>(), 0, 3).performClick()
        val input = chat.findViewById<EditText>(R.id.mEtInput)
        assertEquals("关于“周末有空吗？”，我也是这么想的！", input.text.toString())

        // Page 1 of the AI pager holds the rewrite styles, six in all; the third rewrites the
        // typed text.
        chat.findViewById<InnerViewPager>(R.id.mViewPager).currentItem = 1
        input.setText("明天见")
        item(chat.page<PrivateChatAIChangeFragment>(), 2, 6).performClick()
        waitFor { input.text.toString() == "您好，明天见。" }
        // Restore puts back the text as typed before the rewrite.
        chat.page<PrivateChatAIChangeFragment>().requireView().findViewById<View>(R.id.mMcRestore).performClick()
        assertEquals("明天见", input.text.toString())
        close(chat)
        val next = chat(peer)
        next.findViewById<View>(R.id.mIvAI).performClick()
        Thread.sleep(500)
        item(next.page<PrivateChatAIChangeFragment>(), 5, 6) // the styles once each in the next chat too
    }

    @Test
    fun pairScoreAndDetailsBlockReportClear() {
        val me = me().apply { birthday = "1998-05-02"; mbti = "INFP"; hobbies += listOf("旅行", "电影", "音乐"); marriage += "认真恋爱" }
        val peer = signIn("阿花", 2).apply { birthday = "1999-09-10"; mbti = "ENFP"; hobbies += listOf("电影", "音乐", "摄影"); marriage += "认真恋爱" }
        peerSays(peer, me, "你好")
        val chat = chat(peer)
        // The server computes 87% from the two profiles set above, and the details screen shows
        // the same figure.
        waitFor { chat.findViewById<TextView>(R.id.mTvPairScore).text.toString() == "匹配度 87%" }
        chat.findViewById<View>(R.id.mTvPairScore).performClick()
        val scoreIntent = shadowOf(chat).nextStartedActivity
        assertEquals(PairScoreDetailsActivity::class.java.name, scoreIntent.component?.className)
        val score = open(PairScoreDetailsActivity::class.java, scoreIntent)
        waitFor { score.findViewById<TextView>(R.id.mTvDesc).text.toString() == "经计算你与 阿花 的匹配度为87%，你们非常合拍" }
        assertEquals(3, score.findViewById<ChipGroup>(R.id.mCardGroup).childCount)
        val chart = score.findViewById<MyChartView>(R.id.mRadarChart)
        chart.requestLayout() // measured again, as layouts routinely are
        settle()
        assertEquals(5, chart.childCount) // one label per cut line, however often it is measured
        chart.setLabelValue(arrayListOf(50.0)) // a single value closes on itself

        // Blocked through the api before the details screen opens, so its switch must start
        // checked.
        api(me, "SPBlackUser", "blackuserid" to peer.id) // blocked before, from the peer's page
        chat.findViewById<View>(R.id.mTvMenu).performClick()
        val detailsIntent = shadowOf(chat).nextStartedActivity
        assertEquals(PrivateChatDetailsActivity::class.java.name, detailsIntent.component?.className)
        val details = open(PrivateChatDetailsActivity::class.java, detailsIntent)
        assertEquals("阿花", details.findViewById<TextView>(R.id.mTvName).text.toString())
        val block = details.findViewById<android.widget.CompoundButton>(R.id.mSwitch)
        waitFor { block.isChecked }
        // Turning the switch off unblocks on the server, and on again blocks.
        block.performClick()
        waitFor { !store.blocked(me.id, peer.id) }
        block.performClick()
        waitFor { store.blocked(me.id, peer.id) }
        say(chat, "在吗") // refused: the message stays, marked failed, with the error under it
        waitFor { chat.mDataList.firstOrNull()?.itemType == -1 }
        // The error row explains the refusal, and the message below it has sendType -1.
        assertEquals(listOf("对方已拒收你的消息", "-1"), listOf(chat.mDataList[0].sendError, chat.mDataList[1].sendType.toString()))

        details.findViewById<View>(R.id.mLlReport).performClick()
        val report = shown(details, ReportDialogFragment::class.java).requireView()
        report.findViewById<View>(R.id.mLlReason).performClick()
        settle()
        // The first reason in the list is chosen before reporting.
        report.findViewById<RecyclerView>(R.id.mRecyclerView).getChildAt(0).performClick()
        report.findViewById<View>(R.id.mTvReport).performClick()
        waitFor { store.reports.any { it["reportuserid"] == peer.id } }

        // Clearing hides every message for the app's user on the server and empties the local
        // history and the list.
        details.findViewById<View>(R.id.mLlClear).performClick()
        confirm(details)
        waitFor { chat.mDataList.isEmpty() }
        assertTrue(store.talks.values.single { it.userA == peer.id && it.userB == me.id }.messages.all { me.id in it.hiddenFor })
        assertTrue(DBUtils.getChatHistoryList(peer.id).isEmpty())
    }

    @Test
    fun greetingFirstNeedGiftGiftWithoutCoinsAndContactWarning() {
        val me = me()
        val peer = signIn("阿花", 2)
        // a square chat (planet 102) opens with a greeting or a gift: typing brings the greeting dialog back
        val chat = chat(peer, planetId = 102)
        shown(chat, SayHelloDialogFragment::class.java).dismiss()
        settle()
        chat.findViewById<EditText>(R.id.mEtInput).setText("你好")
        // While the chat is closed, typing is cleared and the greeting dialog comes back.
        assertEquals("", chat.findViewById<EditText>(R.id.mEtInput).text.toString())
        shown(chat, SayHelloDialogFragment::class.java)
        // Asked directly with checkflag 1, the server answers needgift.
        val refused = api(me, "SPPrivateTalk", "planetid" to "102", "touserid" to peer.id, "type" to "1", "checkflag" to "1", "content" to "hi")
        assertEquals("needgift", refused.get("displaytype").asString)
        close(chat)

        // opened without the check: the server's "needgift" leads to the gifts, and short of coins the purchase stops
        val unchecked = chat(peer, planetId = 102, check = false)
        say(unchecked, "你好")
        confirm(unchecked)
        val gifts = shown(unchecked, SendGiftDialogFragment::class.java)
        waitFor { gifts.requireView().findViewById<TextView>(R.id.mTvMoneyCount).text.toString() == "10" }
        gifts.requireView().findViewById<View>(R.id.mMcSendGift).performClick()
        shown(unchecked, SayHelloBuyNowDialogFragment::class.java).requireView().findViewById<View>(R.id.mMcBuyNow).performClick()
        // This user was granted no coins, so buying the gift ends in a balance dialog and the
        // server refuses the gift too.
        val short = shown(unchecked, MyDialogFragment::class.java)
        assertTrue(describe(unchecked).contains("余额不足"))
        short.requireView().findViewById<View>(R.id.mBtnLeft).performClick()
        assertEquals("fail", api(me, "SPPrivateTalkGift", "touserid" to peer.id, "gifttype" to "1", "giftid" to "1").get("ret").asString)
        assertTrue(store.gifts.none { it.fromUserId == me.id })

        // once the chat is open, contact details in a text are held back until the sender confirms
        peerSays(peer, me, "在吗")
        say(unchecked, "加我微信 sp12345")
        confirm(unchecked)
        waitFor { texts(unchecked).firstOrNull() == "加我微信 sp12345" }
    }
}
