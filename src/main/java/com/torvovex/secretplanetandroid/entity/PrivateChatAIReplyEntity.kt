/*
 * Serves as the response, with contentlist strings and nested aistylelist entries. It also serves
 * as a single style entry with id, name and description.
 */
package com.torvovex.secretplanetandroid.entity

import java.util.ArrayList

class PrivateChatAIReplyEntity {
    var ret: String = ""
    var contentlist: ArrayList<String>? = null
    var aistylelist: ArrayList<PrivateChatAIReplyEntity>? = null

    // aistylelist 字段，id，风格标识
    var id: String = ""
    // aistylelist 字段，name，风格名称
    var name: String = ""
    // aistylelist 字段，description，风格描述
    var description: String = ""

    var hasChangeIng: Boolean = false
}
