package com.zennelio.miya.activity.mi;

public final class R {
	public static final class string {

		public static final int action_back = 0x7f0b0000;

		public static final int action_cancel = 0x7f0b0001;

		public static final int action_ok = 0x7f0b0002;

		public static final int action_settings = 0x7f0b0003;

		public static final int add = 0x7f0b0004;

		public static final int add_help = 0x7f0b0005;

		public static final int advanced = 0x7f0b0006;

		public static final int all_photo = 0x7f0b0007;

		public static final int app_downloading = 0x7f0b0008;

		public static final int app_exit = 0x7f0b0009;

		public static final int app_name = 0x7f0b000a;

		public static final int app_share_name = 0x7f0b000b;

		public static final int baby_birth = 0x7f0b000c;

		public static final int baby_born = 0x7f0b000d;

		public static final int baby_borns = 0x7f0b000e;

		public static final int baby_un_born = 0x7f0b000f;

		public static final int back_logpwdtv_id = 0x7f0b0010;

		public static final int cancel = 0x7f0b0011;

		public static final int capture_video = 0x7f0b0012;

		public static final int city_wide_group = 0x7f0b0013;

		public static final int com_facebook_loading = 0x7f0b0014;

		public static final int details = 0x7f0b0015;

		public static final int dialog_no = 0x7f0b0016;

		public static final int dialog_yes = 0x7f0b0017;

		public static final int dis_mydaybaobaof = 0x7f0b0018;

		public static final int dis_myhome = 0x7f0b0019;

		public static final int dis_mymibi = 0x7f0b001a;

		public static final int dis_myqunzu = 0x7f0b001b;

		public static final int dis_mysetting = 0x7f0b001c;

		public static final int dis_set_choosemp3 = 0x7f0b001d;

		public static final int dis_set_clickclear = 0x7f0b001e;

		public static final int dis_set_feedback = 0x7f0b001f;

		public static final int dis_set_update = 0x7f0b0020;

		public static final int dis_set_wifi_image = 0x7f0b0021;

		public static final int dis_title = 0x7f0b0022;

		public static final int douban = 0x7f0b0023;

		public static final int download_faield = 0x7f0b0024;

		public static final int dropbox = 0x7f0b0025;

		public static final int duration_hint = 0x7f0b0026;

		public static final int duration_unit = 0x7f0b0027;

		public static final int email = 0x7f0b0028;

		public static final int errcode_cancel = 0x7f0b0029;

		public static final int errcode_deny = 0x7f0b002a;

		public static final int errcode_success = 0x7f0b002b;

		public static final int errcode_unknown = 0x7f0b002c;

		public static final int error_net_toast = 0x7f0b002d;

		public static final int event = 0x7f0b002e;

		public static final int evernote = 0x7f0b002f;

		public static final int excepted_group = 0x7f0b0030;

		public static final int excepted_title = 0x7f0b0031;

		public static final int exit = 0x7f0b0032;

		public static final int facebook = 0x7f0b0033;

		public static final int failed_to_start_incentive_page = 0x7f0b0034;

		public static final int filename_hint = 0x7f0b0035;

		public static final int filesize_hint = 0x7f0b0036;

		public static final int filesize_unit = 0x7f0b0037;

		public static final int finish = 0x7f0b0038;

		public static final int flickr = 0x7f0b0039;

		public static final int foursquare = 0x7f0b003a;

		public static final int friend_add_failed = 0x7f0b003b;

		public static final int friend_remove_failed = 0x7f0b003c;

		public static final int friend_yaoqing_failed = 0x7f0b003d;

		public static final int gestation_instr = 0x7f0b003e;

		public static final int gestation_remind = 0x7f0b003f;

		public static final int good_news = 0x7f0b0040;

		public static final int google_plus_client_inavailable = 0x7f0b0041;

		public static final int googleplus = 0x7f0b0042;

		public static final int goto_facebook = 0x7f0b0043;

		public static final int goto_video = 0x7f0b0044;

		public static final int grade = 0x7f0b0045;

		public static final int group_del_failed = 0x7f0b0046;

		public static final int group_near = 0x7f0b0047;

		public static final int group_recommend = 0x7f0b0048;

		public static final int group_type = 0x7f0b0049;

		public static final int hello_blank_fragment = 0x7f0b004a;

		public static final int help_recommend = 0x7f0b004b;

		public static final int hint = 0x7f0b004c;

		public static final int hot = 0x7f0b004d;

		public static final int huoquyangzm = 0x7f0b004e;

		public static final int image = 0x7f0b004f;

		public static final int imageview_content_description = 0x7f0b0050;

		public static final int incentive_title = 0x7f0b0051;

		public static final int instagram = 0x7f0b0052;

		public static final int instagram_client_inavailable = 0x7f0b0053;

		public static final int instagram_share = 0x7f0b0054;

		public static final int kaixin = 0x7f0b0055;

		public static final int knowledge = 0x7f0b0056;

		public static final int knowledge_instr = 0x7f0b0057;

		public static final int laiwang_share = 0x7f0b0058;

		public static final int life_group = 0x7f0b0059;

		public static final int life_title = 0x7f0b005a;

		public static final int linkedin = 0x7f0b005b;

		public static final int list_friends = 0x7f0b005c;

		public static final int login = 0x7f0b005d;

		public static final int main_friends = 0x7f0b005e;

		public static final int main_home = 0x7f0b005f;

		public static final int main_manage_date = 0x7f0b0060;

		public static final int main_news = 0x7f0b0061;

		public static final int mingdao = 0x7f0b0062;

		public static final int mingdao_share_content = 0x7f0b0063;

		public static final int more = 0x7f0b0064;

		public static final int multi_share = 0x7f0b0065;

		public static final int my_help = 0x7f0b0066;

		public static final int my_mibi = 0x7f0b0067;

		public static final int neteasemicroblog = 0x7f0b0068;

		public static final int next_gold = 0x7f0b0069;

		public static final int next_gold_poor = 0x7f0b006a;

		public static final int not_updated_yet = 0x7f0b006b;

		public static final int perfect_info = 0x7f0b006c;

		public static final int pinterest = 0x7f0b006d;

		public static final int pinterest_client_inavailable = 0x7f0b006e;

		public static final int pregnant = 0x7f0b006f;

		public static final int prepare_preg = 0x7f0b0070;

		public static final int pull_to_refresh = 0x7f0b0071;

		public static final int pull_to_refresh_footer_pull_label = 0x7f0b0072;

		public static final int pull_to_refresh_footer_refreshing_label = 0x7f0b0073;

		public static final int pull_to_refresh_footer_release_label = 0x7f0b0074;

		public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0b0075;

		public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0b0076;

		public static final int pull_to_refresh_from_bottom_release_label = 0x7f0b0077;

		public static final int pull_to_refresh_pull_label = 0x7f0b0078;

		public static final int pull_to_refresh_pull_label_1 = 0x7f0b0079;

		public static final int pull_to_refresh_refreshing_label = 0x7f0b007a;

		public static final int pull_to_refresh_refreshing_label_1 = 0x7f0b007b;

		public static final int pull_to_refresh_release_label = 0x7f0b007c;

		public static final int pull_to_refresh_release_label_1 = 0x7f0b007d;

		public static final int pull_to_refresh_tap_label = 0x7f0b007e;

		public static final int pull_up_loadMore = 0x7f0b007f;

		public static final int pull_up_loading = 0x7f0b0080;

		public static final int pull_up_release = 0x7f0b0081;

		public static final int pull_up_to_refresh = 0x7f0b0082;

		public static final int qq = 0x7f0b0083;

		public static final int qq_client_inavailable = 0x7f0b0084;

		public static final int queding = 0x7f0b0085;

		public static final int question_details = 0x7f0b0086;

		public static final int question_hint = 0x7f0b0087;

		public static final int question_msg = 0x7f0b0088;

		public static final int question_type = 0x7f0b0089;

		public static final int qzone = 0x7f0b008a;

		public static final int record_camera_author = 0x7f0b008b;

		public static final int record_camera_back = 0x7f0b008c;

		public static final int record_camera_back_delete = 0x7f0b008d;

		public static final int record_camera_cancel_dialog_no = 0x7f0b008e;

		public static final int record_camera_cancel_dialog_yes = 0x7f0b008f;

		public static final int record_camera_check_available_faild = 0x7f0b0090;

		public static final int record_camera_delay = 0x7f0b0091;

		public static final int record_camera_exit_dialog_message = 0x7f0b0092;

		public static final int record_camera_filter = 0x7f0b0093;

		public static final int record_camera_import = 0x7f0b0094;

		public static final int record_camera_import_video = 0x7f0b0095;

		public static final int record_camera_import_video_choose = 0x7f0b0096;

		public static final int record_camera_import_video_faild = 0x7f0b0097;

		public static final int record_camera_import_video_title = 0x7f0b0098;

		public static final int record_camera_init_faild = 0x7f0b0099;

		public static final int record_camera_next = 0x7f0b009a;

		public static final int record_camera_open_audio_faild = 0x7f0b009b;

		public static final int record_camera_preview_next = 0x7f0b009c;

		public static final int record_camera_preview_pre = 0x7f0b009d;

		public static final int record_camera_progress_message = 0x7f0b009e;

		public static final int record_camera_save_faild = 0x7f0b009f;

		public static final int record_camera_title = 0x7f0b00a0;

		public static final int record_preview_building = 0x7f0b00a1;

		public static final int record_preview_encoding = 0x7f0b00a2;

		public static final int record_preview_encoding_format = 0x7f0b00a3;

		public static final int record_read_object_faild = 0x7f0b00a4;

		public static final int record_video_transcoding_faild = 0x7f0b00a5;

		public static final int record_video_transcoding_success = 0x7f0b00a6;

		public static final int refreshing = 0x7f0b00a7;

		public static final int regist = 0x7f0b00a8;

		public static final int release_to_refresh = 0x7f0b00a9;

		public static final int renren = 0x7f0b00aa;

		public static final int search_group_hint = 0x7f0b00ab;

		public static final int search_hint = 0x7f0b00ac;

		public static final int search_hint1 = 0x7f0b00ad;

		public static final int search_result = 0x7f0b00ae;

		public static final int seek_help = 0x7f0b00af;

		public static final int select_one_plat_at_least = 0x7f0b00b0;

		public static final int select_type = 0x7f0b00b1;

		public static final int send = 0x7f0b00b2;

		public static final int shake_openshare = 0x7f0b00b3;

		public static final int shake_scrshot = 0x7f0b00b4;

		public static final int shake_share = 0x7f0b00b5;

		public static final int share = 0x7f0b00b6;

		public static final int share_by_qq = 0x7f0b00b7;

		public static final int share_by_weixin = 0x7f0b00b8;

		public static final int share_by_yixin = 0x7f0b00b9;

		public static final int share_canceled = 0x7f0b00ba;

		public static final int share_completed = 0x7f0b00bb;

		public static final int share_content_short = 0x7f0b00bc;

		public static final int share_download = 0x7f0b00bd;

		public static final int share_failed = 0x7f0b00be;

		public static final int share_help = 0x7f0b00bf;

		public static final int share_mum = 0x7f0b00c0;

		public static final int share_to = 0x7f0b00c1;

		public static final int share_to_mingdao = 0x7f0b00c2;

		public static final int share_to_qzone = 0x7f0b00c3;

		public static final int sharing = 0x7f0b00c4;

		public static final int shortmessage = 0x7f0b00c5;

		public static final int sinaweibo = 0x7f0b00c6;

		public static final int sohumicroblog = 0x7f0b00c7;

		public static final int sohusuishenkan = 0x7f0b00c8;

		public static final int srdxyzmm = 0x7f0b00c9;

		public static final int state = 0x7f0b00ca;

		public static final int status_capturecancelled = 0x7f0b00cb;

		public static final int status_capturefailed = 0x7f0b00cc;

		public static final int status_capturesuccess = 0x7f0b00cd;

		public static final int status_nocapture = 0x7f0b00ce;

		public static final int submit = 0x7f0b00cf;

		public static final int take_scrshot = 0x7f0b00d0;

		public static final int task_details = 0x7f0b00d1;

		public static final int tencentweibo = 0x7f0b00d2;

		public static final int text_prefix = 0x7f0b00d3;

		public static final int time_error = 0x7f0b00d4;

		public static final int today = 0x7f0b00d5;

		public static final int today_jinjie_text = 0x7f0b00d6;

		public static final int today_paper = 0x7f0b00d7;

		public static final int tumblr = 0x7f0b00d8;

		public static final int twitter = 0x7f0b00d9;

		public static final int umeng_example_home_btn_plus = 0x7f0b00da;

		public static final int umeng_socialize_back = 0x7f0b00db;

		public static final int umeng_socialize_cancel_btn_str = 0x7f0b00dc;

		public static final int umeng_socialize_comment = 0x7f0b00dd;

		public static final int umeng_socialize_comment_detail = 0x7f0b00de;

		public static final int umeng_socialize_content_hint = 0x7f0b00df;

		public static final int umeng_socialize_friends = 0x7f0b00e0;

		public static final int umeng_socialize_img_des = 0x7f0b00e1;

		public static final int umeng_socialize_laiwang_default_content = 0x7f0b00e2;

		public static final int umeng_socialize_login = 0x7f0b00e3;

		public static final int umeng_socialize_login_qq = 0x7f0b00e4;

		public static final int umeng_socialize_msg_hor = 0x7f0b00e5;

		public static final int umeng_socialize_msg_min = 0x7f0b00e6;

		public static final int umeng_socialize_msg_sec = 0x7f0b00e7;

		public static final int umeng_socialize_near_At = 0x7f0b00e8;

		public static final int umeng_socialize_network_break_alert = 0x7f0b00e9;

		public static final int umeng_socialize_send = 0x7f0b00ea;

		public static final int umeng_socialize_send_btn_str = 0x7f0b00eb;

		public static final int umeng_socialize_share = 0x7f0b00ec;

		public static final int umeng_socialize_share_content = 0x7f0b00ed;

		public static final int umeng_socialize_text_add_custom_platform = 0x7f0b00ee;

		public static final int umeng_socialize_text_authorize = 0x7f0b00ef;

		public static final int umeng_socialize_text_choose_account = 0x7f0b00f0;

		public static final int umeng_socialize_text_comment_hint = 0x7f0b00f1;

		public static final int umeng_socialize_text_douban_key = 0x7f0b00f2;

		public static final int umeng_socialize_text_friend_list = 0x7f0b00f3;

		public static final int umeng_socialize_text_laiwang_dynamic_key = 0x7f0b00f4;

		public static final int umeng_socialize_text_laiwang_key = 0x7f0b00f5;

		public static final int umeng_socialize_text_loading_message = 0x7f0b00f6;

		public static final int umeng_socialize_text_login_fail = 0x7f0b00f7;

		public static final int umeng_socialize_text_qq_key = 0x7f0b00f8;

		public static final int umeng_socialize_text_qq_zone_key = 0x7f0b00f9;

		public static final int umeng_socialize_text_renren_key = 0x7f0b00fa;

		public static final int umeng_socialize_text_sina_key = 0x7f0b00fb;

		public static final int umeng_socialize_text_tencent_key = 0x7f0b00fc;

		public static final int umeng_socialize_text_tencent_no_connection = 0x7f0b00fd;

		public static final int umeng_socialize_text_tencent_no_install = 0x7f0b00fe;

		public static final int umeng_socialize_text_tencent_oauth_login_fail = 0x7f0b00ff;

		public static final int umeng_socialize_text_tencent_version_no_match = 0x7f0b0100;

		public static final int umeng_socialize_text_ucenter = 0x7f0b0101;

		public static final int umeng_socialize_text_unauthorize = 0x7f0b0102;

		public static final int umeng_socialize_text_visitor = 0x7f0b0103;

		public static final int umeng_socialize_text_waitting = 0x7f0b0104;

		public static final int umeng_socialize_text_waitting_message = 0x7f0b0105;

		public static final int umeng_socialize_text_waitting_qq = 0x7f0b0106;

		public static final int umeng_socialize_text_waitting_qzone = 0x7f0b0107;

		public static final int umeng_socialize_text_waitting_redirect = 0x7f0b0108;

		public static final int umeng_socialize_text_waitting_share = 0x7f0b0109;

		public static final int umeng_socialize_text_waitting_weixin = 0x7f0b010a;

		public static final int umeng_socialize_text_waitting_weixin_circle = 0x7f0b010b;

		public static final int umeng_socialize_text_waitting_yixin = 0x7f0b010c;

		public static final int umeng_socialize_text_waitting_yixin_circle = 0x7f0b010d;

		public static final int umeng_socialize_text_weixin_circle_key = 0x7f0b010e;

		public static final int umeng_socialize_text_weixin_key = 0x7f0b010f;

		public static final int umeng_socialize_tip_blacklist = 0x7f0b0110;

		public static final int umeng_socialize_tip_loginfailed = 0x7f0b0111;

		public static final int umeng_socialize_ucenter_login_title_guide = 0x7f0b0112;

		public static final int umeng_socialize_ucenter_login_title_platform = 0x7f0b0113;

		public static final int updated_at = 0x7f0b0114;

		public static final int updated_just_now = 0x7f0b0115;

		public static final int visitor = 0x7f0b0116;

		public static final int vkontakte = 0x7f0b0117;

		public static final int website = 0x7f0b0118;

		public static final int wechat = 0x7f0b0119;

		public static final int wechat_client_inavailable = 0x7f0b011a;

		public static final int wechatfavorite = 0x7f0b011b;

		public static final int wechatmoments = 0x7f0b011c;

		public static final int weibo_oauth_regiseter = 0x7f0b011d;

		public static final int weibo_upload_content = 0x7f0b011e;

		public static final int write_invite = 0x7f0b011f;

		public static final int xlistview_footer_hint_normal = 0x7f0b0120;

		public static final int xlistview_footer_hint_ready = 0x7f0b0121;

		public static final int xlistview_header_hint_loading = 0x7f0b0122;

		public static final int xlistview_header_hint_normal = 0x7f0b0123;

		public static final int xlistview_header_hint_ready = 0x7f0b0124;

		public static final int xlistview_header_last_time = 0x7f0b0125;

		public static final int yixin = 0x7f0b0126;

		public static final int yixin_client_inavailable = 0x7f0b0127;

		public static final int yixinmoments = 0x7f0b0128;

		public static final int youdao = 0x7f0b0129;

	}

	public static final class styleable {

		public static final int CustomTheme_gifViewStyle = 0;

		public static final int GifView_gif = 0;

		public static final int GifView_paused = 1;

		public static final int PullToRefresh11_adapterViewBackground = 0;

		public static final int PullToRefresh11_headerBackground = 1;

		public static final int PullToRefresh11_headerTextColor = 2;

		public static final int PullToRefresh11_modes = 3;

		public static final int PullToRefresh_ptrAdapterViewBackground = 16;

		public static final int PullToRefresh_ptrAnimationStyle = 12;

		public static final int PullToRefresh_ptrDrawable = 6;

		public static final int PullToRefresh_ptrDrawableBottom = 18;

		public static final int PullToRefresh_ptrDrawableEnd = 8;

		public static final int PullToRefresh_ptrDrawableStart = 7;

		public static final int PullToRefresh_ptrDrawableTop = 17;

		public static final int PullToRefresh_ptrHeaderBackground = 1;

		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;

		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;

		public static final int PullToRefresh_ptrHeaderTextColor = 2;

		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;

		public static final int PullToRefresh_ptrMode = 4;

		public static final int PullToRefresh_ptrOverScroll = 9;

		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;

		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;

		public static final int PullToRefresh_ptrShowIndicator = 5;

		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;

		public static final int RoundProgressBar_max = 5;

		public static final int RoundProgressBar_roundColor = 0;

		public static final int RoundProgressBar_roundProgressColor = 1;

		public static final int RoundProgressBar_roundWidth = 2;

		public static final int RoundProgressBar_style = 7;

		public static final int RoundProgressBar_textColor = 3;

		public static final int RoundProgressBar_textIsDisplayable = 6;

		public static final int RoundProgressBar_textSize = 4;

		public static final int TitleIndicator_clipPadding = 1;

		public static final int TitleIndicator_footerColor = 6;

		public static final int TitleIndicator_footerLineHeight = 5;

		public static final int TitleIndicator_footerTriangleHeight = 7;

		public static final int TitleIndicator_textColor1 = 2;

		public static final int TitleIndicator_textSizeNormal = 3;

		public static final int TitleIndicator_textSizeSelected = 4;

		public static final int TitleIndicator_titlePadding = 0;

		public static final int[] CustomTheme = { 0x7f010000 };

		public static final int[] GifView = { 0x7f010001, 0x7f010002 };

		public static final int[] PullToRefresh = { 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
				0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015 };

		public static final int[] PullToRefresh11 = { 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019 };

		public static final int[] RoundProgressBar = { 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021 };

		public static final int[] TitleIndicator = { 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029 };

	}

	public static final class style {
		public static final int ActionBar = 0x7f070001;
		public static final int ActionBarHomeItem = 0x7f070002;
		public static final int ActionBarHomeLogo = 0x7f070003;
		public static final int ActionBarItem = 0x7f070004;
		public static final int ActionBarProgressBar = 0x7f070005;
		public static final int AnimBottom = 0x7f070006;
		public static final int Animation = 0x7f070007;
		public static final int AppBaseTheme = 0x7f070000;
		public static final int AppTheme = 0x7f070008;
		public static final int DashboardButton = 0x7f070009;
		public static final int Dialog = 0x7f07000a;
		public static final int DialogStyle = 0x7f07000b;
		public static final int HomeRadioButton = 0x7f07000c;
		public static final int MMAnimation_Activity = 0x7f07000d;
		public static final int MMRatingBar = 0x7f07000e;
		public static final int MMTheme_Basic = 0x7f07000f;
		public static final int MyTheme = 0x7f070010;
		public static final int TabText = 0x7f070011;
		public static final int Theme_PopButton_Txt = 0x7f070012;
		public static final int Theme_UMDefault = 0x7f070013;
		public static final int Theme_UMDialog = 0x7f070014;
		public static final int TodayViewPagerRadioButton = 0x7f070015;
		public static final int Transparent = 0x7f070016;
		public static final int dialog = 0x7f070017;
		public static final int main_tab_bottom = 0x7f070018;
		public static final int myDialog = 0x7f070019;
		public static final int myDialog1 = 0x7f07001a;
		public static final int mydialog = 0x7f07001b;
		public static final int popwindow_anim_style = 0x7f07001c;
		public static final int popwindow_right_in_left_out = 0x7f07001d;
		public static final int popwindowimage_anim_style = 0x7f07001e;
		public static final int selectorDialog = 0x7f07001f;
		public static final int textSize13sp = 0x7f070020;
		public static final int textSize30dp = 0x7f070021;
		public static final int umeng_socialize_action_bar_item_im = 0x7f070022;
		public static final int umeng_socialize_action_bar_item_tv = 0x7f070023;
		public static final int umeng_socialize_action_bar_itemlayout = 0x7f070024;
		public static final int umeng_socialize_dialog_anim_fade = 0x7f070025;
		public static final int umeng_socialize_dialog_animations = 0x7f070026;
		public static final int umeng_socialize_divider = 0x7f070027;
		public static final int umeng_socialize_edit_padding = 0x7f070028;
		public static final int umeng_socialize_list_item = 0x7f070029;
		public static final int umeng_socialize_popup_dialog = 0x7f07002a;
		public static final int umeng_socialize_popup_dialog_anim = 0x7f07002b;
		public static final int umeng_socialize_shareboard_animation = 0x7f07002c;
	}
}
