package com.torvovex.secretplanetandroid.entity

/**
 * ret is the only field, and it reads empty until assigned.
 */
class DynamicStateEntity {
    var ret: String = ""
}
