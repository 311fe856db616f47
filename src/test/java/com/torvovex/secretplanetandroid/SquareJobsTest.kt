/*
 * Exercises the square and following feeds, posting with photos, a post's details and another
 * user's page. Screens run under Robolectric while api calls act as other phones. The helpers
 * chain together: openSquare picks the square tab, and page finds a RecommendedFragment inside
 * FriendFragment by its title argument. feed and row reach a list row, and click, popup, shown and
 * tap drive row menus, popup windows and dialogs. Most checks read back the store's posts, likes,
 * follows, blocks, reports and notifications. The last tests call the API alone to pin down
 * visibility, like counting and cursor paging.
 */
package com.torvovex.secretplanetandroid

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.luck.picture.lib.basic.PictureCommonFragment
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.torvovex.secretplanetandroid.activity.AddSayActivity
import com.torvovex.secretplanetandroid.activity.BottleDetailsActivity
import com.torvovex.secretplanetandroid.activity.MainActivity
import com.torvovex.secretplanetandroid.activity.PrivateChatActivity
import com.torvovex.secretplanetandroid.activity.UserDetailsActivity
import com.torvovex.secretplanetandroid.adapter.RecommendedRecyclerAdapter
import com.torvovex.secretplanetandroid.fragment.ChangeEyesDialogFragment
import com.torvovex.secretplanetandroid.fragment.FriendFragment
import com.torvovex.secretplanetandroid.fragment.RecommendedFragment
import com.torvovex.secretplanetandroid.fragment.ReportDialogFragment
import com.torvovex.secretplanetandroid.fragment.ShieldDialogFragment
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import java.net.URLEncoder

/** The square and following feeds, posting, a post's details, another user's page; and the rules they rest on. */
class SquareJobsTest : StandInTest() {

    @Before
    fun freshProcess() {
        // MyApplication lives for the whole test run, so the user id is cleared before each test.
        // A screen then sets it again, and one test waits on that.
        MyApplication.mUserId = ""
    }

    /** The app's own user, as after an earlier login: its token and its stored user id. */
    private fun me(nickname: String): standin.User =
        signIn(nickname, asApp = true).also { SPUtils.getInstance().put("USER_ID", it.id) }

    /** A square post by [user] through the server's API, as another phone publishes it. */
    private fun post(user: standin.User, text: String, otherCanSee: Int = 0): String =
        api(user, "SPDriftBottleDrop", "planetid" to "102", "type" to "1", "othercansee" to otherCanSee.toString(),
            "content" to URLEncoder.encode(text, "UTF-8"))["bottleid"].asString

    /**
     * The post ids of the first square page as this user sees them; an empty lastbottleid asks for
     * the start of the feed.
     */
    private fun squareIds(user: standin.User) =
        api(user, "SPGetSquare", "lastbottleid" to "")["bottleslist"].asJsonArray.map { it.asJsonObject["bottleid"].asString }

    /** MainActivity on its square page; a feed (R.string.recommended / follow) of it. */
    private fun openSquare(): MainActivity {
        val main = open(MainActivity::class.java)
        // Child 1 of the bottom bar is the square tab.
        main.findViewById<ViewGroup>(R.id.mLlContent).getChildAt(1).performClick()
        return main
    }

    /**
     * single() fails if FriendFragment, or a feed with that title, is missing or appears twice.
     */
    private fun page(main: MainActivity, title: Int): View =
        main.supportFragmentManager.fragments.filterIsInstance<FriendFragment>().single().childFragmentManager.fragments
            .filterIsInstance<RecommendedFragment>().single { it.arguments?.getString("title") == main.getString(title) }.requireView()

    private fun feed(main: MainActivity, title: Int): RecyclerView = page(main, title).findViewById(R.id.mRecyclerView)

    /**
     * Null while the row is not laid out, so text returns null and the waits keep going instead of
     * throwing.
     */
    private fun row(list: RecyclerView, position: Int): View? = list.findViewHolderForAdapterPosition(position)?.itemView

    private fun text(list: RecyclerView, position: Int, id: Int) = row(list, position)?.findViewById<TextView>(id)?.text?.toString()

    /**
     * The !! is reached only after a wait has shown that the row exists.
     */
    private fun click(list: RecyclerView, position: Int, id: Int) = row(list, position)!!.findViewById<View>(id).performClick()

    /**
     * Clicks a view inside the most recent popup window the app opened.
     */
    private fun popup(id: Int) = shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id).performClick()

    private fun <T : DialogFragment> shown(activity: FragmentActivity, type: Class<T>): T {
        // Walks child fragment managers recursively, because a dialog shown from a child fragment
        // sits in that child's manager.
        fun all(fragments: List<Fragment>): List<Fragment> = fragments.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        var found: T? = null
        // Takes the first dialog of the given type that is showing, so earlier dismissed dialogs
        // of the same type are skipped.
        waitFor { found = all(activity.supportFragmentManager.fragments).filterIsInstance(type).firstOrNull { it.dialog?.isShowing == true }; found != null }
        return found!!
    }

    /**
     * Looks the id up in the dialog's window.
     */
    private fun tap(dialog: DialogFragment, id: Int) = dialog.dialog!!.findViewById<View>(id).performClick()

    /** Picks the first reason in the report dialog and sends it. */
    private fun report(activity: FragmentActivity) {
        val dialog = shown(activity, ReportDialogFragment::class.java)
        // The reason list opens only after this tap.
        tap(dialog, R.id.mLlReason)
        val reasons = dialog.dialog!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { reasons.findViewHolderForAdapterPosition(0) != null }
        reasons.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The report count is read before sending, so the new report shows as growth whatever
        // earlier tests left behind.
        val before = store.reports.size
        tap(dialog, R.id.mTvReport)
        waitFor { store.reports.size > before }
    }

    @Test
    fun squareAndFollowingFeedsLikeAndFollow() {
        val me = me("看广场")
        val poet = signIn("诗人")
        // A post by another user; otherCanSee defaults to 0.
        val id = post(poet, "春眠不觉晓")
        val main = openSquare()
        val square = feed(main, R.string.recommended)
        waitFor { text(square, 0, R.id.mTvContent) == "春眠不觉晓" }
        assertEquals("诗人", text(square, 0, R.id.mTvName))

        click(square, 0, R.id.mLlLike)
        waitFor { text(square, 0, R.id.mTvLike) == "1" }
        // A like is stored under the key "likerId/postId".
        assertTrue("${me.id}/$id" in store.likes)

        click(square, 0, R.id.mTvMenu)
        // Following from the row menu makes the post appear in the following feed, and it is the
        // only item there.
        popup(R.id.mLlFollow)
        waitFor { store.follows(me.id, poet.id) }
        val following = feed(main, R.string.follow)
        waitFor { text(following, 0, R.id.mTvContent) == "春眠不觉晓" }
        assertEquals(1, following.adapter!!.itemCount)
    }

    @Test
    fun rowMenusOnOthersPostReportAndBlockHideItBothWays() {
        val me = me("拉黑者")
        val mine = post(me, "我的帖子")
        val troll = signIn("捣乱者")
        // The troll's post is newer, so it is row 0 of the square.
        val theirs = post(troll, "广告广告")
        val main = openSquare()
        val square = feed(main, R.string.recommended)
        waitFor { text(square, 0, R.id.mTvContent) == "广告广告" }

        click(square, 0, R.id.mTvMenu)
        popup(R.id.mLlReport)
        report(main)
        // The report names the post's id in reportbottleid.
        assertEquals(theirs, store.reports.last()["reportbottleid"])

        click(square, 0, R.id.mTvMenu)
        popup(R.id.mLlShield)
        tap(shown(main, ShieldDialogFragment::class.java), R.id.mTvShield)
        // Once the block takes effect, the troll's post drops out and the own post moves up to row
        // 0.
        waitFor { text(square, 0, R.id.mTvContent) == "我的帖子" }
        assertTrue("${me.id}/${troll.id}" in store.blocks)
        // The block works both ways: neither user's square shows the other's posts, and the
        // blocked user cannot fetch the post directly either.
        assertFalse(theirs in squareIds(me))
        assertFalse(mine in squareIds(troll))
        assertEquals("fail", api(troll, "SPGetBottle", "bottleid" to mine)["ret"].asString)
    }

    @Test
    fun rowMenusOnOwnPostWhoCanSeeAndDelete() {
        val me = me("作者")
        val id = post(me, "只给粉丝看")
        val main = openSquare()
        val square = feed(main, R.string.recommended)
        // The test also waits for the app to learn its user id before opening the menu of its own
        // post.
        waitFor { text(square, 0, R.id.mTvContent) == "只给粉丝看" && MyApplication.mUserId == me.id }

        click(square, 0, R.id.mTvMenu)
        popup(R.id.mLlEyes)
        tap(shown(main, ChangeEyesDialogFragment::class.java), R.id.mLlOnlyFans)
        // Only fans sets otherCanSee to 2.
        waitFor { store.posts.getValue(id).otherCanSee == 2 }

        click(square, 0, R.id.mTvMenu)
        popup(R.id.mLlDel)
        // The right button of the confirm dialog deletes.
        tap(shown(main, MyDialogFragment::class.java), R.id.mBtnRight)
        // Row 0 no longer shows the deleted post.
        waitFor { text(square, 0, R.id.mTvContent) != "只给粉丝看" }
        assertFalse(store.posts.containsKey(id))
    }

    @Test
    fun postWithPhotosAndWhoCanSee() {
        val me = me("摄影师")
        // The permission is granted so the photo picker can open.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val add = open(AddSayActivity::class.java)
        add.findViewById<EditText>(R.id.mEtContent).setText("海边 日落")
        add.findViewById<View>(R.id.mLlType).performClick()
        popup(R.id.mLlOnlyFans)
        // Choosing only fans in the type popup shows the _part label.
        assertEquals(add.getString(R.string._part), add.findViewById<TextView>(R.id.mTvType).text.toString())

        // The gallery: the picker the app opens is handed two photos of the phone and confirmed.
        settle(1000)
        add.findViewById<View>(R.id.mIvSelectPic).performClick()
        // The picker is the next activity started. Its class is read from the component and it is
        // opened with that same intent.
        val pick = shadowOf(add).nextStartedActivity
        val picker = open(Class.forName(pick.component!!.className).asSubclass(FragmentActivity::class.java), pick)
        val selector = picker.supportFragmentManager.fragments.filterIsInstance<PictureCommonFragment>().single()
        for (color in listOf(Color.RED, Color.BLUE)) {
            // Each photo is a solid 40×30 PNG written to the cache. It is then added to the
            // selection as a LocalMedia that carries its size and mime type.
            val file = File(app.cacheDir, "photo$color.png")
            val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            selector.confirmSelect(LocalMedia().apply { path = file.path; realPath = file.path; mimeType = "image/png"; width = 40; height = 30; size = file.length() }, false)
        }
        // Confirming hands the selection back to AddSayActivity.
        picker.findViewById<View>(com.luck.picture.lib.R.id.ps_complete_select).performClick()
        waitFor { add.mSelectPic.size == 2 }

        add.findViewById<View>(R.id.mTvPublish).performClick()
        // Publishing finishes the activity once the post is sent.
        waitFor { add.isFinishing }
        val post = store.posts.values.single { it.userId == me.id }
        // The post keeps planet 102 and keeps the content with its inner space.
        assertEquals("102" to "海边 日落", post.planetId to post.content)
        assertEquals(2, post.otherCanSee)
        assertEquals(post.pics, api(me, "SPGetBottle", "bottleid" to post.id)["picurllist"].asJsonArray.map { it.asString })
        // Each uploaded picture matches, byte for byte, the compressed file at the same index, so
        // uploads keep the selection order.
        post.pics.forEachIndexed { i, url -> assertArrayEquals(File(add.mSelectPic[i].compressPath).readBytes(), URL(url).readBytes()) }
    }

    @Test
    fun postDetailsCommentsReplyFollowReportLikeAndResult() {
        val me = me("读者")
        val writer = signIn("作家")
        val id = post(writer, "一篇散文")
        // The writer's first comment; an empty todiscussid makes it a top-level comment.
        val first = api(writer, "SPDiscuss", "bottleid" to id, "content" to URLEncoder.encode("沙发", "UTF-8"), "todiscussid" to "")["discussid"].asString
        val main = openSquare()
        val square = feed(main, R.string.recommended)
        waitFor { text(square, 0, R.id.mTvContent) == "一篇散文" }
        row(square, 0)!!.performClick()
        // The intent is kept, so it can open the details screen and later carry the result back to
        // main.
        val started = shadowOf(main).nextStartedActivity
        val details = open(BottleDetailsActivity::class.java, started)
        val comments = details.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { details.findViewById<TextView>(R.id.mTvContent).text == "一篇散文" && text(comments, 0, R.id.mTvContent) == "沙发" }

        click(comments, 0, R.id.mLlReply)
        details.findViewById<EditText>(R.id.mEtSayWhat).setText("同感")
        details.findViewById<View>(R.id.mIvSend).performClick()
        // The reply appears at position 0 of the comment list.
        waitFor { text(comments, 0, R.id.mTvContent) == "同感" }
        val reply = store.discussions.values.single { it.userId == me.id }
        assertEquals(first, reply.toDiscussId)
        // The reply leaves the post's writer a type 5 notification from this reader.
        assertTrue(store.notifications.values.any { it.userId == writer.id && it.type == 5 && it.fromUserId == me.id })
        click(comments, 0, R.id.mTvMenu)
        popup(R.id.mLlPopDel)
        tap(shown(details, MyDialogFragment::class.java), R.id.mBtnRight)
        // Deleting the reply brings the first comment back to position 0.
        waitFor { text(comments, 0, R.id.mTvContent) == "沙发" }
        assertFalse(store.discussions.containsKey(reply.id))

        details.findViewById<View>(R.id.mLlReply).performClick()
        details.findViewById<EditText>(R.id.mEtSayWhat).setText("写得好")
        details.findViewById<View>(R.id.mIvSend).performClick()
        // The page-level reply button posts a top-level comment with an empty toDiscussId.
        waitFor { store.discussions.values.any { it.userId == me.id && it.content == "写得好" && it.toDiscussId == "" } }

        details.findViewById<View>(R.id.mTvTitleMenu).performClick()
        popup(R.id.mLlPopReport)
        report(details)
        details.findViewById<View>(R.id.mTvFollow).performClick()
        waitFor { details.findViewById<TextView>(R.id.mTvFollow).text == "已关注" }
        details.findViewById<View>(R.id.mLlLike).performClick()
        waitFor { details.findViewById<TextView>(R.id.mTvLike).text == "1" }
        assertTrue(store.follows(me.id, writer.id) && "${me.id}/$id" in store.likes)

        details.findViewById<View>(R.id.mIvBack).performClick()
        // Leaving the details screen sets result code 102.
        assertEquals(102, shadowOf(details).resultCode)
        // Delivering that result to main makes the square row show the like made on the details
        // screen.
        shadowOf(main).receiveResult(started, shadowOf(details).resultCode, null)
        waitFor { text(square, 0, R.id.mTvLike) == "1" }
    }

    @Test
    fun ownPostWhoCanSeeAndDeleteTellTheFeed() {
        val me = me("楼主")
        val id = post(me, "我的心情")
        val details = open(BottleDetailsActivity::class.java,
            Intent(app, BottleDetailsActivity::class.java).putExtra("id", id))
        val type = details.findViewById<TextView>(R.id.mTvType)
        // The type label shows the post as public before any change.
        waitFor { type.text == "公开" }
        // The follow button is hidden on one's own post.
        assertEquals(View.GONE, details.findViewById<View>(R.id.mTvFollow).visibility)

        details.findViewById<View>(R.id.mTvTitleMenu).performClick()
        popup(R.id.mLlEyes)
        tap(shown(details, ChangeEyesDialogFragment::class.java), R.id.mLlPrivate)
        waitFor { type.text == "私密" }
        // Private sets otherCanSee to 1.
        assertEquals(1, store.posts.getValue(id).otherCanSee)

        details.findViewById<View>(R.id.mTvTitleMenu).performClick()
        popup(R.id.mLlPopDel)
        tap(shown(details, MyDialogFragment::class.java), R.id.mBtnRight)
        waitFor { details.isFinishing }
        // Deleting from the details screen finishes it with result code 103.
        assertEquals(103, shadowOf(details).resultCode)
        assertFalse(store.posts.containsKey(id))
    }

    @Test
    fun otherUsersPageFollowChatReportBlock() {
        val me = me("访客")
        val host = signIn("主人", gender = 2)
        val id = post(host, "主人的日常")
        val page = open(UserDetailsActivity::class.java,
            Intent(app, UserDetailsActivity::class.java).putExtra("id", host.id))
        val posts = page.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { page.findViewById<TextView>(R.id.mTvName).text == "主人" && text(posts, 0, R.id.mTvContent) == "主人的日常" }

        page.findViewById<View>(R.id.mLlFollowUser).performClick()
        // Following raises the host's fans count to 1.
        waitFor { page.findViewById<TextView>(R.id.mTvFans).text == "1" }
        assertTrue(store.follows(me.id, host.id))

        page.findViewById<View>(R.id.mLlTalk).performClick()
        val chat = shadowOf(page).nextStartedActivity
        // The chat button starts PrivateChatActivity with the host's id as toUserId.
        assertEquals(PrivateChatActivity::class.java.name to host.id, chat.component!!.className to chat.getStringExtra("toUserId"))

        click(posts, 0, R.id.mTvMenu)
        popup(R.id.mLlReport)
        report(page)
        assertEquals(id, store.reports.last()["reportbottleid"])

        click(posts, 0, R.id.mTvMenu)
        popup(R.id.mLlShield)
        tap(shown(page, ShieldDialogFragment::class.java), R.id.mTvShield)
        // After the block, the list is either empty or no longer shows a post row at position 0.
        waitFor { posts.adapter!!.itemCount == 0 || row(posts, 0)?.findViewById<View>(R.id.mTvContent) == null }
        // Blocking also removes the follow made earlier.
        assertTrue("${me.id}/${host.id}" in store.blocks && !store.follows(me.id, host.id))
    }

    @Test
    fun whoCanSeeHoldsForOwnerFollowersAndOthers() {
        val owner = signIn("隐私控")
        val fan = signIn("粉丝")
        val stranger = signIn("路人")
        val open = post(owner, "公开")
        val private = post(owner, "私密", 1)
        val fans = post(owner, "粉丝可见", 2)
        api(fan, "SPFollow", "followuserid" to owner.id)

        assertTrue(squareIds(owner).containsAll(listOf(open, private, fans)))
        // A follower sees fans-only and public posts, newest first, but not the private one.
        assertEquals(listOf(fans, open), squareIds(fan).filter { it in listOf(open, private, fans) })
        assertEquals(listOf(open), squareIds(stranger).filter { it in listOf(open, private, fans) })
        // Direct fetches follow the same rules, and only the owner may change a post's visibility.
        assertEquals("fail", api(stranger, "SPGetBottle", "bottleid" to fans)["ret"].asString)
        assertEquals("fail", api(fan, "SPGetBottle", "bottleid" to private)["ret"].asString)
        assertEquals("fail", api(fan, "SPSetBottleWhoCanSee", "bottleid" to private, "othercansee" to "0")["ret"].asString)
    }

    @Test
    fun likeSentTwiceIsCountedOnce() {
        val owner = signIn("被赞者")
        val fan = signIn("点赞者")
        val id = post(owner, "求赞")
        assertEquals("1", api(fan, "SPLike", "bottleid" to id)["likecount"].asString)
        // A repeated like keeps the count at 1 and sends only one type 3 notification. A repeated
        // unlike keeps it at 0.
        assertEquals("1", api(fan, "SPLike", "bottleid" to id)["likecount"].asString)
        assertEquals(1, store.notifications.values.count { it.userId == owner.id && it.type == 3 })
        assertEquals("0", api(fan, "SPUnLike", "bottleid" to id)["likecount"].asString)
        assertEquals("0", api(fan, "SPUnLike", "bottleid" to id)["likecount"].asString)
    }

    @Test
    fun squareFeedPagesByCursor() {
        me("翻页者")
        val busy = signIn("话痨")
        // 25 posts, reversed so the list is newest first, the order the feed uses.
        val ids = (1..25).map { post(busy, "第${it}条") }.reversed()
        val main = openSquare()
        val square = feed(main, R.string.recommended)
        waitFor { text(square, 0, R.id.mTvContent) == "第25条" }
        // The first page holds 20 posts.
        assertEquals(20, square.adapter!!.itemCount)

        page(main, R.string.recommended).findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoLoadMore()
        // settle runs inside the wait so the load-more request can complete between checks.
        waitFor { settle(300); square.adapter!!.itemCount > 20 }
        // Reads the ids from the adapter's items, so rows that are not laid out are counted too.
        val shown = (0 until square.adapter!!.itemCount).map { (square.adapter as RecommendedRecyclerAdapter).items[it].bottleid }
        assertEquals(ids, shown.take(25))
        // The two pages join in order with no post shown twice.
        assertEquals(shown.size, shown.toSet().size)
    }
}
