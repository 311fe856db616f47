package com.torvovex.secretplanetandroid;

public final class R {
  private R() {}

  public static final class anim {
    public static final int slide_in_bottom = 2130772028;

    public static final int slide_match_in_top = 2130772029;

    public static final int slide_match_out_top = 2130772030;

    public static final int slide_out_bottom = 2130772031;

    public static final int translate_in = 2130772032;

    public static final int translate_out = 2130772033;

    private anim() {}
  }

  public static final class attr {
    public static final int chart_cut_line_count = 2130903216;

    public static final int chart_ring_count = 2130903217;

    public static final int ring_count = 2130903998;

    private attr() {}
  }

  public static final class color {
    public static final int black = 2131034145;

    public static final int blue = 2131034146;

    public static final int colorAccent = 2131034161;

    public static final int colorPrimary = 2131034162;

    public static final int colorPrimaryDark = 2131034163;

    public static final int color_53575e = 2131034164;

    public static final int color_9b = 2131034165;

    public static final int color_ccc = 2131034166;

    public static final int color_fa632d = 2131034167;

    public static final int gray = 2131034217;

    public static final int gray_33 = 2131034218;

    public static final int gray_99 = 2131034219;

    public static final int gray_f4 = 2131034220;

    public static final int gray_transparent = 2131034221;

    public static final int green = 2131034222;

    public static final int orange = 2131034881;

    public static final int pink = 2131034886;

    public static final int red = 2131034938;

    public static final int transparent = 2131034953;

    public static final int white = 2131034954;

    private color() {}
  }

  public static final class drawable {
    public static final int bg_chat_single_receiver_audio = 2131165305;

    public static final int bg_chat_single_sender_audio = 2131165306;

    public static final int bg_shape_gray = 2131165307;

    public static final int chat_single_audio_bg = 2131165316;

    public static final int chat_single_sender_audio_left_1 = 2131165317;

    public static final int chat_single_sender_audio_left_2 = 2131165318;

    public static final int chat_single_sender_audio_left_3 = 2131165319;

    public static final int chat_single_sender_audio_right_1 = 2131165320;

    public static final int chat_single_sender_audio_right_2 = 2131165321;

    public static final int chat_single_sender_audio_right_3 = 2131165322;

    public static final int chat_single_voice_style = 2131165323;

    public static final int chat_single_volume_1 = 2131165324;

    public static final int chat_single_volume_2 = 2131165325;

    public static final int chat_single_volume_3 = 2131165326;

    public static final int chat_single_volume_4 = 2131165327;

    public static final int chat_single_volume_5 = 2131165328;

    public static final int chat_single_volume_6 = 2131165329;

    public static final int chat_single_volume_7 = 2131165330;

    public static final int chat_single_volume_8 = 2131165331;

    public static final int chat_single_volume_wraning = 2131165332;

    public static final int ic_add_fill = 2131165338;

    public static final int ic_add_say = 2131165339;

    public static final int ic_alipay = 2131165340;

    public static final int ic_all_message_read = 2131165341;

    public static final int ic_arrow_right = 2131165343;

    public static final int ic_bell = 2131165344;

    public static final int ic_black_back = 2131165345;

    public static final int ic_black_chat = 2131165346;

    public static final int ic_black_edit_sign = 2131165347;

    public static final int ic_black_like = 2131165348;

    public static final int ic_black_setting = 2131165349;

    public static final int ic_boy = 2131165350;

    public static final int ic_buy_vip_select = 2131165351;

    public static final int ic_buy_vip_unselect = 2131165352;

    public static final int ic_camera = 2131165359;

    public static final int ic_card = 2131165360;

    public static final int ic_chat_select = 2131165361;

    public static final int ic_chat_unselect = 2131165362;

    public static final int ic_coin = 2131165365;

    public static final int ic_del = 2131165366;

    public static final int ic_envelope = 2131165367;

    public static final int ic_eye = 2131165368;

    public static final int ic_face_smiling = 2131165369;

    public static final int ic_find_message = 2131165370;

    public static final int ic_follow_add = 2131165371;

    public static final int ic_follow_add_del = 2131165372;

    public static final int ic_friend_select = 2131165373;

    public static final int ic_friend_unselect = 2131165374;

    public static final int ic_gift_play = 2131165375;

    public static final int ic_girl = 2131165376;

    public static final int ic_launcher_background = 2131165378;

    public static final int ic_light_bulb = 2131165379;

    public static final int ic_light_bulb_slash = 2131165380;

    public static final int ic_like_comment_select = 2131165381;

    public static final int ic_like_comment_unselect = 2131165382;

    public static final int ic_logo_text = 2131165383;

    public static final int ic_magnifyingglass = 2131165387;

    public static final int ic_main_select = 2131165388;

    public static final int ic_main_unselect = 2131165389;

    public static final int ic_match = 2131165390;

    public static final int ic_message_bottle = 2131165391;

    public static final int ic_message_gift = 2131165392;

    public static final int ic_message_notify = 2131165393;

    public static final int ic_message_voice = 2131165394;

    public static final int ic_microphone = 2131165395;

    public static final int ic_microphone_slash = 2131165396;

    public static final int ic_personal_select = 2131165401;

    public static final int ic_personal_unselect = 2131165402;

    public static final int ic_phone = 2131165403;

    public static final int ic_phone_2 = 2131165404;

    public static final int ic_phone_down = 2131165405;

    public static final int ic_photo = 2131165406;

    public static final int ic_photo_more = 2131165407;

    public static final int ic_pick_bottle_count = 2131165408;

    public static final int ic_preview_selector_normal = 2131165409;

    public static final int ic_private_chat = 2131165410;

    public static final int ic_private_chat_yellow = 2131165411;

    public static final int ic_recharge_money = 2131165412;

    public static final int ic_red_like = 2131165413;

    public static final int ic_red_refresh = 2131165414;

    public static final int ic_red_select_arrow = 2131165415;

    public static final int ic_reply_bottle = 2131165416;

    public static final int ic_report = 2131165417;

    public static final int ic_sayhi = 2131165418;

    public static final int ic_select_item = 2131165420;

    public static final int ic_send_message = 2131165421;

    public static final int ic_send_message_error = 2131165422;

    public static final int ic_setting_about_mine = 2131165423;

    public static final int ic_setting_account_money = 2131165424;

    public static final int ic_setting_cache_management = 2131165425;

    public static final int ic_setting_message_notify = 2131165426;

    public static final int ic_setting_safe_mode = 2131165427;

    public static final int ic_shield = 2131165428;

    public static final int ic_show_head = 2131165429;

    public static final int ic_speaker_slash = 2131165430;

    public static final int ic_speaker_wave_2 = 2131165431;

    public static final int ic_square_badge_plus = 2131165432;

    public static final int ic_to_small = 2131165433;

    public static final int ic_triangle = 2131165434;

    public static final int ic_wechatpay = 2131165435;

    public static final int ic_white_back = 2131165436;

    public static final int ic_white_chat = 2131165437;

    public static final int ic_white_iphone = 2131165438;

    public static final int icon_ai_bg = 2131165439;

    public static final int icon_bubble = 2131165440;

    public static final int icon_empty_bottle_details = 2131165441;

    public static final int icon_empty_chat_list = 2131165442;

    public static final int icon_empty_default = 2131165443;

    public static final int icon_empty_dynamic_state = 2131165444;

    public static final int icon_empty_interaction = 2131165445;

    public static final int icon_empty_like = 2131165446;

    public static final int icon_empty_notify = 2131165447;

    public static final int icon_login_bg = 2131165448;

    public static final int icon_logo = 2131165449;

    public static final int icon_match_you = 2131165450;

    public static final int icon_match_you_content = 2131165451;

    public static final int icon_orange_arrow_down = 2131165452;

    public static final int icon_pick_bottle_count = 2131165453;

    public static final int icon_planet_bg = 2131165454;

    public static final int icon_radar_scan = 2131165455;

    public static final int icon_send_message = 2131165456;

    public static final int icon_show_head = 2131165457;

    public static final int icon_test = 2131165458;

    public static final int icon_welcome = 2131165459;

    public static final int preview_selector_white = 2131165538;

    public static final int ps_checkbox_selector = 2131165550;

    public static final int ps_ic_black_back = 2131165563;

    public static final int shape_answer_question_select = 2131165601;

    public static final int shape_answer_question_unselect = 2131165602;

    public static final int shape_answer_question_unselect_black = 2131165603;

    public static final int shape_bg_find_success = 2131165604;

    public static final int shape_bg_popupwindow = 2131165605;

    public static final int shape_bg_to_small = 2131165606;

    public static final int shape_bg_white_btn = 2131165607;

    public static final int shape_black_code_select = 2131165608;

    public static final int shape_blue_rectangle = 2131165609;

    public static final int shape_blue_sex = 2131165610;

    public static final int shape_blue_shape = 2131165611;

    public static final int shape_bottle_details_edit = 2131165612;

    public static final int shape_bottle_details_mine = 2131165613;

    public static final int shape_card_group_item = 2131165614;

    public static final int shape_chat_ai_change_background = 2131165615;

    public static final int shape_down_say = 2131165616;

    public static final int shape_gift_discount = 2131165617;

    public static final int shape_gray_code_select = 2131165618;

    public static final int shape_gray_code_unselect = 2131165619;

    public static final int shape_gray_next = 2131165620;

    public static final int shape_gray_phone = 2131165621;

    public static final int shape_gray_shape = 2131165622;

    public static final int shape_gray_vip = 2131165623;

    public static final int shape_header_dot_0 = 2131165624;

    public static final int shape_header_dot_1 = 2131165625;

    public static final int shape_header_dot_2 = 2131165626;

    public static final int shape_message_type_blue = 2131165627;

    public static final int shape_message_type_green = 2131165628;

    public static final int shape_message_type_orange = 2131165629;

    public static final int shape_message_type_red = 2131165630;

    public static final int shape_money_discount = 2131165631;

    public static final int shape_pink_border = 2131165632;

    public static final int shape_pink_find_count = 2131165633;

    public static final int shape_recharge_money_select = 2131165634;

    public static final int shape_red_bg_login = 2131165635;

    public static final int shape_red_btn_details = 2131165636;

    public static final int shape_red_dot_navigator = 2131165637;

    public static final int shape_red_next = 2131165638;

    public static final int shape_red_refresh = 2131165639;

    public static final int shape_red_sex = 2131165640;

    public static final int shape_say_hello_select = 2131165641;

    public static final int shape_white_bg_radar = 2131165642;

    public static final int shape_white_dialog = 2131165643;

    public static final int shape_yellow_shape = 2131165644;

    public static final int splash_bg = 2131165645;

    private drawable() {}
  }

  public static final class id {
    public static final int mBtnClear = 2131231009;

    public static final int mBtnDownSay = 2131231010;

    public static final int mBtnEmoji = 2131231011;

    public static final int mBtnLeft = 2131231012;

    public static final int mBtnOutLogin = 2131231013;

    public static final int mBtnRefresh = 2131231014;

    public static final int mBtnRight = 2131231015;

    public static final int mBtnSet = 2131231016;

    public static final int mBtnStart = 2131231017;

    public static final int mBtnStyle2Left = 2131231018;

    public static final int mBtnStyle2Right = 2131231019;

    public static final int mCardGroup = 2131231020;

    public static final int mCardView = 2131231021;

    public static final int mCardView1 = 2131231022;

    public static final int mChatMagicIndicator = 2131231023;

    public static final int mChatViewPager = 2131231024;

    public static final int mCoordinatorLayout = 2131231025;

    public static final int mCvDel = 2131231026;

    public static final int mCvFloat = 2131231027;

    public static final int mCvFollow = 2131231028;

    public static final int mCvHeader = 2131231029;

    public static final int mCvImage = 2131231030;

    public static final int mCvMicrophone = 2131231031;

    public static final int mCvPhoneDown = 2131231032;

    public static final int mCvPopDel = 2131231033;

    public static final int mCvPopFollow = 2131231034;

    public static final int mCvPrivate = 2131231035;

    public static final int mCvRecycler = 2131231036;

    public static final int mCvSpeaker = 2131231037;

    public static final int mCvStyle2Left = 2131231038;

    public static final int mCvStyle2Right = 2131231039;

    public static final int mEmptyLayout = 2131231040;

    public static final int mEtCode = 2131231041;

    public static final int mEtContent = 2131231042;

    public static final int mEtDetails = 2131231043;

    public static final int mEtInput = 2131231044;

    public static final int mEtName = 2131231045;

    public static final int mEtNum = 2131231046;

    public static final int mEtPhone = 2131231047;

    public static final int mEtSayWhat = 2131231048;

    public static final int mEtSign = 2131231049;

    public static final int mFlImage4 = 2131231050;

    public static final int mFlItem = 2131231051;

    public static final int mFlRoot = 2131231052;

    public static final int mFlStartAI = 2131231053;

    public static final int mFlTimePicker = 2131231054;

    public static final int mFriendMagicIndicator = 2131231055;

    public static final int mFriendViewPager = 2131231056;

    public static final int mHeaderRecyclerView = 2131231057;

    public static final int mIvAI = 2131231058;

    public static final int mIvAIText = 2131231059;

    public static final int mIvAudio = 2131231060;

    public static final int mIvBack = 2131231061;

    public static final int mIvBackground = 2131231062;

    public static final int mIvBoy = 2131231063;

    public static final int mIvBubble = 2131231064;

    public static final int mIvCoin = 2131231065;

    public static final int mIvError = 2131231066;

    public static final int mIvFace = 2131231067;

    public static final int mIvFollow = 2131231068;

    public static final int mIvGender = 2131231069;

    public static final int mIvGif = 2131231070;

    public static final int mIvGift = 2131231071;

    public static final int mIvGirl = 2131231072;

    public static final int mIvHeader = 2131231073;

    public static final int mIvImage = 2131231074;

    public static final int mIvImage1 = 2131231075;

    public static final int mIvImage2 = 2131231076;

    public static final int mIvImage3 = 2131231077;

    public static final int mIvImage4 = 2131231078;

    public static final int mIvLeft = 2131231079;

    public static final int mIvLike = 2131231080;

    public static final int mIvMicrophone = 2131231081;

    public static final int mIvMore = 2131231082;

    public static final int mIvMyHeader = 2131231083;

    public static final int mIvNextLevel = 2131231084;

    public static final int mIvPopFollow = 2131231085;

    public static final int mIvPrivate = 2131231086;

    public static final int mIvReadType = 2131231087;

    public static final int mIvReplyCount = 2131231088;

    public static final int mIvRight = 2131231089;

    public static final int mIvSelect = 2131231090;

    public static final int mIvSelectAliPay = 2131231091;

    public static final int mIvSelectPic = 2131231092;

    public static final int mIvSelectWeChat = 2131231093;

    public static final int mIvSend = 2131231094;

    public static final int mIvSetting = 2131231095;

    public static final int mIvSign = 2131231096;

    public static final int mIvSpeaker = 2131231097;

    public static final int mIvTitleHead = 2131231098;

    public static final int mIvTitleHeader = 2131231099;

    public static final int mIvToSmall = 2131231100;

    public static final int mIvType = 2131231101;

    public static final int mIvUnSelect = 2131231102;

    public static final int mIvUnSelectAliPay = 2131231103;

    public static final int mIvUnSelectWeChat = 2131231104;

    public static final int mLlAboutApp = 2131231105;

    public static final int mLlAccountMoney = 2131231106;

    public static final int mLlAdd = 2131231107;

    public static final int mLlAfter18 = 2131231108;

    public static final int mLlAgreement = 2131231109;

    public static final int mLlAliPay = 2131231110;

    public static final int mLlAllRead = 2131231111;

    public static final int mLlAnswerQuestion = 2131231112;

    public static final int mLlBirthday = 2131231113;

    public static final int mLlBlackList = 2131231114;

    public static final int mLlBoy = 2131231115;

    public static final int mLlCacheManager = 2131231116;

    public static final int mLlCamera = 2131231117;

    public static final int mLlCancelAccount = 2131231118;

    public static final int mLlCardGroup = 2131231119;

    public static final int mLlChange = 2131231120;

    public static final int mLlClear = 2131231121;

    public static final int mLlContent = 2131231122;

    public static final int mLlDel = 2131231123;

    public static final int mLlDetails = 2131231124;

    public static final int mLlEyes = 2131231125;

    public static final int mLlFans = 2131231126;

    public static final int mLlFeedBack = 2131231127;

    public static final int mLlFollow = 2131231128;

    public static final int mLlFollowUser = 2131231129;

    public static final int mLlGif = 2131231130;

    public static final int mLlGift = 2131231131;

    public static final int mLlGirl = 2131231132;

    public static final int mLlGoComment = 2131231133;

    public static final int mLlHeader = 2131231134;

    public static final int mLlImage = 2131231135;

    public static final int mLlItem = 2131231136;

    public static final int mLlLike = 2131231137;

    public static final int mLlLook = 2131231138;

    public static final int mLlMessageList = 2131231139;

    public static final int mLlMessageNotify = 2131231140;

    public static final int mLlMineDetails = 2131231141;

    public static final int mLlMore = 2131231142;

    public static final int mLlMoreSayHello = 2131231143;

    public static final int mLlNickName = 2131231144;

    public static final int mLlOne = 2131231145;

    public static final int mLlOnlyFans = 2131231146;

    public static final int mLlOnlyMe = 2131231147;

    public static final int mLlOpen = 2131231148;

    public static final int mLlPhoneLogin = 2131231149;

    public static final int mLlPicture = 2131231150;

    public static final int mLlPopDel = 2131231151;

    public static final int mLlPopFollow = 2131231152;

    public static final int mLlPopReport = 2131231153;

    public static final int mLlPopShield = 2131231154;

    public static final int mLlPrivacyPolicy = 2131231155;

    public static final int mLlPrivate = 2131231156;

    public static final int mLlReason = 2131231157;

    public static final int mLlReasonContent = 2131231158;

    public static final int mLlRechargeMoney = 2131231159;

    public static final int mLlRefresh = 2131231160;

    public static final int mLlReply = 2131231161;

    public static final int mLlReplyContent = 2131231162;

    public static final int mLlReplyUser = 2131231163;

    public static final int mLlReport = 2131231164;

    public static final int mLlRoot = 2131231165;

    public static final int mLlSayHello = 2131231166;

    public static final int mLlShare = 2131231167;

    public static final int mLlShield = 2131231168;

    public static final int mLlSign = 2131231169;

    public static final int mLlStartAI = 2131231170;

    public static final int mLlStyle1 = 2131231171;

    public static final int mLlStyle2 = 2131231172;

    public static final int mLlSurfaceView = 2131231173;

    public static final int mLlTalk = 2131231174;

    public static final int mLlTen = 2131231175;

    public static final int mLlTitle = 2131231176;

    public static final int mLlType = 2131231177;

    public static final int mLlUserAgreement = 2131231178;

    public static final int mLlVIPContent = 2131231179;

    public static final int mLlVersionUpdate = 2131231180;

    public static final int mLlVoice = 2131231181;

    public static final int mLlVoiceParent = 2131231182;

    public static final int mLlVoicePhone = 2131231183;

    public static final int mLlWeChat = 2131231184;

    public static final int mMCItem = 2131231185;

    public static final int mMagicIndicator = 2131231186;

    public static final int mMcAppClear = 2131231187;

    public static final int mMcBuy = 2131231188;

    public static final int mMcBuyNow = 2131231189;

    public static final int mMcClear = 2131231190;

    public static final int mMcClose = 2131231191;

    public static final int mMcDownPhone = 2131231192;

    public static final int mMcFind = 2131231193;

    public static final int mMcFollow = 2131231194;

    public static final int mMcGift = 2131231195;

    public static final int mMcNowSelect = 2131231196;

    public static final int mMcPhone = 2131231197;

    public static final int mMcRestore = 2131231198;

    public static final int mMcSelectHint = 2131231199;

    public static final int mMcSend = 2131231200;

    public static final int mMcSendGift = 2131231201;

    public static final int mMcStartAI = 2131231202;

    public static final int mMcTitleFollow = 2131231203;

    public static final int mMcVIP = 2131231204;

    public static final int mMyEmojiView = 2131231205;

    public static final int mNestedScrollView = 2131231206;

    public static final int mRadarChart = 2131231207;

    public static final int mRbAgreement = 2131231208;

    public static final int mRecyclerView = 2131231209;

    public static final int mRlDialog = 2131231210;

    public static final int mRlEmpty = 2131231211;

    public static final int mRlItem = 2131231212;

    public static final int mRlMessageList = 2131231213;

    public static final int mRlRoot = 2131231214;

    public static final int mSeekBar_b = 2131231215;

    public static final int mSeekBar_g = 2131231216;

    public static final int mSeekBar_grain = 2131231217;

    public static final int mSeekBar_iff = 2131231218;

    public static final int mSeekBar_max = 2131231219;

    public static final int mSeekBar_numj = 2131231220;

    public static final int mSeekBar_r = 2131231221;

    public static final int mSmartRefreshLayout = 2131231222;

    public static final int mSwitch = 2131231223;

    public static final int mSwitchAddFans = 2131231224;

    public static final int mSwitchBottle = 2131231225;

    public static final int mSwitchLike = 2131231226;

    public static final int mSwitchPrivate = 2131231227;

    public static final int mSwitchReply = 2131231228;

    public static final int mSwitchTotal = 2131231229;

    public static final int mTitleId = 2131231230;

    public static final int mToolbar = 2131231231;

    public static final int mTvAdd = 2131231232;

    public static final int mTvAgreement = 2131231233;

    public static final int mTvAppCache = 2131231234;

    public static final int mTvBack = 2131231235;

    public static final int mTvBirthday = 2131231236;

    public static final int mTvBuy = 2131231237;

    public static final int mTvCancel = 2131231238;

    public static final int mTvCancelAccount = 2131231239;

    public static final int mTvCancelBlack = 2131231240;

    public static final int mTvClear = 2131231241;

    public static final int mTvClose = 2131231242;

    public static final int mTvCode1 = 2131231243;

    public static final int mTvCode2 = 2131231244;

    public static final int mTvCode3 = 2131231245;

    public static final int mTvCode4 = 2131231246;

    public static final int mTvCode5 = 2131231247;

    public static final int mTvCode6 = 2131231248;

    public static final int mTvCoinCount = 2131231249;

    public static final int mTvCommit = 2131231250;

    public static final int mTvContent = 2131231251;

    public static final int mTvContent2 = 2131231252;

    public static final int mTvContentSend = 2131231253;

    public static final int mTvCopy = 2131231254;

    public static final int mTvCount = 2131231255;

    public static final int mTvDate = 2131231256;

    public static final int mTvDel = 2131231257;

    public static final int mTvDelMessage = 2131231258;

    public static final int mTvDesc = 2131231259;

    public static final int mTvError = 2131231260;

    public static final int mTvErrorHint = 2131231261;

    public static final int mTvFans = 2131231262;

    public static final int mTvFeedBack = 2131231263;

    public static final int mTvFollow = 2131231264;

    public static final int mTvFollowCount = 2131231265;

    public static final int mTvFrom = 2131231266;

    public static final int mTvGender = 2131231267;

    public static final int mTvGif = 2131231268;

    public static final int mTvGifCoin = 2131231269;

    public static final int mTvGifCount = 2131231270;

    public static final int mTvGifName = 2131231271;

    public static final int mTvGifPrice = 2131231272;

    public static final int mTvGifTitle = 2131231273;

    public static final int mTvGift = 2131231274;

    public static final int mTvGiftDiscount = 2131231275;

    public static final int mTvHint = 2131231276;

    public static final int mTvIDNo = 2131231277;

    public static final int mTvImage3 = 2131231278;

    public static final int mTvImage4 = 2131231279;

    public static final int mTvLeftVoiceLength = 2131231280;

    public static final int mTvLetterInteraction = 2131231281;

    public static final int mTvLike = 2131231282;

    public static final int mTvLog = 2131231283;

    public static final int mTvLookPic = 2131231284;

    public static final int mTvMenu = 2131231285;

    public static final int mTvMine = 2131231286;

    public static final int mTvMoney = 2131231287;

    public static final int mTvMoneyCount = 2131231288;

    public static final int mTvMoneyDiscount = 2131231289;

    public static final int mTvMore = 2131231290;

    public static final int mTvMyBill = 2131231291;

    public static final int mTvMyName = 2131231292;

    public static final int mTvName = 2131231293;

    public static final int mTvName2 = 2131231294;

    public static final int mTvNext = 2131231295;

    public static final int mTvNickName = 2131231296;

    public static final int mTvNotChat = 2131231297;

    public static final int mTvNowPay = 2131231298;

    public static final int mTvNowSelect = 2131231299;

    public static final int mTvOneMoney = 2131231300;

    public static final int mTvOriginalPrice = 2131231301;

    public static final int mTvPairScore = 2131231302;

    public static final int mTvPhone = 2131231303;

    public static final int mTvPhoneHint = 2131231304;

    public static final int mTvPopFollow = 2131231305;

    public static final int mTvPrice = 2131231306;

    public static final int mTvPrivate = 2131231307;

    public static final int mTvPublish = 2131231308;

    public static final int mTvQuestionSubTitle = 2131231309;

    public static final int mTvQuestionTitle = 2131231310;

    public static final int mTvRead = 2131231311;

    public static final int mTvReason = 2131231312;

    public static final int mTvRecharge = 2131231313;

    public static final int mTvRechargeAgreement = 2131231314;

    public static final int mTvRecordNum = 2131231315;

    public static final int mTvRedDot = 2131231316;

    public static final int mTvRefresh = 2131231317;

    public static final int mTvReply = 2131231318;

    public static final int mTvReplyCount = 2131231319;

    public static final int mTvReplyMine = 2131231320;

    public static final int mTvReplyName = 2131231321;

    public static final int mTvReport = 2131231322;

    public static final int mTvRestore = 2131231323;

    public static final int mTvRightVoiceLength = 2131231324;

    public static final int mTvSave = 2131231325;

    public static final int mTvSayHelloTime = 2131231326;

    public static final int mTvSelect = 2131231327;

    public static final int mTvSelectHint = 2131231328;

    public static final int mTvSend = 2131231329;

    public static final int mTvShield = 2131231330;

    public static final int mTvSign = 2131231331;

    public static final int mTvStart = 2131231332;

    public static final int mTvStartAI = 2131231333;

    public static final int mTvStartChat = 2131231334;

    public static final int mTvSubTitle = 2131231335;

    public static final int mTvText = 2131231336;

    public static final int mTvTime = 2131231337;

    public static final int mTvTitle = 2131231338;

    public static final int mTvTitleFollow = 2131231339;

    public static final int mTvTitleMenu = 2131231340;

    public static final int mTvTitleName = 2131231341;

    public static final int mTvTryAgain = 2131231342;

    public static final int mTvType = 2131231343;

    public static final int mTvUnReadCount = 2131231344;

    public static final int mTvVersion = 2131231345;

    public static final int mTvWeb = 2131231346;

    public static final int mTvZodiac = 2131231347;

    public static final int mType = 2131231348;

    public static final int mView = 2131231349;

    public static final int mView0 = 2131231350;

    public static final int mViewLine = 2131231351;

    public static final int mViewPager = 2131231352;

    public static final int mWebView = 2131231353;

    public static final int mllRecyclerView = 2131231384;

    public static final int rc_audio_state_image = 2131231500;

    public static final int rc_audio_state_text = 2131231501;

    public static final int rc_audio_timer = 2131231502;

    public static final int statusbarutil_fake_status_bar_view = 2131231581;

    public static final int statusbarutil_translucent_view = 2131231582;

    private id() {}
  }

  public static final class layout {
    public static final int activity_about_app = 2131427356;

    public static final int activity_account_money = 2131427357;

    public static final int activity_add_say = 2131427358;

    public static final int activity_after_18 = 2131427359;

    public static final int activity_aiplanet = 2131427360;

    public static final int activity_answer_question = 2131427361;

    public static final int activity_answer_question_again = 2131427362;

    public static final int activity_black_list = 2131427363;

    public static final int activity_bottle_details = 2131427364;

    public static final int activity_cache_manager = 2131427365;

    public static final int activity_call_phone = 2131427366;

    public static final int activity_cancel_account = 2131427367;

    public static final int activity_demo = 2131427368;

    public static final int activity_demo2 = 2131427369;

    public static final int activity_fans = 2131427371;

    public static final int activity_find_success = 2131427372;

    public static final int activity_follow = 2131427373;

    public static final int activity_letter_interaction = 2131427374;

    public static final int activity_login = 2131427375;

    public static final int activity_main = 2131427376;

    public static final int activity_main_bottom = 2131427377;

    public static final int activity_main_demo = 2131427378;

    public static final int activity_message_notify = 2131427379;

    public static final int activity_mine_details = 2131427380;

    public static final int activity_my_bill = 2131427381;

    public static final int activity_my_gif_list = 2131427382;

    public static final int activity_pair_score_details = 2131427383;

    public static final int activity_planet_message = 2131427384;

    public static final int activity_private_chat = 2131427385;

    public static final int activity_private_chat_details = 2131427386;

    public static final int activity_select_birthday = 2131427387;

    public static final int activity_select_header = 2131427388;

    public static final int activity_select_sex = 2131427389;

    public static final int activity_send_planet = 2131427390;

    public static final int activity_set_name = 2131427391;

    public static final int activity_setting = 2131427392;

    public static final int activity_sign_in = 2131427393;

    public static final int activity_sms_verify = 2131427394;

    public static final int activity_splash = 2131427395;

    public static final int activity_user_details = 2131427396;

    public static final int activity_web = 2131427397;

    public static final int chat_single_audio = 2131427400;

    public static final int dialog_fragment_after_18_password = 2131427417;

    public static final int dialog_fragment_answer_question = 2131427418;

    public static final int dialog_fragment_buy_vip = 2131427419;

    public static final int dialog_fragment_call_phone = 2131427420;

    public static final int dialog_fragment_face = 2131427421;

    public static final int dialog_fragment_match_you = 2131427422;

    public static final int dialog_fragment_my = 2131427423;

    public static final int dialog_fragment_recharge_money = 2131427424;

    public static final int dialog_fragment_report = 2131427425;

    public static final int dialog_fragment_say_hello = 2131427426;

    public static final int dialog_fragment_say_hello_buy_now = 2131427427;

    public static final int dialog_fragment_say_hello_more = 2131427428;

    public static final int dialog_fragment_select_header = 2131427429;

    public static final int dialog_fragment_select_refresh_card = 2131427430;

    public static final int dialog_fragment_select_refresh_next_card = 2131427431;

    public static final int dialog_fragment_send_gift = 2131427432;

    public static final int dialog_fragment_set_nick_name = 2131427433;

    public static final int dialog_fragment_set_sign = 2131427434;

    public static final int dialog_frgament_change_eyes = 2131427435;

    public static final int dialog_frgament_shield = 2131427436;

    public static final int floating_window = 2131427438;

    public static final int fragment_add_say = 2131427439;

    public static final int fragment_bottle_manager = 2131427440;

    public static final int fragment_bottle_message = 2131427441;

    public static final int fragment_chat_list = 2131427442;

    public static final int fragment_chat_list_header_empty = 2131427443;

    public static final int fragment_face_mine = 2131427444;

    public static final int fragment_friend = 2131427445;

    public static final int fragment_main = 2131427446;

    public static final int fragment_my_bill = 2131427447;

    public static final int fragment_notify = 2131427448;

    public static final int fragment_personal_center = 2131427449;

    public static final int fragment_private_chat_ai_change = 2131427450;

    public static final int fragment_private_chat_ai_reply = 2131427451;

    public static final int fragment_recommended = 2131427452;

    public static final int fragment_send_gift = 2131427453;

    public static final int frgament_chat = 2131427454;

    public static final int item_activity_black_list = 2131427458;

    public static final int item_activity_bottle_details = 2131427459;

    public static final int item_activity_demo2 = 2131427460;

    public static final int item_activity_fans = 2131427461;

    public static final int item_activity_gif_list = 2131427462;

    public static final int item_activity_private_chat = 2131427463;

    public static final int item_activity_private_gift = 2131427464;

    public static final int item_activity_private_image = 2131427465;

    public static final int item_activity_private_message_error = 2131427466;

    public static final int item_activity_private_message_face = 2131427467;

    public static final int item_activity_private_voice = 2131427468;

    public static final int item_activity_selec_header = 2131427469;

    public static final int item_aiplanet = 2131427470;

    public static final int item_dialog_fragment_answer_question = 2131427471;

    public static final int item_dialog_fragment_buy_vip = 2131427472;

    public static final int item_dialog_fragment_recharge_money = 2131427473;

    public static final int item_dialog_fragment_report = 2131427474;

    public static final int item_dialog_fragment_say_hello = 2131427475;

    public static final int item_dialog_fragment_say_hello_more = 2131427476;

    public static final int item_dialog_fragment_select_next_refresh_card = 2131427477;

    public static final int item_dialog_fragment_select_refresh_card = 2131427478;

    public static final int item_fragmen_notify = 2131427479;

    public static final int item_fragment_bottle_manager = 2131427480;

    public static final int item_fragment_bottle_message = 2131427481;

    public static final int item_fragment_chat_list = 2131427482;

    public static final int item_fragment_chat_list_head = 2131427483;

    public static final int item_fragment_chat_list_header = 2131427484;

    public static final int item_fragment_face = 2131427485;

    public static final int item_fragment_my_bill = 2131427486;

    public static final int item_fragment_private_chat_ai_change = 2131427487;

    public static final int item_fragment_private_chat_ai_reply = 2131427488;

    public static final int item_fragment_recommended_four = 2131427489;

    public static final int item_fragment_recommended_one = 2131427490;

    public static final int item_fragment_recommended_three = 2131427491;

    public static final int item_fragment_recommended_two = 2131427492;

    public static final int item_fragment_send_gift = 2131427493;

    public static final int layout_empty_bottle_details = 2131427494;

    public static final int layout_empty_chat_list = 2131427495;

    public static final int layout_empty_default = 2131427496;

    public static final int layout_empty_dynamic_state = 2131427497;

    public static final int layout_empty_interaction = 2131427498;

    public static final int layout_empty_letter_interaction = 2131427499;

    public static final int layout_empty_like = 2131427500;

    public static final int layout_empty_notify = 2131427501;

    public static final int popup_add_planet = 2131427563;

    public static final int popup_add_say = 2131427564;

    public static final int popup_bottle_details = 2131427565;

    public static final int popup_bottle_details_del = 2131427566;

    public static final int popup_chat_list = 2131427567;

    public static final int popup_chat_list_header = 2131427568;

    public static final int popup_dynamic_state = 2131427569;

    public static final int popup_face_all = 2131427570;

    public static final int popup_follow = 2131427571;

    public static final int popup_notify = 2131427572;

    public static final int popup_private_chat_menu = 2131427573;

    public static final int popup_private_chat_message = 2131427574;

    public static final int popup_recommended = 2131427575;

    public static final int popup_report = 2131427576;

    public static final int red_dot_navigator = 2131427599;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 2131558400;

    public static final int ic_launcher_foreground = 2131558401;

    public static final int ic_launcher_round = 2131558402;

    private mipmap() {}
  }

  public static final class raw {
    public static final int callin = 2131689472;

    public static final int connecting = 2131689473;

    private raw() {}
  }

  public static final class string {
    public static final int _feedback = 2131755008;

    public static final int _part = 2131755009;

    public static final int _private = 2131755010;

    public static final int _public = 2131755011;

    public static final int _young_agreement = 2131755012;

    public static final int about_mine = 2131755040;

    public static final int answer_question_card_has_select = 2131755048;

    public static final int answer_question_card_id = 2131755049;

    public static final int app_name = 2131755050;

    public static final int cancel = 2131755069;

    public static final int chat = 2131755073;

    public static final int close_18 = 2131755075;

    public static final int cost_bill = 2131755076;

    public static final int could_say_seconds = 2131755077;

    public static final int down_talk = 2131755078;

    public static final int dynamic_state = 2131755079;

    public static final int feed_back = 2131755085;

    public static final int filing_num = 2131755086;

    public static final int follow = 2131755087;

    public static final int interaction = 2131755097;

    public static final int like = 2131755100;

    public static final int loosen_put = 2131755104;

    public static final int loosen_the_cancel = 2131755105;

    public static final int mine_please_read = 2131755144;

    public static final int my_bill = 2131755207;

    public static final int notice = 2131755209;

    public static final int notify = 2131755210;

    public static final int obtain_bill = 2131755211;

    public static final int open_18 = 2131755212;

    public static final int please_read = 2131755225;

    public static final int private_policy = 2131755226;

    public static final int ps_done_front_num = 2131755246;

    public static final int publish = 2131755303;

    public static final int recharge = 2131755306;

    public static final int recommended = 2131755307;

    public static final int release_finger_cancel_send = 2131755308;

    public static final int select_emil = 2131755314;

    public static final int service_phone = 2131755315;

    public static final int swipe_your_finger_cancel_send = 2131755336;

    public static final int unit = 2131755338;

    public static final int user_agreement = 2131755340;

    public static final int version = 2131755341;

    public static final int version_download = 2131755342;

    public static final int version_latest = 2131755343;

    public static final int version_update = 2131755344;

    public static final int write_down = 2131755345;

    public static final int young_agreement = 2131755346;

    public static final int young_mode = 2131755347;

    private string() {}
  }

  public static final class style {
    public static final int Animation_Activity = 2131820556;

    public static final int AppTheme = 2131820557;

    public static final int AppTheme_Full = 2131820558;

    public static final int AppTheme_NoActionBar = 2131820559;

    public static final int BaseDialog = 2131820838;

    public static final int BaseMatchDialog = 2131820839;

    public static final int Base_Theme_SecretPlanet = 2131820670;

    public static final int DialogAnimation = 2131820845;

    public static final int MatchDialogAnimation = 2131820846;

    public static final int SplashTheme = 2131820969;

    private style() {}
  }

  public static final class styleable {
    public static final int[] MyChartView = { 2130903216, 2130903217 };

    public static final int MyChartView_chart_cut_line_count = 0;

    public static final int MyChartView_chart_ring_count = 1;

    public static final int[] MyRadarView = { 2130903998 };

    public static final int MyRadarView_ring_count = 0;

    private styleable() {}
  }

  public static final class xml {
    public static final int backup_rules = 2131951616;

    public static final int data_extraction_rules = 2131951617;

    private xml() {}
  }
}
