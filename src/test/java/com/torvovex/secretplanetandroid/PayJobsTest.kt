/*
 * Drives the coin recharge and VIP purchase flows, both through the screens and through the pay
 * endpoints, and checks that an order credits nothing while its paid flag is false. Each screen
 * test signs in as the app user and opens a real activity under Robolectric. It taps through to a
 * dialog reached by its shared instance, waits for the toast, and reads orders back from
 * store.orders by user id. The paid branch is reached by setting paid on a stored order and
 * calling the matching model's getPayResult with that order's outTradeNo. The balance or the VIP
 * flag then changes on screen.
 */
package com.torvovex.secretplanetandroid

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvovex.secretplanetandroid.activity.AccountMoneyActivity
import com.torvovex.secretplanetandroid.activity.MyBillActivity
import com.torvovex.secretplanetandroid.activity.PrivateChatActivity
import com.torvovex.secretplanetandroid.fragment.BuyVIPDialogFragment
import com.torvovex.secretplanetandroid.fragment.MyBillFragment
import com.torvovex.secretplanetandroid.fragment.RechargeMoneyDialogFragment
import com.torvovex.secretplanetandroid.model.PrivateChatModel
import com.torvovex.secretplanetandroid.model.RechargeMoneyModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Coins and VIP: every payment here stays unpaid; only a test marks an order paid, to check the paid branch. */
class PayJobsTest : StandInTest() {

    companion object {
        /**
         * The toast text expected after any pay attempt that comes back unpaid; it is compared
         * exactly with lastToast().
         */
        const val UNPAID = "这里没有支付服务，未付款"
    }

    /**
     * Keeps only this user's orders, in the iteration order of the store map. Other users signed
     * in during a test do not leak into the counts.
     */
    private fun ordersOf(user: standin.User) = store.orders.values.filter { it.userId == user.id }

    @Test
    fun balanceAndRechargeStayUnpaidUntilAnOrderIsPaid() {
        val me = signIn("Coins", asApp = true)
        // Starting at 30 makes the later credit visible: the first offer adds 60, so the balance
        // reads 90.
        me.coins = 30
        Robolectric.buildActivity(AccountMoneyActivity::class.java).use { controller ->
            val activity = controller.setup().get()
            val count = activity.findViewById<TextView>(R.id.mTvCount)
            // The screen loads the balance itself, so the test waits for the stored 30 to appear
            // before it taps anything.
            waitFor { count.text.toString() == "30" }

            activity.findViewById<View>(R.id.mTvRecharge).performClick()
            val dialog = RechargeMoneyDialogFragment.instance
            // The dialog is one shared instance: its list may still hold an earlier answer, so wait for this one's price.
            waitFor { dialog.view?.findViewById<TextView>(R.id.mTvNowPay)?.text.toString() == "立即支付 ¥6" }
            // Three offers, and the first is priced ¥6, which is the order settled below.
            assertEquals(3, dialog.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount)
            val pay = dialog.requireView().findViewById<TextView>(R.id.mTvNowPay)

            pay.performClick() // Alipay, chosen by default: its stand-in answers unpaid
            waitFor { lastToast() == UNPAID }
            dialog.requireView().findViewById<View>(R.id.mLlWeChat).performClick()
            pay.performClick() // WeChat's open SDK finds no WeChat
            waitFor { lastToast() == "未安装微信APP" }
            // Each of the two attempts left one order behind, yet neither changed the balance on
            // screen or in the store.
            val orders = ordersOf(me)
            assertEquals(2, orders.size)
            assertTrue(orders.none { it.paid })
            assertEquals("30", count.text.toString())
            assertEquals(30, me.coins)

            orders[0].paid = true // a test alone settles an order, to check the paid branch
            // A new RechargeMoneyModel bound to the same dialog asks for this order's result. The
            // paid answer reaches both the activity's count and the dialog's own count, as the two
            // checks show.
            RechargeMoneyModel(dialog).getPayResult(orders[0].outTradeNo)
            waitFor { count.text.toString() == "90" }
            assertEquals("90", dialog.requireView().findViewById<TextView>(R.id.mTvMoneyCount).text.toString())
        }
    }

    @Test
    fun vipOfferedFromTheChatAiEntryStaysUnpaid() {
        val me = signIn("NoVip", asApp = true)
        val peer = signIn("Peer", 2)
        // VIP is a process-wide field, so it is cleared before the chat screen reads it. With no
        // VIP, starting the AI opens the buy dialog.
        MyApplication.VIP = 0
        // The extras this screen reads; talkId and headUrl are left empty.
        val intent = Intent(app, PrivateChatActivity::class.java)
            .putExtra("toUserId", peer.id).putExtra("planetId", 101).putExtra("talkId", "")
            .putExtra("nickName", peer.nickname).putExtra("headUrl", "").putExtra("gender", 2)
        Robolectric.buildActivity(PrivateChatActivity::class.java, intent).use { controller ->
            val activity = controller.setup().get()
            activity.findViewById<View>(R.id.mIvAI).performClick()
            activity.findViewById<View>(R.id.mTvStartAI).performClick()
            val dialog = BuyVIPDialogFragment.instance
            waitFor { dialog.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter?.itemCount == 3 }

            dialog.requireView().findViewById<View>(R.id.mMcBuy).performClick()
            waitFor { lastToast() == UNPAID }
            // single() fails if the tap created no order or more than one.
            val order = ordersOf(me).single()
            assertEquals("vip", order.kind)
            assertFalse(me.vip)
            assertEquals(0, MyApplication.VIP)
            // The start-AI panel stays in place because nothing was paid.
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mLlStartAI).visibility)

            order.paid = true // a test alone settles an order, to check the paid branch
            // The chat screen's model handles the paid answer by setting the VIP flag to 1 and
            // showing the VIP content.
            PrivateChatModel(activity).getPayResult(order.outTradeNo)
            waitFor { MyApplication.VIP == 1 }
            assertTrue(me.vip)
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mLlVIPContent).visibility)
        }
        MyApplication.VIP = 0 // the flag lives for the whole test run: leave the next test a user without VIP
    }

    @Test
    fun anOrderIsCreditedOnlyWhenPaidAndOnlyOnce() {
        val me = signIn("Payer")
        val other = signIn("Other")
        // Takes the first offer of the list that an empty type returns.
        val offer = api(me, "SPGetPayInfoList", "type" to "")["payinfolist"].asJsonArray[0].asJsonObject
        val no = api(me, "SPPayRequest", "payid" to offer["id"].asString, "type" to "alipay")["outtradeno"].asString
        // An unpaid order answers fail and leaves the coins at 0.
        assertEquals("fail", api(me, "SPGetPayResult", "outtradeno" to no)["ret"].asString)
        assertEquals(0, me.coins)

        store.orders[no]!!.paid = true // a test alone settles an order
        // A paid order still answers fail to any user other than its owner.
        assertEquals("fail", api(other, "SPGetPayResult", "outtradeno" to no)["ret"].asString)
        // Asking twice returns the coin count both times. The checks below show the coins and the
        // bill were added only once.
        repeat(2) {
            assertEquals(offer["coincount"].asString, api(me, "SPGetPayResult", "outtradeno" to no)["coincount"].asString)
        }
        assertEquals(offer["coincount"].asInt, me.coins)
        assertEquals(1, store.bills.count { it.userId == me.id })
    }

    @Test
    fun billsListIncomeAndSpendingApart() {
        val me = signIn("Biller", asApp = true)
        // Offer 601 paid through weixin becomes an income bill. The anonymous drop on the next
        // lines becomes a spending bill.
        val no = api(me, "SPPayRequest", "payid" to "601", "type" to "weixin")["outtradeno"].asString
        store.orders[no]!!.paid = true // a test alone settles an order
        api(me, "SPGetPayResult", "outtradeno" to no)
        api(me, "SPDriftBottleDrop", "planetid" to "101", "anonymous" to "1", "content" to "hello")
        Robolectric.buildActivity(MyBillActivity::class.java).use { controller ->
            val pages = controller.setup().get().supportFragmentManager.fragments.filterIsInstance<MyBillFragment>()
            fun rows(page: Int): List<String> {
                val list = pages[page].requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
                // Only rows that have a title view count, so other views in the list are skipped.
                // Each row reads as its title plus a space plus its count.
                return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.mTvTitle) != null }
                    .map { it.findViewById<TextView>(R.id.mTvTitle).text.toString() + " " + it.findViewById<TextView>(R.id.mTvCount).text }
            }
            waitFor { rows(0).isNotEmpty() && rows(1).isNotEmpty() }
            assertEquals(listOf("充值60星币 60"), rows(0))
            assertEquals(listOf("匿名漂流瓶 20"), rows(1))
        }
    }
}
