/*
 * Login result fields ret, usertoken and error, all nullable, default null.
 */
package com.torvovex.secretplanetandroid.entity

// 用户登录实体对象
class UserLoginEntity {

    var ret: String? = null
    var usertoken: String? = null
    var error: String? = null

}
