/*
 * Checks the request signature helpers: the parameters plus code and timestamp are sorted by key,
 * joined as key=value with &, and MD5-hashed to hex.
 */
package com.torvovex.secretplanetandroid

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.MessageDigest

/** The request signature every model sends as verifycode (KotlinKt.kt). */
@RunWith(RobolectricTestRunner::class)
class RequestSigningTest {

    /**
     * Lowercase hex of the MD5 of the string's UTF-8 bytes, two digits per byte.
     */
    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun signsSortedParametersWithCodeAndTimestamp() {
        val signature = getVerifyCode(mapOf("page" to "1", "bottleid" to "7"), "1700000000000")

        // The keys appear sorted as bottleid, code, page, timestamp. The result is lowercased
        // before comparing, so the letter case getVerifyCode emits does not matter.
        assertEquals(md5("bottleid=7&code=YOUR_SIGN_CODE&page=1&timestamp=1700000000000"), signature.lowercase())
    }

    @Test
    fun addParamsOverAddsTokenTimestampAndMatchingSignature() {
        MyApplication.userToken = "token-1"

        val params = addParamsOver(mutableMapOf("nickname" to "星"))

        assertEquals("token-1", params["usertoken"])
        // The timestamp is read back from params because addParamsOver chooses it. usertoken is
        // among the signed keys, and verifycode is compared as is.
        assertEquals(md5("code=YOUR_SIGN_CODE&nickname=星&timestamp=${params["timestamp"]}&usertoken=token-1"), params["verifycode"])
    }
}
