package com.torvovex.secretplanetandroid.entity

/**
 * All fields have defaults, so it can be built with no arguments. The same type is reused for talk
 * rows and match users, so talklist and matchuserlist nest it. Counts stay strings except
 * matchusercount.
 */
data class ChatListEntity(
        var id                 :Long=0,
        var talkid             :String ="",
        var talklist           :ArrayList<ChatListEntity>?=null,
        var matchuserlist      :ArrayList<ChatListEntity>?=null,
        var mynickname         :String ="",
        var touserid           :String ="",
        var tonickname         :String ="",
        var togender           :String ="",
        var toheadimageurl     :String ="",
        var tosignature        :String ="",
        var lastcontent        :String ="",
        var unreadcount        :String ="",
        var lastupdatetime     :String ="",
        var matchusercount     :Int=0,
        var userid             :String ="",
        var nickname           :String ="",
        var gender             :String ="",
        var signature          :String ="",
        var headimageurl       :String ="")
