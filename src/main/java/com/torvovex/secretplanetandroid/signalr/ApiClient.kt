/*
 * Sends four call-control requests (start, accept, reject, hang up) to a call server as HTTP POSTs
 * and reports each result through a callback. Each public method takes the current Unix time in
 * seconds and passes its fields to SignHelper.sign to get a verifycode. It then sends those fields
 * plus the code as a JSON body to BASE with its own path suffix. All four go through post, which
 * queues the request on one shared OkHttpClient and returns at once. The callback later gets a
 * success flag and either the parsed server reply or an object holding an error key.
 */
package com.torvovex.secretplanetandroid.signalr

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

object ApiClient {

    // The JVM system property secretplanet.callApiUrl overrides the call URL.
    private val BASE = System.getProperty("secretplanet.callApiUrl", "https://callserver.example/callserver/api/call")

    /**
     * One client serves every request, so its connection pool and dispatcher are reused across
     * calls.
     */
    private val client = OkHttpClient()
    private val JSON = "application/json; charset=utf-8".toMediaType()

    // ======================
    // 呼叫接口
    // ======================

    fun startCall(
        appId: String,
        userId: String,
        targetUserId: String,
        calltoken: String,
        callback: (success: Boolean, response: JSONObject) -> Unit
    ) {
        // Whole seconds since the epoch, so 1234567 ms becomes "1234". The same string goes into
        // both the signed map and the body.
        val timestamp = (System.currentTimeMillis() / 1000).toString()

        // Keys and values here mirror the JSON body below, apart from verifycode, so the code is
        // computed over exactly the fields that are sent.
        val signMap = mapOf(
            "appId" to appId,
            "userId" to userId,
            "targetUserId" to targetUserId,
            "calltoken" to calltoken,
            "timestamp" to timestamp
        )

        val verifycode = SignHelper.sign(signMap)

        val json = JSONObject().apply {
            put("appId", appId)
            put("userId", userId)
            put("targetUserId", targetUserId)
            put("calltoken", calltoken)
            put("timestamp", timestamp)
            put("verifycode", verifycode)
        }

        post("$BASE/start", json, callback)
    }

    /**
     * acceptCall, rejectCall and hangupCall sign and send the same four fields and differ only in
     * the path suffix.
     */
    fun acceptCall(
        appId: String,
        userId: String,
        callId: String,
        callback: (Boolean, JSONObject) -> Unit
    ) {
        val timestamp = (System.currentTimeMillis() / 1000).toString()

        val signMap = mapOf(
            "appId" to appId,
            "userId" to userId,
            "callId" to callId,
            "timestamp" to timestamp
        )

        val verifycode = SignHelper.sign(signMap)

        val json = JSONObject().apply {
            put("appId", appId)
            put("userId", userId)
            put("callId", callId)
            put("timestamp", timestamp)
            put("verifycode", verifycode)
        }

        post("$BASE/accept", json, callback)
    }

    fun rejectCall(
        appId: String,
        userId: String,
        callId: String,
        callback: (Boolean, JSONObject) -> Unit
    ) {
        val timestamp = (System.currentTimeMillis() / 1000).toString()

        val signMap = mapOf(
            "appId" to appId,
            "userId" to userId,
            "callId" to callId,
            "timestamp" to timestamp
        )

        val verifycode = SignHelper.sign(signMap)

        val json = JSONObject().apply {
            put("appId", appId)
            put("userId", userId)
            put("callId", callId)
            put("timestamp", timestamp)
            put("verifycode", verifycode)
        }

        post("$BASE/reject", json, callback)
    }

    fun hangupCall(
        appId: String,
        userId: String,
        callId: String,
        callback: (Boolean, JSONObject) -> Unit
    ) {
        val timestamp = (System.currentTimeMillis() / 1000).toString()

        val signMap = mapOf(
            "appId" to appId,
            "userId" to userId,
            "callId" to callId,
            "timestamp" to timestamp
        )

        val verifycode = SignHelper.sign(signMap)

        val json = JSONObject().apply {
            put("appId", appId)
            put("userId", userId)
            put("callId", callId)
            put("timestamp", timestamp)
            put("verifycode", verifycode)
        }

        post("$BASE/hangup", json, callback)
    }

    // ======================
    // HTTP
    // ======================

    private fun post(
        url: String,
        json: JSONObject,
        callback: (Boolean, JSONObject) -> Unit
    ) {
        val body = json.toString().toRequestBody(JSON)

        val request = Request.Builder()
            .url(url)
            .post(body)
            .build()

        // enqueue returns immediately, and the callbacks run later on an OkHttp worker thread
        // rather than the caller's thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Network errors, timeouts and cancellation report false with the exception
                // message under error. If the message is null, put drops the key and the object is
                // empty.
                callback(false, JSONObject().put("error", e.message))
            }

            override fun onResponse(call: Call, response: Response) {
                // A missing body is treated as "{}", which parses to an empty object.
                val text = response.body?.string() ?: "{}"
                // Any text that is not a JSON object, including an empty body or a JSON array,
                // fails to parse and yields null.
                val parsed = try { JSONObject(text) } catch (e: JSONException) { null }
                // A parsed reply is passed on with the HTTP outcome, so a 500 with {"msg":"x"}
                // gives false plus that object. Unparsable text gives false with the raw text
                // under error.
                if (parsed != null) callback(response.isSuccessful, parsed)
                else callback(false, JSONObject().put("error", text))
            }
        })
    }
}
