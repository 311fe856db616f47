/*
 * Mutable, Serializable card record whose three self-typed lists let one instance nest further
 * cards as a tree.
 */
package com.torvovex.secretplanetandroid.entity

import java.io.Serializable
import java.util.ArrayList

//刷新仙女卡公用参数
class SelectRefreshCardEntity : Serializable {
    var id: Int = 0
    var name: String = ""
    var description: String = ""
    var price: Int = 0
    var icon: String = ""
    var selectHint: String = ""
    var placeholder: String = ""
    /**
     * Null means no nested list was set, unlike an empty list.
     */
    var list: ArrayList<SelectRefreshCardEntity>? = null


    var title: String = ""
    var selectId: Int = 0

    var children: ArrayList<SelectRefreshCardEntity>? = null

    var matchcardlist: ArrayList<SelectRefreshCardEntity>? = null

}
