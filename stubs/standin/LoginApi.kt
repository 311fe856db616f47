/* Stand-in backend endpoints (not the real service): login area. */
package standin

import com.google.gson.JsonParser
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.Base64
import javax.imageio.ImageIO

private val random = SecureRandom()

/** A question of the personality test; each answer carries what it tells (an MBTI letter, a hobby, a purpose). */
private class Question(val id: Int, val type: Int, val content: String, val min: Int, val max: Int, val tip: String,
                       val answers: List<Pair<Int, String>>, val meaning: Map<Int, String>)

private val questions = listOf(
    Question(1, 1, "周末你更愿意", 1, 1, "", listOf(11 to "和朋友出去聚会", 12 to "一个人安静待着"), mapOf(11 to "E", 12 to "I")),
    Question(2, 1, "你更相信", 1, 1, "", listOf(21 to "经验和事实", 22 to "直觉和灵感"), mapOf(21 to "S", 22 to "N")),
    Question(3, 1, "做决定时你更看重", 1, 1, "", listOf(31 to "道理和逻辑", 32 to "感受和关系"), mapOf(31 to "T", 32 to "F")),
    Question(4, 1, "出门旅行你会", 1, 1, "", listOf(41 to "提前做好计划", 42 to "走到哪算哪"), mapOf(41 to "J", 42 to "P")),
    Question(5, 2, "你的兴趣爱好", 1, 5, "至少选1个，最多选5个",
        listOf(51 to "音乐", 52 to "电影", 53 to "旅行", 54 to "运动", 55 to "美食", 56 to "阅读", 57 to "游戏", 58 to "摄影"), emptyMap()),
    Question(6, 2, "你来这里是为了", 1, 2, "至少选1个，最多选2个",
        listOf(61 to "找对象", 62 to "交朋友", 63 to "聊聊天", 64 to "奔着结婚"), emptyMap()),
)

internal fun StandInServer.loginApi() {
    route("SPGetConfig") { r ->
        store.devices[r.str("udid")] = r.params - "verifycode"
        ok("applecheck" to "0", "pushaccept" to "1", "pushserverurl" to push.url, "hearbeatinterval" to "30")
    }

    route("SPCheckVersion") { _ ->
        val newer = store.newestBuildNo > 0
        ok("androidnewestbuildno" to store.newestBuildNo.toString(), "androidmustupdate" to store.mustUpdate,
            "androidupdatecontent" to store.updateContent, "androidupdateurl" to if (newer) saveFile(store.apk, "apk") else "",
            "iosnewestbuildno" to "", "iosmustupdate" to "", "iosupdateurl" to "", "iosupdatecontent" to "")
    }

    route("SPGetMobileLoginCode") { r ->
        val mobile = r.str("mobile")
        val last = store.smsCodes[mobile]
        when {
            !Regex("^1[3-9]\\d{9}$").matches(mobile) -> fail("手机号码无效")
            last != null && System.currentTimeMillis() - last.issuedAt < 60_000 -> fail("验证码发送太频繁，请稍后再试")
            else -> {
                val code = "%06d".format(random.nextInt(1_000_000))
                store.smsCodes[mobile] = SmsCode(code, System.currentTimeMillis())
                StandInServer.log("SMS code for $mobile: $code")
                ok()
            }
        }
    }

    route("SPUserlogin") { r ->
        val mobile = r.str("mobile")
        val sent = store.smsCodes[mobile]
        when {
            sent == null || sent.code != r.str("passwd") -> fail("验证码错误")
            System.currentTimeMillis() - sent.issuedAt > 5 * 60_000 -> fail("验证码已过期")
            !store.smsCodes.remove(mobile, sent) -> fail("验证码错误")
            else -> {
                val user = synchronized(store) {
                    store.userByMobile(mobile) ?: User(store.nextId().toString(), mobile).also { store.users[it.id] = it }
                }
                val token = ByteArray(24).also { random.nextBytes(it) }.let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }
                val others = store.sessions.filterValues { it == user.id }.keys
                store.sessions[token] = user.id
                push.signOut(others) // the account's other phones are signed out
                ok("usertoken" to token)
            }
        }
    }

    route("SPGetUserInfo") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val id = r.str("userid")
        val u = (if (id == "" || id == "0") me else store.users[id]) ?: return@route fail("用户不存在")
        val posts = store.posts.values.filter { it.userId == u.id }
        val postIds = posts.map { it.id }.toSet()
        val gifts = store.talks.values.filter { u.id == it.userA || u.id == it.userB }
            .sumOf { t -> t.messages.count { it.type == 4 && it.fromUserId != u.id } }
        ok("userid" to u.id, "nickname" to u.nickname, "gender" to u.gender, "headimageurl" to u.headUrl,
            "birthday" to u.birthday, "signature" to u.signature,
            "fanscount" to store.follows.count { it.endsWith("/" + u.id) },
            "followscount" to store.follows.count { it.startsWith(u.id + "/") },
            "likecount" to store.likes.count { it.substringAfter('/') in postIds },
            "giftcount" to gifts, "publishcount" to posts.size,
            "isfollows" to if (store.follows(me.id, u.id)) 1 else 0, "isfans" to if (store.follows(u.id, me.id)) 1 else 0,
            "blacksheetflag" to if ("${me.id}/${u.id}" in store.blocks) 1 else 0,
            "youngmode" to u.youngMode, "coincount" to u.coins, "isvip" to if (u.vip) 1 else 0,
            "remainpicktimes" to store.remainPicks(u).toString(), "pickcoincount" to store.pickCoinCount,
            "anonymousdropcoincount" to store.anonymousDropCoinCount,
            "mtbivalue" to u.mbti, "hobbylist" to u.hobbies, "marriagelist" to u.marriage, "planet" to u.planet,
            "bottleplaceholder" to "写下你想对陌生人说的话…", "bottlereplyplaceholder" to "回应这个瓶子…",
            "postplaceholder" to "分享此刻的心情…")
    }

    route("SPUpdateUserInfo") { r ->
        val me = r.me ?: return@route fail("请先登录")
        if ("nickname" in r.params) me.nickname = r.text("nickname")
        r.str("gender").toIntOrNull()?.let { me.gender = it }
        if ("birthday" in r.params) me.birthday = r.text("birthday")
        if ("signature" in r.params) me.signature = r.str("signature")
        val head = r.text("headimagecontent")
        if (head.isNotEmpty()) me.headUrl = saveFile(Base64.getMimeDecoder().decode(head), r.str("headimageformat"))
        ok()
    }

    // An avatar drawn for the gender asked (1 blue, 2 pink, else grey), different on every call.
    route("SPGetHeadImage") { r ->
        r.me ?: return@route fail("请先登录")
        val hue = when (r.int("gender")) { 1 -> 0.6f; 2 -> 0.95f; else -> 0f }
        val sat = if (r.int("gender") in 1..2) 0.35f else 0f
        val image = BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.getHSBColor(hue, sat, 0.95f)
        g.fillRect(0, 0, 128, 128)
        g.color = Color.getHSBColor(hue + random.nextFloat() * 0.1f, sat + 0.4f, 0.5f + random.nextFloat() * 0.4f)
        g.fillOval(34, 20, 60, 60)
        g.fillOval(14, 84, 100, 80)
        g.dispose()
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    route("SPGetPSYProgram") { r ->
        r.me ?: return@route fail("请先登录")
        ok("questionlist" to questions.map { q ->
            mapOf("questionid" to q.id, "questioncontent" to q.content, "type" to q.type, "minselect" to q.min,
                "maxselect" to q.max, "questiontip" to q.tip,
                "answerlist" to q.answers.map { (id, text) -> mapOf("answerid" to id, "answercontent" to text) })
        })
    }

    route("SPPSYAnswerSubmit") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val picked = JsonParser.parseString(r.text("answercontent")).asJsonObject.getAsJsonArray("psyquestionlist")
            .associate { it.asJsonObject["questionid"].asString to it.asJsonObject.getAsJsonArray("answeridlist").map { a -> a.asString.toInt() } }
        val answers = questions.map { q -> q to picked[q.id.toString()].orEmpty().filter { id -> q.answers.any { it.first == id } } }
        if (answers.any { (q, ids) -> ids.size < q.min || ids.size > q.max }) return@route fail("请完成全部题目")
        val text = { q: Question, ids: List<Int> -> ids.map { id -> q.answers.first { it.first == id }.second } }
        me.mbti = answers.filter { it.first.type == 1 }.joinToString("") { (q, ids) -> q.meaning.getValue(ids.first()) }
        me.hobbies.clear()
        me.hobbies.addAll(text(answers[4].first, answers[4].second))
        me.marriage.clear()
        me.marriage.addAll(text(answers[5].first, answers[5].second))
        ok()
    }

    route("SPHasNewInfo") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val talks = store.talks.values.filter { (me.id == it.userA || me.id == it.userB) && !store.blocked(it.userA, it.userB) }
            .sumOf { it.unread[me.id] ?: 0 }
        val mine = store.notifications.values.filter { it.userId == me.id && !it.read && !store.blocked(me.id, it.fromUserId) }
        val bottles = store.picks.values.count { p ->
            store.posts[p.bottleId]?.userId == me.id && p.reply.isNotEmpty() && !p.read && me.id !in p.hiddenFor
        }
        ok("unreadcount" to (talks + mine.size + bottles).toString(), "privatetalkunreadcount" to talks.toString(),
            "discussunreadcount" to mine.count { it.type == 4 || it.type == 5 }.toString(),
            "driftbottleunreadcount" to bottles.toString(), "messageunreadcount" to mine.size.toString())
    }
}
