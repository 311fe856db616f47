/*
 * Holds update details for Android and iOS: newest build numbers, update URLs and update content.
 * All fields are strings except androidmustupdate, which is a Boolean, while iosmustupdate is kept
 * as a string.
 */
package com.torvovex.secretplanetandroid.entity

class AboutAppEntity {
    /**
     * androidmustupdate : false
     * iosnewestbuildno :
     * androidupdateurl :
     * iosupdateurl :
     * androidnewestbuildno :
     * iosupdatecontent :
     * androidupdatecontent :
     */
    var androidmustupdate = false
    var iosnewestbuildno :String= ""
    var androidnewestbuildno :String= ""
    var iosmustupdate :String= ""
    var iosupdateurl :String= ""
    var androidupdateurl :String= ""
    var iosupdatecontent :String= ""
    var androidupdatecontent :String= ""
}
