/*
 * One class describes a single user and also holds fan and follow lists of that same type.
 */
package com.torvovex.secretplanetandroid.entity

class FansEntity {
    //data 的entity
    var userid = ""
    var nickname = ""
    var gender = 0
    var signature = ""
    var headimageurl = ""
    var ifollow = ""
    //data 的entity
    var fanslist: ArrayList<FansEntity>? = null
    var followslist: ArrayList<FansEntity>? = null

}
