/*
 * Drives the chat tab, the push socket and push registration through the app. Tests create
 * messages, follows and notices with api calls made as other users, open MainActivity, switch to
 * the chat or notifications tab, and wait until the lists hold the expected rows. socketUp takes
 * the WebSocketManager start intent that MainActivity sends and runs the service, so the app's own
 * socket connects to the server's push endpoint. Phone is a second user's socket, opened straight
 * from the test to see what the server pushes.
 */
package com.torvovex.secretplanetandroid

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter4.BaseQuickAdapter
import com.torvovex.secretplanetandroid.activity.LoginActivity
import com.torvovex.secretplanetandroid.activity.MainActivity
import com.torvovex.secretplanetandroid.activity.PrivateChatActivity
import com.torvovex.secretplanetandroid.activity.SplashActivity
import com.torvovex.secretplanetandroid.activity.WebActivity
import com.torvovex.secretplanetandroid.fragment.ChatListFragment
import com.torvovex.secretplanetandroid.fragment.MainFragment
import com.torvovex.secretplanetandroid.fragment.MatchYouDialogFragment
import com.torvovex.secretplanetandroid.fragment.NotifyFragment
import com.torvovex.secretplanetandroid.service.WebSocketManager
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import org.java_websocket.client.WebSocketClient
import org.java_websocket.framing.Framedata
import org.java_websocket.handshake.ServerHandshake
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import standin.Notification as Notice
import java.net.URI
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList

/** The chat tab, the push socket and push registration, driven through the app against the stand-in. */
class MessageJobsTest : StandInTest() {

    /** The app's user logs out, which also closes the push socket: nothing outlives its test. */
    @After
    fun outLogin() = MyApplication.outLogin()

    /**
     * Message text is sent URL-encoded as UTF-8; screens and notifications are then checked
     * against the plain text.
     */
    private fun enc(text: String) = URLEncoder.encode(text, "UTF-8")

    /**
     * Sends one private message from [from] to [to] through the api, signed in as [from]; planet,
     * type and checkflag are passed the same on every call.
     */
    private fun message(from: standin.User, to: standin.User, text: String) = api(from, "SPPrivateTalk", "planetid" to "101",
        "touserid" to to.id, "type" to "1", "checkflag" to "0", "content" to enc(text))

    /** Opens the chat tab of the bottom bar and, for [page] 1, its notifications tab. */
    private fun chatTab(main: MainActivity, page: Int) {
        // Child 3 of the bottom bar is the chat tab.
        main.findViewById<ViewGroup>(R.id.mLlContent).getChildAt(3).performClick()
        // The notifications tab is found by its notify label inside the indicator; the !! fails
        // the test if no such text is shown.
        if (page == 1) withText(main.findViewById(R.id.mChatMagicIndicator), main.getString(R.string.notify))!!.performClick()
        settle(50)
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals [text].
     */
    private fun withText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { withText(view.getChildAt(it), text) }
        else -> null
    }

    private fun list(fragment: Fragment) = fragment.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)

    /**
     * Counts the adapter's items rather than laid-out rows, so it reflects what the list holds
     * even before layout.
     */
    private fun size(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).items.size

    /** Row [i] of the list as shown, once the list holds [count] rows. */
    private fun row(list: RecyclerView, i: Int, count: Int): View {
        // settle runs inside each poll so that queued main-looper work can rebind the list; the
        // wait ends only when the item count is exact and row i has a view holder.
        waitFor { settle(50); size(list) == count && list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The red dot MainActivity puts on its chat tab. */
    private fun redDot(main: MainActivity) = (main.findViewById<ViewGroup>(R.id.mLlContent).getChildAt(3) as ViewGroup).getChildAt(1)

    /**
     * Long-press menus show as popup windows; this taps a view in the most recent one.
     */
    private fun popupClick(id: Int) = shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id).performClick()

    /** Confirms the dialog that [fragment] shows. */
    private fun confirm(fragment: Fragment) {
        // Only a MyDialogFragment among the fragment's children whose dialog is showing counts;
        // the confirm button is looked up in the dialog, not in the fragment's view.
        val shown = { fragment.childFragmentManager.fragments.filterIsInstance<MyDialogFragment>().firstOrNull { it.dialog?.isShowing == true } }
        waitFor { settle(50); shown() != null }
        shown()!!.dialog!!.findViewById<View>(R.id.mBtnRight).performClick()
    }

    /**
     * Every notification posted so far, read from Robolectric's shadow of NotificationManager.
     */
    private fun notifications(): List<Notification> =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** MainActivity as the signed-in app starts it, with the push service it starts run as the host would. */
    private fun socketUp(me: standin.User): Pair<ActivityController<MainActivity>, ServiceController<WebSocketManager>> {
        WebSocketManager.url = StandIn.server.push.url // what SPGetConfig hands out; SplashActivity sets it
        open(MainActivity::class.java)
        // opened.last() is the controller of the activity just opened, kept so tests can pause and
        // resume it.
        @Suppress("UNCHECKED_CAST") val main = opened.last() as ActivityController<MainActivity>
        // MainActivity's started service intent must be for WebSocketManager; the test then
        // builds, creates and starts the service with start id 1 itself, because the started
        // intent is only recorded.
        val start = shadowOf(app).nextStartedService
        assertEquals(WebSocketManager::class.java.name, start.component?.className)
        val service = Robolectric.buildService(WebSocketManager::class.java, start).create().startCommand(0, 1)
        // Ready only when the server counts the user online and the app's client reports that it
        // is open.
        waitFor { settle(50); StandIn.server.push.online(me.id) && WebSocketManager.mClient?.isOpen == true }
        return main to service
    }

    /** A second phone's push socket. */
    private class Phone(token: String) : WebSocketClient(URI(StandIn.server.push.url + "?usertoken=" + token)) {
        /**
         * received is a CopyOnWriteArrayList, and the other fields are volatile, because the
         * socket's callbacks run on its own thread while the test reads them.
         */
        val received = CopyOnWriteArrayList<String>()
        @Volatile var closeCode: Int? = null
        @Volatile var pongs = 0
        override fun onOpen(handshake: ServerHandshake) {}
        override fun onMessage(message: String) { received.add(message) }
        /**
         * The close code is kept so that a refused connection can be checked by its code.
         */
        override fun onClose(code: Int, reason: String, remote: Boolean) { closeCode = code }
        override fun onError(ex: Exception) {}
        override fun onWebsocketPong(conn: org.java_websocket.WebSocket, f: Framedata) { pongs++ }
    }

    @Test
    fun chatListOpensAChatAndClearsItsUnreadCount() {
        val peer = signIn("阿花", gender = 2)
        val me = signIn("小明", asApp = true)
        // Two messages make one talk: its row shows the last text and an unread count of 2.
        message(peer, me, "你好呀")
        message(peer, me, "在吗")
        val main = open(MainActivity::class.java)
        chatTab(main, 0)

        val chats = list(ChatListFragment.instance)
        val row = row(chats, 0, 1)
        assertEquals(listOf("阿花", "在吗", "2"), listOf(row.text(R.id.mTvName), row.text(R.id.mTvContent), row.text(R.id.mTvUnReadCount)))
        // The red dot on the chat tab shows while the talk has unread messages.
        waitFor { redDot(main).visibility == View.VISIBLE }

        // Opening the talk starts PrivateChatActivity for the peer and clears the unread count in
        // the store, on the tab and on the row.
        row.performClick()
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(PrivateChatActivity::class.java.name, chat.component?.className)
        assertEquals(peer.id, chat.getStringExtra("toUserId"))
        waitFor { settle(50); redDot(main).visibility == View.GONE }
        // The talk in which the app's user is userB is the one this peer started.
        assertEquals(0, store.talks.values.single { it.userB == me.id }.unread[me.id])
        assertEquals(View.GONE, chats.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.mTvUnReadCount).visibility)
    }

    @Test
    fun deletedChatIsGoneAfterReload() {
        val first = signIn("阿花", gender = 2)
        val second = signIn("阿草", gender = 2)
        val me = signIn("小明", asApp = true)
        message(first, me, "你好")
        message(second, me, "晚上好")
        val main = open(MainActivity::class.java)
        chatTab(main, 0)
        val chats = list(ChatListFragment.instance)
        // Long-pressing row 1 and confirming deletes 阿花's talk, since only 阿草's row is left
        // afterwards.
        row(chats, 1, 2).performLongClick()
        popupClick(R.id.mTvDel)
        confirm(ChatListFragment.instance)
        assertEquals("阿草", row(chats, 0, 1).text(R.id.mTvName))

        // The server's talk list must also have lost the deleted talk.
        val reloaded = api(me, "SPGetPrivateTalkList").getAsJsonArray("talklist")
        assertEquals(listOf("阿草"), reloaded.map { it.asJsonObject.get("tonickname").asString })
        // the next message brings the talk back
        message(first, me, "还在吗")
        assertEquals(2, api(me, "SPGetPrivateTalkList").getAsJsonArray("talklist").size())
    }

    @Test
    fun notificationsReadOpenAndDelete() {
        val fan = signIn("阿花", gender = 2)
        val me = signIn("小明", asApp = true)
        // A type 1 notice with a jump link is stored straight in the store; its row shows "系统通知".
        val notice = Notice(store.nextId().toString(), me.id, 1, "新版本上线啦")
        notice.jumpUrl = StandIn.server.root + "files/notice.html?_mode=push"
        store.notifications[notice.id] = notice
        // The follow adds a notice for the followed user; it is row 0, and the system notice is
        // row 1.
        api(fan, "SPFollow", "followuserid" to me.id)
        val main = open(MainActivity::class.java)
        chatTab(main, 1)

        val notes = list(NotifyFragment.instance)
        val follow = row(notes, 0, 2)
        assertEquals(listOf("阿花", "关注了你"), listOf(follow.text(R.id.mTvName), follow.text(R.id.mTvSubTitle)))
        assertEquals("系统通知", row(notes, 1, 2).text(R.id.mTvSubTitle))
        // The read-all bar shows while there are unread notices.
        assertEquals(View.VISIBLE, NotifyFragment.instance.requireView().findViewById<View>(R.id.mLlAllRead).visibility)

        // a system message is read and its page opens in the app
        row(notes, 1, 2).performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component?.className)
        assertEquals(notice.jumpUrl, page.getStringExtra("url"))
        // Opening the notice starts WebActivity with its jump link and marks it read on the
        // server.
        waitFor { notice.read }

        // Deleting the follow notice by long press leaves one row, and the store then keeps no
        // type 2 notice for the user.
        follow.performLongClick()
        popupClick(R.id.mTvDel)
        assertEquals("系统通知", row(notes, 0, 1).text(R.id.mTvSubTitle))
        assertTrue(store.notifications.values.none { it.userId == me.id && it.type == 2 })
    }

    @Test
    fun readAllClearsTheUnreadCount() {
        val fan = signIn("阿花", gender = 2)
        val other = signIn("阿草", gender = 2)
        val me = signIn("小明", asApp = true)
        api(fan, "SPFollow", "followuserid" to me.id)
        api(other, "SPFollow", "followuserid" to me.id)
        val main = open(MainActivity::class.java)
        chatTab(main, 1)
        val notes = list(NotifyFragment.instance)
        // Waits for both follow notices before checking the red dot.
        row(notes, 1, 2)
        waitFor { redDot(main).visibility == View.VISIBLE }

        val allRead = NotifyFragment.instance.requireView().findViewById<View>(R.id.mLlAllRead)
        allRead.performClick()
        // The read marker's visibility for row i, or null while that row is not laid out.
        val marker = { i: Int -> notes.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<View>(R.id.mIvReadType)?.visibility }
        // Read all must hide the red dot and both rows' markers, hide the bar itself, and bring
        // the server's unread count to "0".
        waitFor { settle(50); redDot(main).visibility == View.GONE && marker(0) == View.GONE && marker(1) == View.GONE }
        assertEquals(View.GONE, allRead.visibility)
        assertEquals("0", api(me, "SPHasNewInfo").get("messageunreadcount").asString)
    }

    @Test
    fun pushSocketBringsOtherUsersActions() {
        val peer = signIn("阿花", gender = 2)
        val me = signIn("小明", asApp = true)
        // The app's user drops a bottle so that the peer has a post to like later.
        api(me, "SPDriftBottleDrop", "planetid" to "102", "content" to enc("今天天气真好"), "othercansee" to "0")
        val post = store.posts.values.single { it.userId == me.id }
        val (controller, service) = socketUp(me)
        val main = controller.get()
        chatTab(main, 1)

        // back from the background, the service is started again and the socket comes back
        val before = WebSocketManager.mClient
        // Pausing, stopping and resuming MainActivity starts the service again; the new intent
        // goes to the same service with start id 2.
        controller.pause().stop()
        controller.start().resume()
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        // The service must replace the client with a new one that is open.
        waitFor { settle(50); WebSocketManager.mClient !== before && WebSocketManager.mClient?.isOpen == true }
        quiet() // the lists the return reloads are in: an answer of theirs arriving late would show an older list

        // a message: the notification on channel "666" and the chat list reloaded
        message(peer, me, "你好呀")
        // The message arrives over the socket and is shown on channel "666", with the sender's
        // nickname as title and the message as text.
        waitFor { notifications().any { it.channelId == "666" && it.extras.getString(Notification.EXTRA_TITLE) == "阿花" } }
        assertEquals("你好呀", notifications().first { it.channelId == "666" }.extras.getString(Notification.EXTRA_TEXT))
        // The same push reloads the chat list.
        assertEquals("阿花", row(list(ChatListFragment.instance), 0, 1).text(R.id.mTvName))

        // a like and a follow: the notifications reloaded
        api(peer, "SPLike", "bottleid" to post.id)
        val notes = list(NotifyFragment.instance)
        // The like push reloads the notices to one row; the follow push makes two, with the follow
        // notice at row 0.
        assertEquals("喜欢你的动态", row(notes, 0, 1).text(R.id.mTvSubTitle))
        api(peer, "SPFollow", "followuserid" to me.id)
        assertEquals("关注了你", row(notes, 0, 2).text(R.id.mTvSubTitle))
    }

    @Test
    fun loginOnAnotherPhoneSignsThisOneOut() {
        val me = signIn("小明", asApp = true)
        val old = tokenOf(me)
        socketUp(me)

        // the same account logs in on a second phone
        api(null, "SPGetMobileLoginCode", "mobile" to me.mobile)
        val fresh = api(null, "SPUserlogin", "mobile" to me.mobile, "passwd" to store.smsCodes[me.mobile]!!.code).get("usertoken").asString
        // The old phone learns of this over its socket and must start LoginActivity without any
        // tap.
        waitFor { settle(50); shadowOf(app).peekNextStartedActivity() != null }
        val login = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // With the login screen open, the test checks that the token is cleared, that a "666"
        // notification ends with the signed-elsewhere text, that the old token is refused and that
        // the new one works.
        open(LoginActivity::class.java, login)
        assertEquals("", MyApplication.userToken)
        assertTrue(notifications().single { it.channelId == "666" }.extras.getString(Notification.EXTRA_TEXT)!!.endsWith("在其它地方登录。"))
        assertEquals("请先登录", api(null, "SPGetUserInfo", "usertoken" to old).get("error").asString)
        assertEquals("ok", api(null, "SPGetUserInfo", "usertoken" to fresh).get("ret").asString)
    }

    @Test
    fun onlineUsersAreReferredAndFollowingBackIsAMatch() {
        val peer = signIn("阿花", gender = 2)
        val me = signIn("小明", asApp = true)
        val main = socketUp(me).first.get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()

        // the peer comes online: each is referred to the other, and the app shows the peer's head bubble
        val phone = Phone(tokenOf(peer)).apply { connectBlocking() }
        waitFor { settle(50); home.requireView().findViewWithTag<View>(peer.id) != null }
        assertTrue(phone.received.any { it.contains("\"referfriend\"") && it.contains("\"fromuserid\":\"${me.id}\"") })

        // following each other is a match: the dialog, then the chat
        api(me, "SPFollow", "followuserid" to peer.id)
        api(peer, "SPFollow", "followuserid" to me.id)
        waitFor { dialogs(main).any { it is MatchYouDialogFragment } }
        // One more settle before the dialog's name field is read.
        settle(50)
        val dialog = dialogs(main).first { it is MatchYouDialogFragment }.dialog!!
        assertEquals("阿花", dialog.findViewById<TextView>(R.id.mTvName).text.toString())
        waitFor { phone.received.any { it.contains("\"matchyou\"") } }
        // Start chat opens PrivateChatActivity for the peer.
        dialog.findViewById<View>(R.id.mTvStartChat).performClick()
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(PrivateChatActivity::class.java.name, chat.component?.className)
        assertEquals(peer.id, chat.getStringExtra("toUserId"))
        phone.closeBlocking()
    }

    @Test
    fun socketAnswersPingsAndRefusesAWrongToken() {
        val user = signIn("阿花", gender = 2)
        val phone = Phone(tokenOf(user)).apply { connectBlocking() }
        // A ping frame must be answered with a pong, and the connected user counts as online.
        phone.sendPing()
        waitFor { phone.pongs > 0 }
        assertTrue(StandIn.server.push.online(user.id))
        phone.closeBlocking()

        // The server closes a connection with an unknown token using code 4001, and the client is
        // not left open.
        val stranger = Phone("no-such-token").apply { connectBlocking() }
        waitFor { stranger.closeCode != null }
        assertEquals(4001, stranger.closeCode)
        assertFalse(stranger.isOpen)
    }

    @Test
    fun pushRegistrationReachesConfigAndTheReceiverShowsItsNotification() {
        // The agreement flag is saved before SplashActivity runs; the test then expects push
        // registration to report the push device id to the server under MyApplication.UDID.
        SPUtils.getInstance().put("HAS_AGREE", true)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val deviceId = PushServiceFactory.getCloudPushService().deviceId
        assertTrue(deviceId.isNotEmpty())
        waitFor { store.devices[MyApplication.UDID]?.get("alideviceid") == deviceId }

        // the push service delivers a notification to the declared receiver
        app.sendBroadcast(Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage(app.packageName)
            .putExtra("title", "秘密星球").putExtra("summary", "有人回复了你的瓶子"))
        // The receiver posts the notification on channel "888", with the title and summary as its
        // title and text.
        waitFor { notifications().any { it.channelId == "888" } }
        val shown = notifications().single { it.channelId == "888" }
        assertEquals("秘密星球", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("有人回复了你的瓶子", shown.extras.getString(Notification.EXTRA_TEXT))
    }
}
