/* Stand-in backend endpoints (not the real service): square area. Feeds, a post's details, likes, discussions,
 * follows and the blacklist, each answer computed from the Store. */
package standin

private const val PAGE = 20

/** Whether [viewerId] may see [post]: the owner always; nobody across a block; othercansee 1 = the owner only,
 * 2 = the owner's followers, else everyone. */
internal fun StandInServer.canSee(post: Post, viewerId: String): Boolean = when {
    post.userId == viewerId -> true
    store.blocked(post.userId, viewerId) -> false
    post.otherCanSee == 1 -> false
    post.otherCanSee == 2 -> store.follows(viewerId, post.userId)
    else -> true
}

/** A post as one bottleslist item (RecommendedEntity) seen by [viewerId]; SPGetBottle answers the same fields. */
internal fun StandInServer.postItem(post: Post, viewerId: String): LinkedHashMap<String, Any?> {
    val owner = store.users[post.userId]
    return linkedMapOf(
        "bottleid" to post.id,
        "bottleuserid" to post.userId,
        "bottleusernickname" to owner?.nickname.orEmpty(),
        "bottleuserheadimageurl" to owner?.headUrl.orEmpty(),
        "bottleusergender" to (owner?.gender ?: 0),
        "bottlecontent" to post.content,
        "createtime" to post.createTime.toString(),
        "likecount" to store.likes.count { it.endsWith("/" + post.id) },
        "replycount" to store.discussions.values.count { it.bottleId == post.id },
        "othercansee" to post.otherCanSee,
        "ilike" to ("$viewerId/${post.id}" in store.likes).toString(),
        "ifollow" to store.follows(viewerId, post.userId).toString(),
        "bottleuseractive" to push.online(post.userId).toString(),
        "picurllist" to ArrayList(post.pics),
    )
}

internal fun StandInServer.squareApi() {
    // Feeds: square posts (planet 102) the caller may see, newest first, ~20 after the cursor id.
    fun feed(r: Request, me: User, which: (Post) -> Boolean): Any {
        val cursor = r.str("lastbottleid").toLongOrNull() ?: Long.MAX_VALUE
        val posts = store.posts.values.filter { it.planetId == "102" && it.id.toLong() < cursor && canSee(it, me.id) && which(it) }
        return ok("bottleslist" to posts.sortedByDescending { it.id.toLong() }.take(PAGE).map { postItem(it, me.id) })
    }
    signedIn("SPGetSquare") { r, me -> feed(r, me) { true } }
    signedIn("SPGetFollowsPublishList") { r, me -> feed(r, me) { store.follows(me.id, it.userId) } }
    signedIn("SPGetLikeList") { r, me -> feed(r, me) { "${me.id}/${it.id}" in store.likes } }
    signedIn("SPGetDiscussList") { r, me -> feed(r, me) { p -> store.discussions.values.any { it.bottleId == p.id && it.userId == me.id } } }
    signedIn("SPGetUserPublish") { r, me ->
        val userId = r.str("userid").takeUnless { it.isEmpty() || it == "0" } ?: me.id
        feed(r, me) { it.userId == userId }
    }

    signedIn("SPGetBottle") { r, me ->
        val post = store.posts[r.str("bottleid")]
        if (post == null || !canSee(post, me.id)) fail("瓶子不存在")
        else linkedMapOf<String, Any?>("ret" to "ok").apply { putAll(postItem(post, me.id)) }
    }
    signedIn("SPDeleteDriftBottle") { r, me ->
        val post = store.posts[r.str("bottleid")]
        when {
            post == null -> fail("瓶子不存在")
            post.userId != me.id -> fail("这不是你的瓶子")
            else -> {
                store.posts.remove(post.id)
                store.discussions.values.removeIf { it.bottleId == post.id }
                store.likes.removeIf { it.endsWith("/" + post.id) }
                ok()
            }
        }
    }
    signedIn("SPSetBottleWhoCanSee") { r, me ->
        val post = store.posts[r.str("bottleid")]
        val otherCanSee = r.int("othercansee", -1)
        when {
            post == null -> fail("瓶子不存在")
            post.userId != me.id -> fail("这不是你的瓶子")
            otherCanSee !in 0..2 -> fail("可见范围无效")
            else -> { post.otherCanSee = otherCanSee; ok() }
        }
    }

    // Likes of a post (bottleid) or of a comment (discussid); sending one twice changes nothing.
    fun like(r: Request, me: User, on: Boolean): Any {
        val discuss = store.discussions[r.str("discussid")]
        val post = store.posts[discuss?.bottleId ?: r.str("bottleid")]
        if (post == null || !canSee(post, me.id)) return fail("瓶子不存在")
        val target = if (discuss != null) "d:" + discuss.id else post.id
        val changed = if (on) store.likes.add("${me.id}/$target") else store.likes.remove("${me.id}/$target")
        if (changed && discuss == null) {
            tell(post.userId, me, if (on) 3 else 0, if (on) "likeyou" else "unlikeyou", "pushlike", post.content, post.id)
        }
        return ok("likecount" to store.likes.count { it.endsWith("/$target") }.toString())
    }
    signedIn("SPLike") { r, me -> like(r, me, true) }
    signedIn("SPUnLike") { r, me -> like(r, me, false) }

    // Discussions: a flat list, newest first, paged by the last discussid.
    signedIn("SPGetDiscuss") { r, me ->
        val post = store.posts[r.str("bottleid")]
        val cursor = r.str("lastdiscussid").toLongOrNull() ?: Long.MAX_VALUE
        if (post == null || !canSee(post, me.id)) fail("瓶子不存在")
        else ok("discusslist" to store.discussions.values
            .filter { it.bottleId == post.id && it.id.toLong() < cursor && !store.blocked(me.id, it.userId) }
            .sortedByDescending { it.id.toLong() }.take(PAGE).map { discussItem(it, post, me) })
    }
    signedIn("SPDiscuss") { r, me ->
        val post = store.posts[r.str("bottleid")]
        val content = r.text("content")
        val toDiscussId = r.str("todiscussid").takeUnless { it == "0" }.orEmpty()
        val target = store.discussions[toDiscussId]
        when {
            post == null || !canSee(post, me.id) -> fail("瓶子不存在")
            content.isBlank() -> fail("内容不能为空")
            toDiscussId.isNotEmpty() && target?.bottleId != post.id -> fail("评论不存在")
            else -> {
                val discuss = Discussion(store.nextId().toString(), post.id, me.id, content, toDiscussId)
                store.discussions[discuss.id] = discuss
                if (target != null) tell(target.userId, me, 5, "newmessage", "pushdiscuss", content, post.id)
                if (target?.userId != post.userId) tell(post.userId, me, 4, "newmessage", "pushdiscuss", content, post.id)
                ok("discussid" to discuss.id)
            }
        }
    }
    signedIn("SPDeleteDiscuss") { r, me ->
        val discuss = store.discussions[r.str("discussid")]
        if (discuss == null || (discuss.userId != me.id && store.posts[discuss.bottleId]?.userId != me.id)) fail("评论不存在")
        else {
            store.discussions.remove(discuss.id)
            store.likes.removeIf { it.endsWith("/d:" + discuss.id) }
            ok()
        }
    }

    signedIn("SPFollow") { r, me ->
        val other = store.users[r.str("followuserid")]
        when {
            other == null -> fail("用户不存在")
            other.id == me.id -> fail("不能关注自己")
            store.blocked(me.id, other.id) -> fail("你们之间存在拉黑关系")
            else -> {
                if (store.follows.add("${me.id}/${other.id}")) tell(other.id, me, 2, "followyou", "pushfollow")
                ok("followcount" to store.follows.count { it.startsWith("${me.id}/") }.toString())
            }
        }
    }
    signedIn("SPUnFollow") { r, me ->
        val otherId = r.str("followuserid")
        if (store.follows.remove("${me.id}/$otherId")) tell(otherId, me, 0, "unfollowyou", "pushfollow")
        ok("followcount" to store.follows.count { it.startsWith("${me.id}/") }.toString())
    }

    // The blacklist: a block hides each side from the other and ends follows both ways.
    signedIn("SPBlackUser") { r, me ->
        val other = store.users[r.str("blackuserid")]
        when {
            other == null -> fail("用户不存在")
            other.id == me.id -> fail("不能拉黑自己")
            else -> {
                store.blocks.add("${me.id}/${other.id}")
                store.follows.remove("${me.id}/${other.id}")
                store.follows.remove("${other.id}/${me.id}")
                ok()
            }
        }
    }
    signedIn("SPUnBlackUser") { r, me ->
        store.blocks.remove("${me.id}/${r.str("blackuserid")}")
        ok()
    }
    signedIn("SPBlackUserList") { r, me ->
        val cursor = r.str("lastblackuserid").toLongOrNull() ?: Long.MAX_VALUE
        val users = store.blocks.filter { it.startsWith("${me.id}/") }.mapNotNull { store.users[it.substringAfter('/')] }
            .filter { it.id.toLong() < cursor }.sortedByDescending { it.id.toLong() }.take(PAGE)
        ok("blackuserlist" to users.map {
            linkedMapOf("userid" to it.id, "nickname" to it.nickname, "gender" to it.gender, "signature" to it.signature, "headimageurl" to it.headUrl)
        })
    }
    signedIn("SPBlackUserQuery") { r, me ->
        ok("blackflag" to if ("${me.id}/${r.str("queryuserid")}" in store.blocks) 1 else 0)
    }
}

private fun StandInServer.discussItem(d: Discussion, post: Post, me: User): Map<String, Any?> {
    val from = store.users[d.userId]
    val to = store.discussions[d.toDiscussId]?.let { store.users[it.userId] }
    return linkedMapOf(
        "discussid" to d.id,
        "bottleid" to d.bottleId,
        "content" to d.content,
        "fromuserid" to d.userId,
        "fromusernickname" to from?.nickname.orEmpty(),
        "fromuserheadimageurl" to from?.headUrl.orEmpty(),
        "fromusergender" to (from?.gender ?: 0).toString(),
        "fromuserifollow" to store.follows(me.id, d.userId).toString(),
        "fromuserisbottleowner" to (d.userId == post.userId).toString(),
        "ismydiscuss" to (d.userId == me.id).toString(),
        "todiscussid" to d.toDiscussId,
        "touserid" to to?.id.orEmpty(),
        "tousernickname" to to?.nickname.orEmpty(),
        "touserisme" to (to != null && to.id == me.id).toString(),
        "createtime" to d.createTime.toString(),
        "likecount" to store.likes.count { it.endsWith("/d:" + d.id) },
        "ilike" to ("${me.id}/d:${d.id}" in store.likes),
    )
}

/** Tells [toId] what [from] did: a notification of [type] (none for 0) and, while the user's push switches
 * allow it, the push event [name]. */
private fun StandInServer.tell(toId: String, from: User, type: Int, name: String, flag: String, content: String = "", bottleId: String = "") {
    val to = store.users[toId]
    if (to == null || toId == from.id) return
    var id = ""
    if (type > 0) {
        val n = Notification(store.nextId().toString(), toId, type, content)
        n.fromUserId = from.id
        n.bottleId = bottleId
        store.notifications[n.id] = n
        id = n.id
    }
    if (to.push["pushaccept"] == 1 && to.push[flag] == 1) {
        push.send(toId, name, "id" to id, "fromuserid" to from.id, "username" to from.nickname,
            "fromuserheadimageurl" to from.headUrl, "fromusergender" to from.gender, "content" to content,
            "unreadcount" to store.notifications.values.count { it.userId == toId && !it.read }.toString())
    }
}
