/* Stand-in backend endpoints (not the real service): chat area. */
package standin

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.Base64
import javax.imageio.ImageIO

/** A catalog entry: a gift, a sticker, a greeting pack or an AI style. */
private class Item(val id: String, val name: String, val description: String, val coins: Int = 0, val count: Int = 0,
                   val hours: Int = 0, val original: Int = 0, val pic1: String = "", val pic2: String = "")

internal fun StandInServer.chatApi() {
    val giftCatalog = listOf("玫瑰" to 10, "咖啡" to 20, "蛋糕" to 30, "星星" to 50, "小熊" to 66, "钻戒" to 520, "火箭" to 1000)
        .mapIndexed { i, (name, coins) ->
            Item("${i + 1}", name, "送TA一份$name", coins, pic1 = picture(name, 96), pic2 = picture(name, 360))
        }
    val hello = Item("0", "招呼", "打个招呼", pic1 = picture("招呼", 96), pic2 = picture("招呼", 360))
    val stickers = listOf("开心", "大笑", "害羞", "哭泣", "生气", "惊讶", "爱心", "点赞", "加油", "晚安", "早安", "抱抱",
        "亲亲", "无语", "疑问", "鼓掌", "比心", "再见", "谢谢", "好的", "吃瓜", "得意", "困了", "庆祝")
        .mapIndexed { i, name -> Item("${101 + i}", name, name, pic1 = picture(name, 128)) }
    val packs = listOf(
        Item("1", "5次打招呼", "24小时内有效", coins = 30, count = 5, hours = 24, original = 50),
        Item("2", "20次打招呼", "3天内有效", coins = 100, count = 20, hours = 72, original = 200),
        Item("3", "50次打招呼", "7天内有效", coins = 200, count = 50, hours = 168, original = 500))
    val styles = listOf("幽默" to "轻松有趣，带点俏皮", "温柔" to "语气柔和，体贴入微", "正式" to "礼貌得体，措辞严谨",
        "热情" to "积极主动，充满活力", "简洁" to "言简意赅，直奔主题", "文艺" to "诗意表达，富有画面感")
        .mapIndexed { i, (name, description) -> Item("${i + 1}", name, description) }

    route("SPGetPrivateTalk") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val talk = store.talks[r.str("talkid")]?.takeIf { me.id == it.userA || me.id == it.userB }
            ?: store.talkOf(me.id, r.str("touserid"), create = false)
            ?: return@route ok("talkid" to "", "contentlist" to emptyList<Any>())
        talk.unread[me.id] = 0
        val visible = talk.messages.filter { me.id !in it.hiddenFor }
        val anchor = r.str("lastcontentid").toLongOrNull()
        // No anchor: the newest page; an anchor: that message and every newer one (the app merges them into its store).
        val page = if (anchor == null) visible.takeLast(20) else visible.filter { it.id.toLong() >= anchor }
        ok("talkid" to talk.id, "contentlist" to page.reversed().map { item(talk, it, me.id) })
    }

    route("SPPrivateTalkCheck") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val peer = store.users[r.str("touserid")] ?: return@route fail("用户不存在")
        val received = store.gifts.filter { it.toUserId == peer.id }
        ok("status" to if (opened(me.id, peer.id)) 1 else 3,
            "gifttitle" to "送${peer.nickname}一份礼物，开始聊天吧",
            "sayhelloremaintimes" to greetingsLeft(me),
            "sayhelloexpiretime" to me.sayHelloExpire.toString(),
            // A gift the peer already got three times is offered no more.
            "giftlist" to giftCatalog.map {
                gift(it) + ("buyflag" to if (received.count { g -> g.giftId == it.id } >= 3) 0 else 1)
            })
    }

    route("SPPrivateTalk") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val peer = store.users[r.str("touserid")] ?: return@route fail("用户不存在")
        if (store.blocked(me.id, peer.id)) return@route fail("对方已拒收你的消息")
        if (r.str("planetid") == "102" && !opened(me.id, peer.id)) {
            return@route fail("先打个招呼或送份礼物，才能开始聊天哦", "displaytype" to "needgift")
        }
        when (r.str("type")) {
            "2" -> {
                val clip = decode(r.text("voicecontent")) ?: return@route fail("语音内容为空")
                val seconds = mp4Seconds(clip)
                val url = saveFile(clip, r.str("voiceformat").ifEmpty { "m4a" })
                val m = post(me, peer, 2, "content" to "[语音]", "voiceurl" to url, "voicelength" to seconds.toString())
                ok("contentid" to m.id, "voiceurl" to url, "voicelength" to seconds.toString(), "createtime" to m.createTime.toString())
            }
            "3" -> {
                val image = decode(r.text("imagecontent")) ?: return@route fail("图片内容为空")
                val m = post(me, peer, 3, "content" to "[图片]", "imageurl" to saveFile(image, r.str("imageformat").ifEmpty { "jpg" }))
                ok("contentid" to m.id, "imageurl" to m.fields["imageurl"], "createtime" to m.createTime.toString())
            }
            else -> {
                val content = r.text("content")
                if (content.isBlank()) return@route fail("消息不能为空")
                // A first send (checkflag 1) that carries contact details is held back for the sender to confirm.
                if (r.str("checkflag") == "1" && Regex("\\d{6,}|微信|wechat|qq|QQ").containsMatchIn(content)) {
                    return@route fail("请勿轻易向陌生人透露联系方式，确定发送吗？", "displaytype" to "popup")
                }
                val m = post(me, peer, 1, "content" to content)
                ok("contentid" to m.id, "createtime" to m.createTime.toString())
            }
        }
    }

    route("SPPrivateTalkGift") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val peer = store.users[r.str("touserid")] ?: return@route fail("用户不存在")
        if (store.blocked(me.id, peer.id)) return@route fail("对方已拒收你的消息")
        val gift: Item
        if (r.str("gifttype") == "2") {
            // A greeting from a bought pack.
            if (greetingsLeft(me) <= 0) return@route fail("打招呼次数已用完")
            me.sayHelloTimes--
            gift = hello
        } else {
            gift = giftCatalog.firstOrNull { it.id == r.str("giftid") } ?: return@route fail("礼物不存在")
            if (me.coins < gift.coins) return@route fail("金币不足，请先充值")
            me.coins -= gift.coins
            store.bills.add(Bill(store.nextId().toString(), me.id, 1, "赠送礼物${gift.name}", gift.coins, 0))
            store.gifts.add(Gift(store.nextId().toString(), me.id, peer.id, gift.id, gift.name, gift.pic1, gift.pic2))
        }
        val m = post(me, peer, 4, "content" to "送你一个${gift.name}", "giftid" to gift.id, "giftname" to gift.name,
            "giftpic1url" to gift.pic1, "giftpic2url" to gift.pic2)
        ok("contentid" to m.id, "createtime" to m.createTime.toString(), *m.fields.toList().toTypedArray())
    }

    route("SPPrivateTalkExpression") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val peer = store.users[r.str("touserid")] ?: return@route fail("用户不存在")
        if (store.blocked(me.id, peer.id)) return@route fail("对方已拒收你的消息")
        val sticker = stickers.firstOrNull { it.id == r.str("expressionid") } ?: return@route fail("表情不存在")
        val m = post(me, peer, 5, "content" to "[表情]", "expressionid" to sticker.id, "expressionname" to sticker.name,
            "expressionurl" to sticker.pic1)
        ok("contentid" to m.id, "createtime" to m.createTime.toString(), *m.fields.toList().toTypedArray())
    }

    route("SPGetExpressionList") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val list = if (r.str("type") == "2") me.expressions.mapNotNull { id -> stickers.firstOrNull { it.id == id } }
        else stickers.filter { it.name.contains(r.str("searchstr")) }
        val after = list.indexOfFirst { it.id == r.str("lastexpressionid") } + 1
        ok("expressionlist" to list.drop(after).take(20).map { mapOf("id" to it.id, "name" to it.name, "url" to it.pic1) })
    }

    route("SPCollectExpression") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val id = r.str("expressionid")
        if (stickers.none { it.id == id }) return@route fail("表情不存在")
        if (id in me.expressions) return@route fail("已经收藏过了")
        me.expressions.add(0, id)
        ok()
    }

    route("SPUnCollectExpression") { r ->
        val me = r.me ?: return@route fail("请先登录")
        if (!me.expressions.remove(r.str("expressionid"))) return@route fail("没有收藏这个表情")
        ok()
    }

    route("SPDeletePrivateTalkContent") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val m = store.talks.values.filter { me.id == it.userA || me.id == it.userB }
            .flatMap { it.messages }.firstOrNull { it.id == r.str("contentid") } ?: return@route fail("消息不存在")
        m.hiddenFor.add(me.id)
        ok()
    }

    route("SPDeletePrivateTalkContentAll") { r ->
        val me = r.me ?: return@route fail("请先登录")
        store.talkOf(me.id, r.str("touserid"), create = false)?.messages?.forEach { it.hiddenFor.add(me.id) }
        ok()
    }

    route("SPGetPrivateTalkGiftList") { r ->
        r.me ?: return@route fail("请先登录")
        ok("giftlist" to giftCatalog.map { gift(it) + ("canusetype" to 1) })
    }

    route("SPGetSayHelloPackageList") { r ->
        r.me ?: return@route fail("请先登录")
        ok("sayhellopackagelist" to packs.map {
            mapOf("id" to it.id, "name" to it.name, "description" to it.description, "sayhellocount" to it.count,
                "coincount" to it.coins, "originalcoincount" to it.original, "timelonghours" to it.hours)
        })
    }

    route("SPBuySayHelloPackage") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val pack = packs.firstOrNull { it.id == r.str("packageid") } ?: return@route fail("套餐不存在")
        if (me.coins < pack.coins) return@route fail("金币不足，请先充值")
        me.coins -= pack.coins
        store.bills.add(Bill(store.nextId().toString(), me.id, 1, "购买${pack.name}", pack.coins, 0))
        // Unused greetings of a pack still running are kept and its time is extended.
        me.sayHelloTimes = greetingsLeft(me) + pack.count
        me.sayHelloExpire = maxOf(me.sayHelloExpire, System.currentTimeMillis()) + pack.hours * 3_600_000L
        ok("remaintimes" to me.sayHelloTimes, "expiretime" to me.sayHelloExpire.toString(), "coincount" to me.coins)
    }

    route("SPGetAIStyleList") { r ->
        r.me ?: return@route fail("请先登录")
        ok("aistylelist" to styles.map { mapOf("id" to it.id, "name" to it.name, "description" to it.description) })
    }

    /*
     * AI replies and rewrites: a plain stand-in. No language model can be had here, so the answers are put
     * together by fixed rules from the input alone: replies quote the peer's last text message (or greet the peer
     * by name when there is none) and the rewrite wraps or trims the user's text in the manner of the chosen style.
     */
    route("SPAITalk") { r ->
        val me = r.me ?: return@route fail("请先登录")
        if (!me.vip) return@route fail("开通VIP即可使用AI功能")
        val peer = store.users[r.str("touserid")] ?: return@route fail("用户不存在")
        if (r.str("type") == "aimodify") {
            val style = styles.firstOrNull { it.id == r.str("aistyleid") } ?: return@route fail("请选择改写风格")
            val text = r.text("usercontent").trim().trimEnd('。', '！', '!', '.', '～', '~')
            if (text.isEmpty()) return@route fail("请输入改写内容")
            return@route ok("contentlist" to listOf(restyle(text, style.name)))
        }
        val last = store.talkOf(me.id, peer.id, create = false)?.messages
            ?.lastOrNull { it.fromUserId == peer.id && it.type == 1 && me.id !in it.hiddenFor }?.fields?.get("content") as String?
        ok("contentlist" to if (last == null) listOf("你好呀，${peer.nickname}，很高兴认识你！", "嗨，${peer.nickname}，最近在忙什么呢？",
            "${peer.nickname}，我们聊聊彼此的爱好吧？")
        else listOf("关于“$last”，我也是这么想的！", "哈哈，你说“$last”，然后呢？",
            if (Regex("[?？吗呢]$").containsMatchIn(last)) "你问“$last”，我觉得是的，你呢？" else "收到“$last”，很高兴和你聊天～"))
    }

    route("SPGetMatchInfo") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val peer = store.users[r.str("matchuserid")] ?: return@route fail("用户不存在")
        val age = ymd(me.birthday)?.let { a -> ymd(peer.birthday)?.let { b -> maxOf(20, 100 - 10 * Math.abs(a[0] - b[0])) } } ?: 50
        val star = ymd(me.birthday)?.let { a -> ymd(peer.birthday)?.let { b ->
            val (x, y) = element(a) to element(b)
            if (x == y) 90 else if (x % 2 == y % 2) 80 else 60 } } ?: 50
        val mbti = if (me.mbti.length == 4 && peer.mbti.length == 4) 40 + 15 * me.mbti.indices.count { me.mbti[it] == peer.mbti[it] } else 50
        val common = me.hobbies.intersect(peer.hobbies.toSet())
        val all = me.hobbies.union(peer.hobbies)
        val hobby = if (all.isEmpty()) 50 else 40 + 60 * common.size / all.size
        val marriage = if (me.marriage.isEmpty() || peer.marriage.isEmpty()) 50
        else if (me.marriage.any { it in peer.marriage }) 100 else 40
        val score = (age + star + mbti + hobby + marriage) / 5
        ok("matchuserid" to peer.id, "matchusernickname" to peer.nickname, "matchuserheadimageurl" to peer.headUrl,
            "matchusergender" to peer.gender, "pairscore" to score,
            "pairscorestr" to when { score >= 80 -> "你们非常合拍" ; score >= 60 -> "你们有不少共同点" ; else -> "你们还需要多多了解" },
            "agepairscore" to age, "starsignpairscore" to star, "mtbipairscore" to mbti, "hobbypairscore" to hobby,
            "marriagepurposepairscore" to marriage, "interesttopics" to (common + peer.hobbies).distinct().take(5))
    }
}

private fun gift(it: Item) = mapOf("giftid" to it.id, "giftname" to it.name, "giftdescription" to it.description,
    "giftpic1url" to it.pic1, "giftpic2url" to it.pic2, "giftcoincount" to it.coins)

/** The talk between two users; made on first use when [create] is set. */
private fun Store.talkOf(a: String, b: String, create: Boolean = true): Talk? = synchronized(talks) {
    talks.values.firstOrNull { (it.userA == a && it.userB == b) || (it.userA == b && it.userB == a) }
        ?: if (create) Talk(nextId().toString(), a, b).also { talks[it.id] = it } else null
}

/** Whether the pair may chat freely: any message or gift has passed between them. */
private fun StandInServer.opened(a: String, b: String) = store.talkOf(a, b, create = false)?.messages?.isNotEmpty() == true

private fun greetingsLeft(user: User) = if (user.sayHelloExpire > System.currentTimeMillis()) user.sayHelloTimes else 0

/** Stores a message from [from] to [to], counts it unread for [to] and pushes it to [to]'s phone. */
private fun StandInServer.post(from: User, to: User, type: Int, vararg fields: Pair<String, Any?>): ChatMessage {
    val talk = store.talkOf(from.id, to.id)!!
    val m = ChatMessage(store.nextId().toString(), from.id, type)
    m.fields.putAll(fields)
    talk.messages.add(m)
    val unread = talk.unread.merge(to.id, 1, Int::plus)
    push.send(to.id, "privatemessage", "id" to m.id, "talkid" to talk.id, "fromuserid" to from.id, "username" to from.nickname,
        "fromuserheadimageurl" to from.headUrl, "fromusergender" to from.gender, "content" to m.fields["content"],
        "unreadcount" to unread.toString())
    return m
}

/** One contentlist item as [me] sees it: direction 1 is my own message. */
private fun item(talk: Talk, m: ChatMessage, me: String): Map<String, Any?> {
    val item = linkedMapOf<String, Any?>("talkid" to talk.id, "contentid" to m.id, "type" to m.type)
    listOf("content", "imageurl", "voiceurl", "voicelength", "giftid", "giftname", "giftpic1url", "giftpic2url",
        "expressionid", "expressionname", "expressionurl").forEach { item[it] = m.fields[it] ?: "" }
    item["direction"] = if (m.fromUserId == me) 1 else 2
    item["createtime"] = m.createTime.toString()
    return item
}

private fun decode(base64: String): ByteArray? =
    if (base64.isBlank()) null else Base64.getMimeDecoder().decode(base64).takeIf { it.isNotEmpty() }

/** The length of an MP4/M4A clip in whole seconds, from its movie header ("mvhd"); 0 without one. */
private fun mp4Seconds(clip: ByteArray): Int {
    val at = String(clip, Charsets.ISO_8859_1).indexOf("mvhd")
    if (at < 0 || at + 32 > clip.size) return 0
    val b = ByteBuffer.wrap(clip)
    val (scale, duration) = if (clip[at + 4].toInt() == 1) b.getInt(at + 24).toLong() to b.getLong(at + 28)
    else b.getInt(at + 16).toLong() to (b.getInt(at + 20).toLong() and 0xffffffffL)
    return if (scale <= 0) 0 else Math.round(duration.toDouble() / scale).toInt()
}

/** A square PNG in a colour taken from [seed], served under /files/. */
private fun StandInServer.picture(seed: String, size: Int): String {
    val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.color = Color(seed.hashCode() and 0xffffff or 0x404040)
    g.fillRect(0, 0, size, size)
    g.dispose()
    val out = ByteArrayOutputStream()
    ImageIO.write(image, "png", out)
    return saveFile(out.toByteArray(), "png")
}

/** Year, month and day of a birthday ("yyyy-MM-dd", "yyyy.MM.dd" or epoch ms), or null. */
private fun ymd(birthday: String): IntArray? {
    val date = Regex("^(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").find(birthday)?.groupValues?.drop(1)?.map { it.toInt() }
        ?: birthday.toLongOrNull()?.let { java.time.Instant.ofEpochMilli(it).atZone(java.time.ZoneId.systemDefault()).toLocalDate() }
            ?.let { listOf(it.year, it.monthValue, it.dayOfMonth) }
    return date?.takeIf { it[1] in 1..12 }?.toIntArray()
}

/** The element of the star sign of a birthday: 0 earth, 1 air, 2 water, 3 fire (same parity: friendly elements). */
private fun element(ymd: IntArray): Int {
    val firstDay = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 22, 22)
    // Signs counted from Capricorn: 0 Capricorn, 1 Aquarius, 2 Pisces, 3 Aries, ... 12 Capricorn again.
    val sign = if (ymd[2] < firstDay[ymd[1] - 1]) ymd[1] - 1 else ymd[1]
    return sign % 4
}

private fun restyle(text: String, style: String) = when (style) {
    "幽默" -> "哈哈，$text，是不是很有意思？"
    "温柔" -> "${text}呀～"
    "正式" -> "您好，$text。"
    "热情" -> "$text！！超级期待你的回复！"
    "简洁" -> text.filterNot { it in "，,。！!～~ 呀呢啊吧哦嘛" }
    else -> "「$text」，像晚风轻轻吹过。"
}
