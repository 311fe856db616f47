package com.torvovex.secretplanetandroid.signalr

import java.security.MessageDigest

object SignHelper {
    // 替换成你的 SALT
    private const val SALT = "YOUR_SALT"

    /**
     * @param params 参数表（appId、timestamp、userId…）
     * @return MD5 sign 字符串
     */
    fun sign(params: Map<String, String>): String {
        // 1. 加入 code
        val data = params.toMutableMap()
        data["code"] = SALT
        // 2. 按 key 字母序排序并拼接
        val signStr = data.entries
            .sortedBy { it.key }
            .joinToString("&") { "${it.key}=${it.value}" }

        // 3. MD5 哈希，返回 32 位小写 hex
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(signStr.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
