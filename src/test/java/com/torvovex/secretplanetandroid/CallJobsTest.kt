/*
 * Exercises voice calls end to end. The app's user comes from me(), which also grants the
 * microphone and waits until the call server lists the user online. The other side is a Peer with
 * its own SignalR connection that registers with a signed timestamp and queues every handleEvent
 * it hears. Tests tap the app's chat menu, CallPhoneActivity and CallPhoneDialogFragment while the
 * peer dials, accepts, hangs up or joins the LiveKit room through ApiClient. Assertions read both
 * the screens and the server's call records, and every peer built is stopped after each test.
 */
package com.torvovex.secretplanetandroid

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonElement
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.torvovex.secretplanetandroid.activity.CallPhoneActivity
import com.torvovex.secretplanetandroid.activity.PrivateChatActivity
import com.torvovex.secretplanetandroid.db.DBUtils
import com.torvovex.secretplanetandroid.fragment.BuyVIPDialogFragment
import com.torvovex.secretplanetandroid.fragment.CallPhoneDialogFragment
import com.torvovex.secretplanetandroid.service.CallPhoneMessageEntity
import com.torvovex.secretplanetandroid.service.MyCallService
import com.torvovex.secretplanetandroid.signalr.ApiClient
import com.torvovex.secretplanetandroid.signalr.SignHelper
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import io.livekit.android.LiveKit
import io.livekit.android.RoomOptions
import io.livekit.android.room.Room
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import standin.Call
import standin.User
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Voice calls, driven through the app against the stand-in's call server; the other user is a second phone. */
class CallJobsTest : StandInTest() {

    /**
     * Read through the getter on each use, so tests always see the server's current call registry,
     * including records they insert or remove by hand.
     */
    private val calls get() = StandIn.server.calls
    /**
     * Each Peer adds itself only at the end of its init, after its hub started and registered, so
     * stopPeers never stops a hub that failed to start.
     */
    private val peers = ArrayList<Peer>()

    @After
    fun stopPeers() = peers.forEach { it.hub.stop() }

    /** The app's user, VIP, microphone allowed, signed in to the hub as the app does once it knows its user id. */
    private fun me(vip: Boolean = true): User = signIn("小明", asApp = true).also {
        // An expiry of Long.MAX_VALUE keeps VIP from lapsing mid-test; with vip = false the field
        // keeps whatever signIn gave it, which the call-check test needs in order to see the VIP
        // offer.
        if (vip) it.vipExpire = Long.MAX_VALUE
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        DBUtils.login(it.id)
        MyApplication.userId = it.id
        // Blocks until the server counts this user online; without this wait a call placed to the
        // app's user could be answered as offline.
        waitFor { calls.online(it.id) }
    }

    /** The other user's phone: its own SignalR client on the hub, registered as the app registers, and what it hears. */
    private inner class Peer(val user: User) {
        /**
         * Unbounded and in arrival order; each entry pairs the event name with its data flattened
         * to strings.
         */
        val events = LinkedBlockingQueue<Pair<String, Map<String, String>>>()
        /**
         * The hub URL comes from the secretplanet.hubUrl system property; build() does not
         * connect, start() in init does.
         */
        val hub: HubConnection = HubConnectionBuilder.create(System.getProperty("secretplanet.hubUrl")).build()

        init {
            user.vipExpire = Long.MAX_VALUE
            // The handler is attached before start(), so no event sent right after Register is
            // lost. Every data value is read with asString, so events must carry a flat object of
            // primitive values.
            hub.on("handleEvent", { name: String, data: JsonElement ->
                events += name to data.asJsonObject.entrySet().associate { it.key to it.value.asString }
            }, String::class.java, JsonElement::class.java)
            hub.start().blockingAwait()
            // Seconds since the epoch as text; the very same string is both signed and sent, so
            // the server can check one against the other.
            val time = (System.currentTimeMillis() / 1000).toString()
            val sign = SignHelper.sign(mapOf("appId" to "YOUR_APP_ID", "userId" to user.id, "timestamp" to time))
            // blockingAwait waits for the hub's answer, so once init returns the peer can be
            // called.
            hub.invoke("Register", "YOUR_APP_ID", user.id, time, sign).blockingAwait()
            peers += this
        }

        /**
         * Waits at most 10 s; poll answers null on timeout and the !! turns that into a failure
         * instead of a hang.
         */
        fun next(): Pair<String, Map<String, String>> = events.poll(10, TimeUnit.SECONDS)!!

        /** Calls [to] as the app does: SPCallCheck for a calltoken, then /start; answers the call id. */
        fun dial(to: User): String {
            // The check must answer result 0 and carry a calltoken, which startCall needs; a token
            // serves one call only.
            val check = api(user, "SPCallCheck", "touserid" to to.id)
            assertEquals(0, check.get("result").asInt)
            return reply { ApiClient.startCall("sp", user.id, to.id, check.get("calltoken").asString, it) }.getString("callId")
        }

        fun accept(callId: String) = reply { ApiClient.acceptCall("sp", user.id, callId, it) }

        fun hangup(callId: String) = reply { ApiClient.hangupCall("sp", user.id, callId, it) }

        /** Joins the media room with the URL and token the server handed out. */
        fun join(url: String, token: String): Room =
            LiveKit.create(app, RoomOptions(true, true, null, null)).also { runBlocking { it.connect(url, token) } }
    }

    /**
     * Turns ApiClient's callback style into a blocking call: the callback completes a future with
     * the received JSON plus an "ok" field holding the Boolean, and the caller waits up to 10 s,
     * after which get throws TimeoutException.
     */
    private fun reply(request: ((Boolean, JSONObject) -> Unit) -> Unit): JSONObject {
        val answer = CompletableFuture<JSONObject>()
        request { ok, json -> answer.complete(json.put("ok", ok)) }
        return answer.get(10, TimeUnit.SECONDS)
    }

    /** The screen [from] starts; [from] goes to the background as the new screen covers it. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Waits until [from] has asked to start a screen; peek leaves the intent in place for the
        // read below.
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        // Pausing and stopping the launcher's controller puts it in the background; first throws
        // if [from] was not opened through open.
        opened.first { it.get() === from }.pause().stop()
        // nextStartedActivity consumes the intent, so the same start is not seen again by a later
        // call.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        // Opened with the very intent that was started, so its extras reach the new screen.
        return open(cls, intent)
    }

    private fun chat(peer: User): PrivateChatActivity =
        open(PrivateChatActivity::class.java, Intent(app, PrivateChatActivity::class.java).putExtra("planetId", 101)
            .putExtra("toUserId", peer.id).putExtra("talkId", "").putExtra("privateTalkCheck", true))

    private fun dial(chat: PrivateChatActivity) {
        chat.findViewById<View>(R.id.mIvMore).performClick()
        chat.mPopupWindow.contentView.findViewById<View>(R.id.mLlVoicePhone).performClick()
    }

    /**
     * Waits for any dialog of the class, then returns the first one shown on that activity.
     */
    private fun <T : DialogFragment> shown(activity: Activity, cls: Class<T>): T {
        waitFor { dialogs(activity).any { cls.isInstance(it) } }
        return cls.cast(dialogs(activity).first { cls.isInstance(it) })
    }

    /**
     * The call screen writes the peer's name and the call state into one label, e.g. "阿花  振铃"
     * while ringing and "阿花  通话" once talking.
     */
    private fun name(screen: Activity) = screen.findViewById<TextView>(R.id.mTvName).text.toString()

    @Test
    fun callAcceptedTalkFloatingWindowAndPeerHangsUp() {
        val me = me()
        val peer = Peer(signIn("阿花", 2))
        val chat = chat(peer.user)
        dial(chat)
        val screen = next(chat, CallPhoneActivity::class.java)
        assertEquals("阿花  振铃", name(screen))

        // The first event the peer hears is the ring, with the caller's id, nickname and gender as
        // strings.
        val (event, incoming) = peer.next()
        assertEquals("incoming_call", event)
        assertEquals(listOf(me.id, "小明", "1"), listOf(incoming["callerId"], incoming["callerNickName"], incoming["callerGender"]))
        val accepted = peer.accept(incoming["callId"]!!)
        // The peer joins with the LiveKit URL and token from its own accept reply; the app's room
        // is then checked against the same URL.
        val room = peer.join(accepted.getString("liveKitUrl"), accepted.getString("token"))
        waitFor { name(screen) == "阿花  通话" }
        val mine = MyApplication.callManager.liveKit.room!!
        assertEquals(listOf(room.url, Room.State.CONNECTED, Room.State.CONNECTED), listOf(mine.url, mine.state, room.state))
        // After two settles of 1000 ms the call timer must show one second.
        repeat(2) { settle(1000) }
        assertEquals("00:00:01", screen.findViewById<TextView>(R.id.mTvTime).text.toString())

        // to the floating window, then the other side hangs up: the window's service is stopped
        ShadowSettings.setCanDrawOverlays(true)
        // Shrinking finishes the call screen and asks for MyCallService, whose intent is read
        // next.
        screen.findViewById<View>(R.id.mIvToSmall).performClick()
        assertTrue(screen.isFinishing)
        // Robolectric only records a started service, so the test builds it from that intent and
        // runs onCreate and onStartCommand with flags 0 and start id 1.
        val service = Robolectric.buildService(MyCallService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // The shadow window manager lists added views; one holding mCvFloat proves the floating
        // window is up.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        assertTrue(windows.views.any { it.findViewById<View>(R.id.mCvFloat) != null })
        peer.hangup(incoming["callId"]!!)
        var stopped: Intent? = null
        // nextStoppedService consumes what it returns, so the first non-null intent is kept across
        // polls.
        waitFor { stopped = stopped ?: shadowOf(app).nextStoppedService; stopped != null }
        assertEquals(MyCallService::class.java.name, stopped!!.component!!.className)
        assertEquals(Room.State.DISCONNECTED, mine.state)
        // Destroyed here because the test, not the app, created it.
        service.destroy()
    }

    @Test
    fun incomingCallRejectedThenAcceptedAndHungUpInTheApp() {
        val me = me()
        val peer = Peer(signIn("阿花", 2))
        val chat = chat(peer.user)
        // The peer dials the app's user, so the open chat screen shows the incoming-call dialog.
        val first = peer.dial(me)
        val ringing = shown(chat, CallPhoneDialogFragment::class.java)
        assertEquals("阿花", ringing.requireView().findViewById<TextView>(R.id.mTvName).text.toString())
        // Declining sends "rejected" to the peer and ends the first call on the server.
        ringing.requireView().findViewById<View>(R.id.mMcDownPhone).performClick()
        assertEquals("rejected", peer.next().first)
        assertEquals("ended", calls.byId[first]!!.state)

        val second = peer.dial(me)
        // Answering from the dialog opens the call screen, and the peer hears "accepted" with the
        // room details.
        shown(chat, CallPhoneDialogFragment::class.java).requireView().findViewById<View>(R.id.mMcPhone).performClick()
        val screen = next(chat, CallPhoneActivity::class.java)
        val (event, accepted) = peer.next()
        assertEquals("accepted", event)
        val room = peer.join(accepted["liveKitUrl"]!!, accepted["token"]!!)
        assertEquals("阿花  通话", name(screen))
        assertEquals(room.url, MyApplication.callManager.liveKit.room!!.url)

        // Hanging up in the app sends "hangup" to the peer, ends the second call and finishes the
        // screen.
        screen.findViewById<View>(R.id.mCvPhoneDown).performClick()
        assertEquals("hangup", peer.next().first)
        assertEquals("ended", calls.byId[second]!!.state)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun callCheckAnswersFromVipBlockPresenceAndBusy() {
        val me = me(vip = false)
        val other = signIn("阿花", 2)
        val chat = chat(other)
        // Each refusal must show a dialog with the given text; its left button closes it before
        // the next case.
        fun refused(text: String) {
            dial(chat)
            val dialog = shown(chat, MyDialogFragment::class.java)
            assertTrue(describe(chat), describe(chat).contains(text))
            dialog.requireView().findViewById<View>(R.id.mBtnLeft).performClick()
        }

        // not VIP: the dialog offers VIP, and its confirm opens the VIP plans
        dial(chat)
        val offer = shown(chat, MyDialogFragment::class.java)
        assertTrue(describe(chat), describe(chat).contains("VIP专享"))
        offer.requireView().findViewById<View>(R.id.mBtnRight).performClick()
        shown(chat, BuyVIPDialogFragment::class.java).dismiss()
        me.vipExpire = Long.MAX_VALUE
        // The peer has no hub connection yet, so the check answers that it is offline.
        refused("对方不在线")
        val peer = Peer(other)
        // A call record where the peer talks to a third user makes the peer busy; it is removed
        // right after.
        calls.byId["busy"] = Call("busy", peer.user.id, signIn("小红", 2).id)
        refused("对方正在通话中")
        calls.byId.remove("busy")
        // A block entry of the peer then the app's user makes the check refuse with the third
        // message.
        store.blocks += "${peer.user.id}/${me.id}"
        refused("对方暂时无法接听")
        // None of the refused checks may have created a call from the app's user.
        assertTrue(calls.byId.values.none { it.callerId == me.id })
    }

    @Test
    fun callWithoutCalltokenRefusedAndUnansweredCallTimesOut() {
        val me = me()
        val peer = Peer(signIn("阿花", 2))
        // Unanswered calls time out after 500 ms here; the finally block restores 45 000 ms for
        // later tests.
        calls.ringTimeoutMs = 500
        try {
            // A made-up token must be refused, shown to the user as a toast.
            MyApplication.callManager.call(peer.user.id, CallPhoneMessageEntity(), "forged")
            waitFor { lastToast() == "呼叫凭证无效" }
            // a calltoken is good for one call
            val token = api(me, "SPCallCheck", "touserid" to peer.user.id).get("calltoken").asString
            assertTrue(reply { ApiClient.startCall("sp", me.id, peer.user.id, token, it) }.getBoolean("ok"))
            assertEquals("呼叫凭证无效", reply { ApiClient.startCall("sp", me.id, peer.user.id, token, it) }.getString("error"))
            // The one good start rings the peer, and with nobody answering it times out after 500
            // ms.
            assertEquals(listOf("incoming_call", "timeout"), listOf(peer.next().first, peer.next().first))

            val chat = chat(peer.user)
            dial(chat)
            val screen = next(chat, CallPhoneActivity::class.java)
            assertEquals(listOf("incoming_call", "timeout"), listOf(peer.next().first, peer.next().first))
            // Dialed from the app and left unanswered, the call screen finishes and shows the
            // timeout state.
            waitFor { screen.isFinishing }
            assertEquals("阿花  timeout", name(screen))
        } finally {
            calls.ringTimeoutMs = 45_000L
        }
    }
}
