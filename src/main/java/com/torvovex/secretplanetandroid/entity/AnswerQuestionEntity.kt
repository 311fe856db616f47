/*
 * Models one item of a question-and-answer set, where one class serves as a question, an answer
 * and a container. Ids, types and selection bounds default to 0, and strings default to empty.
 */
package com.torvovex.secretplanetandroid.entity

import java.util.ArrayList

class AnswerQuestionEntity {
    /**
     * ret : 0
     * type : 1
     * maxselect : 5
     * answerid : 1
     * name : gender
     * minselect : 5
     * questioncontent : sdogjasdog
     * title : 男女题目
     * imageurl : http://xxxx.jpg
     * questionid : 1
     * answercontent : 男
     */
    var ret :String= ""
    var type = 0
    var maxselect = 0
    var answerid = 0
    var name :String= ""
    var minselect = 0
    var questioncontent :String= ""
    var title :String= ""
    var imageurl :String= ""
    var questionid = 0
    var answercontent :String= ""
    var description :String= ""
    var questiontip :String= ""
    var jumptoquestionid = 0
    /**
     * hasSelect is not among the sample keys above and starts as false.
     */
    var hasSelect = false

    /**
     * Both lists nest further AnswerQuestionEntity items and stay null until assigned, so readers
     * must handle null as well as empty.
     */
    var questionlist: ArrayList<AnswerQuestionEntity>? = null
    var answerlist: ArrayList<AnswerQuestionEntity>? = null
}
