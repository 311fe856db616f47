/*
 * Holds the signed-in user's profile and the app-wide services in a companion object. Each profile
 * field is cached in a static var and mirrored to SPUtils under its own key. onCreate builds the
 * shared context, main-thread Handler, AudioManager, CallManager and WeChat API, then creates a
 * notification channel and registers the push service and the per-vendor push channels. Getters
 * return the cached value unless it is still "" or 0; in that case they read the stored value, so
 * a restarted process sees the last login without a loading step. Started activities are counted
 * to tell foreground from background, and each return to the foreground posts a sticky event
 * asking for the socket to start.
 */
package com.torvovex.secretplanetandroid

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler

import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.HonorRegister
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.MeizuRegister
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import com.blankj.utilcode.util.SPUtils
import com.torvovex.secretplanetandroid.activity.AIPlanetActivity
import com.torvovex.secretplanetandroid.event.NotifySocketEvent
import com.torvovex.secretplanetandroid.service.WebSocketManager
import com.torvovex.secretplanetandroid.signalr.CallManager
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

/**
 * onCreate registers this instance as its own lifecycle listener, so the same object both sets up
 * the app and tracks activity starts and stops.
 */
class MyApplication : Application(), Application.ActivityLifecycleCallbacks {

    /**
     * Static state shared by every screen; the lateinit members throw if they are read before
     * onCreate assigns them.
     */
    companion object{
        private lateinit var mContext: Context
        private lateinit var mCallManager: CallManager
        private lateinit var mHandler: Handler
        /**
         * "" and 0 mean "not loaded yet" for these cached fields, so the matching getter falls
         * back to SPUtils instead of returning them.
         */
        var mIsVIP = 0
        var mUserToken = ""
        var mGender = 0
        var mHeadUrl = ""
        var mNickName = ""
        var mBirthday = ""
        var mSign = ""
        var mUserId = ""
        var mBottlePlaceHolder = ""
        var mBottleReplyPlaceHolder = ""
        var mPostPlaceHolder = ""
        var mPlanet = ""
        /**
         * Used by both createWXAPI and registerApp in onCreate; changing it later does not affect
         * the mWxAPI already built.
         */
        var WXAPI_APPID = "YOUR_WX_APP_ID"
        var mUDID = ""
        /**
         * Only set to true here, on the first activity start; nothing in this class sets it back
         * to false.
         */
        var mHasActivityResume = false
        /**
         * Stays "" until the push service reports a successful registration.
         */
        var mDeviceId = ""

        init {

            // Runs once when the companion is initialized, so every SmartRefreshLayout gets these
            // defaults unless it sets its own.
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                ClassicsHeader(context)
            }

            //设置全局的Footer构建器
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
                var layout: RefreshLayout? = layout
                //指定为经典Footer
                layout!!.setEnableLoadMoreWhenContentNotFull(true)
                // Load-more stays enabled even when the content does not fill the screen, so a
                // short first page can still trigger paging.
                ClassicsFooter(context)
            }
        }


        lateinit var mWxAPI:IWXAPI
        private lateinit var mAudioManager:AudioManager

        /**
         * A non-empty id logs in to CallManager with app id "sp". setCallManager must have run
         * first, or the lateinit mCallManager throws. An empty id, as sent by outLogin, skips the
         * login and only clears the stored value. The CallManager calls with the id it was built
         * with, so another user gets a new one.
         */
        fun setUserId(userId : String){
            if(userId.length > 0){
                // getUserId still returns the previous id here because mUserId is assigned only
                // below. With "42" stored, a new id "57" builds a fresh manager, while "42" again
                // reuses the old one and just logs in again.
                if (userId != getUserId()) mCallManager = CallManager(mContext, userId)
                mCallManager.appId = "sp"
                mCallManager.login()
            }
            // Written even when empty, so outLogin overwrites the stored id as well as the cached
            // one.
            mUserId = userId
            SPUtils.getInstance().put("USER_ID",userId)
        }

        fun getUserId() : String{
            // After a restart mUserId is "", so the "USER_ID" value is read. The result is not
            // written back, so every call reads SPUtils until setUserId runs.
            return if(mUserId == ""){
                SPUtils.getInstance().getString("USER_ID")
            }else{
                mUserId
            }
        }

        fun setUDID(udid : String){
            mUDID = udid
            SPUtils.getInstance().put("USER_UDID",udid)
        }

        fun getUDID() : String{
            return if(mUDID == ""){
                SPUtils.getInstance().getString("USER_UDID")
            }else{
                mUDID
            }
        }

        fun setUserToken(token : String){
            mUserToken = token
            SPUtils.getInstance().put("USER_TOKEN",token)
        }

        fun getUserToken() : String{
            // Same fallback as getUserId. The token only stays cached in memory once setUserToken
            // has run in this process.
            return if(mUserToken == ""){
                SPUtils.getInstance().getString("USER_TOKEN")
            }else{
                mUserToken
            }
        }

        fun getContext() : Context{
            return mContext
        }

        fun setContext(context : Context){
            mContext = context
        }

        fun setGender(gender : Int){
            mGender = gender
            SPUtils.getInstance().put("USER_GENDER",gender)
        }

        fun getGender() : Int{
            // 0 is both the default and the "unset" marker, so a stored gender of 0 is re-read
            // from SPUtils on every call.
            return if(mGender == 0){
                SPUtils.getInstance().getInt("USER_GENDER",0)
            }else{
                mGender
            }
        }

        fun setHeadUrl(url : String){
            mHeadUrl = url
            SPUtils.getInstance().put("USER_HEAD_URL",url)
        }

        fun getHeadUrl() : String{
            return if(mHeadUrl == ""){
                SPUtils.getInstance().getString("USER_HEAD_URL")
            }else{
                mHeadUrl
            }
        }

        fun setNickName(nickName : String){
            mNickName = nickName
            SPUtils.getInstance().put("USER_NAME",nickName)
        }

        fun getNickName() : String{
            return if(mNickName == ""){
                SPUtils.getInstance().getString("USER_NAME")
            }else{
                mNickName
            }
        }

        fun setBirthday(birthday : String){
            mBirthday = birthday
            SPUtils.getInstance().put("USER_BIRTHDAY",birthday)
        }

        fun getBirthday() : String{
            return if(mBirthday == ""){
                SPUtils.getInstance().getString("USER_BIRTHDAY")
            }else{
                mBirthday
            }
        }

        fun setSign(sign : String){
            mSign = sign
            SPUtils.getInstance().put("USER_SIGN",sign)
        }

        fun getSign() : String{
            return if(mSign == ""){
                SPUtils.getInstance().getString("USER_SIGN")
            }else{
                mSign
            }
        }

        fun setVIP(isVIP : Int){
            mIsVIP = isVIP
            SPUtils.getInstance().put("USER_IS_VIP",isVIP)
        }

        fun getVIP() : Int{
            // As with gender, a stored 0 is indistinguishable from "not loaded" and is read from
            // SPUtils each time.
            return if(mIsVIP == 0){
                SPUtils.getInstance().getInt("USER_IS_VIP",0)
            }else{
                mIsVIP
            }
        }

        fun setBottlePlaceHolder(holder : String){
            mBottlePlaceHolder = holder
            SPUtils.getInstance().put("BOTTLE_PLACE_HOLDER",holder)
        }

        fun getBottlePlaceHolder() : String{
            return if(mBottlePlaceHolder == ""){
                SPUtils.getInstance().getString("BOTTLE_PLACE_HOLDER")
            }else{
                mBottlePlaceHolder
            }
        }

        fun setBottleReplyPlaceHolder(holder : String){
            mBottleReplyPlaceHolder = holder
            SPUtils.getInstance().put("BOTTLE_REPLY_PLACE_HOLDER",holder)
        }

        fun getBottleReplyPlaceHolder() : String{
            return if(mBottleReplyPlaceHolder == ""){
                SPUtils.getInstance().getString("BOTTLE_REPLY_PLACE_HOLDER")
            }else{
                mBottleReplyPlaceHolder
            }
        }

        fun setPostPlaceHolder(holder : String){
            mPostPlaceHolder = holder
            SPUtils.getInstance().put("POST_PLACE_HOLDER",holder)
        }

        fun getPostPlaceHolder() : String{
            return if(mPostPlaceHolder == ""){
                SPUtils.getInstance().getString("POST_PLACE_HOLDER")
            }else{
                mPostPlaceHolder
            }
        }

        fun setPlanet(planet : String){
            mPlanet = planet
            SPUtils.getInstance().put("PLANET",planet)
        }

        fun getPlanet() : String{
            return if(mPlanet == ""){
                SPUtils.getInstance().getString("PLANET")
            }else{
                mPlanet
            }
        }

        fun setHasActivityResume(resume : Boolean){
            mHasActivityResume = resume
        }

        fun getHasActivityResume() : Boolean{
            return mHasActivityResume
        }

        /**
         * Clears the profile through the setters, so both memory and SPUtils are reset. Then it
         * logs out of calls and shuts down the socket service. The avatar URL, planet and
         * placeholder texts are left as they were.
         */
        fun outLogin(){
            setUserToken("")
            setHeadUrl("")
            setUserId("")
            setGender(0)
            setNickName("")
            setBirthday("")
            setSign("")
            setVIP(0)

            // setUserId("") above leaves mCallManager untouched, so this logs out the manager
            // built for the previous user. It requires setCallManager to have run, which onCreate
            // does.
            mCallManager.logout()

            // A fresh WebSocketManager is closed, then the service of that class is stopped
            // through an explicit intent on mContext.
            val webSocketManager : WebSocketManager = WebSocketManager()
            webSocketManager.close()
            val intent = Intent(mContext, WebSocketManager::class.java)
            mContext.stopService(intent)
        }


        fun getHandler() :Handler{
            return mHandler
        }

        /**
         * Builds the CallManager with whatever user id is cached or persisted at call time.
         * mContext must already be set, so onCreate calls it once that is done.
         */
        fun setCallManager(){
            mCallManager = CallManager(mContext,getUserId())
        }

        fun getCallManager() : CallManager{
            return mCallManager
        }

        fun getAudioManager(): AudioManager{
            return mAudioManager
        }

        // Property forms of the getters and setters above; the JVM names differ so they do not clash with the functions.
        var userToken: String @JvmName("p_getUserToken") get() = getUserToken() @JvmName("p_setUserToken") set(v) { setUserToken(v) }
        var UDID: String @JvmName("p_getUDID") get() = getUDID() @JvmName("p_setUDID") set(v) { setUDID(v) }
        var gender: Int @JvmName("p_getGender") get() = getGender() @JvmName("p_setGender") set(v) { setGender(v) }
        /**
         * Assigning through this property goes through setUserId, so a non-empty value also logs
         * in to the CallManager.
         */
        var userId: String @JvmName("p_getUserId") get() = getUserId() @JvmName("p_setUserId") set(v) { setUserId(v) }
        var nickName: String @JvmName("p_getNickName") get() = getNickName() @JvmName("p_setNickName") set(v) { setNickName(v) }
        var headUrl: String @JvmName("p_getHeadUrl") get() = getHeadUrl() @JvmName("p_setHeadUrl") set(v) { setHeadUrl(v) }
        var sign: String @JvmName("p_getSign") get() = getSign() @JvmName("p_setSign") set(v) { setSign(v) }
        var birthday: String @JvmName("p_getBirthday") get() = getBirthday() @JvmName("p_setBirthday") set(v) { setBirthday(v) }
        var planet: String @JvmName("p_getPlanet") get() = getPlanet() @JvmName("p_setPlanet") set(v) { setPlanet(v) }
        var postPlaceHolder: String @JvmName("p_getPostPlaceHolder") get() = getPostPlaceHolder() @JvmName("p_setPostPlaceHolder") set(v) { setPostPlaceHolder(v) }
        var bottlePlaceHolder: String @JvmName("p_getBottlePlaceHolder") get() = getBottlePlaceHolder() @JvmName("p_setBottlePlaceHolder") set(v) { setBottlePlaceHolder(v) }
        var bottleReplyPlaceHolder: String @JvmName("p_getBottleReplyPlaceHolder") get() = getBottleReplyPlaceHolder() @JvmName("p_setBottleReplyPlaceHolder") set(v) { setBottleReplyPlaceHolder(v) }
        var VIP: Int @JvmName("p_getVIP") get() = getVIP() @JvmName("p_setVIP") set(v) { setVIP(v) }
        /**
         * These read-only properties throw like their getters if onCreate has not yet assigned the
         * lateinit value.
         */
        val context: Context @JvmName("p_getContext") get() = getContext()
        val handler: Handler @JvmName("p_getHandler") get() = getHandler()
        val callManager: CallManager @JvmName("p_getCallManager") get() = getCallManager()
        val audioManager: AudioManager @JvmName("p_getAudioManager") get() = getAudioManager()

    }

    override fun onCreate() {
        super.onCreate()

        RetrofitHelper.init()

        // The application context, not an activity, is stored statically, so it lives as long as
        // the process rather than one screen.
        mContext = applicationContext
        // The no-argument Handler binds to the looper of the calling thread; onCreate runs on the
        // main thread, so posted work runs there.
        mHandler = Handler()

        //声音控件
        mAudioManager = mContext.getSystemService(AUDIO_SERVICE) as AudioManager

        // setUserId and outLogin use the call manager, and a restored screen or a notification can reach them
        // before MainActivity
        setCallManager()

        //微信接口
        mWxAPI = WXAPIFactory.createWXAPI(MyApplication.getContext() , WXAPI_APPID)
        // Registration uses the same id the API object was created with.
        mWxAPI.registerApp(WXAPI_APPID)

        // Only activities started after this line are counted by onActivityStarted.
        registerActivityLifecycleCallbacks(this)

        //阿里云推送
        createNotificationChannel()
        val context: Context = this
        // init must run before getCloudPushService and register below.
        PushServiceFactory.init(context)
        System.out.println("--------------pusheService start")
        val pushService = PushServiceFactory.getCloudPushService()

        System.out.println("--------------pushService register")

        // Debug output and the log level apply to the push service only.
        pushService.setDebug(true);

        pushService.setLogLevel(2);

        //        推送消息 Callback
        pushService.register(context, object : CommonCallback {
            override fun onSuccess(success: String) {
                System.out.println("-----阿里推送-----success="+success)
                // The callback is asynchronous, so mDeviceId is filled some time after onCreate
                // returns, not by the time it finishes.
                mDeviceId = pushService.deviceId
                System.out.println("-----阿里推送-----success mDeviceId="+mDeviceId)
            }

            // On failure mDeviceId keeps its previous value, which is "" on a fresh start.
            override fun onFailed(errorCode: String, errorMessage: String) {
                System.out.println("-----阿里推送-----errorCode="+errorCode+"  errorMessage="+errorMessage)
            }

        });

        System.out.println("--------------pushService register over")

        // The per-vendor channels are registered after the main push service has been initialized
        // and asked to register.
        HuaWeiRegister.register(this)

        MiPushRegister.register(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY")

        OppoRegister.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET")


        VivoRegister.register(context)

        MeizuRegister.register(applicationContext, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY")

        HonorRegister.register(this)

    }

    /**
     * NotificationChannel needs Android 8.0 or later. This runs on every launch with the same id,
     * which updates the existing channel rather than adding another.
     */
    private fun createNotificationChannel() {
        // 在Android 8.0及以上设备，需要设置渠道
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val name: CharSequence = "推送通知"
        val importance = NotificationManager.IMPORTANCE_HIGH
        // Notifications meant for this channel must be posted with this same id.
        val channel = NotificationChannel("888", name, importance)
        channel.description = "推送消息通知"
        channel.setShowBadge(true)
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * For example, starting B before A stops goes 1→2→1, so neither foreground nor background
     * fires. Only the first start and the last stop change state.
     */
    private var mStartActivityCount = 0


    /**
     * Only the 0→1 transition counts as entering the foreground, so switching between screens does
     * not restart the socket.
     */
    override fun onActivityStarted(p0: Activity) {
        mStartActivityCount++
        if (mStartActivityCount == 1){
            System.out.println("-------进入前台")
            AIPlanetActivity.add("-------进入前台")
            setHasActivityResume(true)
            startSocket()
        }
    }

    /**
     * Reaching 0 only logs the move to the background; the socket is not stopped here.
     */
    override fun onActivityStopped(p0: Activity) {
        mStartActivityCount--
        if (mStartActivityCount == 0){
            System.out.println("-------进入后台")
            AIPlanetActivity.add("-------进入后台")
        }
    }

    private fun startSocket() {
        var notify:NotifySocketEvent = NotifySocketEvent(true)
        // A sticky post keeps this event in EventBus, so a subscriber that registers later still
        // receives it on registration.
        EventBus.getDefault().postSticky(notify)
    }

    /**
     * These remaining callbacks are required by ActivityLifecycleCallbacks and do nothing.
     */
    override fun onActivityCreated(p0: Activity, p1: Bundle?) {

    }

    override fun onActivityDestroyed(p0: Activity) {

    }

    override fun onActivityPaused(p0: Activity) {

    }

    override fun onActivityResumed(p0: Activity) {

    }

    override fun onActivitySaveInstanceState(p0: Activity, p1: Bundle) {

    }

}
