package com.belrenor.sdk;

public final class R {
  private R() {}

  public static final class color {
    public static final int sdm_color_40000000 = 2131100994;

    public static final int sdm_color_73000000 = 2131100995;

    public static final int sdm_color_99000000 = 2131100996;

    public static final int sdm_color_999999 = 2131100997;

    public static final int sdm_color_cccccc = 2131100998;

    public static final int sdm_color_confirm_dialog_continue = 2131100999;

    public static final int sdm_color_confirm_dialog_line = 2131101000;

    public static final int sdm_color_cta_text = 2131101001;

    public static final int sdm_color_d9ffffff = 2131101002;

    public static final int sdm_color_ff000000 = 2131101003;

    public static final int sdm_color_red_packet_glod = 2131101004;

    public static final int sdm_color_red_packet_glod2 = 2131101005;

    public static final int sdm_color_reload_button = 2131101006;

    public static final int sdm_color_spread = 2131101007;

    public static final int sdm_confirm_dialog_0244e5 = 2131101008;

    public static final int sdm_confirm_dialog_cccccc = 2131101009;

    public static final int sdm_confirm_dialog_d8d8d8 = 2131101010;

    public static final int sdm_confirm_dialog_d9000000 = 2131101011;

    public static final int sdm_dailog_background_color = 2131101012;

    public static final int sdm_splash_background_color = 2131101013;

    public static final int sdm_splash_cta_color_single = 2131101014;

    private color() {}
  }

  public static final class dimen {
    public static final int sdm_confirm_dialog_btn_height = 2131166087;

    public static final int sdm_confirm_dialog_margin = 2131166088;

    public static final int sdm_confirm_dialog_text_size_large = 2131166089;

    public static final int sdm_confirm_dialog_text_size_normal = 2131166090;

    public static final int sdm_myoffer_ad_choice_margin_bottom = 2131166091;

    public static final int sdm_myoffer_ad_choice_margin_right = 2131166092;

    public static final int sdm_myoffer_ad_choice_margin_right_media_view = 2131166093;

    public static final int sdm_myoffer_banner_ad_logo_height = 2131166094;

    public static final int sdm_myoffer_banner_ad_logo_height_l = 2131166095;

    public static final int sdm_myoffer_banner_ad_logo_height_s = 2131166096;

    public static final int sdm_myoffer_banner_ad_logo_height_xs = 2131166097;

    public static final int sdm_myoffer_banner_ad_logo_width = 2131166098;

    public static final int sdm_myoffer_banner_ad_logo_width_l = 2131166099;

    public static final int sdm_myoffer_banner_ad_logo_width_s = 2131166100;

    public static final int sdm_myoffer_banner_ad_logo_width_xs = 2131166101;

    public static final int sdm_myoffer_half_screen_button_size = 2131166102;

    public static final int sdm_myoffer_half_screen_desc_size_landscape = 2131166103;

    public static final int sdm_myoffer_half_screen_desc_size_portrait = 2131166104;

    public static final int sdm_myoffer_half_screen_feedback_button_padding_left_right = 2131166105;

    public static final int sdm_myoffer_half_screen_feedback_button_padding_top_bottom = 2131166106;

    public static final int sdm_myoffer_half_screen_icon_size = 2131166107;

    public static final int sdm_myoffer_half_screen_title_size_landscape = 2131166108;

    public static final int sdm_myoffer_half_screen_title_size_portrait = 2131166109;

    public static final int sdm_myoffer_landscape_banner_cta_max_width = 2131166110;

    public static final int sdm_myoffer_landscape_banner_cta_padding_horizontal = 2131166111;

    public static final int sdm_myoffer_normal_ad_logo_height = 2131166112;

    public static final int sdm_myoffer_normal_ad_logo_width = 2131166113;

    public static final int sdm_myoffer_panel_text_size_large = 2131166114;

    public static final int sdm_myoffer_panel_text_size_middle = 2131166115;

    public static final int sdm_myoffer_panel_text_size_small = 2131166116;

    public static final int sdm_myoffer_splash_cta_height = 2131166117;

    public static final int sdm_myoffer_splash_cta_padding_horizontal = 2131166118;

    public static final int sdm_myoffer_splash_cta_padding_horizontal_v2 = 2131166119;

    public static final int sdm_myoffer_splash_cta_text_size = 2131166120;

    public static final int sdm_myoffer_spread_max_distance_large = 2131166121;

    public static final int sdm_myoffer_spread_max_distance_normal = 2131166122;

    public static final int sdm_myoffer_template_margin_bottom = 2131166123;

    public static final int sdm_myoffer_template_margin_white = 2131166124;

    private dimen() {}
  }

  public static final class drawable {
    public static final int sdm_browser_close_icon = 2131233005;

    public static final int sdm_browser_left_icon = 2131233006;

    public static final int sdm_browser_refresh_icon = 2131233007;

    public static final int sdm_browser_right_icon = 2131233008;

    public static final int sdm_browser_unleft_icon = 2131233009;

    public static final int sdm_browser_unright_icon = 2131233010;

    public static final int sdm_confirm_dialog_btn_cta = 2131233011;

    public static final int sdm_core_blue_corner_button_bg = 2131233012;

    public static final int sdm_core_icon_close = 2131233013;

    public static final int sdm_core_loading = 2131233014;

    public static final int sdm_core_warn_icon = 2131233015;

    public static final int sdm_interaction_arrow_hor = 2131233016;

    public static final int sdm_interaction_arrow_up = 2131233017;

    public static final int sdm_interaction_arrow_vert = 2131233018;

    public static final int sdm_interaction_gesture = 2131233019;

    public static final int sdm_interaction_swipe_tv_bg = 2131233020;

    public static final int sdm_interaction_twist_icon = 2131233021;

    public static final int sdm_interaction_twist_left_arrow = 2131233022;

    public static final int sdm_interaction_twist_right_arrow = 2131233023;

    public static final int sdm_myoffer_ad_logo = 2131233024;

    public static final int sdm_myoffer_ad_logo_default = 2131233025;

    public static final int sdm_myoffer_arrow_down_v2 = 2131233026;

    public static final int sdm_myoffer_arrow_up = 2131233027;

    public static final int sdm_myoffer_banner_close = 2131233028;

    public static final int sdm_myoffer_base_close_icon = 2131233029;

    public static final int sdm_myoffer_base_skip_icon = 2131233030;

    public static final int sdm_myoffer_bg_ambience_border = 2131233031;

    public static final int sdm_myoffer_bg_banner = 2131233032;

    public static final int sdm_myoffer_bg_banner_ad_choice = 2131233033;

    public static final int sdm_myoffer_bg_banner_native = 2131233034;

    public static final int sdm_myoffer_bg_bottom_banner = 2131233035;

    public static final int sdm_myoffer_bg_btn_cta_banner = 2131233036;

    public static final int sdm_myoffer_bg_btn_cta_banner_radius_24 = 2131233037;

    public static final int sdm_myoffer_bg_btn_player_action_36 = 2131233038;

    public static final int sdm_myoffer_bg_button_radius_12 = 2131233039;

    public static final int sdm_myoffer_bg_button_round_border_white = 2131233040;

    public static final int sdm_myoffer_bg_circle_white = 2131233041;

    public static final int sdm_myoffer_bg_feedback_button = 2131233042;

    public static final int sdm_myoffer_bg_feedback_dialog = 2131233043;

    public static final int sdm_myoffer_bg_feedback_submit = 2131233044;

    public static final int sdm_myoffer_bg_feedback_submit_normal = 2131233045;

    public static final int sdm_myoffer_bg_feedback_submit_pressed = 2131233046;

    public static final int sdm_myoffer_bg_feedback_textview = 2131233047;

    public static final int sdm_myoffer_bg_feedback_textview_color = 2131233048;

    public static final int sdm_myoffer_bg_feedback_textview_cta_color = 2131233049;

    public static final int sdm_myoffer_bg_feedback_textview_normal = 2131233050;

    public static final int sdm_myoffer_bg_feedback_textview_pressed = 2131233051;

    public static final int sdm_myoffer_bg_red_radius_4 = 2131233052;

    public static final int sdm_myoffer_bg_shake_border_thumb = 2131233053;

    public static final int sdm_myoffer_bg_shake_native_border_thumb = 2131233054;

    public static final int sdm_myoffer_bg_shake_thumb_hint = 2131233055;

    public static final int sdm_myoffer_bg_single_pic_splash_shake = 2131233056;

    public static final int sdm_myoffer_bg_splash_bottom = 2131233057;

    public static final int sdm_myoffer_bg_splash_card_bottom = 2131233058;

    public static final int sdm_myoffer_bg_splash_card_cta = 2131233059;

    public static final int sdm_myoffer_bg_splash_card_top = 2131233060;

    public static final int sdm_myoffer_bg_white_radius_14 = 2131233061;

    public static final int sdm_myoffer_close_icon = 2131233062;

    public static final int sdm_myoffer_dash_white_line = 2131233063;

    public static final int sdm_myoffer_feedback_dialog_close = 2131233064;

    public static final int sdm_myoffer_feedback_icon = 2131233065;

    public static final int sdm_myoffer_finger_white_v1 = 2131233066;

    public static final int sdm_myoffer_g2c_fullori_bg = 2131233067;

    public static final int sdm_myoffer_g2c_fullori_corner_bg = 2131233068;

    public static final int sdm_myoffer_g2c_fullori_finger = 2131233069;

    public static final int sdm_myoffer_g2c_gesture_arrow = 2131233070;

    public static final int sdm_myoffer_g2c_gesture_bg = 2131233071;

    public static final int sdm_myoffer_g2c_gift_chop = 2131233072;

    public static final int sdm_myoffer_g2c_jump_confirm_bg = 2131233073;

    public static final int sdm_myoffer_g2c_jump_confirm_cta_bg = 2131233074;

    public static final int sdm_myoffer_g2c_lucky_bag_arrow = 2131233075;

    public static final int sdm_myoffer_g2c_lucky_bag_mask = 2131233076;

    public static final int sdm_myoffer_g2c_question_dialog_bg = 2131233077;

    public static final int sdm_myoffer_g2c_question_dialog_cta_bg = 2131233078;

    public static final int sdm_myoffer_g2c_seek_bar_bg = 2131233079;

    public static final int sdm_myoffer_g2c_slide_finger = 2131233080;

    public static final int sdm_myoffer_g2c_white_line = 2131233081;

    public static final int sdm_myoffer_g2c_white_line_2 = 2131233082;

    public static final int sdm_myoffer_g2c_white_point = 2131233083;

    public static final int sdm_myoffer_half_screen_bg_feedback_normal = 2131233084;

    public static final int sdm_myoffer_half_screen_bg_feedback_pressed = 2131233085;

    public static final int sdm_myoffer_icon_close_with_border = 2131233086;

    public static final int sdm_myoffer_icon_red_packet = 2131233087;

    public static final int sdm_myoffer_invalid_button_shape = 2131233088;

    public static final int sdm_myoffer_invalid_button_shape_radius_24 = 2131233089;

    public static final int sdm_myoffer_left_white_arrow = 2131233090;

    public static final int sdm_myoffer_letter_bottom = 2131233091;

    public static final int sdm_myoffer_loading = 2131233092;

    public static final int sdm_myoffer_mask_half_shadow_bg = 2131233093;

    public static final int sdm_myoffer_native_bg_desc = 2131233094;

    public static final int sdm_myoffer_open_icon_gold = 2131233095;

    public static final int sdm_myoffer_panel_textview_2 = 2131233096;

    public static final int sdm_myoffer_panel_textview_banner = 2131233097;

    public static final int sdm_myoffer_player_fail = 2131233098;

    public static final int sdm_myoffer_player_replay = 2131233099;

    public static final int sdm_myoffer_player_resume = 2131233100;

    public static final int sdm_myoffer_red_packet_bottom_half = 2131233101;

    public static final int sdm_myoffer_red_packet_cta_button = 2131233102;

    public static final int sdm_myoffer_red_packet_ec_bottom = 2131233103;

    public static final int sdm_myoffer_red_packet_ec_icon = 2131233104;

    public static final int sdm_myoffer_red_packet_frame1 = 2131233105;

    public static final int sdm_myoffer_red_packet_frame2 = 2131233106;

    public static final int sdm_myoffer_red_packet_frame3 = 2131233107;

    public static final int sdm_myoffer_red_packet_frame4 = 2131233108;

    public static final int sdm_myoffer_red_packet_frame5 = 2131233109;

    public static final int sdm_myoffer_red_packet_frame6 = 2131233110;

    public static final int sdm_myoffer_red_packet_receive_page_top = 2131233111;

    public static final int sdm_myoffer_reward_icon = 2131233112;

    public static final int sdm_myoffer_right_arrow = 2131233113;

    public static final int sdm_myoffer_rp_second_endcard_bg = 2131233114;

    public static final int sdm_myoffer_second_endcard_bg = 2131233115;

    public static final int sdm_myoffer_seek_bar_icon = 2131233116;

    public static final int sdm_myoffer_shake_icon = 2131233117;

    public static final int sdm_myoffer_skip_icon = 2131233118;

    public static final int sdm_myoffer_slide_up_arrow_1 = 2131233119;

    public static final int sdm_myoffer_slide_up_arrow_2 = 2131233120;

    public static final int sdm_myoffer_slide_up_arrow_3 = 2131233121;

    public static final int sdm_myoffer_splash_ad_label_bg = 2131233122;

    public static final int sdm_myoffer_splash_bg_info = 2131233123;

    public static final int sdm_myoffer_splash_bg_rectangle_btn_cta_asseblem = 2131233124;

    public static final int sdm_myoffer_splash_bg_rectangle_btn_cta_asseblem_minor = 2131233125;

    public static final int sdm_myoffer_splash_bg_rectangle_btn_cta_asseblem_minor_white = 2131233126;

    public static final int sdm_myoffer_splash_bg_rectangle_btn_cta_close_minor = 2131233127;

    public static final int sdm_myoffer_splash_bg_rectangle_btn_cta_close_minor_active = 2131233128;

    public static final int sdm_myoffer_splash_bg_shake_hint_text = 2131233129;

    public static final int sdm_myoffer_splash_bg_skip = 2131233130;

    public static final int sdm_myoffer_splash_star = 2131233131;

    public static final int sdm_myoffer_splash_star_gray = 2131233132;

    public static final int sdm_myoffer_video_mute_icon = 2131233133;

    public static final int sdm_myoffer_video_mute_icon_s = 2131233134;

    public static final int sdm_myoffer_video_mute_v2 = 2131233135;

    public static final int sdm_myoffer_video_no_mute_v2 = 2131233136;

    public static final int sdm_myoffer_webview_bg_reload_button = 2131233137;

    public static final int sdm_myoffer_webview_reload_icon = 2131233138;

    public static final int sdm_player_view_placeholder_icon = 2131233139;

    public static final int sdm_reward_tips_icon = 2131233140;

    public static final int sdm_reward_tips_icon_check = 2131233141;

    private drawable() {}
  }

  public static final class id {
    public static final int sdm_base_media_ad_close = 2131301472;

    public static final int sdm_base_media_view_content = 2131301473;

    public static final int sdm_confirm_dialog_center_line = 2131301474;

    public static final int sdm_confirm_dialog_center_line2 = 2131301475;

    public static final int sdm_confirm_dialog_container = 2131301476;

    public static final int sdm_confirm_dialog_desc = 2131301477;

    public static final int sdm_confirm_dialog_download_now = 2131301478;

    public static final int sdm_confirm_dialog_give_up = 2131301479;

    public static final int sdm_confirm_dialog_icon = 2131301480;

    public static final int sdm_confirm_dialog_permission_manage = 2131301481;

    public static final int sdm_confirm_dialog_privacy_agreement = 2131301482;

    public static final int sdm_confirm_dialog_publisher_name = 2131301483;

    public static final int sdm_confirm_dialog_title = 2131301484;

    public static final int sdm_confirm_dialog_version_name = 2131301485;

    public static final int sdm_iv_left = 2131301486;

    public static final int sdm_iv_left_01 = 2131301487;

    public static final int sdm_iv_left_02 = 2131301488;

    public static final int sdm_iv_left_03 = 2131301489;

    public static final int sdm_iv_left_04 = 2131301490;

    public static final int sdm_iv_left_bottom = 2131301491;

    public static final int sdm_iv_left_top = 2131301492;

    public static final int sdm_iv_right_01 = 2131301493;

    public static final int sdm_iv_right_02 = 2131301494;

    public static final int sdm_iv_right_03 = 2131301495;

    public static final int sdm_iv_right_bottom = 2131301496;

    public static final int sdm_iv_right_top = 2131301497;

    public static final int sdm_ll_title_desc = 2131301498;

    public static final int sdm_myoffer_ad_lable = 2131301499;

    public static final int sdm_myoffer_ad_local_logo = 2131301500;

    public static final int sdm_myoffer_ad_logo = 2131301501;

    public static final int sdm_myoffer_ad_logo_container = 2131301502;

    public static final int sdm_myoffer_banner_ad_desc = 2131301503;

    public static final int sdm_myoffer_banner_ad_from = 2131301504;

    public static final int sdm_myoffer_banner_ad_install_btn = 2131301505;

    public static final int sdm_myoffer_banner_ad_install_btn_container = 2131301506;

    public static final int sdm_myoffer_banner_ad_logo_container = 2131301507;

    public static final int sdm_myoffer_banner_ad_title = 2131301508;

    public static final int sdm_myoffer_banner_center_line = 2131301509;

    public static final int sdm_myoffer_banner_center_line2 = 2131301510;

    public static final int sdm_myoffer_banner_close = 2131301511;

    public static final int sdm_myoffer_banner_desc = 2131301512;

    public static final int sdm_myoffer_banner_icon = 2131301513;

    public static final int sdm_myoffer_banner_icon_container = 2131301514;

    public static final int sdm_myoffer_banner_root = 2131301515;

    public static final int sdm_myoffer_banner_self_ad_logo = 2131301516;

    public static final int sdm_myoffer_banner_self_ad_logo_label = 2131301517;

    public static final int sdm_myoffer_banner_template_view = 2131301518;

    public static final int sdm_myoffer_banner_view_for_anim_player_id = 2131301519;

    public static final int sdm_myoffer_banner_view_id = 2131301520;

    public static final int sdm_myoffer_banner_web = 2131301521;

    public static final int sdm_myoffer_btn_close_ch_id = 2131301522;

    public static final int sdm_myoffer_btn_close_header_view_id = 2131301523;

    public static final int sdm_myoffer_btn_close_id = 2131301524;

    public static final int sdm_myoffer_btn_countdown_close_id = 2131301525;

    public static final int sdm_myoffer_btn_mute_id = 2131301526;

    public static final int sdm_myoffer_button_group = 2131301527;

    public static final int sdm_myoffer_center_line = 2131301528;

    public static final int sdm_myoffer_center_line1 = 2131301529;

    public static final int sdm_myoffer_center_line2 = 2131301530;

    public static final int sdm_myoffer_center_line3 = 2131301531;

    public static final int sdm_myoffer_confirm_continue = 2131301532;

    public static final int sdm_myoffer_confirm_give_up = 2131301533;

    public static final int sdm_myoffer_confirm_line_1 = 2131301534;

    public static final int sdm_myoffer_confirm_line_2 = 2131301535;

    public static final int sdm_myoffer_confirm_msg = 2131301536;

    public static final int sdm_myoffer_count_down_view_id = 2131301537;

    public static final int sdm_myoffer_cta_button_major = 2131301538;

    public static final int sdm_myoffer_cta_button_minor = 2131301539;

    public static final int sdm_myoffer_disclaimer = 2131301540;

    public static final int sdm_myoffer_end_card_id = 2131301541;

    public static final int sdm_myoffer_feedback_container = 2131301542;

    public static final int sdm_myoffer_feedback_et = 2131301543;

    public static final int sdm_myoffer_feedback_iv_close = 2131301544;

    public static final int sdm_myoffer_feedback_ll_abnormal = 2131301545;

    public static final int sdm_myoffer_feedback_ll_id = 2131301546;

    public static final int sdm_myoffer_feedback_ll_nobg_id = 2131301547;

    public static final int sdm_myoffer_feedback_ll_report_ad_1 = 2131301548;

    public static final int sdm_myoffer_feedback_ll_report_ad_2 = 2131301549;

    public static final int sdm_myoffer_feedback_privacy_web_container = 2131301550;

    public static final int sdm_myoffer_feedback_tv_1 = 2131301551;

    public static final int sdm_myoffer_feedback_tv_2 = 2131301552;

    public static final int sdm_myoffer_feedback_tv_3 = 2131301553;

    public static final int sdm_myoffer_feedback_tv_4 = 2131301554;

    public static final int sdm_myoffer_feedback_tv_5 = 2131301555;

    public static final int sdm_myoffer_feedback_tv_6 = 2131301556;

    public static final int sdm_myoffer_feedback_tv_7 = 2131301557;

    public static final int sdm_myoffer_feedback_tv_8 = 2131301558;

    public static final int sdm_myoffer_feedback_tv_9 = 2131301559;

    public static final int sdm_myoffer_feedback_tv_abnormal = 2131301560;

    public static final int sdm_myoffer_feedback_tv_commit = 2131301561;

    public static final int sdm_myoffer_feedback_tv_other_suggestion = 2131301562;

    public static final int sdm_myoffer_feedback_tv_report_ad = 2131301563;

    public static final int sdm_myoffer_feedback_tv_title = 2131301564;

    public static final int sdm_myoffer_fl_invalid_btn = 2131301565;

    public static final int sdm_myoffer_four_element_container = 2131301566;

    public static final int sdm_myoffer_four_element_container_bg = 2131301567;

    public static final int sdm_myoffer_four_element_container_subinfo = 2131301568;

    public static final int sdm_myoffer_full_screen_top_banner_cta = 2131301569;

    public static final int sdm_myoffer_full_screen_top_banner_desc = 2131301570;

    public static final int sdm_myoffer_full_screen_top_banner_icon = 2131301571;

    public static final int sdm_myoffer_full_screen_top_banner_title = 2131301572;

    public static final int sdm_myoffer_full_screen_view_id = 2131301573;

    public static final int sdm_myoffer_function_manage = 2131301574;

    public static final int sdm_myoffer_g2c_click_text = 2131301575;

    public static final int sdm_myoffer_g2c_ct_cta = 2131301576;

    public static final int sdm_myoffer_g2c_ct_min = 2131301577;

    public static final int sdm_myoffer_g2c_ct_sec = 2131301578;

    public static final int sdm_myoffer_g2c_fullori_bg = 2131301579;

    public static final int sdm_myoffer_g2c_fullori_container = 2131301580;

    public static final int sdm_myoffer_g2c_fullori_finger = 2131301581;

    public static final int sdm_myoffer_g2c_fullori_text = 2131301582;

    public static final int sdm_myoffer_g2c_gift_chop = 2131301583;

    public static final int sdm_myoffer_g2c_gift_group = 2131301584;

    public static final int sdm_myoffer_g2c_hint_text = 2131301585;

    public static final int sdm_myoffer_g2c_item_close_iv = 2131301586;

    public static final int sdm_myoffer_g2c_item_container = 2131301587;

    public static final int sdm_myoffer_g2c_item_finger = 2131301588;

    public static final int sdm_myoffer_g2c_item_g2c_finger = 2131301589;

    public static final int sdm_myoffer_g2c_item_g2c_fingerview = 2131301590;

    public static final int sdm_myoffer_g2c_item_gift_icon = 2131301591;

    public static final int sdm_myoffer_g2c_item_line = 2131301592;

    public static final int sdm_myoffer_g2c_item_lucky_bag_icon = 2131301593;

    public static final int sdm_myoffer_g2c_item_lucky_bag_iv = 2131301594;

    public static final int sdm_myoffer_g2c_item_lucky_bag_mask_iv = 2131301595;

    public static final int sdm_myoffer_g2c_item_point = 2131301596;

    public static final int sdm_myoffer_g2c_item_ribbon = 2131301597;

    public static final int sdm_myoffer_g2c_jump_confirm_ignore = 2131301598;

    public static final int sdm_myoffer_g2c_picvertify = 2131301599;

    public static final int sdm_myoffer_g2c_picvertify_seekbar = 2131301600;

    public static final int sdm_myoffer_g2c_question_answer1 = 2131301601;

    public static final int sdm_myoffer_g2c_question_answer2 = 2131301602;

    public static final int sdm_myoffer_g2c_question_title = 2131301603;

    public static final int sdm_myoffer_g2c_slide_finger = 2131301604;

    public static final int sdm_myoffer_g2c_slide_hint = 2131301605;

    public static final int sdm_myoffer_g2c_white_line = 2131301606;

    public static final int sdm_myoffer_guide2click_container = 2131301607;

    public static final int sdm_myoffer_guide2click_mask = 2131301608;

    public static final int sdm_myoffer_guide_to_click_finger = 2131301609;

    public static final int sdm_myoffer_guide_to_click_hint = 2131301610;

    public static final int sdm_myoffer_half_screen_view_id = 2131301611;

    public static final int sdm_myoffer_header_panel_view_id = 2131301612;

    public static final int sdm_myoffer_img_red_packet_header = 2131301613;

    public static final int sdm_myoffer_include_4_element = 2131301614;

    public static final int sdm_myoffer_include_invalid_button_full_screen = 2131301615;

    public static final int sdm_myoffer_inctask_answer_hint = 2131301616;

    public static final int sdm_myoffer_inctask_answer_right = 2131301617;

    public static final int sdm_myoffer_inctask_answer_wrong = 2131301618;

    public static final int sdm_myoffer_inctask_close_view = 2131301619;

    public static final int sdm_myoffer_inctask_container = 2131301620;

    public static final int sdm_myoffer_inctask_cta = 2131301621;

    public static final int sdm_myoffer_inctask_desc = 2131301622;

    public static final int sdm_myoffer_inctask_icon = 2131301623;

    public static final int sdm_myoffer_inctask_right_hint = 2131301624;

    public static final int sdm_myoffer_inctask_subtitle = 2131301625;

    public static final int sdm_myoffer_inctask_title = 2131301626;

    public static final int sdm_myoffer_invalid_btn = 2131301627;

    public static final int sdm_myoffer_iv_banner_icon = 2131301628;

    public static final int sdm_myoffer_letter_icon = 2131301629;

    public static final int sdm_myoffer_letter_top = 2131301630;

    public static final int sdm_myoffer_ll_ad_mute = 2131301631;

    public static final int sdm_myoffer_ll_jump_confirm_container = 2131301632;

    public static final int sdm_myoffer_ll_red_packet_price = 2131301633;

    public static final int sdm_myoffer_ll_title_desc_container = 2131301634;

    public static final int sdm_myoffer_ll_top_content = 2131301635;

    public static final int sdm_myoffer_loading_id = 2131301636;

    public static final int sdm_myoffer_main_resouce_container = 2131301637;

    public static final int sdm_myoffer_media_ad_bg_blur = 2131301638;

    public static final int sdm_myoffer_media_ad_container = 2131301639;

    public static final int sdm_myoffer_media_ad_cta = 2131301640;

    public static final int sdm_myoffer_media_ad_cta_container = 2131301641;

    public static final int sdm_myoffer_media_ad_icon = 2131301642;

    public static final int sdm_myoffer_media_ad_main_image = 2131301643;

    public static final int sdm_myoffer_media_ad_main_image_container = 2131301644;

    public static final int sdm_myoffer_media_ad_simple_player_view_no_g2c = 2131301645;

    public static final int sdm_myoffer_media_ad_video_player = 2131301646;

    public static final int sdm_myoffer_panel_cta_layout = 2131301647;

    public static final int sdm_myoffer_panel_view_blank = 2131301648;

    public static final int sdm_myoffer_permission_manage = 2131301649;

    public static final int sdm_myoffer_player_view_container_id = 2131301650;

    public static final int sdm_myoffer_player_view_cover_icon_id = 2131301651;

    public static final int sdm_myoffer_player_view_cover_img_id = 2131301652;

    public static final int sdm_myoffer_player_view_fail_id = 2131301653;

    public static final int sdm_myoffer_player_view_id = 2131301654;

    public static final int sdm_myoffer_player_view_progress_bar_id = 2131301655;

    public static final int sdm_myoffer_player_view_replay_img_id = 2131301656;

    public static final int sdm_myoffer_player_view_resume_img_id = 2131301657;

    public static final int sdm_myoffer_privacy_agreement = 2131301658;

    public static final int sdm_myoffer_publisher_name = 2131301659;

    public static final int sdm_myoffer_red_packet_ad_bless = 2131301660;

    public static final int sdm_myoffer_red_packet_ad_bless_2 = 2131301661;

    public static final int sdm_myoffer_red_packet_ad_hint_link = 2131301662;

    public static final int sdm_myoffer_red_packet_ad_icon = 2131301663;

    public static final int sdm_myoffer_red_packet_ad_icon_2 = 2131301664;

    public static final int sdm_myoffer_red_packet_ad_title = 2131301665;

    public static final int sdm_myoffer_red_packet_ad_title_2 = 2131301666;

    public static final int sdm_myoffer_red_packet_anim_open_icon = 2131301667;

    public static final int sdm_myoffer_red_packet_cover = 2131301668;

    public static final int sdm_myoffer_red_packet_cta = 2131301669;

    public static final int sdm_myoffer_red_packet_half_bottombg = 2131301670;

    public static final int sdm_myoffer_red_packet_half_topbg = 2131301671;

    public static final int sdm_myoffer_red_packet_open_icon = 2131301672;

    public static final int sdm_myoffer_red_packet_receive_page = 2131301673;

    public static final int sdm_myoffer_rl = 2131301674;

    public static final int sdm_myoffer_rl_root = 2131301675;

    public static final int sdm_myoffer_rl_title = 2131301676;

    public static final int sdm_myoffer_second_ec_ad_desc = 2131301677;

    public static final int sdm_myoffer_second_ec_ad_icon = 2131301678;

    public static final int sdm_myoffer_second_ec_ad_poster = 2131301679;

    public static final int sdm_myoffer_second_ec_ad_title = 2131301680;

    public static final int sdm_myoffer_second_ec_container = 2131301681;

    public static final int sdm_myoffer_second_ec_cta = 2131301682;

    public static final int sdm_myoffer_shake_border_view = 2131301683;

    public static final int sdm_myoffer_shake_hint_text = 2131301684;

    public static final int sdm_myoffer_shake_text_hint_img = 2131301685;

    public static final int sdm_myoffer_shake_text_hint_title = 2131301686;

    public static final int sdm_myoffer_simple_background = 2131301687;

    public static final int sdm_myoffer_simple_main_image = 2131301688;

    public static final int sdm_myoffer_special_cancel_text = 2131301689;

    public static final int sdm_myoffer_special_countdown_text = 2131301690;

    public static final int sdm_myoffer_splash_ad_bottom_bg = 2131301691;

    public static final int sdm_myoffer_splash_ad_bottom_container = 2131301692;

    public static final int sdm_myoffer_splash_ad_bottom_slide_hint = 2131301693;

    public static final int sdm_myoffer_splash_ad_bottom_slide_icon = 2131301694;

    public static final int sdm_myoffer_splash_ad_bottom_slide_title = 2131301695;

    public static final int sdm_myoffer_splash_ad_content_image_area = 2131301696;

    public static final int sdm_myoffer_splash_ad_cta_layout = 2131301697;

    public static final int sdm_myoffer_splash_ad_lable = 2131301698;

    public static final int sdm_myoffer_splash_ad_lable_area = 2131301699;

    public static final int sdm_myoffer_splash_ad_title = 2131301700;

    public static final int sdm_myoffer_splash_ambience_bg = 2131301701;

    public static final int sdm_myoffer_splash_bg = 2131301702;

    public static final int sdm_myoffer_splash_cta_shake = 2131301703;

    public static final int sdm_myoffer_splash_cta_text = 2131301704;

    public static final int sdm_myoffer_splash_desc = 2131301705;

    public static final int sdm_myoffer_splash_endcard_count_down_text = 2131301706;

    public static final int sdm_myoffer_splash_endcard_cta = 2131301707;

    public static final int sdm_myoffer_splash_endcard_desc = 2131301708;

    public static final int sdm_myoffer_splash_endcard_header_container = 2131301709;

    public static final int sdm_myoffer_splash_endcard_icon = 2131301710;

    public static final int sdm_myoffer_splash_endcard_shake_hint_text = 2131301711;

    public static final int sdm_myoffer_splash_endcard_title = 2131301712;

    public static final int sdm_myoffer_splash_endcard_top_bg = 2131301713;

    public static final int sdm_myoffer_splash_icon = 2131301714;

    public static final int sdm_myoffer_splash_root = 2131301715;

    public static final int sdm_myoffer_splash_shake_border_img = 2131301716;

    public static final int sdm_myoffer_splash_shake_hint_text = 2131301717;

    public static final int sdm_myoffer_splash_skip = 2131301718;

    public static final int sdm_myoffer_splash_skip_area = 2131301719;

    public static final int sdm_myoffer_splash_web = 2131301720;

    public static final int sdm_myoffer_template_bg_desc = 2131301721;

    public static final int sdm_myoffer_title_desc = 2131301722;

    public static final int sdm_myoffer_tv_banner_desc = 2131301723;

    public static final int sdm_myoffer_tv_banner_desc2 = 2131301724;

    public static final int sdm_myoffer_tv_banner_title = 2131301725;

    public static final int sdm_myoffer_tv_countdown_text = 2131301726;

    public static final int sdm_myoffer_tv_red_packet_number = 2131301727;

    public static final int sdm_myoffer_tv_reward_tips_icon_id = 2131301728;

    public static final int sdm_myoffer_tv_reward_tips_id = 2131301729;

    public static final int sdm_myoffer_tv_reward_tips_ll_id = 2131301730;

    public static final int sdm_myoffer_version_name = 2131301731;

    public static final int sdm_myoffer_wave_anim_image = 2131301732;

    public static final int sdm_myoffer_wave_anim_image2 = 2131301733;

    public static final int sdm_swipe_arrow_horizontal_full = 2131301734;

    public static final int sdm_swipe_arrow_vertical_full = 2131301735;

    public static final int sdm_swipe_cross_horizontal_full = 2131301736;

    public static final int sdm_swipe_cross_vertical_full = 2131301737;

    public static final int sdm_swipe_finger_cross = 2131301738;

    public static final int sdm_swipe_finger_horizontal = 2131301739;

    public static final int sdm_swipe_finger_vertical = 2131301740;

    public static final int sdm_swipe_hint_text = 2131301741;

    public static final int sdm_swipe_interaction_host = 2131301742;

    public static final int sdm_swipe_stack_cross = 2131301743;

    public static final int sdm_swipe_stack_horizontal = 2131301744;

    public static final int sdm_swipe_stack_vertical = 2131301745;

    public static final int sdm_tv_splash_shake_hint_icon = 2131301746;

    public static final int sdm_tv_splash_shake_hint_text = 2131301747;

    public static final int sdm_tv_splash_shake_view_hint_text = 2131301748;

    public static final int sdm_tv_splash_shake_view_icon = 2131301749;

    public static final int sdm_twist_arrows_phone_row = 2131301750;

    public static final int sdm_twist_bottom_guide_container = 2131301751;

    public static final int sdm_twist_left_arrow = 2131301752;

    public static final int sdm_twist_main_title = 2131301753;

    public static final int sdm_twist_phone_icon = 2131301754;

    public static final int sdm_twist_right_arrow = 2131301755;

    public static final int sdm_twist_subtitle = 2131301756;

    public static final int sdm_twist_title_subtitle_column = 2131301757;

    public static final int sdm_web_load_fail_refresh = 2131301758;

    public static final int view_main = 2131302759;

    private id() {}
  }

  public static final class layout {
    public static final int sdm_base_myoffer_media_ad_view = 2131494380;

    public static final int sdm_confirm = 2131494381;

    public static final int sdm_myoffer_banner_ad_layout_300x250 = 2131494382;

    public static final int sdm_myoffer_banner_ad_layout_320x50 = 2131494383;

    public static final int sdm_myoffer_banner_ad_layout_320x90 = 2131494384;

    public static final int sdm_myoffer_banner_ad_layout_728x90 = 2131494385;

    public static final int sdm_myoffer_banner_ad_layout_no_main_res_320x90 = 2131494386;

    public static final int sdm_myoffer_banner_ad_layout_pure_picture = 2131494387;

    public static final int sdm_myoffer_banner_ad_layout_template = 2131494388;

    public static final int sdm_myoffer_banner_native_ad_layout_300x250 = 2131494389;

    public static final int sdm_myoffer_banner_native_ad_layout_320x50 = 2131494390;

    public static final int sdm_myoffer_banner_native_ad_layout_320x90 = 2131494391;

    public static final int sdm_myoffer_banner_native_ad_layout_728x90 = 2131494392;

    public static final int sdm_myoffer_banner_native_ad_layout_no_main_res_320x90 = 2131494393;

    public static final int sdm_myoffer_close_cta_button_layout = 2131494394;

    public static final int sdm_myoffer_close_header_view = 2131494395;

    public static final int sdm_myoffer_confirm_dialog = 2131494396;

    public static final int sdm_myoffer_cta_button_layout = 2131494397;

    public static final int sdm_myoffer_endcard_improve_red_packet = 2131494398;

    public static final int sdm_myoffer_endcard_improve_rp_second_endcard = 2131494399;

    public static final int sdm_myoffer_endcard_improve_second_endcard = 2131494400;

    public static final int sdm_myoffer_feedback = 2131494401;

    public static final int sdm_myoffer_feedback_button = 2131494402;

    public static final int sdm_myoffer_feedback_land = 2131494403;

    public static final int sdm_myoffer_full_screen = 2131494404;

    public static final int sdm_myoffer_full_screen_top_panel = 2131494405;

    public static final int sdm_myoffer_g2c_inner_count_down_view = 2131494406;

    public static final int sdm_myoffer_g2c_v2_chop_once = 2131494407;

    public static final int sdm_myoffer_g2c_v2_finger_slide_up = 2131494408;

    public static final int sdm_myoffer_g2c_v2_finger_slide_up_s = 2131494409;

    public static final int sdm_myoffer_g2c_v2_full_orientation = 2131494410;

    public static final int sdm_myoffer_g2c_v2_gesture = 2131494411;

    public static final int sdm_myoffer_g2c_v2_gesture_v2 = 2131494412;

    public static final int sdm_myoffer_g2c_v2_hint_text = 2131494413;

    public static final int sdm_myoffer_g2c_v2_jump_confirm = 2131494414;

    public static final int sdm_myoffer_g2c_v2_lucky_bag = 2131494415;

    public static final int sdm_myoffer_g2c_v2_pic_vertify = 2131494416;

    public static final int sdm_myoffer_g2c_v2_puzzle_v2 = 2131494417;

    public static final int sdm_myoffer_g2c_v2_question_dialog = 2131494418;

    public static final int sdm_myoffer_guide_to_click = 2131494419;

    public static final int sdm_myoffer_guide_to_click_v2 = 2131494420;

    public static final int sdm_myoffer_h5_template_half_screen = 2131494421;

    public static final int sdm_myoffer_h5_template_splash = 2131494422;

    public static final int sdm_myoffer_half_screen_empty_info = 2131494423;

    public static final int sdm_myoffer_half_screen_horizontal = 2131494424;

    public static final int sdm_myoffer_half_screen_letter_vertical = 2131494425;

    public static final int sdm_myoffer_half_screen_vertical = 2131494426;

    public static final int sdm_myoffer_include_4_element = 2131494427;

    public static final int sdm_myoffer_include_4_element_banner = 2131494428;

    public static final int sdm_myoffer_include_4_element_with_disclaimer = 2131494429;

    public static final int sdm_myoffer_include_4_element_with_feedback = 2131494430;

    public static final int sdm_myoffer_include_4_element_withbg = 2131494431;

    public static final int sdm_myoffer_include_banner_video_play_fail = 2131494432;

    public static final int sdm_myoffer_include_guide2click_container = 2131494433;

    public static final int sdm_myoffer_include_guide2click_mask = 2131494434;

    public static final int sdm_myoffer_include_invalid_button = 2131494435;

    public static final int sdm_myoffer_include_splash_ad_layout_ad_label = 2131494436;

    public static final int sdm_myoffer_include_splash_ad_layout_skip_area = 2131494437;

    public static final int sdm_myoffer_include_video_play_fail = 2131494438;

    public static final int sdm_myoffer_inctask_count_down_skip = 2131494439;

    public static final int sdm_myoffer_inctask_qa = 2131494440;

    public static final int sdm_myoffer_large_cta_button_layout = 2131494441;

    public static final int sdm_myoffer_letter_full_screen = 2131494442;

    public static final int sdm_myoffer_letter_top_layout = 2131494443;

    public static final int sdm_myoffer_media_ad_view = 2131494444;

    public static final int sdm_myoffer_native_player_view = 2131494445;

    public static final int sdm_myoffer_panel_view_bottom_banner = 2131494446;

    public static final int sdm_myoffer_panel_view_bottom_banner_without_icon = 2131494447;

    public static final int sdm_myoffer_panel_view_empty_info = 2131494448;

    public static final int sdm_myoffer_panel_view_endcard_horizontal_portrait = 2131494449;

    public static final int sdm_myoffer_panel_view_endcard_landscape = 2131494450;

    public static final int sdm_myoffer_panel_view_endcard_landscape_without_icon = 2131494451;

    public static final int sdm_myoffer_panel_view_endcard_portrait_without_icon = 2131494452;

    public static final int sdm_myoffer_panel_view_endcard_vertical_portrait = 2131494453;

    public static final int sdm_myoffer_panel_view_full_screen_empty_info = 2131494454;

    public static final int sdm_myoffer_panel_view_horizontal = 2131494455;

    public static final int sdm_myoffer_panel_view_horizontal_without_icon = 2131494456;

    public static final int sdm_myoffer_panel_view_letter = 2131494457;

    public static final int sdm_myoffer_panel_view_vertical = 2131494458;

    public static final int sdm_myoffer_panel_view_vertical_without_icon = 2131494459;

    public static final int sdm_myoffer_scale_first = 2131494460;

    public static final int sdm_myoffer_scale_second = 2131494461;

    public static final int sdm_myoffer_scale_third = 2131494462;

    public static final int sdm_myoffer_shake_border_thumb = 2131494463;

    public static final int sdm_myoffer_shake_native_border_thumb = 2131494464;

    public static final int sdm_myoffer_shake_text_hint = 2131494465;

    public static final int sdm_myoffer_shake_text_hint_splash = 2131494466;

    public static final int sdm_myoffer_shake_text_hint_splash_bottom = 2131494467;

    public static final int sdm_myoffer_shake_text_hint_white = 2131494468;

    public static final int sdm_myoffer_simple_guide_to_click = 2131494469;

    public static final int sdm_myoffer_simple_guide_to_click_cta = 2131494470;

    public static final int sdm_myoffer_simple_guide_to_click_s = 2131494471;

    public static final int sdm_myoffer_simple_media_ad_view = 2131494472;

    public static final int sdm_myoffer_simple_player_banner_media_ad_view = 2131494473;

    public static final int sdm_myoffer_simple_player_media_ad_view = 2131494474;

    public static final int sdm_myoffer_simple_player_no_g2c_media_ad_view = 2131494475;

    public static final int sdm_myoffer_special_note = 2131494476;

    public static final int sdm_myoffer_special_note_simple = 2131494477;

    public static final int sdm_myoffer_splash_ad_layout_asseblem_card_horizontal = 2131494478;

    public static final int sdm_myoffer_splash_ad_layout_asseblem_card_vertical = 2131494479;

    public static final int sdm_myoffer_splash_ad_layout_asseblem_vertical_land = 2131494480;

    public static final int sdm_myoffer_splash_ad_layout_asseblem_vertical_port = 2131494481;

    public static final int sdm_myoffer_splash_ad_layout_single_bottom_slide = 2131494482;

    public static final int sdm_myoffer_splash_ad_layout_single_land = 2131494483;

    public static final int sdm_myoffer_splash_ad_layout_single_port = 2131494484;

    public static final int sdm_myoffer_splash_endcard = 2131494485;

    public static final int sdm_myoffer_splash_shake_button = 2131494486;

    public static final int sdm_myoffer_splash_shake_hint_text = 2131494487;

    public static final int sdm_myoffer_template_left_image = 2131494488;

    public static final int sdm_myoffer_template_left_text = 2131494489;

    public static final int sdm_myoffer_template_text_float = 2131494490;

    public static final int sdm_myoffer_template_top_image = 2131494491;

    public static final int sdm_myoffer_template_top_text = 2131494492;

    public static final int sdm_myoffer_thirdparty_full_screen = 2131494493;

    public static final int sdm_myoffer_web_banner_ad_layout = 2131494494;

    public static final int sdm_myoffer_web_splash_ad_layout = 2131494495;

    public static final int sdm_swipe_g2c_v2_guide = 2131494496;

    public static final int sdm_twist_g2c_v2_guide = 2131494497;

    public static final int sdm_web_load_fail_refresh = 2131494498;

    private layout() {}
  }

  public static final class string {
    public static final int sdm_basead_ad_text = 2131757489;

    public static final int sdm_basead_click_empty = 2131757490;

    public static final int sdm_basead_click_fail = 2131757491;

    public static final int sdm_btn_cancel = 2131757492;

    public static final int sdm_btn_install = 2131757493;

    public static final int sdm_btn_install_tip = 2131757494;

    public static final int sdm_btn_open = 2131757495;

    public static final int sdm_btn_open_tip = 2131757496;

    public static final int sdm_confirm_dialog_application_desc = 2131757497;

    public static final int sdm_confirm_dialog_application_permission = 2131757498;

    public static final int sdm_confirm_dialog_download_now = 2131757499;

    public static final int sdm_confirm_dialog_give_up = 2131757500;

    public static final int sdm_confirm_dialog_install_give_up = 2131757501;

    public static final int sdm_confirm_dialog_privacy_agreement = 2131757502;

    public static final int sdm_confirm_dialog_publisher = 2131757503;

    public static final int sdm_confirm_dialog_version = 2131757504;

    public static final int sdm_cta_download_finished = 2131757505;

    public static final int sdm_cta_download_installed = 2131757506;

    public static final int sdm_cta_download_paused = 2131757507;

    public static final int sdm_cta_downloading = 2131757508;

    public static final int sdm_g2c_swipe_hint_text = 2131757509;

    public static final int sdm_g2c_twist_main_title = 2131757510;

    public static final int sdm_g2c_twist_subtitle = 2131757511;

    public static final int sdm_location_allow = 2131757512;

    public static final int sdm_location_ask_title = 2131757513;

    public static final int sdm_location_deny = 2131757514;

    public static final int sdm_myoffer_anim_reward_exit_confirm_continue = 2131757515;

    public static final int sdm_myoffer_anim_reward_exit_confirm_msg = 2131757516;

    public static final int sdm_myoffer_click_no_response = 2131757517;

    public static final int sdm_myoffer_confirm_msg = 2131757518;

    public static final int sdm_myoffer_continue = 2131757519;

    public static final int sdm_myoffer_count_down_finish_rewarded = 2131757520;

    public static final int sdm_myoffer_count_down_to_rewarded = 2131757521;

    public static final int sdm_myoffer_cta_install_now = 2131757522;

    public static final int sdm_myoffer_cta_learn_more = 2131757523;

    public static final int sdm_myoffer_feedback_abnormal = 2131757524;

    public static final int sdm_myoffer_feedback_black_white_screen = 2131757525;

    public static final int sdm_myoffer_feedback_can_not_close = 2131757526;

    public static final int sdm_myoffer_feedback_fraud_ads = 2131757527;

    public static final int sdm_myoffer_feedback_hint = 2131757528;

    public static final int sdm_myoffer_feedback_induce_click = 2131757529;

    public static final int sdm_myoffer_feedback_not_interesting = 2131757530;

    public static final int sdm_myoffer_feedback_plagiarism = 2131757531;

    public static final int sdm_myoffer_feedback_report = 2131757532;

    public static final int sdm_myoffer_feedback_submit = 2131757533;

    public static final int sdm_myoffer_feedback_suggestion = 2131757534;

    public static final int sdm_myoffer_feedback_text = 2131757535;

    public static final int sdm_myoffer_feedback_video_freeze = 2131757536;

    public static final int sdm_myoffer_feedback_violation_of_laws = 2131757537;

    public static final int sdm_myoffer_feedback_vulgar_porn = 2131757538;

    public static final int sdm_myoffer_g2c_chop_once_subtitle = 2131757539;

    public static final int sdm_myoffer_g2c_chop_once_title = 2131757540;

    public static final int sdm_myoffer_g2c_fuu_ori_hint = 2131757541;

    public static final int sdm_myoffer_g2c_fuu_ori_hint_small = 2131757542;

    public static final int sdm_myoffer_g2c_hint_text = 2131757543;

    public static final int sdm_myoffer_g2c_inner_ct_cta = 2131757544;

    public static final int sdm_myoffer_g2c_inner_ct_hint = 2131757545;

    public static final int sdm_myoffer_g2c_inner_ct_subtitle = 2131757546;

    public static final int sdm_myoffer_g2c_inner_ct_tile_end = 2131757547;

    public static final int sdm_myoffer_g2c_inner_ct_tile_start = 2131757548;

    public static final int sdm_myoffer_g2c_inner_ct_title = 2131757549;

    public static final int sdm_myoffer_g2c_jump_confirm_hint_text1 = 2131757550;

    public static final int sdm_myoffer_g2c_jump_confirm_hint_text2 = 2131757551;

    public static final int sdm_myoffer_g2c_jump_confirm_ignore = 2131757552;

    public static final int sdm_myoffer_g2c_lucky_bag_subtitle = 2131757553;

    public static final int sdm_myoffer_g2c_lucky_bag_title = 2131757554;

    public static final int sdm_myoffer_g2c_puzzle_v2_hint = 2131757555;

    public static final int sdm_myoffer_g2c_puzzle_v2_subtitle = 2131757556;

    public static final int sdm_myoffer_g2c_puzzle_v2_title = 2131757557;

    public static final int sdm_myoffer_g2c_question_dialog_default_answer = 2131757558;

    public static final int sdm_myoffer_g2c_question_dialog_hint = 2131757559;

    public static final int sdm_myoffer_g2c_question_dialog_title = 2131757560;

    public static final int sdm_myoffer_g2c_seek_to_click = 2131757561;

    public static final int sdm_myoffer_g2c_slide_to_click = 2131757562;

    public static final int sdm_myoffer_g2c_slide_to_click2 = 2131757563;

    public static final int sdm_myoffer_give_up = 2131757564;

    public static final int sdm_myoffer_inctask_cts_completed = 2131757565;

    public static final int sdm_myoffer_inctask_cts_completed_cta = 2131757566;

    public static final int sdm_myoffer_inctask_cts_cta_text = 2131757567;

    public static final int sdm_myoffer_inctask_cts_hint = 2131757568;

    public static final int sdm_myoffer_inctask_cts_hint2 = 2131757569;

    public static final int sdm_myoffer_inctask_cts_subtitle = 2131757570;

    public static final int sdm_myoffer_inctask_cts_time = 2131757571;

    public static final int sdm_myoffer_inctask_cts_title = 2131757572;

    public static final int sdm_myoffer_inctask_qa_default_wrong = 2131757573;

    public static final int sdm_myoffer_inctask_qa_subtitle = 2131757574;

    public static final int sdm_myoffer_inctask_qa_title = 2131757575;

    public static final int sdm_myoffer_inctask_qa_toast_right = 2131757576;

    public static final int sdm_myoffer_inctask_qa_toast_wrong = 2131757577;

    public static final int sdm_myoffer_intercept_web_file_download = 2131757578;

    public static final int sdm_myoffer_minor_cta_text = 2131757579;

    public static final int sdm_myoffer_next_step = 2131757580;

    public static final int sdm_myoffer_panel_disclaimer = 2131757581;

    public static final int sdm_myoffer_panel_funtion = 2131757582;

    public static final int sdm_myoffer_panel_permission = 2131757583;

    public static final int sdm_myoffer_panel_privacy = 2131757584;

    public static final int sdm_myoffer_panel_version = 2131757585;

    public static final int sdm_myoffer_red_packet_bless_text = 2131757586;

    public static final int sdm_myoffer_red_packet_cta_text = 2131757587;

    public static final int sdm_myoffer_red_packet_currency = 2131757588;

    public static final int sdm_myoffer_red_packet_hint_link4_text = 2131757589;

    public static final int sdm_myoffer_red_packet_hint_linkother_text = 2131757590;

    public static final int sdm_myoffer_red_packet_title_text = 2131757591;

    public static final int sdm_myoffer_reward_exit_confirm_continue = 2131757592;

    public static final int sdm_myoffer_reward_exit_confirm_give_up = 2131757593;

    public static final int sdm_myoffer_reward_exit_confirm_msg = 2131757594;

    public static final int sdm_myoffer_reward_exit_tips_msg = 2131757595;

    public static final int sdm_myoffer_reward_tips = 2131757596;

    public static final int sdm_myoffer_reward_tips_rewarded = 2131757597;

    public static final int sdm_myoffer_rp_second_endcard_title = 2131757598;

    public static final int sdm_myoffer_rp_second_hint_link4_text = 2131757599;

    public static final int sdm_myoffer_rp_second_hint_linkother_text = 2131757600;

    public static final int sdm_myoffer_second_endcard_title = 2131757601;

    public static final int sdm_myoffer_shake_desc = 2131757602;

    public static final int sdm_myoffer_shake_full_title = 2131757603;

    public static final int sdm_myoffer_shake_full_title_download_type = 2131757604;

    public static final int sdm_myoffer_shake_simple_title = 2131757605;

    public static final int sdm_myoffer_shake_simple_title2 = 2131757606;

    public static final int sdm_myoffer_shake_title = 2131757607;

    public static final int sdm_myoffer_slide_hint = 2131757608;

    public static final int sdm_myoffer_special_note_cancel = 2131757609;

    public static final int sdm_myoffer_special_note_delay_click = 2131757610;

    public static final int sdm_myoffer_special_note_delay_click_simple = 2131757611;

    public static final int sdm_myoffer_splash_asseblem_card_cta_text = 2131757612;

    public static final int sdm_myoffer_splash_asseblem_card_title = 2131757613;

    public static final int sdm_myoffer_splash_bottom_hint = 2131757614;

    public static final int sdm_myoffer_splash_bottom_hint2 = 2131757615;

    public static final int sdm_myoffer_splash_skip_text = 2131757616;

    public static final int sdm_myoffer_sub_close_default_skip_text = 2131757617;

    public static final int sdm_myoffer_sub_close_default_text = 2131757618;

    public static final int sdm_myoffer_sub_close_default_title = 2131757619;

    public static final int sdm_myoffer_tap_for_detail = 2131757620;

    public static final int sdm_myoffer_tap_for_detail2 = 2131757621;

    public static final int sdm_myoffer_video_paly_fail_tips = 2131757622;

    public static final int sdm_myoffer_webview_reload = 2131757623;

    public static final int sdm_notification_click_to_install = 2131757624;

    public static final int sdm_notification_click_to_open = 2131757625;

    public static final int sdm_notification_click_to_retry = 2131757626;

    public static final int sdm_notification_continue_to_download = 2131757627;

    public static final int sdm_notification_in_download = 2131757628;

    public static final int sdm_notification_in_download_or_pause = 2131757629;

    public static final int sdm_notification_waiting_for_download = 2131757630;

    public static final int sdm_notification_waiting_for_download_or_pause = 2131757631;

    public static final int sdm_sample_dialog_confirm = 2131757632;

    public static final int sdm_sample_dialog_download_app = 2131757633;

    public static final int sdm_sample_dialog_give_up = 2131757634;

    public static final int sdm_sample_dialog_install_app = 2131757635;

    public static final int sdm_web_download_file_cancel = 2131757636;

    public static final int sdm_web_download_file_confirm = 2131757637;

    public static final int sdm_web_download_file_confirm_title = 2131757638;

    public static final int sdm_web_land_page_dialog_stay = 2131757639;

    public static final int sdm_web_land_page_dialog_title = 2131757640;

    public static final int sdm_web_land_page_dialog_yes = 2131757641;

    public static final int sdm_web_load_fail_hint = 2131757642;

    public static final int sdm_web_load_fail_refresh = 2131757643;

    private string() {}
  }

  public static final class style {
    public static final int sdm_myoffer_banner_close_view = 2131821419;

    public static final int sdm_myoffer_banner_privacy_text_style = 2131821420;

    public static final int sdm_myoffer_banner_versionname_text_style = 2131821421;

    public static final int sdm_myoffer_feedback_dialog = 2131821422;

    public static final int sdm_myoffer_feedback_textview_style = 2131821423;

    public static final int sdm_myoffer_feedback_textview_style_land = 2131821424;

    public static final int sdm_myoffer_feedback_title = 2131821425;

    public static final int sdm_myoffer_half_screen = 2131821426;

    public static final int sdm_myoffer_half_screen_fit_by_o = 2131821427;

    public static final int sdm_myoffer_single_line = 2131821428;

    public static final int sdm_myoffer_single_line_nofontpadding = 2131821429;

    public static final int sdm_style_full_screen_translucent_dialog = 2131821430;

    public static final int sdm_system_dialog = 2131821431;

    private style() {}
  }

  public static final class xml {
    public static final int sdm_file_paths = 2131952299;

    private xml() {}
  }
}
