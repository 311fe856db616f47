/* Stand-in backend endpoints (not the real service): me area. */
package standin

internal fun StandInServer.meApi() {
    route("SPMyFansList") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val fans = store.follows.filter { it.endsWith("/" + me.id) }.map { it.substringBefore('/') }
        ok("fanslist" to people(me, fans, r.str("lastfansuserid")))
    }
    route("SPMyFollowsList") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val follows = store.follows.filter { it.startsWith(me.id + "/") }.map { it.substringAfter('/') }
        ok("followslist" to people(me, follows, r.str("lastfollowsuserid")))
    }
    route("SPGetUserGiftList") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val userId = r.str("userid").takeUnless { it.isEmpty() || it == "0" } ?: me.id
        // A gift is a type-4 message (bought or a greeting) someone else sent the user, as SPGetUserInfo counts them.
        val gifts = store.talks.values.filter { it.userA == userId || it.userB == userId }
            .flatMap { talk -> talk.messages.filter { it.type == 4 && it.fromUserId != userId } }
            .filter { after(it.id, r.str("lastgiftid")) && !store.blocked(me.id, it.fromUserId) }
            .sortedByDescending { it.id.toLong() }.take(PAGE)
            .mapNotNull { m ->
                val from = store.users[m.fromUserId] ?: return@mapNotNull null
                linkedMapOf(
                    "id" to m.id, "giftid" to m.fields["giftid"]?.toString().orEmpty(),
                    "giftname" to m.fields["giftname"]?.toString().orEmpty(),
                    "giftpic1url" to m.fields["giftpic1url"]?.toString().orEmpty(),
                    "giftpic2url" to m.fields["giftpic2url"]?.toString().orEmpty(),
                    "fromuserid" to from.id, "fromusernickname" to from.nickname,
                    "fromuserheadimageurl" to from.headUrl, "createtime" to m.createTime.toString(), "giftcount" to 1
                )
            }
        ok("giftist" to gifts)
    }
    route("SPGetPushSet") { r ->
        val me = r.me ?: return@route fail("请先登录")
        ok(*me.push.map { (k, v) -> k to v }.toTypedArray())
    }
    route("SPPushSet") { r ->
        val me = r.me ?: return@route fail("请先登录")
        if (me.push.keys.any { r.str(it) != "0" && r.str(it) != "1" }) return@route fail("推送设置无效")
        me.push.keys.forEach { me.push[it] = r.int(it) }
        ok(*me.push.map { (k, v) -> k to v }.toTypedArray())
    }
    route("SPYoungModeSet") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val passwd = r.str("passwd")
        when (r.str("action")) {
            "on" -> when {
                me.youngMode != 0 -> fail("青少年模式已开启")
                !passwd.matches(Regex("\\d{4}")) -> fail("密码须为4位数字")
                else -> ok().also { me.youngMode = 1; me.youngPassword = passwd }
            }
            "off" -> when {
                me.youngMode == 0 -> fail("青少年模式未开启")
                passwd != me.youngPassword -> fail("密码错误")
                else -> ok().also { me.youngMode = 0; me.youngPassword = "" }
            }
            else -> fail("未知操作")
        }
    }
    route("SPUserLogOut") { r ->
        store.sessions.remove(r.str("usertoken")) ?: return@route fail("请先登录")
        ok()
    }
    route("SPUserLogOff") { r ->
        val me = r.me ?: return@route fail("请先登录")
        forget(me)
        ok()
    }
}

private const val PAGE = 20

/** Whether a record id comes after the paging cursor (ids grow with time; lists run newest first). */
private fun after(id: String, cursor: String) = cursor.toLongOrNull()?.let { id.toLong() < it } ?: true

/** Users by id as fans/follows list items, newest first, a page after the cursor, blocked users left out. */
private fun StandInServer.people(me: User, ids: List<String>, cursor: String) =
    ids.filter { after(it, cursor) && !store.blocked(me.id, it) }.mapNotNull { store.users[it] }
        .sortedByDescending { it.id.toLong() }.take(PAGE)
        .map {
            linkedMapOf(
                "userid" to it.id, "nickname" to it.nickname, "gender" to it.gender, "signature" to it.signature,
                "headimageurl" to it.headUrl, "ifollow" to store.follows(me.id, it.id).toString()
            )
        }

/** Deletes the account and everything that belongs to it; its tokens stop working. */
private fun StandInServer.forget(me: User) {
    val id = me.id
    store.users.remove(id)
    store.sessions.values.removeIf { it == id }
    store.smsCodes.remove(me.mobile)
    val posts = store.posts.values.filter { it.userId == id }.map { it.id }.toSet()
    store.posts.keys.removeAll(posts)
    store.picks.values.removeIf { it.userId == id || it.bottleId in posts }
    val discussions = store.discussions.values.filter { it.userId == id || it.bottleId in posts }.map { it.id }.toSet()
    store.discussions.keys.removeAll(discussions)
    store.likes.removeIf { like ->
        val (who, what) = like.split('/', limit = 2)
        who == id || what in posts || what.removePrefix("d:") in discussions
    }
    store.follows.removeIf { it.startsWith("$id/") || it.endsWith("/$id") }
    store.blocks.removeIf { it.startsWith("$id/") || it.endsWith("/$id") }
    store.notifications.values.removeIf { it.userId == id || it.fromUserId == id }
    store.talks.values.removeIf { it.userA == id || it.userB == id }
    store.gifts.removeIf { it.fromUserId == id || it.toUserId == id }
    store.bills.removeIf { it.userId == id }
    store.orders.values.removeIf { it.userId == id }
}
