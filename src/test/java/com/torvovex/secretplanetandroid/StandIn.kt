package com.torvovex.secretplanetandroid

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInServer
import java.time.Duration

/**
 * The stand-in backend for the tests: started once per class loader on a free loopback port, with the app's
 * settings (API, call hub, call API) pointed at it. Call [server] from a @BeforeClass, before Robolectric creates
 * the application.
 */
object StandIn {
    val server: StandInServer by lazy {
        StandInServer().start().also {
            System.setProperty("secretplanet.baseUrl", it.baseUrl)
            System.setProperty("secretplanet.hubUrl", it.calls.hubUrl)
            System.setProperty("secretplanet.callApiUrl", it.calls.apiUrl)
        }
    }
}

/**
 * What the tests against the stand-in share: the server started before Robolectric creates the application, its store,
 * the app, and the screens a test opens, closed again after it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {

    companion object {
        @BeforeClass @JvmStatic
        fun server() {
            StandIn.server
        }
    }

    protected val store get() = StandIn.server.store
    protected val app get() = RuntimeEnvironment.getApplication()
    protected val opened = ArrayList<ActivityController<*>>()

    /** Creates and shows [cls] (with [intent]); it is closed after the test. */
    protected fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /** Lets posted frames, animations and delayed runnables happen. */
    protected fun settle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Waits until no request of the app has been on its way for five checks in a row (10 ms apart, so a request
     * about to start or an answer just read is caught) and every answer has been handled on the main thread.
     */
    protected fun quiet() {
        var idleChecks = 0
        val calls = (RetrofitHelper.retrofit.callFactory() as OkHttpClient).dispatcher
        waitFor { settle(50); if (calls.runningCallsCount() == 0) idleChecks++ else idleChecks = 0; idleChecks >= 5 }
    }

    /** Runs [block] with the app's requests sent to a loopback port that nothing listens on, as with no network. */
    protected fun offline(block: () -> Unit) {
        val closed = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty("secretplanet.baseUrl", StandIn.server.baseUrl.replace(Regex(":\\d+/"), ":$closed/"))
        RetrofitHelper.init()
        try { block() } finally { System.setProperty("secretplanet.baseUrl", StandIn.server.baseUrl); RetrofitHelper.init() }
    }

    /** Each screen is closed again, the last first: MainActivity's chat page is one fragment shared by every MainActivity. */
    @After
    fun closeScreens() = opened.reversed().forEach { runCatching { if (!it.get().isDestroyed) it.pause().stop().destroy() } }
}

/** Runs the main looper until [condition] holds: network answers arrive on other threads. */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The text of the last toast: ToastUtils shows it in a view of its own. */
fun lastToast(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.view
    ?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

/**
 * A user of the stand-in with a session, as after SPUserlogin; the app's own user when [asApp] is set, which also
 * gives the app a fresh EventBus (screens that earlier tests left open stay registered on the old one).
 */
fun signIn(nickname: String, gender: Int = 1, asApp: Boolean = false): standin.User {
    val store = StandIn.server.store
    val user = standin.User(store.nextId().toString(), "138" + store.nextId().toString().padStart(8, '0'))
    user.nickname = nickname
    user.gender = gender
    store.users[user.id] = user
    val token = "token" + store.nextId()
    store.sessions[token] = user.id
    if (asApp) {
        org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        MyApplication.userToken = token
        MyApplication.gender = gender
        MyApplication.nickName = nickname
    }
    return user
}

/** The token of a user signed in with [signIn]. */
fun tokenOf(user: standin.User): String = StandIn.server.store.sessions.entries.first { it.value == user.id }.key

/** Calls the stand-in's HTTP API as a second phone would; answers the JSON object. */
fun api(user: standin.User?, name: String, vararg params: Pair<String, String>): com.google.gson.JsonObject {
    val form = okhttp3.FormBody.Builder()
    if (user != null) form.add("usertoken", tokenOf(user))
    params.forEach { (k, v) -> form.add(k, v) }
    val request = okhttp3.Request.Builder().url(StandIn.server.baseUrl + name + ".aspx").post(form.build()).build()
    okhttp3.OkHttpClient().newCall(request).execute().use {
        return com.google.gson.JsonParser.parseString(it.body!!.string()).asJsonObject
    }
}
