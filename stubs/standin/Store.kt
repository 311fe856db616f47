/*
 * The in-memory state of the stand-in backend (not the real service): users, sessions, codes, posts, chats,
 * money and files. Ids are digit strings from one counter, so a newer record always has a larger id.
 */
package standin

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ThreadLocalRandom
import java.util.concurrent.atomic.AtomicLong

class Store {
    private val counter = AtomicLong(1000)

    fun nextId(): Long = counter.incrementAndGet()

    val users = ConcurrentHashMap<String, User>()
    /** usertoken -> user id */
    val sessions = ConcurrentHashMap<String, String>()
    /** udid -> the device's SPGetConfig fields */
    val devices = ConcurrentHashMap<String, Map<String, String>>()
    /** mobile -> the SMS code last issued */
    val smsCodes = ConcurrentHashMap<String, SmsCode>()
    val files = ConcurrentHashMap<String, ByteArray>()

    val posts = ConcurrentHashMap<String, Post>()
    val picks = ConcurrentHashMap<String, Pick>()
    val discussions = ConcurrentHashMap<String, Discussion>()
    /** "userId/bottleId" or "userId/d:discussId" */
    val likes: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** "fromId/toId" */
    val follows: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** "fromId/toId" */
    val blocks: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val reports = CopyOnWriteArrayList<Map<String, String>>()
    val notifications = ConcurrentHashMap<String, Notification>()
    val talks = ConcurrentHashMap<String, Talk>()
    /** Gifts sent in private chats (SPPrivateTalkGift), oldest first. */
    val gifts = CopyOnWriteArrayList<Gift>()
    val bills = CopyOnWriteArrayList<Bill>()
    val orders = ConcurrentHashMap<String, Order>()

    /** The newest build the version check offers (0: none newer than the app) and its APK. */
    @Volatile var newestBuildNo = 0L
    @Volatile var mustUpdate = false
    @Volatile var updateContent = ""
    @Volatile var apk: ByteArray = ByteArray(0)

    /** Free bottle picks a day (then each costs [pickCoinCount] coins) and the price of an anonymous throw. */
    val freePicksPerDay = 3
    val pickCoinCount = 10
    val anonymousDropCoinCount = 20

    /** Free picks the user has left today (SPGetUserInfo remainpicktimes, SPDriftBottlePick). */
    fun remainPicks(user: User): Int =
        if (user.picksDay == java.time.LocalDate.now().toString()) maxOf(0, freePicksPerDay - user.picksToday) else freePicksPerDay

    fun userByMobile(mobile: String) = users.values.firstOrNull { it.mobile == mobile }

    fun follows(from: String, to: String) = "$from/$to" in follows

    fun blocked(a: String, b: String) = "$a/$b" in blocks || "$b/$a" in blocks
}

class SmsCode(val code: String, val issuedAt: Long)

class User(val id: String, val mobile: String) {
    var nickname = ""
    var gender = 0
    var birthday = ""
    var signature = ""
    var headUrl = ""
    var coins = 0
    var vipExpire = 0L
    var youngMode = 0
    var youngPassword = ""
    val push = linkedMapOf("pushaccept" to 1, "pushfollow" to 1, "pushlike" to 1, "pushdiscuss" to 1, "pushtalk" to 1, "pushdriftbottle" to 1)
    var mbti = ""
    val hobbies = ArrayList<String>()
    val marriage = ArrayList<String>()
    var picksDay = ""
    var picksToday = 0
    /** Greetings left from bought packs (SPBuySayHelloPackage) and when they expire (ms). */
    var sayHelloTimes = 0
    var sayHelloExpire = 0L
    /** The user's planet, drawn once: r,g,b,num,grain,iff,maxInt, in MainFragment.notifyPlanet's order and ranges. */
    val planet: String = ThreadLocalRandom.current().let { r ->
        listOf(r.nextDouble(10.0), r.nextDouble(10.0), r.nextDouble(10.0), r.nextDouble(0.5, 1.0), r.nextDouble(), r.nextDouble(10.0))
            .joinToString(",") { "%.2f".format(Locale.ROOT, it) } + "," + r.nextInt(5, 20)
    }
    /** Ids of the stickers the user collected, newest first (SPCollectExpression). */
    val expressions = CopyOnWriteArrayList<String>()

    val vip: Boolean get() = vipExpire > System.currentTimeMillis()
}

/** A drift bottle (planet 101) or a square post (planet 102). */
class Post(val id: String, val userId: String, val planetId: String, val content: String) {
    val createTime = System.currentTimeMillis()
    var otherCanSee = 0
    var anonymous = 0
    var wishPickCount = 0
    val pics = ArrayList<String>()
}

class Pick(val id: String, val bottleId: String, val userId: String) {
    var reply = ""
    var replyTime = 0L
    var read = false
    val hiddenFor: MutableSet<String> = ConcurrentHashMap.newKeySet()
}

class Discussion(val id: String, val bottleId: String, val userId: String, val content: String, val toDiscussId: String) {
    val createTime = System.currentTimeMillis()
}

class Notification(val id: String, val userId: String, val type: Int, val content: String) {
    var fromUserId = ""
    var bottleId = ""
    var jumpUrl = ""
    var read = false
    val createTime = System.currentTimeMillis()
}

class Talk(val id: String, val userA: String, val userB: String) {
    val messages = CopyOnWriteArrayList<ChatMessage>()
    val unread = ConcurrentHashMap<String, Int>()

    fun other(userId: String) = if (userId == userA) userB else userA
}

class ChatMessage(val id: String, val fromUserId: String, val type: Int) {
    val createTime = System.currentTimeMillis()
    val fields = LinkedHashMap<String, Any?>()
    val hiddenFor: MutableSet<String> = ConcurrentHashMap.newKeySet()
}

/** A gift one user sent another in a chat, with the catalog's name and pictures. */
class Gift(val id: String, val fromUserId: String, val toUserId: String, val giftId: String, val name: String,
           val pic1Url: String, val pic2Url: String) {
    val createTime = System.currentTimeMillis()
}

/** A line of a user's coin account: type 2 income, 1 spending; coins and rmbFen are positive amounts. */
class Bill(val id: String, val userId: String, val type: Int, val title: String, val coins: Int, val rmbFen: Int) {
    val createTime = System.currentTimeMillis()
}

class Order(val outTradeNo: String, val userId: String, val kind: String, val itemId: String) {
    var paid = false
    var settled = false
}
