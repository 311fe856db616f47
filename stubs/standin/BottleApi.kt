/* Stand-in backend endpoints (not the real service): bottle area. */
package standin

import java.time.LocalDate
import java.util.Base64

/** The reasons a user may pick when reporting a bottle, post, pick or user. */
private val reportReasons = listOf("色情低俗", "政治敏感", "违法犯罪", "垃圾广告", "辱骂攻击", "其他")

internal fun StandInServer.bottleApi() {
    // planetid 101 throws a drift bottle, 102 publishes a square post; both are Posts
    route("SPDriftBottleDrop") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val content = r.text("content").trim()
        if (content.isEmpty()) return@route fail("内容不能为空")
        if (r.str("planetid") == "101" && content.length > 240) return@route fail("内容不能超过240个字")
        val anonymous = r.str("anonymous") == "1"
        if (anonymous) {
            if (me.coins < store.anonymousDropCoinCount) return@route fail("not enough coin") // the reason SendPlanetActivity reads
            me.coins -= store.anonymousDropCoinCount
            store.bills.add(Bill(store.nextId().toString(), me.id, 1, "匿名漂流瓶", store.anonymousDropCoinCount, 0))
        }
        val post = Post(store.nextId().toString(), me.id, r.str("planetid"), content)
        post.otherCanSee = r.int("othercansee")
        post.anonymous = if (anonymous) 1 else 0
        post.wishPickCount = r.int("wishpickcount", 999)
        for (i in 1..6) {
            val pic = r.text("pic${i}content")
            if (pic.isNotEmpty()) post.pics.add(saveFile(Base64.getMimeDecoder().decode(pic), r.str("pic${i}format")))
        }
        store.posts[post.id] = post
        ok("bottleid" to post.id, "coincount" to me.coins)
    }

    route("SPDriftBottlePick") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val byCoin = r.str("type") == "coin"
        if (!byCoin && store.remainPicks(me) <= 0) return@route fail("今天的免费次数已用完")
        if (byCoin && me.coins < store.pickCoinCount) return@route fail("金币不足，请先充值")
        val bottle = store.posts.values.filter { p ->
            p.planetId == "101" && p.userId != me.id && !store.blocked(me.id, p.userId) &&
                store.picks.values.none { it.bottleId == p.id && it.userId == me.id } &&
                store.picks.values.count { it.bottleId == p.id } < p.wishPickCount
        }.randomOrNull() ?: return@route fail("暂时没有可以捞的瓶子，稍后再来吧")
        if (byCoin) {
            me.coins -= store.pickCoinCount
            store.bills.add(Bill(store.nextId().toString(), me.id, 1, "捞漂流瓶", store.pickCoinCount, 0))
        } else {
            val today = LocalDate.now().toString()
            if (me.picksDay != today) me.picksToday = 0
            me.picksDay = today
            me.picksToday++
        }
        val pick = Pick(store.nextId().toString(), bottle.id, me.id)
        store.picks[pick.id] = pick
        val owner = store.users[bottle.userId]
        ok("pickid" to pick.id, "bottleid" to bottle.id, "bottleuserid" to bottle.userId,
            "bottleusernickname" to owner?.nickname.orEmpty(), "bottleuserheadimageurl" to owner?.headUrl.orEmpty(),
            "bottleusergender" to (owner?.gender ?: 0), "bottleanonymousflag" to bottle.anonymous,
            "bottlecontent" to bottle.content, "remainpickcount" to store.remainPicks(me))
    }

    route("SPDriftBottleReply") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val pick = store.picks[r.str("pickid")]?.takeIf { it.userId == me.id } ?: return@route fail("瓶子不存在")
        val bottle = store.posts[pick.bottleId] ?: return@route fail("瓶子已被删除")
        if (store.blocked(me.id, bottle.userId)) return@route fail("你们之间存在拉黑关系")
        if (pick.reply.isNotEmpty()) return@route fail("你已经回复过这个瓶子了")
        val content = r.text("content").trim()
        if (content.isEmpty()) return@route fail("内容不能为空")
        pick.reply = content
        pick.replyTime = System.currentTimeMillis()
        val note = Notification(store.nextId().toString(), bottle.userId, 6, content)
        note.fromUserId = me.id
        note.bottleId = bottle.id
        store.notifications[note.id] = note
        if (store.users[bottle.userId]?.push?.get("pushdriftbottle") != 0) {
            push.send(bottle.userId, "newmessage", "id" to note.id, "fromuserid" to me.id, "username" to me.nickname,
                "fromuserheadimageurl" to me.headUrl, "fromusergender" to me.gender, "content" to content,
                "unreadcount" to store.notifications.values.count { it.userId == bottle.userId && !it.read }.toString())
        }
        ok()
    }

    route("SPGetDropBottleList") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val list = store.posts.values.filter { it.planetId == "101" && it.userId == me.id }
            .sortedByDescending { it.id.toLong() }.after(r.str("lastbottleid")) { it.id }
            .map { mapOf("bottleid" to it.id, "bottlecontent" to it.content, "createtime" to it.createTime.toString(),
                "bottleanonymousflag" to it.anonymous, "bottleuserid" to me.id, "bottleusernickname" to me.nickname,
                "bottleusergender" to me.gender, "bottleuserheadimageurl" to me.headUrl) }
        ok("bottlelist" to list)
    }

    route("SPGetInteractiveBottleList") { r ->
        val me = r.me ?: return@route fail("请先登录")
        ok("bottlelist" to letters(me, null, r.str("lastpickid")))
    }

    route("SPGetInteractiveBottleListByUserIDs") { r ->
        val me = r.me ?: return@route fail("请先登录")
        ok("picklist" to letters(me, r.str("userid"), r.str("lastpickid")))
    }

    route("SPDeleteInteractiveBottlePick") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val pick = store.picks[r.str("pickid")] ?: return@route fail("回应不存在")
        if (pick.userId != me.id && store.posts[pick.bottleId]?.userId != me.id) return@route fail("回应不存在")
        pick.hiddenFor.add(me.id)
        ok()
    }

    route("SPGetReportReasonList") { r ->
        if (r.me == null) return@route fail("请先登录")
        ok("reportreasonlist" to reportReasons)
    }

    route("SPReport") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val targets = listOf("reportbottleid", "reportuserid", "reportpickid", "reportdiscussid")
        if (r.text("reason").isEmpty()) return@route fail("请选择举报理由")
        if (targets.all { r.str(it).isEmpty() }) return@route fail("请选择要举报的内容")
        store.reports.add(mapOf("userid" to me.id, "reason" to r.text("reason"), "description" to r.text("description")) +
            targets.associateWith { r.str(it) })
        ok()
    }
}

/** One page (~20) of a list sorted newest first, after the record whose id is [cursor] ("" = from the top). */
private fun <T> List<T>.after(cursor: String, id: (T) -> String): List<T> {
    val last = cursor.toLongOrNull()
    return filter { last == null || id(it).toLong() < last }.take(20)
}

/** The answered picks between me and others (or only [peer]), newest first, as SPGetInteractiveBottleList items. */
private fun StandInServer.letters(me: User, peer: String?, cursor: String): List<Map<String, Any>> {
    val picks = store.picks.values.mapNotNull { pick -> store.posts[pick.bottleId]?.let { pick to it } }
        .filter { (pick, bottle) ->
            val other = if (bottle.userId == me.id) pick.userId else bottle.userId
            pick.reply.isNotEmpty() && me.id !in pick.hiddenFor && (pick.userId == me.id || bottle.userId == me.id) &&
                (peer == null || other == peer) && !store.blocked(me.id, other)
        }
        .sortedByDescending { it.first.id.toLong() }.after(cursor) { it.first.id }
    return picks.map { (pick, bottle) ->
        val owner = store.users[bottle.userId]
        val picker = store.users[pick.userId]
        val mine = bottle.userId == me.id
        val item = mapOf("pickid" to pick.id, "ismybottle" to (if (mine) 1 else 0), "bottleid" to bottle.id,
            "bottlecontent" to bottle.content, "bottleuserid" to bottle.userId, "bottleusernickname" to owner?.nickname.orEmpty(),
            "bottleuserheadimageurl" to owner?.headUrl.orEmpty(), "bottleusergender" to (owner?.gender ?: 0),
            "bottleanonymousflag" to bottle.anonymous, "pickuserid" to pick.userId,
            "pickusernickname" to picker?.nickname.orEmpty(), "pickuserheadimageurl" to picker?.headUrl.orEmpty(),
            "pickusergender" to (picker?.gender ?: 0), "pickcontent" to pick.reply,
            "replytime" to pick.replyTime.toString(), "readflag" to (if (pick.read || !mine) 1 else 0))
        if (mine) pick.read = true
        item
    }
}
