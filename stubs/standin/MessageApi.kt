/* Stand-in backend endpoints (not the real service): message area (chat list and notifications). */
package standin

private const val PAGE = 20

internal fun StandInServer.messageApi() {
    // The talks whose messages I still see, newest first; a deleted talk shows again with the next message.
    signedIn("SPGetPrivateTalkList") { _, me ->
        val rows = store.talks.values.filter { me.id == it.userA || me.id == it.userB }.mapNotNull { talk ->
            val peer = store.users[talk.other(me.id)] ?: return@mapNotNull null
            val last = talk.messages.lastOrNull { me.id !in it.hiddenFor } ?: return@mapNotNull null
            if (store.blocked(me.id, peer.id)) null else Triple(talk, peer, last)
        }.sortedByDescending { it.third.createTime }
        ok("talklist" to rows.map { (talk, peer, last) ->
            linkedMapOf("talkid" to talk.id, "touserid" to peer.id, "tonickname" to peer.nickname,
                "togender" to peer.gender.toString(), "toheadimageurl" to peer.headUrl, "tosignature" to peer.signature,
                "lastcontent" to lastContent(last), "unreadcount" to (talk.unread[me.id] ?: 0).toString(),
                "lastupdatetime" to last.createTime.toString())
        })
    }

    // Deletes the talk for me only: its messages are hidden from me and its unread count cleared.
    signedIn("SPDeletePrivateTalk") { r, me ->
        val talk = store.talks[r.str("talkid")]?.takeIf { me.id == it.userA || me.id == it.userB }
            ?: return@signedIn fail("会话不存在")
        talk.messages.forEach { it.hiddenFor.add(me.id) }
        talk.unread[me.id] = 0
        ok()
    }

    // My notifications, newest first, a page after the cursor id; those from users blocked either way are left out.
    signedIn("SPGetMessageList") { r, me ->
        val cursor = r.str("lastmessageid").toLongOrNull() ?: Long.MAX_VALUE
        val page = store.notifications.values
            .filter { it.userId == me.id && it.id.toLong() < cursor && !store.blocked(me.id, it.fromUserId) }
            .sortedByDescending { it.id.toLong() }.take(PAGE)
        ok("messagelist" to page.map { n ->
            val from = store.users[n.fromUserId]
            linkedMapOf("messageid" to n.id, "type" to n.type, "content" to n.content, "jumpurl" to n.jumpUrl,
                "fromuserid" to n.fromUserId, "fromusernickname" to from?.nickname.orEmpty(),
                "fromuserheadimageurl" to from?.headUrl.orEmpty(), "bottleid" to n.bottleId,
                "createtime" to n.createTime.toString(), "readflag" to if (n.read) 1 else 0)
        })
    }

    signedIn("SPMessageReaded") { r, me ->
        val n = store.notifications[r.str("messageid")]?.takeIf { it.userId == me.id } ?: return@signedIn fail("消息不存在")
        n.read = true
        ok()
    }

    signedIn("SPAllMessageReaded") { _, me ->
        store.notifications.values.filter { it.userId == me.id }.forEach { it.read = true }
        ok()
    }

    signedIn("SPMessageDelete") { r, me ->
        val n = store.notifications[r.str("messageid")]?.takeIf { it.userId == me.id } ?: return@signedIn fail("消息不存在")
        store.notifications.remove(n.id)
        ok()
    }
}

/** What the chat list shows of a message: its text; a gift says it is one, as the app looks for "礼物". */
private fun lastContent(m: ChatMessage): String = if (m.type == 4) "[礼物]" else m.fields["content"]?.toString().orEmpty()
