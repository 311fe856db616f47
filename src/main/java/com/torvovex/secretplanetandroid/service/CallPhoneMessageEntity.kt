/*
 * Mutable holder for call and caller details; every field defaults to empty.
 */
package com.torvovex.secretplanetandroid.service

class CallPhoneMessageEntity {
    var callId = ""
    var callerId = ""
    var roomName = ""
    var callerNickName=""
    var callerGender=""
    var callerHeadImgUrl=""

}
