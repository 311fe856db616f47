/*
 * Stand-in backend endpoints (not the real service): pay area. Orders are created unpaid; no payment service exists
 * here, so no run pays one. SPGetPayResult settles an order only once it is paid, and only once.
 */
package standin

/** A coin offer (kind "coin") or a VIP plan (kind "vip", [days] long); prices in fen. */
private class PayInfo(val id: String, val kind: String, val name: String, val coins: Int, val days: Int,
                      val discount: String, val price: Int, val originalPrice: Int) {
    val appleFeeId get() = "sp.$kind.$id"
}

private val payInfos = listOf(
    PayInfo("601", "coin", "60星币", 60, 0, "", 600, 600),
    PayInfo("602", "coin", "300星币", 300, 0, "", 3000, 3000),
    PayInfo("603", "coin", "1280星币", 1280, 0, "送8%", 11800, 12800),
    PayInfo("701", "vip", "1个月会员", 0, 30, "", 3000, 3000),
    PayInfo("702", "vip", "3个月会员", 0, 90, "8折", 7200, 9000),
    PayInfo("703", "vip", "12个月会员", 0, 365, "5折", 18000, 36000),
)

internal fun StandInServer.payApi() {
    route("SPGetPayInfoList") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val kind = if (r.str("type") == "vip") "vip" else "coin"
        ok("isvip" to if (me.vip) 1 else 0, "vipexpiretime" to if (me.vip) me.vipExpire.toString() else "",
            "payinfolist" to payInfos.filter { it.kind == kind }.map {
                linkedMapOf("id" to it.id, "name" to it.name, "applefeeid" to it.appleFeeId, "coincount" to it.coins.toString(),
                    "discount" to it.discount, "price" to it.price, "originalprice" to it.originalPrice)
            })
    }
    route("SPPayRequest") { r ->
        val me = r.me ?: return@route fail("请先登录")
        payOrder(me, payInfos.firstOrNull { it.kind == "coin" && it.id == r.str("payid") }, r.str("type"))
    }
    route("SPBuyVIP") { r ->
        val me = r.me ?: return@route fail("请先登录")
        payOrder(me, payInfos.firstOrNull { it.kind == "vip" && it.appleFeeId == r.str("feeid") }, r.str("type"))
    }
    route("SPGetPayResult") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val order = store.orders[r.str("outtradeno")]?.takeIf { it.userId == me.id } ?: return@route fail("订单不存在")
        if (!order.paid) return@route fail("订单未支付")
        synchronized(order) {
            if (!order.settled) {
                order.settled = true
                val info = payInfos.first { it.id == order.itemId }
                if (info.kind == "coin") me.coins += info.coins
                else me.vipExpire = maxOf(me.vipExpire, System.currentTimeMillis()) + info.days * 86_400_000L
                val title = if (info.kind == "coin") "充值" + info.name else "购买" + info.name
                store.bills.add(Bill(store.nextId().toString(), me.id, if (info.kind == "coin") 2 else 1, title, info.coins, info.price))
            }
        }
        ok("coincount" to me.coins.toString())
    }
    route("SPGetBill") { r ->
        val me = r.me ?: return@route fail("请先登录")
        val after = r.str("lastbillid").toLongOrNull() ?: Long.MAX_VALUE
        ok("billlist" to store.bills.filter { it.userId == me.id && it.type == r.int("type") && it.id.toLong() < after }
            .sortedByDescending { it.id.toLong() }.take(20).map {
                linkedMapOf("billid" to it.id, "billtitle" to it.title, "billcoincount" to it.coins,
                    "billrmbcount" to it.rmbFen, "createtime" to it.createTime.toString())
            })
    }
}

/** Creates the unpaid order and answers what the chosen SDK is handed: Alipay's order string or WeChat's request. */
private fun StandInServer.payOrder(me: User, info: PayInfo?, payType: String): Map<String, Any?> {
    if (info == null) return fail("商品不存在")
    if (payType != "alipay" && payType != "weixin") return fail("不支持的支付方式")
    val no = "SP" + store.nextId()
    store.orders[no] = Order(no, me.id, info.kind, info.id)
    if (payType == "alipay") {
        // The order string holds only out_trade_no, subject and total_amount in yuan, with no
        // app_id, method or sign. The Alipay app SDK takes a signed request that carries these
        // fields inside biz_content, so this string is not one it can pay.
        return ok("outtradeno" to no, "requeststr" to "out_trade_no=$no&subject=${info.name}&total_amount=${"%.2f".format(info.price / 100.0)}")
    }
    val wx = linkedMapOf("appid" to "YOUR_WX_APP_ID", "partnerid" to "YOUR_WX_MCH_ID", "prepayid" to "wx$no",
        "package" to "Sign=WXPay", "noncestr" to java.util.UUID.randomUUID().toString().replace("-", ""),
        "timestamp" to (System.currentTimeMillis() / 1000).toString())
    // This sign follows the app's own request scheme: an added code key, Chinese collation and
    // lowercase MD5. WeChat's SDK expects its own scheme, which sorts the six fields by ASCII and
    // appends the merchant key as key=.
    return ok("outtradeno" to no, "appid" to wx["appid"], "mchid" to wx["partnerid"], "prepayid" to wx["prepayid"],
        "noncestr" to wx["noncestr"], "timestamp" to wx["timestamp"], "sign" to StandInServer.sign(wx, "YOUR_WX_PAY_KEY"))
}
