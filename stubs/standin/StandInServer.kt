/*
 * Stand-in for the app's backend, which can't be reached here: a working replacement written for this project.
 * It serves the HTTP API under /api/ (SPxxx.aspx) on loopback, keeps every record in memory (Store) and computes each
 * answer from it. The push socket (PushServer), the call hub (CallApi) and the uploaded files are served by it too.
 * Endpoints are grouped by area in the *Api.kt files beside this one.
 */
package standin

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.Collator
import java.util.Locale
import java.util.concurrent.Executors

class StandInServer(port: Int = 0) {

    val store = Store()
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val push = PushServer(this)
    val calls = CallServer(this)
    private val routes = HashMap<String, (Request) -> Any>()

    val port: Int get() = http.address.port
    val root: String get() = "http://127.0.0.1:$port/"
    val baseUrl: String get() = root + "api/"

    init {
        http.executor = Executors.newCachedThreadPool()
        http.createContext("/api/") { ex -> serveApi(ex) }
        http.createContext("/files/") { ex -> serveFile(ex) }
        loginApi()
        bottleApi()
        squareApi()
        chatApi()
        messageApi()
        meApi()
        payApi()
        callApi()
    }

    fun start(): StandInServer {
        http.start()
        push.start()
        calls.start()
        return this
    }

    fun stop() {
        push.stop(1000)
        calls.stop()
        http.stop(0)
    }

    /** Registers an endpoint by its name without ".aspx" (matched case-insensitively). */
    fun route(name: String, handler: (Request) -> Any) {
        routes[name.lowercase()] = handler
    }

    /** Registers an endpoint that needs the caller's session. */
    fun signedIn(name: String, handler: (Request, User) -> Any) =
        route(name) { r -> r.me?.let { handler(r, it) } ?: fail("请先登录") }

    /** Keeps bytes under /files/ and answers their URL. */
    fun saveFile(bytes: ByteArray, format: String): String {
        val name = store.nextId().toString() + "." + format.ifEmpty { "bin" }
        store.files[name] = bytes
        return root + "files/" + name
    }

    private fun serveApi(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.substringAfterLast('/').removeSuffix(".aspx").removeSuffix(".ASPX")
        val params = LinkedHashMap<String, String>()
        parseForm(ex.requestURI.rawQuery, params)
        if (ex.requestMethod == "POST") parseForm(String(ex.requestBody.readBytes()), params)
        val handler = routes[path.lowercase()]
        val answer: Any = try {
            if (handler == null) fail("接口不存在：$path") else handler(Request(this, path, params))
        } catch (e: Exception) {
            log("$path failed: $e")
            fail("服务器出错了，请稍后再试")
        }
        if (answer is ByteArray) return send(ex, 200, "image/png", answer)
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())
    }

    private fun serveFile(ex: HttpExchange) {
        val bytes = store.files[ex.requestURI.path.substringAfterLast('/')]
        if (bytes == null) send(ex, 404, "text/plain", "not found".toByteArray())
        else send(ex, 200, "application/octet-stream", bytes)
    }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun parseForm(raw: String?, into: MutableMap<String, String>) {
        if (raw.isNullOrEmpty()) return
        for (pair in raw.split('&')) {
            if (pair.isEmpty()) continue
            val k = pair.substringBefore('=')
            into[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }
    }

    companion object {
        val gson = GsonBuilder().disableHtmlEscaping().create()

        fun log(line: String) = println("[stand-in] $line")

        /** The request signature of the app: keys and "code" sorted, k=v joined by '&', the secret, MD5. */
        fun sign(params: Map<String, String>, secret: String = "YOUR_SIGN_CODE"): String {
            val keys = (params.keys - "verifycode" + "code" + "timestamp").toSortedSet(Collator.getInstance(Locale.CHINA))
            val text = keys.joinToString("&") { k -> k + "=" + if (k == "code") secret else params[k].orEmpty() }
            return md5(text)
        }

        fun md5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

        /** Runs the stand-in by itself: `java ... standin.StandInServer [port]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer(args.firstOrNull()?.toInt() ?: 8080).start()
            log("API at ${server.baseUrl}, push socket at ${server.push.url}, call server at ${server.calls.root}")
        }
    }
}

fun ok(vararg fields: Pair<String, Any?>): Map<String, Any?> = linkedMapOf("ret" to "ok", *fields)

fun fail(error: String, vararg fields: Pair<String, Any?>): Map<String, Any?> =
    linkedMapOf("ret" to "fail", "error" to error, "reason" to error, *fields)

/** One API call: its parameters, already URL-decoded once. */
class Request(val server: StandInServer, val name: String, val params: Map<String, String>) {

    init {
        val sent = params["verifycode"]
        if (sent != null && sent != StandInServer.sign(params)) StandInServer.log("$name: verifycode does not match")
    }

    fun str(key: String): String = params[key].orEmpty()

    /** A value that the app URL-encoded itself before Retrofit encoded it again. */
    fun text(key: String): String = URLDecoder.decode(str(key), "UTF-8")

    fun int(key: String, default: Int = 0): Int = str(key).toIntOrNull() ?: default

    /** The signed-in user of this call, by its usertoken. */
    val me: User? get() = server.store.sessions[str("usertoken")]?.let { server.store.users[it] }
}
