/*
 * Same type nests: psyquestionlist holds instances, each pairing questionid with answeridlist.
 */
package com.torvovex.secretplanetandroid.entity

import java.util.ArrayList

class SubmitAnswerEntity {

    var psyquestionlist: ArrayList<SubmitAnswerEntity>? = null
    var questionid: String = ""
    var answeridlist: ArrayList<String>? = null

}
