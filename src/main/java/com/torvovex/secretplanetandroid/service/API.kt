/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. Each method maps to one
 * server page, resolved against the Retrofit instance's base URL, and returns an RxJava Observable
 * that delivers the response parsed into the named entity class. Most calls are GET requests whose
 * String arguments become query parameters in declaration order. The seven form-encoded POSTs take
 * their whole body from a LinkedHashMap the caller builds. Every GET carries udid, timestamp and
 * verifycode, and all but userLogin and getSMSVerifyCode also carry usertoken. Many endpoints
 * share one response entity, so changing an entity's fields affects every method that returns it.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.AboutAppEntity
import com.torvovex.secretplanetandroid.entity.After18PassWordEntity
import com.torvovex.secretplanetandroid.entity.AnswerQuestionEntity
import com.torvovex.secretplanetandroid.entity.BlackListEntity
import com.torvovex.secretplanetandroid.entity.BottleDetailsEntity
import com.torvovex.secretplanetandroid.entity.BottleDiscussEntity
import com.torvovex.secretplanetandroid.entity.BottleManagerEntity
import com.torvovex.secretplanetandroid.entity.BottleMessageEntity
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.BuySayHelloPackageEntity
import com.torvovex.secretplanetandroid.entity.ChatListEntity
import com.torvovex.secretplanetandroid.entity.ChatMessageEntity
import com.torvovex.secretplanetandroid.entity.CheckCallPhoneEntity
import com.torvovex.secretplanetandroid.entity.ClearPrivateChatHistoryEntity
import com.torvovex.secretplanetandroid.entity.DelMatchUserEntity
import com.torvovex.secretplanetandroid.entity.DelPrivateMessageEntity
import com.torvovex.secretplanetandroid.entity.DynamicStateEntity
import com.torvovex.secretplanetandroid.entity.FaceEntity
import com.torvovex.secretplanetandroid.entity.FansEntity
import com.torvovex.secretplanetandroid.entity.FindBottleEntity
import com.torvovex.secretplanetandroid.entity.FindSuccessEntity
import com.torvovex.secretplanetandroid.entity.GifListEntity
import com.torvovex.secretplanetandroid.entity.HasPrivateTalkEntity
import com.torvovex.secretplanetandroid.entity.MainEntity
import com.torvovex.secretplanetandroid.entity.MessageNotifyEntity
import com.torvovex.secretplanetandroid.entity.MineDetailsEntity
import com.torvovex.secretplanetandroid.entity.MyBillEntity
import com.torvovex.secretplanetandroid.entity.NotifyEntity
import com.torvovex.secretplanetandroid.entity.PayDuckCoinEntity
import com.torvovex.secretplanetandroid.entity.PayResultEntity
import com.torvovex.secretplanetandroid.entity.PrivateChatAIReplyEntity
import com.torvovex.secretplanetandroid.entity.PrivateChatDetailsEntity
import com.torvovex.secretplanetandroid.entity.PrivateChatEntity
import com.torvovex.secretplanetandroid.entity.RechargeMoneyEntity
import com.torvovex.secretplanetandroid.entity.RecommendedEntity
import com.torvovex.secretplanetandroid.entity.RecommendedLikeEntity
import com.torvovex.secretplanetandroid.entity.SMSVerifyEntity
import com.torvovex.secretplanetandroid.entity.SayHelloMoreEntity
import com.torvovex.secretplanetandroid.entity.SelectHeaderEntity
import com.torvovex.secretplanetandroid.entity.SelectRefreshCardEntity
import com.torvovex.secretplanetandroid.entity.SplashEntity
import com.torvovex.secretplanetandroid.entity.TalkGiftEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.entity.UserLoginEntity

import io.reactivex.Observable

import java.util.LinkedHashMap

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit generates the implementation from these annotations at runtime, and the interface holds
 * no state of its own. Because every parameter is a String, swapping two arguments at a call site
 * still compiles, and the server then receives the values under the wrong keys. Nothing here
 * declares headers, so every shared value has to be passed on each call.
 */
interface API {

    /**
     * Form POST: each map entry becomes one url-encoded field, written in the map's insertion
     * order because LinkedHashMap keeps that order. The keys are chosen entirely by the caller, so
     * this interface fixes no field names. Retrofit rejects a null key or value in the map with an
     * IllegalArgumentException when it builds the request.
     */
    @FormUrlEncoded
    @POST("SPGetConfig.aspx")
    fun getConfig(@FieldMap req: LinkedHashMap<String, String>): Observable<SplashEntity>

    /**
     * This is one of two GETs sent without usertoken. passwd and mobile go into the query string,
     * where Retrofit percent-encodes them, so callers pass raw text. An empty string is still sent
     * as key= rather than left out; Retrofit drops only null values, and these non-null String
     * parameters cannot carry one.
     */
    @GET("SPUserlogin.aspx")
    fun userLogin(
        @Query("udid") udid: String,
        @Query("type") type: String,
        @Query("passwd") passwd: String,
        @Query("mobile") mobile: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<UserLoginEntity>

    /**
     * The query order follows the parameter order here: usertoken, udid, lastbottleid, timestamp,
     * verifycode. getFollowsData has the same parameters and the same RecommendedEntity result,
     * and only its path differs.
     */
    @GET("SPGetSquare.aspx")
    fun getSquareData(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("lastbottleid") lastbottleid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<RecommendedEntity>


    /**
     * Same shape as getSquareData, so code that parses one response can parse the other.
     */
    @GET("SPGetFollowsPublishList.aspx")
    fun getFollowsData(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("lastbottleid") lastbottleid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<RecommendedEntity>


    /**
     * The Kotlin parameter is named lastmatchuserid, but the value goes out under the query key
     * lastbottleid. Retrofit uses the annotation string, never the parameter name, so renaming the
     * parameter changes nothing on the wire.
     */
    @GET("SPGetLikeList.aspx")
    fun getLikeDataList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("lastbottleid") lastmatchuserid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<RecommendedEntity>


    /**
     * Same key mapping as getLikeDataList: the lastmatchuserid argument is sent as lastbottleid.
     */
    @GET("SPGetDiscussList.aspx")
    fun getInteractionList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("lastbottleid") lastmatchuserid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<RecommendedEntity>


    /**
     * Adds userid between lastbottleid and timestamp, and again sends the lastmatchuserid argument
     * as lastbottleid. Six methods here return RecommendedEntity (five list calls plus
     * changeEyes), so that entity has to fit all six responses.
     */
    @GET("SPGetUserPublish.aspx")
    fun getDynamicStateList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("lastbottleid") lastmatchuserid: String,
        @Query("userid") userid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<RecommendedEntity>


    /**
     * The argument is named lastfansuserid but is sent as lastfollowsuserid. getFansList below
     * sends its argument of the same name as lastfansuserid. Both methods return FansEntity.
     */
    @GET("SPMyFollowsList.aspx")
    fun getFollowList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("lastfollowsuserid") lastfansuserid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<FansEntity>

    @GET("SPMyFansList.aspx")
    fun getFansList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("lastfansuserid") lastfansuserid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<FansEntity>


    /**
     * getMessageList, readMessage, readAllMessage and delMessage all return NotifyEntity, so the
     * read and delete calls are parsed with the list's entity type.
     */
    @GET("SPGetMessageList.aspx")
    fun getMessageList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("lastmessageid") lastmessageid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<NotifyEntity>

    @GET("SPMessageReaded.aspx")
    fun readMessage(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("messageid") messageid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<NotifyEntity>

    /**
     * Takes no message id, only the four common values, so the request names no single message.
     */
    @GET("SPAllMessageReaded.aspx")
    fun readAllMessage(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<NotifyEntity>

    /**
     * Returns ChatListEntity, the same type as getMatchUserList.
     */
    @GET("SPGetPrivateTalkList.aspx")
    fun getPrivateTalkList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<ChatListEntity>

    /**
     * getPSYProgram and submitAnswer both parse into AnswerQuestionEntity.
     */
    @GET("SPGetPSYProgram.aspx")
    fun getPSYProgram(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<AnswerQuestionEntity>

    /**
     * answercontent travels percent-encoded in the query string, so the user's text ends up in the
     * URL rather than in a request body as it would with the POST calls.
     */
    @GET("SPPSYAnswerSubmit.aspx")
    fun submitAnswer(
        @Query("usertoken") usertoken: String,
        @Query("answercontent") answercontent: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<AnswerQuestionEntity>

    /**
     * Shares MessageNotifyEntity as its result with setPush.
     */
    @GET("SPGetPushSet.aspx")
    fun getPushSet(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<MessageNotifyEntity>

    /**
     * Carries only the common values and returns ChatMessageEntity, a type no other method here
     * uses.
     */
    @GET("SPHasNewInfo.aspx")
    fun checkMessage(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<ChatMessageEntity>

    /**
     * Names the conversation by both talkid and touserid, with lastcontentid as a further query
     * value. Four methods return PrivateChatEntity: this one, privateTalkGift, privateTalk and
     * privateTalkFace.
     */
    @GET("SPGetPrivateTalk.aspx")
    fun getTalkHistory(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("talkid") talkid: String,
        @Query("touserid") touserid: String,
        @Query("lastcontentid") lastcontentid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<PrivateChatEntity>

    /**
     * touserid and planetid come before the common values, so the query string starts with them.
     */
    @GET("SPPrivateTalkCheck.aspx")
    fun hasPrivateTalk(
        @Query("touserid") touserid: String,
        @Query("planetid") planetid: String,
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<HasPrivateTalkEntity>

    /**
     * The Kotlin parameter is verifyCode with a capital C, but the query key is still lowercase
     * verifycode, as in the other calls.
     */
    @GET("APGetHeadImage.aspx")
    fun getHeadImage(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("gender") gender: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifyCode: String
    ): Observable<SelectHeaderEntity>


    /**
     * timestamp comes before lastbottleid here, the reverse of the feed calls. This only changes
     * the order in the URL, but callers must still pass the arguments in this declared order.
     */
    @GET("SPGetDropBottleList.aspx")
    fun getBottleManagerList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("lastbottleid") lastbottleid: String,
        @Query("verifycode") verifycode: String
    ): Observable<BottleManagerEntity>


    /**
     * Returns UserInfoEntity, which updateUserInfo, outLogin and publishBottle also use.
     */
    @GET("SPGetUserInfo.aspx")
    fun getUserInfo(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("userid") userid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<UserInfoEntity>

    /**
     * lastmatchuserid is sent under its own name here, unlike the feed calls that send it as
     * lastbottleid.
     */
    @GET("SPMatchUserList.aspx")
    fun getMatchUserList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("lastmatchuserid") lastmatchuserid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<ChatListEntity>

    /**
     * getMatchInfo and replyBottle both parse into FindSuccessEntity.
     */
    @GET("SPGetMatchInfo.aspx")
    fun getMatchInfo(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("matchuserid") matchuserid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<FindSuccessEntity>

    /**
     * Form POST whose fields all come from the caller's map, in insertion order. The response is
     * parsed as UserInfoEntity, as in getUserInfo.
     */
    @FormUrlEncoded
    @POST("SPUpdateUserInfo.aspx")
    fun updateUserInfo(@FieldMap req: LinkedHashMap<String, String>): Observable<UserInfoEntity>


    /**
     * Sends only the four common values. Its result type is UserInfoEntity rather than a type of
     * its own.
     */
    @GET("SPUserLogOut.aspx")
    fun outLogin(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<UserInfoEntity>

    @GET("SPUserMatchDelete.aspx")
    fun delMatchUser(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("matchuserid") matchuserid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<DelMatchUserEntity>

    /**
     * Returns AboutAppEntity, which no other method here uses.
     */
    @GET("SPCheckVersion.aspx")
    fun checkVersion(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<AboutAppEntity>

    /**
     * giveMeUserMatch and giveMeSelectUserMatch both return MainEntity. The second takes cardid
     * and itemid in place of type.
     */
    @GET("SPUserMatch.aspx")
    fun giveMeUserMatch(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("type") type: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<MainEntity>

    /**
     * Returns SelectRefreshCardEntity, the only method that does.
     */
    @GET("SPGetUserMatchCardList.aspx")
    fun getMatchCardList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<SelectRefreshCardEntity>

    @GET("SPUserMatchByCard.aspx")
    fun giveMeSelectUserMatch(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("cardid") cardid: String,
        @Query("itemid") itemid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<MainEntity>

    /**
     * follow, unFollow, clickLike and clickUnLike all return RecommendedLikeEntity. Each pair
     * sends identical parameters and differs only in path, so mixing up the two paths reverses the
     * action without any change at the call sites.
     */
    @GET("SPFollow.aspx")
    fun follow(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("followuserid") followuserid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<RecommendedLikeEntity>

    @GET("SPUnFollow.aspx")
    fun unFollow(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("followuserid") followuserid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<RecommendedLikeEntity>

    /**
     * Sends both bottleid and discussid on every call. Neither can be null, so the one that does
     * not apply still appears in the URL, as key= when it is passed an empty string.
     */
    @GET("SPLike.aspx")
    fun clickLike(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("bottleid") bottleid: String,
        @Query("discussid") discussid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<RecommendedLikeEntity>

    @GET("SPUnLike.aspx")
    fun clickUnLike(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("bottleid") bottleid: String,
        @Query("discussid") discussid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<RecommendedLikeEntity>


    /**
     * othercansee is forwarded as given, since the interface does not restrict it to any set of
     * values. The result parses as RecommendedEntity, the feed type.
     */
    @GET("SPSetBottleWhoCanSee.aspx")
    fun changeEyes(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("bottleid") bottleid: String,
        @Query("othercansee") othercansee: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<RecommendedEntity>

    /**
     * All six push switches are sent on each call, so callers must supply a value for every one
     * even to change a single setting. The argument named bottle goes out as pushdriftbottle.
     */
    @GET("SPPushSet.aspx")
    fun setPush(
        @Query("pushaccept") pushaccept: String,
        @Query("pushfollow") pushfollow: String,
        @Query("pushlike") pushlike: String,
        @Query("pushdiscuss") pushdiscuss: String,
        @Query("pushtalk") pushtalk: String,
        @Query("pushdriftbottle") bottle: String,
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<MessageNotifyEntity>

    /**
     * Form POST in which every field of the new bottle comes from the map; the reply is parsed as
     * UserInfoEntity.
     */
    @FormUrlEncoded
    @POST("SPDriftBottleDrop.aspx")
    fun publishBottle(@FieldMap req: LinkedHashMap<String, String>): Observable<UserInfoEntity>

    /**
     * Form POST built from the caller's map, parsed as FindSuccessEntity like getMatchInfo.
     */
    @FormUrlEncoded
    @POST("SPDriftBottleReply.aspx")
    fun replyBottle(@FieldMap req: LinkedHashMap<String, String>): Observable<FindSuccessEntity>


    /**
     * Takes outtradeno first, then the common values, and returns PayResultEntity, which only this
     * method uses.
     */
    @GET("SPGetPayResult.aspx")
    fun getPayResult(
        @Query("outtradeno") outtradeno: String,
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<PayResultEntity>

    /**
     * Form POST returning BottleDiscussEntity, the same type getBottleDiscuss uses for its list.
     */
    @FormUrlEncoded
    @POST("SPDiscuss.aspx")
    fun sendDiscuss(@FieldMap req: LinkedHashMap<String, String>): Observable<BottleDiscussEntity>

    @GET("SPGetDiscuss.aspx")
    fun getBottleDiscuss(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("bottleid") bottleid: String,
        @Query("lastdiscussid") lastdiscussid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<BottleDiscussEntity>

    /**
     * type sits between timestamp and verifycode, so it is the fourth value in the query string.
     */
    @GET("SPDriftBottlePick.aspx")
    fun findBottle(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("type") type: String,
        @Query("verifycode") verifycode: String
    ): Observable<FindBottleEntity>

    /**
     * Returns TalkGiftEntity and carries only the common values.
     */
    @GET("SPGetPrivateTalkGiftList.aspx")
    fun getTalkGiftList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<TalkGiftEntity>

    /**
     * touserid comes last, after verifycode, so a call site has to pass it as the fifth argument.
     */
    @GET("SPCallCheck.aspx")
    fun checkCallPhone(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String,
        @Query("touserid") touserid: String
    ): Observable<CheckCallPhoneEntity>

    /**
     * The other GET without usertoken. mobile travels in the query string, and the parameter
     * verifyCode still maps to the lowercase key verifycode.
     */
    @GET("SPGetMobileLoginCode.aspx")
    fun getSMSVerifyCode(
        @Query("udid") udid: String,
        @Query("mobile") mobile: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifyCode: String
    ): Observable<SMSVerifyEntity>

    /**
     * The argument named giftype is sent as gifttype. touserid and both gift values come before
     * the common values.
     */
    @GET("SPPrivateTalkGift.aspx")
    fun privateTalkGift(
        @Query("touserid") touserid: String,
        @Query("gifttype") giftype: String,
        @Query("giftid") giftid: String,
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<PrivateChatEntity>

    /**
     * Form POST whose result is PrivateChatEntity, like getTalkHistory.
     */
    @FormUrlEncoded
    @POST("SPPrivateTalk.aspx")
    fun privateTalk(@FieldMap req: LinkedHashMap<String, String>): Observable<PrivateChatEntity>

    /**
     * getAIChangeList, a GET, and getAIReplyTalkList, a form POST, both parse into
     * PrivateChatAIReplyEntity.
     */
    @GET("SPGetAIStyleList.aspx")
    fun getAIChangeList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<PrivateChatAIReplyEntity>

    @FormUrlEncoded
    @POST("SPAITalk.aspx")
    fun getAIReplyTalkList(@FieldMap req: LinkedHashMap<String, String>): Observable<PrivateChatAIReplyEntity>

    /**
     * expressionid is the last query value, after touserid.
     */
    @GET("SPPrivateTalkExpression.aspx")
    fun privateTalkFace(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String,
        @Query("touserid") touserid: String,
        @Query("expressionid") expressionid: String
    ): Observable<PrivateChatEntity>


    /**
     * Sends action and passwd as the first two query values. Both are plain Strings, so the
     * interface does not check action against any known set.
     */
    @GET("SPYoungModeSet.aspx")
    fun changeYoungMode(
        @Query("action") action: String,
        @Query("passwd") passwd: String,
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<After18PassWordEntity>

    /**
     * Returns PrivateChatDetailsEntity, not one of the blacklist types.
     */
    @GET("SPBlackUserQuery.aspx")
    fun hasBlackUser(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("queryuserid") queryuserid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<PrivateChatDetailsEntity>

    /**
     * blackUser and unBlackUser send the same blackuserid key but parse into different types,
     * BottleReportEntity and BlackListEntity, so their results cannot be handled by the same code.
     */
    @GET("SPBlackUser.aspx")
    fun blackUser(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("blackuserid") blackuserid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<BottleReportEntity>

    @GET("SPUnBlackUser.aspx")
    fun unBlackUser(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("blackuserid") blackuserid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<BlackListEntity>

    @GET("SPBlackUserList.aspx")
    fun getBlackList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("lastblackuserid") lastblackuserid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<BlackListEntity>

    /**
     * getReportReasonList, reportBottle and blackUser all parse into BottleReportEntity.
     */
    @GET("SPGetReportReasonList.aspx")
    fun getReportReasonList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<BottleReportEntity>

    /**
     * All four target ids are sent on every call, so an unused one still appears in the URL.
     * Passed as empty strings they go out as reportbottleid= and so on. reason and description are
     * percent-encoded by Retrofit.
     */
    @GET("SPReport.aspx")
    fun reportBottle(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("reason") reason: String,
        @Query("description") description: String,
        @Query("reportbottleid") reportbottleid: String,
        @Query("reportuserid") reportuserid: String,
        @Query("reportpickid") reportpickid: String,
        @Query("reportdiscussid") reportdiscussid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<BottleReportEntity>

    /**
     * clearHistory keys on touserid, whereas deleteMessageContent uses contentid and
     * delPrivateMessage uses talkid.
     */
    @GET("SPDeletePrivateTalkContentAll.aspx")
    fun clearHistory(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("touserid") touserid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<ClearPrivateChatHistoryEntity>

    /**
     * deleteMessageContent and delPrivateMessage both return DelPrivateMessageEntity, though they
     * send different id keys.
     */
    @GET("SPDeletePrivateTalkContent.aspx")
    fun deleteMessageContent(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("contentid") contentid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<DelPrivateMessageEntity>

    @GET("SPDeletePrivateTalk.aspx")
    fun delPrivateMessage(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("talkid") talkid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<DelPrivateMessageEntity>

    /**
     * delPlanetBottle, delBottle and delDiscuss all parse into DynamicStateEntity. Here pickid
     * comes after timestamp.
     */
    @GET("SPDeleteInteractiveBottlePick.aspx")
    fun delPlanetBottle(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("pickid") pickid: String,
        @Query("verifycode") verifycode: String
    ): Observable<DynamicStateEntity>

    @GET("SPMessageDelete.aspx")
    fun delMessage(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("messageid") messageid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<NotifyEntity>

    @GET("SPDeleteDriftBottle.aspx")
    fun delBottle(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("bottleid") bottleid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<DynamicStateEntity>

    @GET("SPDeleteDiscuss.aspx")
    fun delDiscuss(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("discussid") discussid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<DynamicStateEntity>

    /**
     * getInteractiveBottleList and getMessageBottleList both return BottleMessageEntity; this one
     * adds userid ahead of lastpickid.
     */
    @GET("SPGetInteractiveBottleListByUserIDs.aspx")
    fun getInteractiveBottleList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("userid") userid: String,
        @Query("lastpickid") lastpickid: String,
        @Query("verifycode") verifycode: String
    ): Observable<BottleMessageEntity>

    /**
     * The argument named lastbottleid travels as lastpickid, the same key getInteractiveBottleList
     * uses.
     */
    @GET("SPGetInteractiveBottleList.aspx")
    fun getMessageBottleList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("lastpickid") lastbottleid: String,
        @Query("verifycode") verifycode: String
    ): Observable<BottleMessageEntity>

    /**
     * lastgiftid and userid come first, before usertoken and the other common values.
     */
    @GET("SPGetUserGiftList.aspx")
    fun getGifList(
        @Query("lastgiftid") lastgiftid: String,
        @Query("userid") userid: String,
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<GifListEntity>

    /**
     * Returns BottleDetailsEntity, which only this method uses.
     */
    @GET("SPGetBottle.aspx")
    fun getBottleDetails(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("bottleid") bottleid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<BottleDetailsEntity>

    /**
     * type, searchstr and lastexpressionid follow verifycode. searchstr is percent-encoded, and an
     * empty search still sends searchstr=. This method, collectExpression and unCollectExpression
     * all return FaceEntity.
     */
    @GET("SPGetExpressionList.aspx")
    fun getAllFaceList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String,
        @Query("type") type: String,
        @Query("searchstr") searchstr: String,
        @Query("lastexpressionid") lastexpressionid: String
    ): Observable<FaceEntity>

    @GET("SPCollectExpression.aspx")
    fun collectExpression(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String,
        @Query("expressionid") expressionid: String
    ): Observable<FaceEntity>

    @GET("SPUnCollectExpression.aspx")
    fun unCollectExpression(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String,
        @Query("expressionid") expressionid: String
    ): Observable<FaceEntity>

    /**
     * Returns SayHelloMoreEntity, while buySayHelloPackage below returns BuySayHelloPackageEntity.
     */
    @GET("SPGetSayHelloPackageList.aspx")
    fun getSayHelloPackage(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<SayHelloMoreEntity>

    /**
     * packageid is the first query value, before usertoken.
     */
    @GET("SPBuySayHelloPackage.aspx")
    fun buySayHelloPackage(
        @Query("packageid") packageid: String,
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<BuySayHelloPackageEntity>

    /**
     * type is the last query value; the result parses as RechargeMoneyEntity.
     */
    @GET("SPGetPayInfoList.aspx")
    fun getPayInfoList(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String,
        @Query("type") type: String
    ): Observable<RechargeMoneyEntity>

    /**
     * extrainfo1 to extrainfo3 are always sent, even when empty, because they are non-null
     * Strings. payDuckCoin and buyVIP both parse into PayDuckCoinEntity.
     */
    @GET("SPPayRequest.aspx")
    fun payDuckCoin(
        @Query("payid") payid: String,
        @Query("type") type: String,
        @Query("extrainfo1") extrainfo1: String,
        @Query("extrainfo2") extrainfo2: String,
        @Query("extrainfo3") extrainfo3: String,
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<PayDuckCoinEntity>

    /**
     * type comes before lastbillid, and both come before timestamp.
     */
    @GET("SPGetBill.aspx")
    fun getBillData(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("type") type: String,
        @Query("lastbillid") lastbillid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<MyBillEntity>

    /**
     * Sends only the four common values and returns MineDetailsEntity.
     */
    @GET("SPUserLogOff.aspx")
    fun cancelAccount(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String
    ): Observable<MineDetailsEntity>

    /**
     * type, feeid and transactionid follow verifycode, as the last three of seven String
     * arguments, so their order at the call site must match exactly.
     */
    @GET("SPBuyVIP.aspx")
    fun buyVIP(
        @Query("usertoken") usertoken: String,
        @Query("udid") udid: String,
        @Query("timestamp") timestamp: String,
        @Query("verifycode") verifycode: String,
        @Query("type") type: String,
        @Query("feeid") feeid: String,
        @Query("transactionid") transactionid: String
    ): Observable<PayDuckCoinEntity>
}
