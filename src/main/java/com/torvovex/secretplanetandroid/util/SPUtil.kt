/*
 * Holds string key constants, each equal to its own name, for user profile fields, app flags such
 * as update, agreement and first start, and placeholder entries. @JvmField exposes every key as a
 * plain static field on the object, so Java callers read SPUtil.USER_TOKEN directly instead of
 * going through getters. Changing a value changes the key string every caller uses, so anything
 * keyed by the old string no longer matches.
 */
package com.torvovex.secretplanetandroid.util

object SPUtil {

    @JvmField
    val APP_VERSION: String = "APP_VERSION"

    @JvmField
    val USER_TOKEN: String = "USER_TOKEN"

    @JvmField
    val USER_ID: String = "USER_ID"

    @JvmField
    val USER_UDID: String = "USER_UDID"

    @JvmField
    val PLANET: String = "PLANET"

    @JvmField
    val USER_NAME: String = "USER_NAME"

    @JvmField
    val USER_PHONE: String = "USER_PHONE"

    @JvmField
    val USER_HEAD_URL: String = "USER_HEAD_URL"

    @JvmField
    val USER_IS_VIP: String = "USER_IS_VIP"

    @JvmField
    val USER_BIRTHDAY: String = "USER_BIRTHDAY"

    @JvmField
    val USER_AFTER_18: String = "USER_AFTER_18"

    @JvmField
    val USER_GENDER: String = "USER_GENDER"

    @JvmField
    val USER_SIGN: String = "USER_SIGN"

    @JvmField
    val HAS_UPDATE: String = "HAS_UPDATE"

    @JvmField
    val HAS_AGREE: String = "HAS_AGREE"

    @JvmField
    val HAS_FIRST_START: String = "HAS_FIRST_START"

    @JvmField
    val BOTTLE_PLACE_HOLDER: String = "BOTTLE_PLACE_HOLDER"

    @JvmField
    val POST_PLACE_HOLDER: String = "POST_PLACE_HOLDER"

    @JvmField
    val BOTTLE_REPLY_PLACE_HOLDER: String = "BOTTLE_REPLY_PLACE_HOLDER"

}
