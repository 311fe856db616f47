/*
 * Builds signed request parameters and URLs, keeps a persisted device id, and adds small helpers
 * for UI, storage and time text. Each signer adds a timestamp, then sorts the parameter names plus
 * "code" with a Chinese-locale collator through sortString or sortStrings. It rebuilds a
 * LinkedHashMap in that order, fills in the values and a fixed sign code, and joins them with
 * mapToString as key=value pairs separated by '&'. The MD5 hex of that string is lowercased to
 * become verifycode. The user token and UDID are read from MyApplication at call time, and several
 * functions also have an extension form that only forwards to them.
 */
package com.torvovex.secretplanetandroid

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import com.google.gson.Gson
import java.text.Collator
import java.util.Arrays
import java.util.Calendar
import java.util.Locale
import java.util.UUID

/**
 * The error a request that got no answer is shown with, in the failure its screen shows for a
 * refused one.
 */
const val NO_ANSWER_ERROR = "网络异常，请稍后再试"

/**
 * Changes the caller's map in place and also returns a copy of it. usertoken and timestamp are
 * added before the copy for signing is taken, so both are part of the signature. verifycode is
 * added afterwards and is not signed.
 */
fun addParamsOver(map: MutableMap<String, String>): LinkedHashMap<String, String> {

    map["usertoken"] = MyApplication.userToken
    val calendar = Calendar.getInstance()
    val timestamp = calendar.timeInMillis
    map["timestamp"] = timestamp.toString()

    // 临时map，用于存放参与签名的参数
    val tempMap = LinkedHashMap<String, String>()
    for (key in map.keys) {
        tempMap[key] = map[key]!!
    }
    val verifyCode = getVerifyCode(tempMap, timestamp.toString()).lowercase()
    map["verifycode"] = verifyCode

    return LinkedHashMap(map)
}

/**
 * JvmName is needed because this extension compiles to the same static signature as the function
 * it forwards to.
 */
@JvmName("addParamsOverExt")
fun MutableMap<String, String>.addParamsOver() = addParamsOver(this)

/**
 * Same flow as addParamsOver, except that the signature covers udid instead of usertoken.
 */
fun addConfigParamsOver(map: MutableMap<String, String>): LinkedHashMap<String, String> {

    map["udid"] = MyApplication.UDID
    val calendar = Calendar.getInstance()
    val timestamp = calendar.timeInMillis
    map["timestamp"] = timestamp.toString()

    val tempMap = LinkedHashMap<String, String>()
    for (key in map.keys) {
        tempMap[key] = map[key]!!
    }
    val verifyCode = getVerifyCode(tempMap, timestamp.toString()).lowercase()
    map["verifycode"] = verifyCode

    return LinkedHashMap(map)
}




/**
 * Builds the id once, from the current millis followed by the last part of a random UUID with its
 * dash removed. It is stored in SPUtils, so later calls return the stored value. An empty or
 * missing stored value, or a read that throws, makes a new id.
 */
fun getUUID(context: Context): String {

    var uniqueIdentificationCode: String = ""

    try {
        uniqueIdentificationCode = SPUtils.getInstance().getString("uniqueIdentificationCode")
    } catch (e: Exception) {
        e.printStackTrace()
    }

    if (getNotEmptyString(uniqueIdentificationCode) == "") {
        val timeSpace = System.currentTimeMillis()
        val uuid = UUID.randomUUID()
        uniqueIdentificationCode = timeSpace.toString() + uuid.toString().substring(20).replace("-", "")
        SPUtils.getInstance().put("uniqueIdentificationCode", uniqueIdentificationCode)
    }

    println("getDeviceUuidId: uniqueIdentificationCode = $uniqueIdentificationCode")
    return uniqueIdentificationCode
}

@JvmName("getUUIDExt")
fun Context.getUUID() = getUUID(this)

/**
 * The sorted names only fix the key order of sMap. Assigning a key that already exists in a
 * LinkedHashMap keeps its position, so the values filled in later do not change that order. For
 * example, usertoken=t and timestamp=5 sign the string "code=<sign code>&timestamp=5&usertoken=t".
 * A name with a null value keeps an empty value.
 */
fun getVerifyCode(paramsMap: Map<String, String?>, timestamp: String): String {
    val tempParams : Array<String> = (paramsMap.keys.toMutableList() + "code").toTypedArray()

    val params = sortString(tempParams)

    // 指定特定的分隔符，这里是'&'
    val delimiter = "&"

    // 使用特定的分隔符拆分字符串，去掉末尾的空串
    val sList = params.split(delimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

    val sMap = LinkedHashMap<String, String>()
    for (s in sList) {
        sMap[s] = ""
    }

    // 添加用户URL参数
    for (key in paramsMap.keys) {
        if (paramsMap[key] != null) {
            sMap[key] = paramsMap[key]!!
        }
    }

    // The timestamp argument overrides any timestamp in the map, so the signed value is the one
    // passed in.
    sMap["timestamp"] = timestamp
    sMap["code"] = "YOUR_SIGN_CODE"
    // 最终用以签名参数
    // 采用MD5加密
    val verify = EncryptUtils.encryptMD5ToString(mapToString(sMap))

    return verify
}

@JvmName("getVerifyCodeExt")
fun Map<String, String?>.getVerifyCode(timestamp: String) = getVerifyCode(this, timestamp)

/**
 * Unlike the overload above, this takes the timestamp from the map's own "timestamp" entry, using
 * "" if it is absent, and lowercases the hash itself.
 */
fun getVerifyCode(paramsMap: Map<String, String?>): String {
    val tempParams : Array<String> = (paramsMap.keys.toMutableList() + "code").toTypedArray()

    val params = sortString(tempParams)

    // 指定特定的分隔符，这里是'&'
    val delimiter = "&"

    // 使用特定的分隔符拆分字符串，去掉末尾的空串
    val sList = params.split(delimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

    val sMap = LinkedHashMap<String, String>()
    for (s in sList) {
        sMap[s] = ""
    }

    // 添加用户URL参数
    for (key in paramsMap.keys) {
        if (paramsMap[key] != null) {
            sMap[key] = paramsMap[key]!!
        }
    }

    sMap["timestamp"] = getNotEmptyString(paramsMap["timestamp"])
    sMap["code"] = "YOUR_SIGN_CODE"
    // 最终用以签名参数
    // 采用MD5加密
    val verify = EncryptUtils.encryptMD5ToString(mapToString(sMap)).lowercase()

    return verify
}

@JvmName("getVerifyCodeExt")
fun Map<String, String?>.getVerifyCode() = getVerifyCode(this)

/** 排序字符串
 * @param arrays
 * @return 返回排序后以'&'连接的字符串
 */
fun sortString(arrays: Array<String>): String {
    // Sorts the caller's array in place. Every name is followed by '&', so ["b","a"] gives "a&b&".
    // An empty array gives "".
    var result = ""
    Arrays.sort(arrays, Collator.getInstance(Locale.CHINA))
    val len = arrays.size
    for (i in 0 until len) {
        if (arrays[i] != null) {
            // An element whose '&' is its second character is replaced by the text between that
            // '&' and the next one, so "x&y" becomes "y".
            if (arrays[i].contains("&") && arrays[i].indexOf("&") == 1) {
                val split = arrays[i].split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                arrays[i] = split[1]
            }
            result += arrays[i] + "&"
            println(arrays[i])
        }
    }
    return result
}

/**
 * map转string
 */
fun mapToString(map: Map<String, String>): String {
    // Strips one leading '&', which can only appear when the first key and its value are empty,
    // and the final separator. For example, {a=1, b=2} gives "a=1&b=2".
    if (map.isEmpty()) {
        return ""
    }
    var result = ""
    val iterator: Iterator<String> = map.keys.iterator()
    while (iterator.hasNext()) {
        val key = iterator.next()
        println("key值：" + key)
        result += key + "=" + map[key] + "&"
    }
    if (result.startsWith("&")) {
        result = result.substring(1)
    }
    if (result.endsWith("&")) {
        result = result.substring(0, result.length - 1)
    }
    return result
}

fun getNotEmptyString(str: String?): String {
    return if (str == null || str.isEmpty()) {
        ""
    } else {
        str
    }
}

@JvmName("getNotEmptyStringExt")
fun String?.getNotEmptyString() = getNotEmptyString(this)


fun <T> saveInfoList(infoList: ArrayList<T>, tag: String) {
    // The preferences file is named by the value stored under "USER_TOKEN" in the default store,
    // so each token gets its own list storage.
    val spUtils = SPUtils.getInstance(SPUtils.getInstance().getString("USER_TOKEN"))
    spUtils.put(tag, Gson().toJson(infoList))
}

fun String.getMimeType(): String {
    var mimeType = ""
    try {
        // Guesses the type from the file name's extension. An unknown extension or any exception
        // gives "".
        val fileNameMap = java.net.URLConnection.getFileNameMap()
        mimeType = fileNameMap.getContentTypeFor(this) ?: ""
    } catch (e: Exception) {
    }
    return mimeType
}




/**
 * 有底部导航栏时将其颜色设为黑色
 */

fun hideBottomUIMenu(activity: Activity) {
    // Leaves the bar colour untouched when no on-screen navigation bar is detected.
    if (!hasNavBar(activity)) {
        return
    }
    activity.window.navigationBarColor = Color.parseColor("#000000")
}

@JvmName("hideBottomUIMenuExt")
fun Activity.hideBottomUIMenu() = hideBottomUIMenu(this)




/**
 * 是否有底部导航栏
 */
private fun hasNavBar(activity: Activity): Boolean {
    val resources = activity.resources
    //获取底部 Android底部系统虚拟按键的方法
    val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
    // getIdentifier returns 0 when the platform has no such resource. In that case a device
    // without a permanent menu key is assumed to show an on-screen bar.
    if (id != 0) {
        //判断是否存在底部虚拟按键
        val hasNavBar = resources.getBoolean(id)
        val navBarOverride = getNavBarOverride()
        // A mainkeys value of "1" means hardware keys, so there is no on-screen bar, and "0"
        // forces one. Any other value, including null, falls back to the config flag.
        if ("1" == navBarOverride) {
            return false
        } else if ("0" == navBarOverride) {
            return true
        }
        return hasNavBar
    }
    val viewConfiguration = ViewConfiguration.get(activity)
    return !viewConfiguration.hasPermanentMenuKey()
}

/**
 * 读取系统属性 qemu.hw.mainkeys，失败时返回 null
 */
private fun getNavBarOverride(): String? {
    var navBarOverride: String? = null
    try {
        // SystemProperties is a hidden class, so it is reached by reflection. Any Throwable leaves
        // the result null.
        val systemPropertiesClass = Class.forName("android.os.SystemProperties")
        val m = systemPropertiesClass.getDeclaredMethod("get", String::class.java)
        m.isAccessible = true
        navBarOverride = m.invoke(null, "qemu.hw.mainkeys") as String
    } catch (e: Throwable) {
    }
    return navBarOverride
}



/**
 * Returns a relative path with no base URL. The signature covers bottleid and timestamp and uses
 * the share sign code.
 */
fun getShareLink(bottleId: String): String {
    val paramsMap = LinkedHashMap<String, String>()
    paramsMap.clear()

    val url = StringBuilder("SPShareDiscuss.aspx?")
    url.append("bottleid=$bottleId")
    paramsMap["bottleid"] = bottleId

    val calendar = Calendar.getInstance()
    val timestamp = calendar.timeInMillis
    url.append("&timestamp=$timestamp")
    paramsMap["timestamp"] = "$timestamp"

    val tempMap = LinkedHashMap<String, String>()
    for (key in paramsMap.keys) {
        tempMap[key] = paramsMap[key]!!
    }
    val verifyCode = getShareVerifyCode(tempMap, "$timestamp").lowercase()
    url.append("&verifycode=$verifyCode")

    println(url.toString())
    return url.toString()
}


/**
 * Same signing scheme as getVerifyCode, but with the share code. It returns uppercase-or-as-is
 * hex, which getShareLink lowercases.
 */
private fun getShareVerifyCode(
    paramsMap: LinkedHashMap<String, String>,
    timestamp: String
): String {
    val tempParams : Array<String> = (paramsMap.keys.toMutableList() + "code").toTypedArray()


    val params = sortStrings(tempParams)


    val sList = params.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    val sMap = LinkedHashMap<String, String>()
//    分割后存入

    for (s in sList) {
        sMap[s] = ""
    }

//    数据中的存入
    for (key in paramsMap.keys) {
        if (paramsMap[key] != null) {
            sMap[key] = paramsMap[key]!!
        }
    }

    sMap["timestamp"] = timestamp
    sMap["code"] = "YOUR_SHARE_SIGN_CODE"

// 最终用以签名参数
// 采用MD5加密
    return EncryptUtils.encryptMD5ToString(mapToString(sMap))
}

/** 排序字符串
 * @param arrays
 * @return 返回排序后以'&'连接的字符串
 */
private fun sortStrings(arrays: Array<String>): String {
    var result = ""
    Arrays.sort(arrays, Collator.getInstance(Locale.CHINA))
    val len = arrays.size
    for (i in 0 until len) {
        if (arrays[i] != null) {
            if (arrays[i].contains("&") && arrays[i].indexOf("&") == 1) {
                val split = arrays[i].split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                arrays[i] = split[1]
            }
            result += arrays[i] + "&"
            println(arrays[i])
        }
    }
    return result
}



/**
 * view slides in from half a screen width to the left, overshoots 50 px to the right, then settles
 * at 0. view2 mirrors this from the right. Both run for 1000 ms and start together.
 */
fun startStrikeAnimator(
    view: View,
    view2: View
) {
    //        猫咪被手指打的动画效果

    val tvStrik_anim_catA = ObjectAnimator.ofFloat(
        view,
        "translationX",
        (-ScreenUtils.getScreenWidth() / 2).toFloat(),
        50f,
        0f
    )
    tvStrik_anim_catA.duration = 1000
    val tvStrik_anim_catB =
        ObjectAnimator.ofFloat(
            view2,
            "translationX",
            (ScreenUtils.getScreenWidth() / 2).toFloat(),
            -50f,
            0f
        )
    tvStrik_anim_catB.duration = 1000
    tvStrik_anim_catA.start()
    tvStrik_anim_catB.start()
}








fun getRoundImage(
    context: Context,
    url: String,
    view: ImageView
) {
    // Exceptions from Glide, for example a load started for a destroyed activity, are printed and
    // the image is left unchanged.
    try {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(view)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

@JvmName("getRoundImageExt")
fun Context.getRoundImage(url: String, view: ImageView) = getRoundImage(this, url, view)



fun getHeaderImage(gender:Int =MyApplication.gender): String {
    // Gender 1 maps to 2 and every other value maps to 1, so the request asks for the other
    // gender's head image.
    val genderStr = if (gender == 1) {
        2
    } else {
        1
    }
    val timestamp = System.currentTimeMillis()

    val paramsMap = LinkedHashMap<String, String>()
    paramsMap["udid"] = MyApplication.UDID
    paramsMap["timestamp"] = timestamp.toString()
    paramsMap["gender"] = genderStr.toString()
    paramsMap["usertoken"] = MyApplication.userToken
    // The query order differs from the map's order, but the signature does not depend on it,
    // because getVerifyCode re-sorts the names.
    return RetrofitHelper.BASE_URL + "APGetHeadImage.aspx" +
            "?usertoken=" + MyApplication.userToken +
            "&udid=" + getNotEmptyString(paramsMap["udid"]) +
            "&gender=" + genderStr +
            "&timestamp=" + timestamp +
            "&verifycode=" + getVerifyCode(paramsMap, timestamp.toString()).lowercase()
}



/**
 * Local midnight at the start of today, in milliseconds.
 */
private fun getWeeOfToday(): Long {
    val cal = Calendar.getInstance()
    cal.set(Calendar.HOUR_OF_DAY, 0)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.MILLISECOND, 0)
    return cal.timeInMillis
}

fun getFriendlyTimeSpanByNow(millis: Long): String {
    val span = System.currentTimeMillis() - millis
    // A time in the future (negative span) is shown the same as anything under one second.
    if (span < 0) {
        return "刚刚"
    }
    if (span < 1000) {
        return "刚刚"
    } else if (span < 60000) {
        return String.format(Locale.getDefault(), "%d秒前", span / 1000)
    } else if (span < 3600000) {
        return String.format(Locale.getDefault(), "%d分钟前", span / 60000)
    } else if (span < 86400000) {
        return String.format(Locale.getDefault(), "%d小时前", span / 3600000)
    }
    // Past this point the span is at least 24 h. For example, at 10:00 a time of yesterday 08:00
    // has a span of 26 h, is after yesterday's midnight, and gives "昨天08:00". Anything older gives
    // the date as yyyy-MM-dd.
    val wee = getWeeOfToday()
    return if (millis >= wee) {
        String.format(Locale.getDefault(), "%d小时前", span / 3600000)
    } else if (millis >= wee - 86400000) {
        String.format("昨天%tR", millis)
    } else {
        String.format("%tF", millis)
    }
}
