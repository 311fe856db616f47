/*
 * Holds one trade record as seven text fields, each defaulting to empty.
 */
package com.torvovex.secretplanetandroid.demo

class Demo2Entity(var title : String = "",var titleId : String = "",var type : String = "",var date: String = "",var money: String = "",var oneMoney: String = "",var count: String = "") {
}
