/*
 * Stand-in for the backend's push socket (part of the stand-in server, not the real service): a loopback
 * WebSocket that SPGetConfig hands out. A client connects with ?udid=&usertoken=&timestamp=&verifycode=; the
 * server answers its pings and pushes SocketMessageEntity JSON to the user's open connections. Users online together
 * are referred to each other (referfriend), and a follow that makes two users follow each other is a match (matchyou).
 * A login ends the account's other sessions, whose connections are told (otherlogin) and closed.
 */
package standin

import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.ConcurrentHashMap

class PushServer(private val server: StandInServer) : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {

    private val users = ConcurrentHashMap<WebSocket, String>()
    /** The usertoken each connection was opened with. */
    private val tokens = ConcurrentHashMap<WebSocket, String>()

    val url: String get() = "ws://127.0.0.1:$port/push"

    init {
        isReuseAddr = true
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        val query = URI(handshake.resourceDescriptor).rawQuery.orEmpty().split('&')
            .associate { it.substringBefore('=') to it.substringAfter('=', "") }
        val userId = server.store.sessions[query["usertoken"].orEmpty()]
        if (userId == null) {
            conn.close(4001, "not logged in")
            return
        }
        users[conn] = userId
        tokens[conn] = query["usertoken"].orEmpty()
        // Everyone else online, with no block between them, is referred to the newcomer and the newcomer to them.
        users.values.toSet().filter { it != userId && !server.store.blocked(it, userId) }.forEach {
            tellAbout(it, userId, "referfriend", "")
            tellAbout(userId, it, "referfriend", "")
        }
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        users.remove(conn)
        tokens.remove(conn)
    }

    override fun onMessage(conn: WebSocket, message: String) {}

    override fun onError(conn: WebSocket?, ex: Exception) {
        StandInServer.log("push socket: $ex")
    }

    override fun onStart() {}

    /** Whether the user has an open push connection. */
    fun online(userId: String) = users.containsValue(userId)

    /** Sends one message (name plus fields of SocketMessageEntity) to every connection of the user. */
    fun send(userId: String, name: String, vararg fields: Pair<String, Any?>) {
        val text = StandInServer.gson.toJson(linkedMapOf("name" to name, *fields))
        users.filterValues { it == userId }.keys.forEach { if (it.isOpen) it.send(text) }
        // A follow that makes the two follow each other is a match: each is told about the other.
        val from = fields.firstOrNull { it.first == "fromuserid" }?.second?.toString().orEmpty()
        if (name == "followyou" && server.store.follows(userId, from)) {
            tellAbout(userId, from, "matchyou", "你们互相关注了，开始聊天吧")
            tellAbout(from, userId, "matchyou", "你们互相关注了，开始聊天吧")
        }
    }

    /** Ends the sessions [ended]: each connection opened with one of their tokens is told (otherlogin), then closed. */
    fun signOut(ended: Collection<String>) {
        ended.forEach { server.store.sessions.remove(it) }
        val text = StandInServer.gson.toJson(linkedMapOf("name" to "otherlogin", "id" to server.store.nextId().toString(),
            "content" to "您的账号在其它地方登录"))
        tokens.filterValues { it in ended }.keys.forEach { if (it.isOpen) it.send(text); it.close(4002, "logged in elsewhere") }
    }

    /** Sends [name] to [userId] about the user [aboutId]: who they are, for the head bubble or the match dialog. */
    private fun tellAbout(userId: String, aboutId: String, name: String, content: String) {
        val about = server.store.users[aboutId] ?: return
        send(userId, name, "id" to server.store.nextId().toString(), "fromuserid" to about.id, "username" to about.nickname,
            "fromuserheadimageurl" to about.headUrl, "fromusergender" to about.gender, "content" to content,
            "privatetalkcheck" to true, "displayduration" to 10)
    }
}
