package com.motorola.bodyguard;

public final class R {
    public static final class array {
        public static final int auto_action_entries = 2131361794;
        public static final int entries_freq_list_preference = 2131361792;
        public static final int entryvalues_freq_list_preference = 2131361793;
    }
    
    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int cameraBearing = 0x7f010004;
        public static final int cameraTargetLat = 0x7f010005;
        public static final int cameraTargetLng = 0x7f010006;
        public static final int cameraTilt = 0x7f010007;
        public static final int cameraZoom = 0x7f010008;
        public static final int mapType = 0x7f010003;
        public static final int uiCompass = 0x7f010009;
        public static final int uiRotateGestures = 0x7f01000a;
        public static final int uiScrollGestures = 0x7f01000b;
        public static final int uiTiltGestures = 0x7f01000c;
        public static final int uiZoomControls = 0x7f01000d;
        public static final int uiZoomGestures = 0x7f01000e;
        public static final int useViewLifecycle = 0x7f01000f;
        public static final int zOrderOnTop = 0x7f010010;
    }
    
    public static final class bool {
        public static final int app_enabled = 2131427328;
    }
    
    public static final class color {
        public static final int bodyguard_background_orange = 2131099673;
        public static final int bodyguard_drawer_background = 2131099674;
        public static final int bodyguard_gray_dark = 2131099659;
        public static final int bodyguard_gray_dark_2 = 2131099664;
        public static final int bodyguard_gray_dark_3 = 2131099665;
        public static final int bodyguard_gray_dark_4 = 2131099666;
        public static final int bodyguard_gray_dark_hint = 2131099663;
        public static final int bodyguard_gray_light = 2131099660;
        public static final int bodyguard_gray_light2 = 2131099661;
        public static final int bodyguard_orange = 2131099658;
        public static final int bodyguard_orange_dark = 2131099669;
        public static final int bodyguard_orange_disabled = 2131099667;
        public static final int bodyguard_orange_transparent = 2131099670;
        public static final int bodyguard_red = 2131099668;
        public static final int common_action_bar_splitter = 2131099657;
        public static final int common_signin_btn_dark_text_default = 2131099648;
        public static final int common_signin_btn_dark_text_disabled = 2131099650;
        public static final int common_signin_btn_dark_text_focused = 2131099651;
        public static final int common_signin_btn_dark_text_pressed = 2131099649;
        public static final int common_signin_btn_default_background = 2131099656;
        public static final int common_signin_btn_light_text_default = 2131099652;
        public static final int common_signin_btn_light_text_disabled = 2131099654;
        public static final int common_signin_btn_light_text_focused = 2131099655;
        public static final int common_signin_btn_light_text_pressed = 2131099653;
        public static final int common_signin_btn_text_dark = 2131099677;
        public static final int common_signin_btn_text_light = 2131099678;
        public static final int dashboard_background = 2131099671;
        public static final int drawer_profile_background = 2131099675;
        public static final int help_screen_message = 2131099672;
        public static final int screen_disable_color = 2131099676;
        public static final int seventy_transparent = 2131099662;
    }
    
    public static final class dimen {
        public static final int map_icon_upshift = 2131492922;
    }
    
    public static final class drawable {
        public static final int apptheme_switch_bg_focused_holo_light = 2130837504;
        public static final int apptheme_switch_bg_holo_light = 2130837505;
        public static final int apptheme_switch_thumb_activated_holo_light = 2130837506;
        public static final int apptheme_switch_thumb_disabled_holo_light = 2130837507;
        public static final int apptheme_switch_thumb_holo_light = 2130837508;
        public static final int apptheme_switch_thumb_pressed_holo_light = 2130837509;
        public static final int background_fill = 2130837510;
        public static final int bdg_custom_btn_radio = 2130837511;
        public static final int bg_card = 2130837512;
        public static final int bg_connected_places = 2130837513;
        public static final int bg_help_alert_types = 2130837514;
        public static final int bg_help_connected_add = 2130837515;
        public static final int bg_help_connected_map = 2130837516;
        public static final int bg_help_danger = 2130837517;
        public static final int bg_help_danger_trigger = 2130837518;
        public static final int bg_map_marker = 2130837519;
        public static final int bg_onboarding_feature = 2130837520;
        public static final int bg_onboarding_welcome = 2130837521;
        public static final int bg_place_setup = 2130837522;
        public static final int bodyguard_checkbox = 2130837523;
        public static final int btn_actions_normal = 2130837524;
        public static final int btn_actions_normal_disable = 2130837525;
        public static final int btn_actions_normal_disable_focused = 2130837526;
        public static final int btn_actions_pressed = 2130837527;
        public static final int btn_actions_selected = 2130837528;
        public static final int btn_actions_selector = 2130837529;
        public static final int btn_checkbox_off = 2130837530;
        public static final int btn_checkbox_on = 2130837531;
        public static final int btn_emergency_normal = 2130837532;
        public static final int btn_emergency_normal_disable = 2130837533;
        public static final int btn_emergency_normal_disable_focused = 2130837534;
        public static final int btn_emergency_pressed = 2130837535;
        public static final int btn_emergency_selected = 2130837536;
        public static final int btn_panic_normal = 2130837537;
        public static final int btn_panic_normal_disable = 2130837538;
        public static final int btn_panic_normal_disable_focused = 2130837539;
        public static final int btn_panic_pressed = 2130837540;
        public static final int btn_panic_selected = 2130837541;
        public static final int btn_panic_selector = 2130837542;
        public static final int btn_radio_off = 2130837543;
        public static final int btn_radio_on = 2130837544;
        public static final int btn_standard_normal = 2130837545;
        public static final int common_signin_btn_icon_dark = 2130837546;
        public static final int common_signin_btn_icon_disabled_dark = 2130837547;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837548;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837549;
        public static final int common_signin_btn_icon_disabled_light = 2130837550;
        public static final int common_signin_btn_icon_focus_dark = 2130837551;
        public static final int common_signin_btn_icon_focus_light = 2130837552;
        public static final int common_signin_btn_icon_light = 2130837553;
        public static final int common_signin_btn_icon_normal_dark = 2130837554;
        public static final int common_signin_btn_icon_normal_light = 2130837555;
        public static final int common_signin_btn_icon_pressed_dark = 2130837556;
        public static final int common_signin_btn_icon_pressed_light = 2130837557;
        public static final int common_signin_btn_text_dark = 2130837558;
        public static final int common_signin_btn_text_disabled_dark = 2130837559;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837560;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837561;
        public static final int common_signin_btn_text_disabled_light = 2130837562;
        public static final int common_signin_btn_text_focus_dark = 2130837563;
        public static final int common_signin_btn_text_focus_light = 2130837564;
        public static final int common_signin_btn_text_light = 2130837565;
        public static final int common_signin_btn_text_normal_dark = 2130837566;
        public static final int common_signin_btn_text_normal_light = 2130837567;
        public static final int common_signin_btn_text_pressed_dark = 2130837568;
        public static final int common_signin_btn_text_pressed_light = 2130837569;
        public static final int ic_action_accept = 2130837570;
        public static final int ic_action_cancel = 2130837571;
        public static final int ic_action_next_item = 2130837572;
        public static final int ic_action_place = 2130837573;
        public static final int ic_actionbar_bodyguard = 2130837574;
        public static final int ic_actionbar_bodyguard_emergency = 2130837575;
        public static final int ic_actions_alarm_off = 2130837576;
        public static final int ic_actions_alarm_on = 2130837577;
        public static final int ic_actions_call_authorities = 2130837578;
        public static final int ic_actions_call_me = 2130837579;
        public static final int ic_actions_danger = 2130837580;
        public static final int ic_actions_dashboard_call = 2130837581;
        public static final int ic_actions_dashboard_emergency = 2130837582;
        public static final int ic_actions_dashboard_follow = 2130837583;
        public static final int ic_actions_dashboard_meet = 2130837584;
        public static final int ic_actions_follow_me = 2130837585;
        public static final int ic_actions_meet_me = 2130837586;
        public static final int ic_add = 2130837587;
        public static final int ic_avatar_list = 2130837588;
        public static final int ic_control_collapse = 2130837589;
        public static final int ic_control_expand = 2130837590;
        public static final int ic_countdown_00 = 2130837591;
        public static final int ic_countdown_01 = 2130837592;
        public static final int ic_countdown_02 = 2130837593;
        public static final int ic_countdown_03 = 2130837594;
        public static final int ic_countdown_04 = 2130837595;
        public static final int ic_countdown_05 = 2130837596;
        public static final int ic_drawer = 2130837597;
        public static final int ic_drawer_dashboard = 2130837598;
        public static final int ic_drawer_dashboard_selected = 2130837599;
        public static final int ic_drawer_dashboard_selector = 2130837600;
        public static final int ic_drawer_help = 2130837601;
        public static final int ic_drawer_help_selected = 2130837602;
        public static final int ic_drawer_help_selector = 2130837603;
        public static final int ic_drawer_people = 2130837604;
        public static final int ic_drawer_people_selected = 2130837605;
        public static final int ic_drawer_people_selector = 2130837606;
        public static final int ic_drawer_safe_places = 2130837607;
        public static final int ic_drawer_safe_places_selected = 2130837608;
        public static final int ic_drawer_safe_places_selector = 2130837609;
        public static final int ic_drawer_settings = 2130837610;
        public static final int ic_drawer_settings_selected = 2130837611;
        public static final int ic_drawer_settings_selector = 2130837612;
        public static final int ic_emergency_indicator_alarm = 2130837613;
        public static final int ic_emergency_indicator_call = 2130837614;
        public static final int ic_emergency_indicator_message = 2130837615;
        public static final int ic_emergency_mode = 2130837616;
        public static final int ic_launcher_bodyguard = 2130837617;
        public static final int ic_notification_bodyguard = 2130837618;
        public static final int ic_options_sm = 2130837619;
        public static final int ic_people_header_location_sharing = 2130837620;
        public static final int ic_people_location_shared_off = 2130837621;
        public static final int ic_people_location_shared_on = 2130837622;
        public static final int ic_place_dashboard_shared = 2130837623;
        public static final int ic_place_dashboard_shared_off = 2130837624;
        public static final int ic_place_dashboard_transit = 2130837625;
        public static final int ic_place_setup_lg = 2130837626;
        public static final int ic_place_setup_sm = 2130837627;
        public static final int ic_places_custom = 2130837628;
        public static final int ic_places_home = 2130837629;
        public static final int ic_places_school = 2130837630;
        public static final int ic_places_store = 2130837631;
        public static final int ic_places_work = 2130837632;
        public static final int ic_plusone_medium_off_client = 2130837633;
        public static final int ic_plusone_small_off_client = 2130837634;
        public static final int ic_plusone_standard_off_client = 2130837635;
        public static final int ic_plusone_tall_off_client = 2130837636;
        public static final int ic_profile_avatar = 2130837637;
        public static final int ic_remove = 2130837638;
        public static final int ic_settings = 2130837639;
        public static final int ic_setup_emergency_mode = 2130837640;
        public static final int location_advice_selectable = 2130837641;
        public static final int status_bar_selector = 2130837642;
        public static final int switch_thumb = 2130837643;
        public static final int switch_track = 2130837644;
    }
    
    public static final class id {
        public static final int action_bar = 2131165205;
        public static final int action_icon = 2131165213;
        public static final int action_items = 2131165300;
        public static final int action_text = 2131165291;
        public static final int actions_layout = 2131165249;
        public static final int address = 2131165288;
        public static final int address_title = 2131165287;
        public static final int alarm = 2131165302;
        public static final int alarm_action = 2131165301;
        public static final int auto_close_checker = 2131165239;
        public static final int blur_view = 2131165255;
        public static final int bottom_status_view = 2131165211;
        public static final int button = 2131165246;
        public static final int button_stop = 2131165224;
        public static final int call = 2131165311;
        public static final int call_action = 2131165303;
        public static final int cancel = 2131165240;
        public static final int check_box = 2131165228;
        public static final int checkbox = 2131165197;
        public static final int clearing_data_layout = 2131165318;
        public static final int cname = 2131165324;
        public static final int container = 2131165194;
        public static final int countdown = 2131165290;
        public static final int danger = 2131165251;
        public static final int danger_title = 2131165299;
        public static final int delete = 2131165333;
        public static final int delete_contact = 2131165331;
        public static final int desc = 2131165195;
        public static final int desc_sec = 2131165310;
        public static final int dialog_layout = 2131165317;
        public static final int dialog_message = 2131165210;
        public static final int dialog_title = 2131165209;
        public static final int disable = 2131165334;
        public static final int div = 2131165308;
        public static final int divider_line = 2131165258;
        public static final int divider_line_1 = 2131165256;
        public static final int divider_line_2 = 2131165260;
        public static final int divider_line_vert = 2131165207;
        public static final int done = 2131165327;
        public static final int drawer_divider = 2131165245;
        public static final int drawer_layout = 2131165191;
        public static final int drop_down = 2131165216;
        public static final int editTextMeetLoc = 2131165235;
        public static final int editTextMsgBody = 2131165233;
        public static final int editTextRecipients = 2131165236;
        public static final int follow_me = 2131165252;
        public static final int fragment = 2131165192;
        public static final int freq_spinner = 2131165238;
        public static final int heading = 2131165214;
        public static final int heading_home = 2131165248;
        public static final int hybrid = 2131165188;
        public static final int icon = 2131165243;
        public static final int icon_meet_me = 2131165273;
        public static final int image = 2131165309;
        public static final int imageViewCall = 2131165295;
        public static final int imageViewMessage = 2131165292;
        public static final int img = 2131165328;
        public static final int iv_alarm = 2131165297;
        public static final int layout_auto_call = 2131165294;
        public static final int layout_auto_trigger = 2131165296;
        public static final int left_drawer = 2131165193;
        public static final int license_view = 2131165323;
        public static final int lin_layout = 2131165212;
        public static final int line1 = 2131165329;
        public static final int line2 = 2131165330;
        public static final int list = 2131165259;
        public static final int loc_icon = 2131165325;
        public static final int loc_msg_sent_label = 2131165220;
        public static final int loc_status_bar = 2131165218;
        public static final int loc_status_info = 2131165219;
        public static final int loc_status_text = 2131165221;
        public static final int loc_tip = 2131165253;
        public static final int location_option = 2131165332;
        public static final int main_dashboard_layout = 2131165247;
        public static final int map = 2131165289;
        public static final int meet_me = 2131165250;
        public static final int message = 2131165257;
        public static final int message_status_txt = 2131165293;
        public static final int name = 2131165226;
        public static final int negative = 2131165206;
        public static final int neither = 2131165312;
        public static final int nextItem = 2131165254;
        public static final int none = 2131165184;
        public static final int normal = 2131165185;
        public static final int number = 2131165227;
        public static final int ok = 2131165261;
        public static final int options = 2131165326;
        public static final int phone = 2131165316;
        public static final int pic = 2131165225;
        public static final int places = 2131165307;
        public static final int policy_details_link = 2131165196;
        public static final int positive = 2131165208;
        public static final int progress_bar = 2131165319;
        public static final int radio_actions = 2131165201;
        public static final int radio_alarm = 2131165203;
        public static final int radio_always_ask = 2131165321;
        public static final int radio_auto_notify = 2131165320;
        public static final int radio_call = 2131165202;
        public static final int radio_never_notify = 2131165322;
        public static final int radio_none = 2131165204;
        public static final int recipients = 2131165223;
        public static final int row = 2131165242;
        public static final int satellite = 2131165186;
        public static final int scroll = 2131165217;
        public static final int scroll_view = 2131165231;
        public static final int scrollview = 2131165315;
        public static final int search_box = 2131165314;
        public static final int send = 2131165241;
        public static final int setup = 2131165304;
        public static final int setup_container = 2131165198;
        public static final int setup_desc = 2131165306;
        public static final int setup_title = 2131165305;
        public static final int spinner = 2131165285;
        public static final int spinner_hint = 2131165286;
        public static final int switch_button = 2131165190;
        public static final int terrain = 2131165187;
        public static final int text = 2131165244;
        public static final int textV2 = 2131165237;
        public static final int textView = 2131165232;
        public static final int textViewCancelPanic = 2131165298;
        public static final int textViewNegative = 2131165199;
        public static final int textViewPositive = 2131165200;
        public static final int textViewTitle = 2131165229;
        public static final int text_view_meet_loc = 2131165234;
        public static final int text_view_recipients = 2131165222;
        public static final int time_stamp = 2131165215;
        public static final int title = 2131165189;
        public static final int title_desc = 2131165230;
        public static final int tvAboutMotorolaAlert = 2131165262;
        public static final int tvAlertTypes = 2131165266;
        public static final int tvAskForHelp = 2131165264;
        public static final int tvAskForHelpMessage = 2131165265;
        public static final int tvDanger = 2131165267;
        public static final int tvFollowMe = 2131165269;
        public static final int tvHeaderMessage = 2131165263;
        public static final int tvLearnMore = 2131165272;
        public static final int tvMeetMe = 2131165268;
        public static final int tvMessage1 = 2131165274;
        public static final int tvMessage10 = 2131165282;
        public static final int tvMessage11 = 2131165283;
        public static final int tvMessage12 = 2131165284;
        public static final int tvMessage2 = 2131165279;
        public static final int tvMessage3 = 2131165275;
        public static final int tvMessage4 = 2131165280;
        public static final int tvMessage5 = 2131165276;
        public static final int tvMessage6 = 2131165277;
        public static final int tvMessage7 = 2131165278;
        public static final int tvMessage9 = 2131165281;
        public static final int tvStayConnected = 2131165270;
        public static final int tvStayConnectedMessage = 2131165271;
        public static final int view_details = 2131165313;
    }
    
    public static final class integer {
        public static final int google_play_services_version = 2131296256;
    }
    
    public static final class layout {
        public static final int action_bar_cust = 2130903040;
        public static final int activity_dashboard = 2130903041;
        public static final int activity_location_picker = 2130903042;
        public static final int activity_privacy_policy = 2130903043;
        public static final int activity_setup = 2130903044;
        public static final int auto_actions_dialog = 2130903045;
        public static final int bodyguard_dialog = 2130903046;
        public static final int bottom_status = 2130903047;
        public static final int contact_item = 2130903048;
        public static final int contact_suggestion_item = 2130903049;
        public static final int dialog_frag_dashboard_action = 2130903050;
        public static final int dialog_intro_sms_consent = 2130903051;
        public static final int drawer_item = 2130903052;
        public static final int drawer_user_profile = 2130903053;
        public static final int emergency_contact_item = 2130903054;
        public static final int emergency_number_item = 2130903055;
        public static final int fragment_dashboard = 2130903056;
        public static final int fragment_emergency_contact_number_dialog = 2130903057;
        public static final int fragment_emergency_service_number_dialog = 2130903058;
        public static final int fragment_help_screen = 2130903059;
        public static final int fragment_help_screen_alert_type = 2130903060;
        public static final int fragment_help_screen_danger = 2130903061;
        public static final int fragment_help_screen_follow_me = 2130903062;
        public static final int fragment_help_screen_meet_me = 2130903063;
        public static final int fragment_help_screen_stay_connected = 2130903064;
        public static final int fragment_location_picker = 2130903065;
        public static final int fragment_panic_dialog = 2130903066;
        public static final int fragment_panic_mode = 2130903067;
        public static final int fragment_places = 2130903068;
        public static final int fragment_places_delete_dialog = 2130903069;
        public static final int fragment_places_disable_dialog = 2130903070;
        public static final int fragment_places_setup = 2130903071;
        public static final int fragment_places_welcome = 2130903072;
        public static final int fragment_setup_done_dialog = 2130903073;
        public static final int fragment_setup_emer_action = 2130903074;
        public static final int fragment_setup_emer_number = 2130903075;
        public static final int fragment_setup_profile_checker = 2130903076;
        public static final int fragment_setup_user_agreement = 2130903077;
        public static final int fragment_setup_user_contacts = 2130903078;
        public static final int fragment_setup_user_profile = 2130903079;
        public static final int fragment_setup_welcome = 2130903080;
        public static final int fragment_turnoff_app_dialog = 2130903081;
        public static final int fragment_user_contacts = 2130903082;
        public static final int fragment_user_profile = 2130903083;
        public static final int frequency_preference = 2130903084;
        public static final int location_spinner_item = 2130903085;
        public static final int notif_options_dialog = 2130903086;
        public static final int opensourcelicense_layout = 2130903087;
        public static final int people_list_item = 2130903088;
        public static final int places_action_bar_cust = 2130903089;
        public static final int places_item = 2130903090;
        public static final int places_placeholder = 2130903091;
        public static final int places_suggestion_list_item = 2130903092;
        public static final int settings_category_main = 2130903093;
    }
    
    public static final class menu {
        public static final int people_options = 2131623936;
        public static final int places_options = 2131623937;
    }
    
    public static final class raw {
        public static final int notice = 2131034112;
        public static final int panic_3_15sec = 2131034113;
    }
    
    public static final class string {
        public static final int action_alarm = 2131230909;
        public static final int action_cancel_caps = 2131230952;
        public static final int action_delete = 2131230946;
        public static final int action_disable = 2131230953;
        public static final int action_dnt_send = 2131230928;
        public static final int action_done_caps = 2131230951;
        public static final int action_enable = 2131230954;
        public static final int action_follow_me = 2131230854;
        public static final int action_in_danger = 2131230811;
        public static final int action_meet_me = 2131230853;
        public static final int action_mode_start_time = 2131230757;
        public static final int action_recipients = 2131230759;
        public static final int action_send_msg = 2131230927;
        public static final int action_send_sms = 2131230926;
        public static final int action_settings = 2131231009;
        public static final int add_msg_txt = 2131231036;
        public static final int advert_pending_intent = 2131230753;
        public static final int alert_types = 2131230959;
        public static final int app_clearing_data_text = 2131230942;
        public static final int app_mode = 2131230760;
        public static final int app_name = 2131230794;
        public static final int app_setup_complete = 2131230747;
        public static final int app_update_time = 2131230754;
        public static final int app_version = 2131230752;
        public static final int apptray_name = 2131230795;
        public static final int auth_client_needs_enabling_title = 2131230741;
        public static final int auth_client_needs_installation_title = 2131230742;
        public static final int auth_client_needs_update_title = 2131230743;
        public static final int auth_client_play_services_err_notification_msg = 2131230744;
        public static final int auth_client_requested_by_msg = 2131230745;
        public static final int auth_client_using_bad_version_title = 2131230740;
        public static final int auto_alert_notif_text = 2131230921;
        public static final int auto_stop_follow_me = 2131230775;
        public static final int call_authorities_message = 2131230835;
        public static final int cancel_loc_alerts = 2131230837;
        public static final int cancel_view_msg_sent = 2131230945;
        public static final int common_google_play_services_enable_button = 2131230726;
        public static final int common_google_play_services_enable_text = 2131230725;
        public static final int common_google_play_services_enable_title = 2131230724;
        public static final int common_google_play_services_install_button = 2131230723;
        public static final int common_google_play_services_install_text_phone = 2131230721;
        public static final int common_google_play_services_install_text_tablet = 2131230722;
        public static final int common_google_play_services_install_title = 2131230720;
        public static final int common_google_play_services_invalid_account_text = 2131230732;
        public static final int common_google_play_services_invalid_account_title = 2131230731;
        public static final int common_google_play_services_network_error_text = 2131230730;
        public static final int common_google_play_services_network_error_title = 2131230729;
        public static final int common_google_play_services_unknown_issue = 2131230733;
        public static final int common_google_play_services_unsupported_date_text = 2131230736;
        public static final int common_google_play_services_unsupported_text = 2131230735;
        public static final int common_google_play_services_unsupported_title = 2131230734;
        public static final int common_google_play_services_update_button = 2131230737;
        public static final int common_google_play_services_update_text = 2131230728;
        public static final int common_google_play_services_update_title = 2131230727;
        public static final int common_signin_button_text = 2131230738;
        public static final int common_signin_button_text_long = 2131230739;
        public static final int contacts_not_cofigured_message = 2131230929;
        public static final int dashboard_location_advise = 2131230888;
        public static final int delete_profile_diag_body = 2131230841;
        public static final int delete_profile_diag_title = 2131230949;
        public static final int drawer_close = 2131230861;
        public static final int drawer_item_dashboard = 2131230814;
        public static final int drawer_item_help = 2131230859;
        public static final int drawer_item_people = 2131230856;
        public static final int drawer_item_places = 2131230857;
        public static final int drawer_item_settings = 2131230858;
        public static final int drawer_open = 2131230860;
        public static final int emergency_contact_name_key = 2131230769;
        public static final int emergency_contact_number_key = 2131230768;
        public static final int emergency_contact_service_key = 2131230770;
        public static final int emergency_contacts_file = 2131230751;
        public static final int emergency_message_frequency = 2131230773;
        public static final int emergency_message_text = 2131230772;
        public static final int emergency_mode_alarm = 2131231006;
        public static final int emergency_mode_alarm_header = 2131231000;
        public static final int emergency_mode_alarm_message = 2131231001;
        public static final int emergency_mode_automated_message = 2131230999;
        public static final int emergency_mode_automated_message_header = 2131230998;
        public static final int emergency_mode_call_header = 2131231002;
        public static final int emergency_mode_call_message = 2131231003;
        public static final int emergency_mode_cancel_message = 2131230997;
        public static final int emergency_mode_confirmation_header = 2131231007;
        public static final int emergency_mode_confirmation_message = 2131231008;
        public static final int emergency_mode_exit = 2131231004;
        public static final int emergency_mode_exit_message = 2131231005;
        public static final int emergency_mode_instruction = 2131230995;
        public static final int emergency_mode_instruction_message = 2131230996;
        public static final int emergency_type_is_service = 2131230771;
        public static final int enable_loc_alerts = 2131230838;
        public static final int enter_loc_alert_sms_body = 2131230922;
        public static final int exit_loc_alert_sms_body = 2131230923;
        public static final int failed_to_get_address = 2131230900;
        public static final int first_message = 2131230766;
        public static final int follow_me = 2131230961;
        public static final int follow_me_checkbox_label = 2131230931;
        public static final int follow_me_freq = 2131230758;
        public static final int follow_me_freq_label = 2131230930;
        public static final int follow_me_help_text = 2131230933;
        public static final int follow_me_mode_notification_text = 2131230915;
        public static final int help_actionbar_title = 2131230884;
        public static final int help_alarms_title = 2131230886;
        public static final int help_alert_types_message_1 = 2131230972;
        public static final int help_alert_types_message_2 = 2131230973;
        public static final int help_danger_message_1 = 2131230974;
        public static final int help_danger_message_2 = 2131230975;
        public static final int help_danger_message_3 = 2131230978;
        public static final int help_danger_message_5 = 2131230979;
        public static final int help_danger_message_6 = 2131230980;
        public static final int help_danger_sample_message = 2131230977;
        public static final int help_follow_me_message_1 = 2131230985;
        public static final int help_follow_me_message_2 = 2131230987;
        public static final int help_follow_me_sample_message = 2131230986;
        public static final int help_meet_me_message_1 = 2131230982;
        public static final int help_meet_me_message_2 = 2131230984;
        public static final int help_meet_me_sample_message = 2131230983;
        public static final int help_sample_message_header = 2131230981;
        public static final int help_screen_alert_types = 2131230966;
        public static final int help_screen_ask_for_help = 2131230964;
        public static final int help_screen_ask_for_help_message = 2131230965;
        public static final int help_screen_danger = 2131230844;
        public static final int help_screen_follow_me = 2131230968;
        public static final int help_screen_header = 2131230963;
        public static final int help_screen_header_message = 2131230843;
        public static final int help_screen_learn_more = 2131230970;
        public static final int help_screen_meet_me = 2131230967;
        public static final int help_screen_set_up_people_location = 2131230991;
        public static final int help_screen_stay_connected = 2131230969;
        public static final int help_screen_stay_connected_message = 2131230971;
        public static final int help_setup_title = 2131230885;
        public static final int help_stay_connected_message_1 = 2131230988;
        public static final int help_stay_connected_message_3 = 2131230990;
        public static final int help_stay_connected_message_4 = 2131230992;
        public static final int help_stay_connected_message_5 = 2131230993;
        public static final int help_stay_connected_message_6 = 2131230994;
        public static final int help_stay_connected_message_7 = 2131230976;
        public static final int help_stay_connected_sample_message = 2131230989;
        public static final int home_screen_title = 2131230810;
        public static final int in_panic_mode_notification_start_text = 2131230917;
        public static final int in_panic_mode_notification_text = 2131230836;
        public static final int in_panic_mode_notification_title = 2131230914;
        public static final int intro_sms_consent_check_message = 2131231040;
        public static final int intro_sms_consent_dialog_message = 2131231039;
        public static final int intro_sms_consent_dialog_title = 2131231038;
        public static final int invitation_message_emergency_contact = 2131231021;
        public static final int invitation_message_location_contact = 2131231022;
        public static final int last_geofence_trigger = 2131230778;
        public static final int loc_alerts_off = 2131231012;
        public static final int loc_alerts_off_diag_body = 2131231019;
        public static final int loc_alerts_off_diag_title = 2131231018;
        public static final int loc_alerts_on = 2131231011;
        public static final int loc_category_home = 2131230895;
        public static final int loc_category_mall = 2131230898;
        public static final int loc_category_other = 2131230899;
        public static final int loc_category_school = 2131230897;
        public static final int loc_settings_button_label = 2131230936;
        public static final int loc_sharing_dialog_body = 2131230935;
        public static final int loc_sharing_dialog_title = 2131230934;
        public static final int loc_status_bar_title = 2131231010;
        public static final int loc_status_message_enter = 2131231014;
        public static final int loc_status_message_leave = 2131231013;
        public static final int loc_status_message_short_enter = 2131231016;
        public static final int loc_status_message_short_leave = 2131231015;
        public static final int loc_status_sharing_info = 2131231017;
        public static final int loca_category_work = 2131230896;
        public static final int location_client_powered_by_google = 2131230746;
        public static final int location_data_present = 2131230765;
        public static final int location_status_bar_text = 2131230763;
        public static final int location_status_bar_title = 2131230764;
        public static final int may_be_later = 2131230948;
        public static final int meet_me = 2131230960;
        public static final int meet_me_help_text = 2131230932;
        public static final int meet_me_mode_notification_text = 2131230916;
        public static final int message_sent_status = 2131230913;
        public static final int message_status_string = 2131230833;
        public static final int moto_privacy_policy_link = 2131230939;
        public static final int no_peop_places_found_text = 2131231035;
        public static final int no_places_info_text = 2131231034;
        public static final int no_recipients_hint = 2131231033;
        public static final int notif_welcome_message_text = 2131230815;
        public static final int notif_welcome_message_title = 2131230862;
        public static final int open_source_license_desc = 2131230879;
        public static final int open_source_license_title = 2131230878;
        public static final int panic_mode_actions_label = 2131230907;
        public static final int panic_sms_body_without_url = 2131230918;
        public static final int panic_sms_exit_message = 2131230920;
        public static final int panic_sms_shutdown_message = 2131230919;
        public static final int panic_start_label = 2131230906;
        public static final int people_actionbar_title = 2131230866;
        public static final int people_list_add = 2131230894;
        public static final int permission_description = 2131230796;
        public static final int permission_label = 2131230797;
        public static final int place_delete_dialog_title = 2131230957;
        public static final int place_disable_dialog_title = 2131230955;
        public static final int place_list_add = 2131230893;
        public static final int place_setup_msg = 2131231037;
        public static final int place_spinner_hint = 2131230842;
        public static final int places_actionbar_title = 2131230887;
        public static final int places_address_title = 2131230950;
        public static final int places_delete_dialog_message = 2131230958;
        public static final int places_disable_dialog_message = 2131230956;
        public static final int places_file = 2131230755;
        public static final int places_location_sharing = 2131230761;
        public static final int places_setup_complete = 2131230756;
        public static final int places_setup_done_dialog_message = 2131230829;
        public static final int places_setup_welcome_desc = 2131230944;
        public static final int places_setup_welcome_desc_sec = 2131230890;
        public static final int places_setup_welcome_title = 2131230889;
        public static final int previous_media_volume = 2131230767;
        public static final int privacy_policy_consent_text = 2131230940;
        public static final int privacy_policy_description = 2131230938;
        public static final int privacy_policy_title = 2131230937;
        public static final int privacy_view_details = 2131230812;
        public static final int profile_name = 2131230748;
        public static final int profile_phone = 2131230749;
        public static final int profile_pic_file = 2131230750;
        public static final int searching_for_location = 2131230826;
        public static final int setting_about_title = 2131230877;
        public static final int setting_emergency_mode_title = 2131230868;
        public static final int setting_messages_title = 2131230876;
        public static final int setting_notification_title = 2131230875;
        public static final int setting_people_title = 2131231041;
        public static final int setting_privacy_title = 2131230943;
        public static final int settings_actionbar_title = 2131230867;
        public static final int settings_active_sim_title = 2131230880;
        public static final int settings_auto_hide_summary = 2131230871;
        public static final int settings_auto_hide_title = 2131230872;
        public static final int settings_auto_sound_alarm_summary = 2131230873;
        public static final int settings_auto_sound_alarm_title = 2131230874;
        public static final int settings_automated_actions = 2131230774;
        public static final int settings_automated_actions_title = 2131230821;
        public static final int settings_automatic_actions_alarm = 2131230822;
        public static final int settings_automatic_actions_call = 2131230823;
        public static final int settings_automatic_actions_none = 2131230824;
        public static final int settings_build_version = 2131230825;
        public static final int settings_call_authorities_summary = 2131230881;
        public static final int settings_emergency_message_sent_summary = 2131230818;
        public static final int settings_emergency_message_sent_title = 2131230817;
        public static final int settings_emergency_number_title = 2131230820;
        public static final int settings_hardware_key_summary = 2131230870;
        public static final int settings_hardware_key_title = 2131230869;
        public static final int settings_location_update_frequency_title = 2131230819;
        public static final int settings_notify_people = 2131230777;
        public static final int settings_notify_people_title = 2131231043;
        public static final int settings_people_always_ask = 2131231044;
        public static final int settings_people_auto_notify = 2131231042;
        public static final int settings_people_never_notify = 2131231045;
        public static final int settings_roaming_summary = 2131230882;
        public static final int settings_roaming_title = 2131230883;
        public static final int setup_ask_for_help = 2131230851;
        public static final int setup_ask_help_desc = 2131230852;
        public static final int setup_contacts_for_location_sharing_header = 2131230828;
        public static final int setup_contacts_for_location_sharing_title = 2131230827;
        public static final int setup_contacts_type_name_hint = 2131230849;
        public static final int setup_done = 2131230803;
        public static final int setup_done_dialog_message = 2131230813;
        public static final int setup_done_dialog_title = 2131230855;
        public static final int setup_emergency_contact_header = 2131230788;
        public static final int setup_emergency_contact_tag = 2131230787;
        public static final int setup_emergency_contact_title = 2131230786;
        public static final int setup_emergency_contacts_header = 2131230782;
        public static final int setup_emergency_contacts_title = 2131230781;
        public static final int setup_emergency_mode_action_auto_dial = 2131230791;
        public static final int setup_emergency_mode_action_none = 2131230793;
        public static final int setup_emergency_mode_action_sound_alarm = 2131230792;
        public static final int setup_emergency_mode_actions_footer = 2131230809;
        public static final int setup_emergency_mode_actions_header = 2131230790;
        public static final int setup_emergency_mode_actions_title = 2131230789;
        public static final int setup_get_started = 2131230798;
        public static final int setup_i_agree = 2131230800;
        public static final int setup_local_emergency_number_header = 2131230785;
        public static final int setup_local_emergency_services_number_tag = 2131230784;
        public static final int setup_local_emergency_services_number_title = 2131230783;
        public static final int setup_next = 2131230801;
        public static final int setup_not_now = 2131230799;
        public static final int setup_places_button = 2131230904;
        public static final int setup_places_desc = 2131230905;
        public static final int setup_places_header = 2131230892;
        public static final int setup_places_header_2 = 2131230902;
        public static final int setup_places_header_3 = 2131230903;
        public static final int setup_places_title = 2131230891;
        public static final int setup_places_title_2 = 2131230901;
        public static final int setup_previous = 2131230802;
        public static final int setup_profile_checker_desc = 2131230816;
        public static final int setup_share_loc_desc = 2131230806;
        public static final int setup_share_loc_title = 2131230805;
        public static final int setup_user_agreement_desc = 2131230808;
        public static final int setup_user_agreement_title = 2131230807;
        public static final int setup_user_contacts_header = 2131230780;
        public static final int setup_user_contacts_title = 2131230779;
        public static final int setup_user_name_hint = 2131230848;
        public static final int setup_user_phone_hint = 2131230847;
        public static final int setup_user_profile_header = 2131230846;
        public static final int setup_user_profile_title = 2131230845;
        public static final int setup_welcome_title = 2131230804;
        public static final int share_my_loc = 2131230947;
        public static final int sms_app_signature_no_time = 2131231020;
        public static final int sms_body_meet_me = 2131230832;
        public static final int sms_cancel_emergency_mode = 2131231032;
        public static final int sms_cancel_follow_me = 2131231030;
        public static final int sms_cancel_meet_me = 2131231027;
        public static final int sms_emergency_mode = 2131231031;
        public static final int sms_error_notif_generic = 2131230925;
        public static final int sms_error_notif_no_service = 2131230924;
        public static final int sms_follow_me = 2131231028;
        public static final int sms_from_motorola_alert = 2131231026;
        public static final int sms_from_motorola_alert_at = 2131231024;
        public static final int sms_i_am_at = 2131231029;
        public static final int sms_invitation_text = 2131231023;
        public static final int sms_meet_me = 2131231025;
        public static final int sound_alarm_message = 2131230834;
        public static final int status_bar_footer_text = 2131230776;
        public static final int stay_connected = 2131230962;
        public static final int str_emergency = 2131230830;
        public static final int str_emergency_mode_description = 2131230831;
        public static final int str_meeting_loc = 2131230911;
        public static final int str_msg_text = 2131230910;
        public static final int str_recipients = 2131230912;
        public static final int time_label = 2131230908;
        public static final int topic_key = 2131230762;
        public static final int turnoff_app_dialog_message = 2131230839;
        public static final int turnoff_app_dialog_title = 2131230941;
        public static final int unknown = 2131230850;
        public static final int unshare_my_loc = 2131230840;
        public static final int user_contacts_header = 2131230864;
        public static final int user_profile_actionbar_title = 2131230865;
        public static final int user_profile_header = 2131230863;
    }
    
    public static final class style {
        public static final int ActionBarText = 2131558438;
        public static final int AddressText = 2131558413;
        public static final int AddressTitle = 2131558433;
        public static final int AppTheme = 2131558400;
        public static final int BodyGuardActionBarStyle = 2131558437;
        public static final int BodyguardRadioButtonStyle = 2131558441;
        public static final int CancelButtonText = 2131558429;
        public static final int CheckboxText = 2131558421;
        public static final int ContactListInfo = 2131558417;
        public static final int ContactListName = 2131558414;
        public static final int ContactListSuggestionInfo = 2131558418;
        public static final int ContactListSuggestionName = 2131558416;
        public static final int DashboardActionText = 2131558420;
        public static final int DashboardTitle = 2131558440;
        public static final int DrawerElementText = 2131558424;
        public static final int DrawerItemBoldText = 2131558425;
        public static final int EmergencyTitle = 2131558439;
        public static final int FrequencyTextTitle = 2131558444;
        public static final int GeoRadiusHint = 2131558427;
        public static final int HelpScreenDescText = 2131558405;
        public static final int HelpScreenSampleMessageDesc = 2131558408;
        public static final int HelpScreenSampleMessageHeader = 2131558407;
        public static final int HelpScreenSubTitleOrange = 2131558406;
        public static final int HelpScreenTitleTextOrange = 2131558404;
        public static final int LocStatusInfo = 2131558436;
        public static final int MotoPrivacyPolicyLink = 2131558430;
        public static final int PanicModalTitleText = 2131558445;
        public static final int PanicScreenLabel = 2131558428;
        public static final int PlaceListHolder = 2131558415;
        public static final int PlacesDoneDialogButton = 2131558434;
        public static final int PlacesSetupButton = 2131558446;
        public static final int PlacesSpinnerText = 2131558432;
        public static final int ProfileDrawerElementText = 2131558426;
        public static final int SetupActionText = 2131558401;
        public static final int SetupDoneDialogButton = 2131558423;
        public static final int SetupPrivacyMoreLink = 2131558422;
        public static final int SetupScreenActionText = 2131558419;
        public static final int SetupScreenDescText = 2131558409;
        public static final int SetupScreenDescTextBlack = 2131558410;
        public static final int SetupScreenDescTextWhite = 2131558411;
        public static final int SetupScreenTitleText = 2131558402;
        public static final int SetupScreenTitleTextOrange = 2131558403;
        public static final int SpinnerHint = 2131558431;
        public static final int StatusBarTitle = 2131558435;
        public static final int UserInfoText = 2131558412;
        public static final int loc_tip_text = 2131558443;
        public static final int panic_dialog_button_text = 2131558442;
    }
    
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AdsAttrs_adSize com.motorola.bodyguard:adSize}</code></td><td></td></tr>
           <tr><td><code>{@link #AdsAttrs_adSizes com.motorola.bodyguard:adSizes}</code></td><td></td></tr>
           <tr><td><code>{@link #AdsAttrs_adUnitId com.motorola.bodyguard:adUnitId}</code></td><td></td></tr>
           </table>
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adSizes
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.

          @attr name com.motorola.bodyguard:adSize
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.

          @attr name com.motorola.bodyguard:adSizes
        */
        public static final int AdsAttrs_adSizes = 1;
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.


          @attr name com.motorola.bodyguard:adUnitId
        */
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes that can be used with a MapAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #MapAttrs_cameraBearing com.motorola.bodyguard:cameraBearing}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLat com.motorola.bodyguard:cameraTargetLat}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLng com.motorola.bodyguard:cameraTargetLng}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTilt com.motorola.bodyguard:cameraTilt}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraZoom com.motorola.bodyguard:cameraZoom}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_mapType com.motorola.bodyguard:mapType}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiCompass com.motorola.bodyguard:uiCompass}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiRotateGestures com.motorola.bodyguard:uiRotateGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiScrollGestures com.motorola.bodyguard:uiScrollGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiTiltGestures com.motorola.bodyguard:uiTiltGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomControls com.motorola.bodyguard:uiZoomControls}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomGestures com.motorola.bodyguard:uiZoomGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_useViewLifecycle com.motorola.bodyguard:useViewLifecycle}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_zOrderOnTop com.motorola.bodyguard:zOrderOnTop}</code></td><td></td></tr>
           </table>
           @see #MapAttrs_cameraBearing
           @see #MapAttrs_cameraTargetLat
           @see #MapAttrs_cameraTargetLng
           @see #MapAttrs_cameraTilt
           @see #MapAttrs_cameraZoom
           @see #MapAttrs_mapType
           @see #MapAttrs_uiCompass
           @see #MapAttrs_uiRotateGestures
           @see #MapAttrs_uiScrollGestures
           @see #MapAttrs_uiTiltGestures
           @see #MapAttrs_uiZoomControls
           @see #MapAttrs_uiZoomGestures
           @see #MapAttrs_useViewLifecycle
           @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010
        };
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.motorola.bodyguard:cameraBearing
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.motorola.bodyguard:cameraTargetLat
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.motorola.bodyguard:cameraTargetLng
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.motorola.bodyguard:cameraTilt
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.motorola.bodyguard:cameraZoom
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.motorola.bodyguard:mapType
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.motorola.bodyguard:uiCompass
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.motorola.bodyguard:uiRotateGestures
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.motorola.bodyguard:uiScrollGestures
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.motorola.bodyguard:uiTiltGestures
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.motorola.bodyguard:uiZoomControls
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.motorola.bodyguard:uiZoomGestures
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.motorola.bodyguard:useViewLifecycle
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>This symbol is the offset where the {@link com.motorola.bodyguard.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.motorola.bodyguard:zOrderOnTop
        */
        public static final int MapAttrs_zOrderOnTop = 13;
    }
    
    public static final class xml {
        public static final int action_text_selector = 2130968576;
        public static final int analytics = 2130968577;
        public static final int bodyguard_settings_prefs = 2130968578;
        public static final int drawer_text_selector = 2130968579;
    }
}
