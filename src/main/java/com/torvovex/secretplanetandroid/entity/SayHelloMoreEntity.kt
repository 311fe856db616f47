/*
 * A say-hello package whose sayhellopackagelist nests further packages of the same type, as the
 * sample shows. Fields declared without a type, such as id and originalcoincount, take String and
 * Int from their defaults. The sample also carries type and ret, which have no matching field
 * here.
 */
package com.torvovex.secretplanetandroid.entity

import java.util.ArrayList

class SayHelloMoreEntity {

    /**
     * id : 603b072b28acff71ea19a2b7
     * name : 厂长心动召唤，神龙快出来吧
     * description : 打招呼后，对方主动直接加入聊天
     * sayhellocount : 666
     * coincount : 30
     * originalcoincount : 50
     * timelonghours : 24
     * sayhellopackagelist : [{"id":"603b072b28acff71ea19a2b7","name":"厂长心动召唤，神龙快出来吧","description":"打招呼后，对方主动直接加入聊天","sayhellocount":666,"coincount":30,"originalcoincount":50,"timelonghours":24,"type":1,"ret":"102444"},{"id":"603b072b28acff71ea19a2b7","name":"厂长心动召唤，神龙快出来吧","description":"打招呼后，对方主动直接加入聊天","sayhellocount":666,"coincount":30,"originalcoincount":50,"timelonghours":24,"type":1,"ret":"102444"},{"id":"603b072b28acff71ea19a2b7","name":"厂长心动召唤，神龙快出来吧","description":"打招呼后，对方主动直接加入聊天","sayhellocount":666,"coincount":30,"originalcoincount":50,"timelonghours":24,"type":1,"ret":"102444"},{"id":"603b072b28acff71ea19a2b7","name":"厂长心动召唤，神龙快出来吧","description":"打招呼后，对方主动直接加入聊天","sayhellocount":666,"coincount":30,"originalcoincount":50,"timelonghours":24,"type":1,"ret":"102444"}]
     */

    var id = ""
    var name: String = ""
    var description: String = ""
    var sayhellocount: Int = 0
    var coincount: Int = 0
    var originalcoincount = 0
    /**
     * Whole hours, for example 24 in the sample.
     */
    var timelonghours: Int = 0
    var sayhellopackagelist: ArrayList<SayHelloMoreEntity>? = null

}
