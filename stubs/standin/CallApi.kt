/*
 * Stand-in backend endpoints (not the real service): call area. SPCallCheck on the API, and the call server on a
 * loopback port of its own (CallServer): the SignalR hub the app's client talks to (negotiate, then a WebSocket with
 * the JSON hub protocol: handshake, Register, pings, handleEvent/error sent to a user) and the call API (/start,
 * /accept, /reject, /hangup, signed as the app's SignHelper signs). A call starts only with a calltoken that
 * SPCallCheck issued for the pair; an unanswered call times out. The media server is not rebuilt: accept hands each
 * side a room URL and a token, which the io.livekit stand-in connects with.
 */
package standin

import com.google.gson.JsonParser
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

internal fun StandInServer.callApi() {
    route("SPCallCheck") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val peer = store.users[r.str("touserid")]
        val (result, message) = when {
            peer == null || peer.id == me.id -> -100 to "该用户不存在"
            store.blocked(me.id, peer.id) -> 2 to "对方暂时无法接听你的通话"
            !me.vip -> 1 to "语音通话是VIP专享功能，是否开通VIP？"
            !calls.online(peer.id) -> 3 to "对方不在线，请稍后再拨"
            calls.busy(peer.id) -> 4 to "对方正在通话中，请稍后再拨"
            else -> 0 to ""
        }
        ok("result" to result, "message" to message, "calltoken" to if (result == 0) calls.issue(me.id, peer!!.id) else "")
    }
}

/** A call between two users: ringing, then talking, then ended. */
class Call(val id: String, val callerId: String, val calleeId: String) {
    val roomName = "room$id"
    var state = "ringing"
        private set

    /** Moves to [to] when the call is in one of [from]; whether it did. */
    @Synchronized
    fun move(vararg from: String, to: String): Boolean = (state in from).also { if (it) state = to }

    fun other(userId: String) = if (userId == callerId) calleeId else callerId
}

/** The call server: one loopback port serves the hub (negotiate and its WebSocket) and the call API. */
class CallServer(private val server: StandInServer) {

    private val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "call server timer").apply { isDaemon = true } }
    /** Every hub connection past its handshake, and by user id the one that user registered last (where its events go). */
    private val open: MutableSet<Hub> = ConcurrentHashMap.newKeySet()
    private val hubs = ConcurrentHashMap<String, Hub>()
    /** calltoken -> "callerId/calleeId", issued by SPCallCheck, good for one /start */
    private val callTokens = ConcurrentHashMap<String, String>()
    val byId = ConcurrentHashMap<String, Call>()

    val root: String get() = "http://127.0.0.1:${socket.localPort}/callserver/"
    val hubUrl: String get() = root + "signalr"
    val apiUrl: String get() = root + "api/call"

    /** How long a call rings unanswered before both sides are told "timeout". */
    @Volatile var ringTimeoutMs = 45_000L

    fun start() {
        thread(isDaemon = true, name = "call server") {
            while (!socket.isClosed) {
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { client.use { runCatching { serve(it) } } }
            }
        }
        // The client drops a hub connection that hears nothing for 30 s.
        timer.scheduleAtFixedRate({ open.forEach { it.send(mapOf("type" to 6)) } }, 10, 10, TimeUnit.SECONDS)
    }

    fun stop() {
        socket.close()
        timer.shutdownNow()
    }

    /** Whether the user is registered on the hub. */
    fun online(userId: String) = hubs.containsKey(userId)

    fun busy(userId: String) = byId.values.any { it.state != "ended" && (it.callerId == userId || it.calleeId == userId) }

    fun issue(callerId: String, calleeId: String): String =
        UUID.randomUUID().toString().replace("-", "").also { callTokens[it] = "$callerId/$calleeId" }

    /** Sends handleEvent(name, fields) to the user's hub connection. */
    private fun send(userId: String, name: String, vararg fields: Pair<String, String>) {
        hubs[userId]?.send(mapOf("type" to 1, "target" to "handleEvent", "arguments" to listOf(name, linkedMapOf(*fields))))
    }

    private fun serve(client: Socket) {
        val input = BufferedInputStream(client.getInputStream())
        val head = generateSequence { line(input) }.takeWhile { it.isNotEmpty() }.toList()
        val path = head.first().split(' ')[1].substringBefore('?')
        val headers = head.drop(1).associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        if (headers["upgrade"].equals("websocket", ignoreCase = true)) return hub(input, client.getOutputStream(), headers["sec-websocket-key"].orEmpty())
        val body = String(input.readNBytes(headers["content-length"]?.toIntOrNull() ?: 0), Charsets.UTF_8)
        val (code, answer) = when {
            path == "/callserver/signalr/negotiate" -> 200 to mapOf("connectionId" to UUID.randomUUID().toString(),
                "connectionToken" to UUID.randomUUID().toString(), "negotiateVersion" to 1,
                "availableTransports" to listOf(mapOf("transport" to "WebSockets", "transferFormats" to listOf("Text"))))
            path.startsWith("/callserver/api/call/") -> callApi(path.substringAfterLast('/'),
                JsonParser.parseString(body).asJsonObject.entrySet().associate { it.key to it.value.asString })
            else -> 404 to mapOf("error" to "接口不存在")
        }
        val bytes = StandInServer.gson.toJson(answer).toByteArray()
        client.getOutputStream().apply {
            write(("HTTP/1.1 $code ${if (code == 200) "OK" else "Refused"}\r\nContent-Type: application/json; charset=utf-8\r\n" +
                "Content-Length: ${bytes.size}\r\nConnection: close\r\n\r\n").toByteArray() + bytes)
            flush()
        }
    }

    /** /start, /accept, /reject, /hangup: the HTTP status and the JSON answer. */
    private fun callApi(action: String, body: Map<String, String>): Pair<Int, Map<String, Any?>> {
        if (body["verifycode"] != sign(body - "verifycode")) return 403 to mapOf("error" to "签名错误")
        val userId = body["userId"].orEmpty()
        if (action == "start") {
            val targetId = body["targetUserId"].orEmpty()
            if (callTokens.remove(body["calltoken"].orEmpty()) != "$userId/$targetId") return 403 to mapOf("error" to "呼叫凭证无效")
            val caller = server.store.users[userId]!!
            val call = Call(server.store.nextId().toString(), userId, targetId).also { byId[it.id] = it }
            send(targetId, "incoming_call", "callId" to call.id, "callerId" to userId, "callerNickName" to caller.nickname,
                "callerHeadImgUrl" to caller.headUrl, "callerGender" to caller.gender.toString(), "roomName" to call.roomName)
            timer.schedule({
                if (call.move("ringing", to = "ended")) listOf(call.callerId, call.calleeId).forEach { send(it, "timeout") }
            }, ringTimeoutMs, TimeUnit.MILLISECONDS)
            return 200 to mapOf("callId" to call.id)
        }
        val call = byId[body["callId"]]
        val ended = 409 to mapOf("error" to "通话已结束")
        if (call == null || (userId != call.callerId && userId != call.calleeId)) return ended
        when (action) {
            "accept" -> {
                if (userId != call.calleeId || !call.move("ringing", to = "talking")) return ended
                val url = "ws://127.0.0.1:${socket.localPort}/rtc/${call.roomName}"
                send(call.callerId, "accepted", "token" to roomToken(call, call.callerId), "liveKitUrl" to url)
                return 200 to mapOf("token" to roomToken(call, userId), "roomName" to call.roomName, "liveKitUrl" to url)
            }
            "reject" -> if (userId == call.calleeId && call.move("ringing", to = "ended")) send(call.callerId, "rejected") else return ended
            "hangup" -> if (call.move("ringing", "talking", to = "ended")) send(call.other(userId), "hangup") else return ended
            else -> return 404 to mapOf("error" to "接口不存在")
        }
        return 200 to mapOf("callId" to call.id)
    }

    /** The media room's token for one side: its room and identity, opaque to the app. */
    private fun roomToken(call: Call, userId: String) = "${call.roomName}:$userId:" + UUID.randomUUID()

    /** The WebSocket of one hub client: answers the upgrade, then reads frames until the client closes. */
    private fun hub(input: InputStream, out: OutputStream, key: String) {
        val accept = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
        out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
        val hub = Hub(out)
        try {
            val data = DataInputStream(input)
            while (true) {
                val b0 = data.readUnsignedByte()
                val b1 = data.readUnsignedByte()
                val size = when (b1 and 0x7f) { 126 -> data.readUnsignedShort(); 127 -> data.readLong().toInt(); else -> b1 and 0x7f }
                val mask = ByteArray(4).also { if (b1 and 0x80 != 0) data.readFully(it) }
                val payload = ByteArray(size).also { data.readFully(it) }
                for (i in payload.indices) payload[i] = (payload[i].toInt() xor mask[i % 4].toInt()).toByte()
                when (b0 and 0x0f) {
                    1, 2 -> String(payload, Charsets.UTF_8).split('\u001e').filter { it.isNotBlank() }.forEach { hub.receive(it) }
                    8 -> { hub.frame(8, payload); break }
                    9 -> hub.frame(10, payload)
                }
            }
        } finally {
            open -= hub
            hubs.remove(hub.userId, hub)
        }
    }

    private inner class Hub(private val out: OutputStream) {
        @Volatile var userId = ""

        /** One hub message: JSON and the record separator. A connection already gone is left to its reader. */
        fun send(message: Any) {
            runCatching { frame(1, (StandInServer.gson.toJson(message) + "\u001e").toByteArray()) }
        }

        @Synchronized
        fun frame(opcode: Int, payload: ByteArray) {
            val head = ByteArrayOutputStream().apply { write(0x80 or opcode) }
            DataOutputStream(head).apply {
                when {
                    payload.size < 126 -> writeByte(payload.size)
                    payload.size < 65536 -> { writeByte(126); writeShort(payload.size) }
                    else -> { writeByte(127); writeLong(payload.size.toLong()) }
                }
            }
            out.write(head.toByteArray() + payload)
            out.flush()
        }

        /** The handshake is answered with {}; Register(appId, userId, timestamp, sign) binds the user here. */
        fun receive(text: String) {
            val message = JsonParser.parseString(text).asJsonObject
            if (message.has("protocol")) {
                send(emptyMap<String, Any>())
                open += this
                return
            }
            if (message["type"]?.asInt != 1) return
            val args = message["arguments"]?.asJsonArray?.map { it.asString }.orEmpty()
            val error = when {
                message["target"]?.asString != "Register" -> "unknown method"
                args.size != 4 || args[3] != sign(mapOf("appId" to args[0], "userId" to args[1], "timestamp" to args[2])) -> "bad sign"
                !server.store.users.containsKey(args[1]) -> "unknown user"
                else -> null
            }
            if (error == null) {
                userId = args[1]
                hubs[userId] = this
            } else {
                send(mapOf("type" to 1, "target" to "error", "arguments" to listOf(error)))
            }
            val id = message["invocationId"]?.asString ?: return
            send(if (error == null) mapOf("type" to 3, "invocationId" to id) else mapOf("type" to 3, "invocationId" to id, "error" to error))
        }
    }

    private companion object {
        /** SignHelper's signature: the fields and code=YOUR_SALT sorted by key, k=v joined by '&', MD5. */
        fun sign(params: Map<String, String>): String {
            val text = (params + ("code" to "YOUR_SALT")).toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
            return StandInServer.md5(text)
        }

        /** One line of an HTTP head without its CR LF; null at the end of the stream. */
        fun line(input: InputStream): String? {
            val bytes = ByteArrayOutputStream()
            while (true) {
                val c = input.read()
                if (c < 0) return null
                if (c == '\n'.code) return bytes.toString(Charsets.UTF_8).trimEnd('\r')
                bytes.write(c)
            }
        }
    }
}
