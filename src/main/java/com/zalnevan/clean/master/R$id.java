/*
 * Holds a fixed table of named integer identifiers as public static final int fields and nothing
 * else, with no methods, no logic and no mutable state. Callers read a field by name and get a
 * plain int, which they can compare with == or use as a case label. The values are consecutive,
 * rising by one per field from 2131230720 to 2131231263, and the fields are listed in ascending
 * order of name by character code. So the value order and the name order match. A field's value
 * equals 2131230720 plus its zero-based position in the list.
 */
package com.zalnevan.clean.master;

/**
 * The class is final and declares no constructor, so the compiler supplies a public no-argument
 * one. Every field is static, so an instance carries no data of its own. Code reads the fields
 * through the class name and never needs an object. Because the class is final, no subclass can
 * declare a field that hides one of these names behind a different value.
 */
public final class R$id {
    /**
     * This is the lowest value in the table and serves as the base of the sequence. Field k,
     * counting from zero at this line, holds 2131230720 plus k. Uppercase letters have smaller
     * character codes than lowercase ones, so names in capitals sort first. That is why these six
     * fields sit at the front with offsets 0 through 5.
     */
    public static final int ALT = 2131230720;
    public static final int CTRL = 2131230721;
    public static final int FUNCTION = 2131230722;
    public static final int META = 2131230723;
    public static final int SHIFT = 2131230724;
    /**
     * This is the last all-capital name, at offset 5, giving 2131230720 + 5 = 2131230725. The
     * first lowercase name follows directly at offset 6, so no value is skipped at the change from
     * capitals to lowercase.
     */
    public static final int SYM = 2131230725;
    /**
     * Worked check of the base-plus-position rule: this is the seventh field, so its offset is 6
     * and its value is 2131230720 + 6 = 2131230726. The fields whose names extend this one come
     * right after it. They follow the same rule of shorter prefix first, then character by
     * character.
     */
    public static final int action_bar = 2131230726;
    public static final int action_bar_activity_content = 2131230727;
    public static final int action_bar_container = 2131230728;
    public static final int action_bar_root = 2131230729;
    public static final int action_bar_spinner = 2131230730;
    public static final int action_bar_subtitle = 2131230731;
    public static final int action_bar_title = 2131230732;
    public static final int action_container = 2131230733;
    public static final int action_context_bar = 2131230734;
    public static final int action_divider = 2131230735;
    public static final int action_image = 2131230736;
    public static final int action_menu_divider = 2131230737;
    public static final int action_menu_presenter = 2131230738;
    public static final int action_mode_bar = 2131230739;
    public static final int action_mode_bar_stub = 2131230740;
    public static final int action_mode_close_button = 2131230741;
    public static final int action_text = 2131230742;
    public static final int actions = 2131230743;
    public static final int activity_chooser_view_content = 2131230744;
    public static final int activity_frag_container = 2131230745;
    public static final int add = 2131230746;
    public static final int alertTitle = 2131230747;
    /**
     * Names are compared one character at a time. Because 'e' has a lower code than 'l',
     * alertTitle comes before all. Then all comes before always because it is a prefix of it and
     * shorter. That gives 2131230747, 2131230748 and 2131230749 in that order.
     */
    public static final int all = 2131230748;
    public static final int always = 2131230749;
    public static final int async = 2131230750;
    public static final int auto = 2131230751;
    public static final int barrier = 2131230752;
    /**
     * The thirty fields that share this name prefix occupy 2131230753 through 2131230782. They are
     * contiguous only because their names sort next to one another. No field marks the start or
     * end of the run, so code that needs the whole group must name each field rather than test a
     * numeric range.
     */
    public static final int battery_clear_anim_desc_view = 2131230753;
    public static final int battery_clear_anim_end_lottie_view = 2131230754;
    public static final int battery_clear_anim_percent_view = 2131230755;
    public static final int battery_clear_anim_radar_view = 2131230756;
    public static final int battery_clear_anim_unit_view = 2131230757;
    public static final int battery_clear_finish_clear_anim_view = 2131230758;
    public static final int battery_clear_finish_desc_view = 2131230759;
    public static final int battery_clear_finish_guide = 2131230760;
    public static final int battery_clear_finish_header_container = 2131230761;
    public static final int battery_clear_finish_icon_view = 2131230762;
    public static final int battery_clear_finish_recycler_view = 2131230763;
    public static final int battery_opt_fragment_container = 2131230764;
    public static final int battery_opt_nav_container = 2131230765;
    public static final int battery_opt_nav_title_view = 2131230766;
    public static final int battery_opt_status_fit_view = 2131230767;
    public static final int battery_scan_anim_battery_view = 2131230768;
    public static final int battery_scan_anim_desc_view = 2131230769;
    public static final int battery_scan_anim_percent_view = 2131230770;
    public static final int battery_scan_anim_radar_view = 2131230771;
    public static final int battery_scan_anim_unit_view = 2131230772;
    public static final int battery_scan_nav_back_view = 2131230773;
    public static final int battery_scan_result_bottom_button = 2131230774;
    public static final int battery_scan_result_bottom_container = 2131230775;
    public static final int battery_scan_result_desc_view = 2131230776;
    public static final int battery_scan_result_header_container = 2131230777;
    public static final int battery_scan_result_header_guide = 2131230778;
    public static final int battery_scan_result_recycler_view = 2131230779;
    public static final int battery_scan_result_size_view = 2131230780;
    public static final int battery_scan_result_unit_view = 2131230781;
    public static final int battery_scan_scanning_anim_view = 2131230782;
    /**
     * This field, at offset 63 with value 2131230783, directly follows the thirty-field run above.
     * That confirms the run ends at 2131230782 with nothing reserved after it.
     */
    public static final int beginning = 2131230783;
    public static final int blocking = 2131230784;
    public static final int bottom = 2131230785;
    public static final int buttonPanel = 2131230786;
    public static final int center = 2131230787;
    public static final int center_horizontal = 2131230788;
    public static final int center_vertical = 2131230789;
    public static final int chains = 2131230790;
    /**
     * Every field here is a constant variable: a static final primitive set from a literal. So any
     * of them can appear as a case label in a switch. The values strictly increase down the list,
     * so no two fields are equal, and a switch over any subset of them compiles without a
     * duplicate-label error.
     */
    public static final int checkbox = 2131230791;
    public static final int chronometer = 2131230792;
    public static final int clip_horizontal = 2131230793;
    public static final int clip_vertical = 2131230794;
    public static final int collapseActionView = 2131230795;
    public static final int common_dialog_content_view = 2131230796;
    public static final int common_dialog_title_view = 2131230797;
    public static final int common_toast_tip_center_content = 2131230798;
    public static final int container = 2131230799;
    /**
     * The compiler treats each field as a compile-time constant and copies its literal into the
     * code of any class that reads it. If a value here changes but a class that reads it is not
     * recompiled, that class keeps the old number. For this field, such a class would still
     * compare against 2131230800.
     */
    public static final int content = 2131230800;
    public static final int contentPanel = 2131230801;
    public static final int coordinator = 2131230802;
    public static final int custom = 2131230803;
    public static final int customPanel = 2131230804;
    public static final int decor_content_parent = 2131230805;
    public static final int default_activity_button = 2131230806;
    public static final int design_bottom_sheet = 2131230807;
    public static final int design_menu_item_action_area = 2131230808;
    public static final int design_menu_item_action_area_stub = 2131230809;
    public static final int design_menu_item_text = 2131230810;
    public static final int design_navigation_view = 2131230811;
    public static final int dialog_protocol_content_view = 2131230812;
    public static final int dialog_protocol_negative_view = 2131230813;
    public static final int dialog_protocol_positive_view = 2131230814;
    /**
     * This field shows the position rule in the middle of the list. It sits at offset 95, giving
     * 2131230720 + 95 = 2131230815. Its group of four fields sorts as content, negative, positive,
     * title, which matches the letters c, n, p, t in ascending order.
     */
    public static final int dialog_protocol_title_view = 2131230815;
    public static final int dimensions = 2131230816;
    public static final int direct = 2131230817;
    public static final int disableHome = 2131230818;
    public static final int edit_query = 2131230819;
    public static final int empty_data_image_view = 2131230820;
    public static final int empty_data_retry_button = 2131230821;
    public static final int empty_data_text_view = 2131230822;
    public static final int end = 2131230823;
    public static final int enterAlways = 2131230824;
    public static final int enterAlwaysCollapsed = 2131230825;
    public static final int exitUntilCollapsed = 2131230826;
    public static final int expand_activities_button = 2131230827;
    public static final int expanded_menu = 2131230828;
    public static final int fast_tools_app_uninstall = 2131230829;
    public static final int fast_tools_file_clear = 2131230830;
    public static final int fast_tools_notification_clear = 2131230831;
    public static final int fast_tools_wechat_clear = 2131230832;
    public static final int feedback_edit_view_commit_view = 2131230833;
    public static final int feedback_edit_view_contact_container = 2131230834;
    public static final int feedback_edit_view_contact_copy = 2131230835;
    public static final int feedback_edit_view_contact_number = 2131230836;
    public static final int feedback_edit_view_contact_title = 2131230837;
    public static final int feedback_edit_view_edit_text = 2131230838;
    public static final int feedback_edit_view_images_container = 2131230839;
    public static final int feedback_edit_view_images_title = 2131230840;
    /**
     * The four numbered fields starting here hold 2131230840 plus their trailing digit: _1 is
     * 2131230841 and _3 is 2131230843. That relation holds for these shown values because the
     * digits sort in order and nothing falls between them. It is a result of sorting, not a rule
     * the class enforces.
     */
    public static final int feedback_edit_view_picture_1 = 2131230841;
    public static final int feedback_edit_view_picture_2 = 2131230842;
    public static final int feedback_edit_view_picture_3 = 2131230843;
    public static final int feedback_edit_view_picture_4 = 2131230844;
    public static final int feedback_empty_data_image_view = 2131230845;
    public static final int feedback_empty_data_retry_button = 2131230846;
    public static final int feedback_empty_data_text_view = 2131230847;
    public static final int feedback_list_item_comment_content = 2131230848;
    public static final int feedback_list_item_comment_time = 2131230849;
    public static final int feedback_list_item_image_container = 2131230850;
    /**
     * As with the numbered group above, the fields ending in 1 to 4 here hold 2131230850 plus that
     * digit, so image_view2 is 2131230852. Code that picks one of these by index would depend on
     * this sort-based adjacency.
     */
    public static final int feedback_list_item_image_view1 = 2131230851;
    public static final int feedback_list_item_image_view2 = 2131230852;
    public static final int feedback_list_item_image_view3 = 2131230853;
    public static final int feedback_list_item_image_view4 = 2131230854;
    public static final int feedback_list_item_reply_container = 2131230855;
    public static final int feedback_list_item_reply_content = 2131230856;
    public static final int feedback_list_item_reply_name = 2131230857;
    public static final int feedback_list_item_reply_time = 2131230858;
    public static final int feedback_load_more_text_view = 2131230859;
    public static final int feedback_main_mine_view = 2131230860;
    public static final int feedback_main_recycler_view = 2131230861;
    public static final int feedback_main_status_holder = 2131230862;
    public static final int feedback_main_title_back = 2131230863;
    public static final int feedback_main_title_view = 2131230864;
    public static final int feedback_mine_data_empty = 2131230865;
    public static final int feedback_mine_no_network = 2131230866;
    public static final int feedback_mine_recycler_view = 2131230867;
    public static final int feedback_mine_status_holder = 2131230868;
    public static final int feedback_mine_title_back = 2131230869;
    public static final int feedback_mine_title_view = 2131230870;
    public static final int feedback_mine_view_loading = 2131230871;
    public static final int feedback_upload_image_close = 2131230872;
    public static final int feedback_upload_image_image = 2131230873;
    public static final int feedback_upload_image_progress = 2131230874;
    /**
     * The underscore, code 95, is lower than the letter e, code 101. So fill_horizontal and
     * fill_vertical come before filled even though filled is shorter. The four fields take
     * 2131230875 through 2131230878 in that order.
     */
    public static final int fill = 2131230875;
    public static final int fill_horizontal = 2131230876;
    public static final int fill_vertical = 2131230877;
    public static final int filled = 2131230878;
    public static final int fixed = 2131230879;
    public static final int forever = 2131230880;
    public static final int ghost_view = 2131230881;
    public static final int glide_custom_view_target_tag = 2131230882;
    public static final int gone = 2131230883;
    /**
     * The seven fields sharing this prefix take 2131230884 through 2131230890. Their suffixes sort
     * as arrow, check, desc, divider, icon, size, title. desc sorts before divider because 'e' is
     * lower than 'i' in the second letter.
     */
    public static final int group_child_item_arrow_view = 2131230884;
    public static final int group_child_item_check_view = 2131230885;
    public static final int group_child_item_desc_view = 2131230886;
    public static final int group_child_item_divider_view = 2131230887;
    public static final int group_child_item_icon_view = 2131230888;
    public static final int group_child_item_size_view = 2131230889;
    public static final int group_child_item_title_view = 2131230890;
    public static final int group_divider = 2131230891;
    public static final int groups = 2131230892;
    /**
     * The capital A in homeAsUp, code 65, is lower than the underscore, code 95. So homeAsUp at
     * 2131230894 sits between home at 2131230893 and the underscore-joined names that begin at
     * 2131230895.
     */
    public static final int home = 2131230893;
    public static final int homeAsUp = 2131230894;
    public static final int home_main_popup_menu_privacy_agreement = 2131230895;
    public static final int home_main_popup_menu_service_agreement = 2131230896;
    public static final int home_page_content_container = 2131230897;
    public static final int home_page_tab_container = 2131230898;
    public static final int home_tab_image_view = 2131230899;
    public static final int home_tab_text_view = 2131230900;
    public static final int horizontal = 2131230901;
    public static final int icon = 2131230902;
    public static final int icon_group = 2131230903;
    public static final int ifRoom = 2131230904;
    public static final int image = 2131230905;
    public static final int image_fragment_chat_bottom_button = 2131230906;
    public static final int image_fragment_chat_bottom_container = 2131230907;
    public static final int image_fragment_chat_empty_view = 2131230908;
    public static final int image_fragment_chat_recycler_view = 2131230909;
    public static final int immersion_fits_layout_overlap = 2131230910;
    public static final int immersion_navigation_bar_view = 2131230911;
    public static final int immersion_status_bar_view = 2131230912;
    public static final int info = 2131230913;
    public static final int invisible = 2131230914;
    /**
     * Worked offset: this is the 196th field, offset 195, giving 2131230720 + 195 = 2131230915.
     * Every field between the base and here keeps the step of exactly one.
     */
    public static final int italic = 2131230915;
    public static final int item_touch_helper_previous_elevation = 2131230916;
    public static final int junk_clear_anim_end_lottie_view = 2131230917;
    public static final int junk_clear_anim_size_view = 2131230918;
    public static final int junk_clear_anim_start_lottie_view = 2131230919;
    public static final int junk_clear_anim_unit_view = 2131230920;
    public static final int junk_clear_finish_clear_anim_view = 2131230921;
    public static final int junk_clear_finish_desc_view = 2131230922;
    public static final int junk_clear_finish_guide = 2131230923;
    public static final int junk_clear_finish_header_container = 2131230924;
    public static final int junk_clear_finish_icon_view = 2131230925;
    public static final int junk_clear_finish_item_button_view = 2131230926;
    public static final int junk_clear_finish_item_desc_view = 2131230927;
    public static final int junk_clear_finish_item_image_view = 2131230928;
    public static final int junk_clear_finish_item_title_view = 2131230929;
    public static final int junk_clear_finish_recycler_view = 2131230930;
    public static final int junk_clear_finish_size_view = 2131230931;
    public static final int junk_clear_finish_unit_view = 2131230932;
    public static final int junk_scan_fragment_container = 2131230933;
    public static final int junk_scan_nav_back_view = 2131230934;
    public static final int junk_scan_nav_container = 2131230935;
    public static final int junk_scan_nav_title_view = 2131230936;
    public static final int junk_scan_result_bottom_button = 2131230937;
    public static final int junk_scan_result_bottom_container = 2131230938;
    public static final int junk_scan_result_bubble_view = 2131230939;
    public static final int junk_scan_result_header_container = 2131230940;
    public static final int junk_scan_result_recycler_view = 2131230941;
    public static final int junk_scan_result_size_view = 2131230942;
    public static final int junk_scan_result_unit_view = 2131230943;
    public static final int junk_scan_status_fit_view = 2131230944;
    public static final int junk_scanning_bottom_button = 2131230945;
    public static final int junk_scanning_bottom_container = 2131230946;
    public static final int junk_scanning_radar_view = 2131230947;
    public static final int junk_scanning_recycler_view = 2131230948;
    public static final int junk_scanning_type_image_view = 2131230949;
    public static final int junk_scanning_type_loading_view = 2131230950;
    public static final int junk_scanning_type_size_view = 2131230951;
    public static final int junk_scanning_type_title_view = 2131230952;
    public static final int labeled = 2131230953;
    public static final int largeLabel = 2131230954;
    public static final int left = 2131230955;
    /**
     * No name ends in 2, but the values still follow list position rather than the digit in the
     * name. So line1 is 2131230956 and line3 is the very next value, 2131230957. The number at the
     * end of a name cannot be used to work out a field's value.
     */
    public static final int line1 = 2131230956;
    public static final int line3 = 2131230957;
    public static final int listMode = 2131230958;
    public static final int list_item = 2131230959;
    public static final int lottie_layer_name = 2131230960;
    public static final int main_circle_clean_background_view = 2131230961;
    public static final int main_fragment_junk_circle_bubble = 2131230962;
    public static final int main_fragment_junk_clean_image_view = 2131230963;
    public static final int main_fragment_junk_clean_text_view = 2131230964;
    public static final int main_fragment_junk_text_view = 2131230965;
    public static final int main_status_fit_view = 2131230966;
    public static final int main_title_container_view = 2131230967;
    public static final int main_title_more_actions = 2131230968;
    /**
     * This name sorts after main_title_more_actions because the third characters differ: 'i', code
     * 105, is lower than 's', code 115. That places it at 2131230969, right after the last field
     * with the longer shared prefix.
     */
    public static final int masked = 2131230969;
    public static final int memory_clear_anim_end_lottie_view = 2131230970;
    public static final int memory_clear_anim_size_view = 2131230971;
    public static final int memory_clear_anim_start_lottie_view = 2131230972;
    public static final int memory_clear_anim_unit_view = 2131230973;
    public static final int memory_clear_finish_clear_anim_view = 2131230974;
    public static final int memory_clear_finish_desc_view = 2131230975;
    public static final int memory_clear_finish_guide = 2131230976;
    public static final int memory_clear_finish_header_container = 2131230977;
    public static final int memory_clear_finish_icon_view = 2131230978;
    public static final int memory_clear_finish_recycler_view = 2131230979;
    public static final int memory_clear_finish_size_view = 2131230980;
    public static final int memory_clear_finish_unit_view = 2131230981;
    public static final int memory_opt_fragment_container = 2131230982;
    public static final int memory_opt_nav_container = 2131230983;
    public static final int memory_opt_nav_title_view = 2131230984;
    public static final int memory_opt_status_fit_view = 2131230985;
    public static final int memory_power_center_guide = 2131230986;
    public static final int memory_power_left_button_view = 2131230987;
    public static final int memory_power_left_progress_view = 2131230988;
    public static final int memory_power_left_text_view = 2131230989;
    public static final int memory_power_right_button_view = 2131230990;
    public static final int memory_power_right_progress_view = 2131230991;
    public static final int memory_power_right_text_view = 2131230992;
    public static final int memory_scan_nav_back_view = 2131230993;
    public static final int memory_scan_result_bottom_button = 2131230994;
    public static final int memory_scan_result_bottom_container = 2131230995;
    public static final int memory_scan_result_desc_view = 2131230996;
    public static final int memory_scan_result_header_container = 2131230997;
    public static final int memory_scan_result_header_guide = 2131230998;
    public static final int memory_scan_result_recycler_view = 2131230999;
    /**
     * This is the 281st field, offset 280, so its value is 2131230720 + 280 = 2131231000. This is
     * a convenient checkpoint when verifying that the sequence has no gaps in its second half.
     */
    public static final int memory_scan_result_size_view = 2131231000;
    public static final int memory_scan_result_unit_view = 2131231001;
    public static final int memory_scan_scanning_anim_view = 2131231002;
    public static final int memory_scanning_lottie_view = 2131231003;
    public static final int message = 2131231004;
    public static final int middle = 2131231005;
    public static final int mini = 2131231006;
    /**
     * Here m is followed by 't', code 116, while the preceding mini has 'i', code 105, in that
     * place. So mini at 2131231006 comes just before this field at 2131231007.
     */
    public static final int mtrl_child_content_container = 2131231007;
    public static final int mtrl_internal_children_alpha_tag = 2131231008;
    public static final int multiply = 2131231009;
    public static final int navigation_header_container = 2131231010;
    public static final int never = 2131231011;
    public static final int none = 2131231012;
    public static final int normal = 2131231013;
    public static final int notification_background = 2131231014;
    public static final int notification_clear_anim_end_lottie_view = 2131231015;
    public static final int notification_clear_anim_start_lottie_view = 2131231016;
    public static final int notification_clear_finish_clear_anim_view = 2131231017;
    public static final int notification_clear_finish_desc_view = 2131231018;
    public static final int notification_clear_finish_guide = 2131231019;
    public static final int notification_clear_finish_header_container = 2131231020;
    public static final int notification_clear_finish_icon_view = 2131231021;
    public static final int notification_clear_finish_recycler_view = 2131231022;
    public static final int notification_clear_finish_sub_view = 2131231023;
    public static final int notification_list_item_desc_view = 2131231024;
    public static final int notification_list_item_image_view = 2131231025;
    public static final int notification_list_item_time_view = 2131231026;
    public static final int notification_list_item_title_view = 2131231027;
    public static final int notification_main_column = 2131231028;
    public static final int notification_main_column_container = 2131231029;
    public static final int notification_opt_fragment_container = 2131231030;
    public static final int notification_opt_nav_back_view = 2131231031;
    public static final int notification_opt_nav_title_view = 2131231032;
    public static final int notification_opt_status_fit_view = 2131231033;
    public static final int notification_scan_result_bottom_button = 2131231034;
    public static final int notification_scan_result_bottom_container = 2131231035;
    public static final int notification_scan_result_desc_view = 2131231036;
    public static final int notification_scan_result_header_container = 2131231037;
    public static final int notification_scan_result_header_guide = 2131231038;
    public static final int notification_scan_result_recycler_view = 2131231039;
    public static final int notification_scan_result_size_view = 2131231040;
    public static final int notification_scan_result_unit_view = 2131231041;
    public static final int outline = 2131231042;
    public static final int packed = 2131231043;
    public static final int parallax = 2131231044;
    public static final int parent = 2131231045;
    public static final int parentPanel = 2131231046;
    public static final int parent_matrix = 2131231047;
    public static final int percent = 2131231048;
    public static final int permission_dialog_close_view = 2131231049;
    public static final int permission_dialog_desc_view = 2131231050;
    public static final int permission_dialog_image_view = 2131231051;
    public static final int permission_dialog_open_view = 2131231052;
    public static final int permission_dialog_title_view = 2131231053;
    public static final int pin = 2131231054;
    public static final int process_list_item_image_view = 2131231055;
    public static final int process_list_item_title_view = 2131231056;
    public static final int progress_circular = 2131231057;
    public static final int progress_horizontal = 2131231058;
    public static final int radio = 2131231059;
    public static final int restart = 2131231060;
    public static final int reverse = 2131231061;
    public static final int right = 2131231062;
    public static final int right_icon = 2131231063;
    public static final int right_side = 2131231064;
    public static final int save_image_matrix = 2131231065;
    public static final int save_non_transition_alpha = 2131231066;
    public static final int save_scale_type = 2131231067;
    public static final int screen = 2131231068;
    /**
     * Within this group, ordering after the shared prefix scroll goes by the next character. 'I'
     * is code 73, 'V' is 86 and 'a' is 97. So the names run scroll, scrollIndicatorDown,
     * scrollIndicatorUp, scrollView, scrollable, with values 2131231069 through 2131231073.
     */
    public static final int scroll = 2131231069;
    public static final int scrollIndicatorDown = 2131231070;
    public static final int scrollIndicatorUp = 2131231071;
    public static final int scrollView = 2131231072;
    public static final int scrollable = 2131231073;
    public static final int search_badge = 2131231074;
    public static final int search_bar = 2131231075;
    public static final int search_button = 2131231076;
    public static final int search_close_btn = 2131231077;
    public static final int search_edit_frame = 2131231078;
    public static final int search_go_btn = 2131231079;
    public static final int search_mag_icon = 2131231080;
    public static final int search_plate = 2131231081;
    public static final int search_src_text = 2131231082;
    public static final int search_voice_btn = 2131231083;
    public static final int select_dialog_listview = 2131231084;
    public static final int selected = 2131231085;
    public static final int shortcut = 2131231086;
    public static final int showCustom = 2131231087;
    public static final int showHome = 2131231088;
    public static final int showTitle = 2131231089;
    public static final int smallLabel = 2131231090;
    public static final int snackbar_action = 2131231091;
    public static final int snackbar_text = 2131231092;
    public static final int snap = 2131231093;
    public static final int snapMargins = 2131231094;
    public static final int spacer = 2131231095;
    public static final int split_action_bar = 2131231096;
    public static final int spread = 2131231097;
    public static final int spread_inside = 2131231098;
    public static final int src_atop = 2131231099;
    public static final int src_in = 2131231100;
    public static final int src_over = 2131231101;
    public static final int standard = 2131231102;
    public static final int start = 2131231103;
    public static final int stretch = 2131231104;
    public static final int submenuarrow = 2131231105;
    public static final int submit_area = 2131231106;
    public static final int tabMode = 2131231107;
    public static final int tag_transition_group = 2131231108;
    public static final int tag_unhandled_key_event_manager = 2131231109;
    public static final int tag_unhandled_key_listeners = 2131231110;
    /**
     * After the shared prefix text, the next characters decide the order. '2' is code 50, 'S' is
     * 83, '_' is 95 and 'i' is 105. That places text2, then the three names with a capital S, then
     * text_input_password_toggle, and then the textinput names. The values run from 2131231111
     * onward.
     */
    public static final int text = 2131231111;
    public static final int text2 = 2131231112;
    public static final int textSpacerNoButtons = 2131231113;
    public static final int textSpacerNoTitle = 2131231114;
    public static final int textStart = 2131231115;
    public static final int text_input_password_toggle = 2131231116;
    public static final int textinput_counter = 2131231117;
    public static final int textinput_error = 2131231118;
    public static final int textinput_helper_text = 2131231119;
    public static final int time = 2131231120;
    public static final int title = 2131231121;
    public static final int titleDividerNoCustom = 2131231122;
    public static final int title_template = 2131231123;
    public static final int top = 2131231124;
    public static final int topPanel = 2131231125;
    public static final int touch_outside = 2131231126;
    public static final int transition_current_scene = 2131231127;
    public static final int transition_layout_save = 2131231128;
    public static final int transition_position = 2131231129;
    public static final int transition_scene_layoutid_cache = 2131231130;
    public static final int transition_transform = 2131231131;
    public static final int uniform = 2131231132;
    /**
     * The six fields sharing this prefix hold 2131231133 through 2131231138. They are followed
     * directly by six more with a longer shared prefix at 2131231139 through 2131231144. Neither
     * group is marked off from its neighbours except by name.
     */
    public static final int uninstall_list_item_button_view = 2131231133;
    public static final int uninstall_list_item_desc_view = 2131231134;
    public static final int uninstall_list_item_doing_view = 2131231135;
    public static final int uninstall_list_item_finish_view = 2131231136;
    public static final int uninstall_list_item_image_view = 2131231137;
    public static final int uninstall_list_item_title_view = 2131231138;
    public static final int uninstall_opt_nav_back_view = 2131231139;
    public static final int uninstall_opt_nav_container = 2131231140;
    public static final int uninstall_opt_nav_title_view = 2131231141;
    public static final int uninstall_opt_recycler_view = 2131231142;
    public static final int uninstall_opt_status_fit_view = 2131231143;
    public static final int uninstall_opt_storage_desc_view = 2131231144;
    public static final int unlabeled = 2131231145;
    public static final int up = 2131231146;
    public static final int update_dialog_button_cancel = 2131231147;
    public static final int update_dialog_button_close = 2131231148;
    public static final int update_dialog_button_confirm = 2131231149;
    public static final int update_dialog_content_message_content = 2131231150;
    public static final int update_dialog_content_title_content = 2131231151;
    public static final int update_dialog_progress_bar = 2131231152;
    public static final int update_dialog_progress_value = 2131231153;
    public static final int update_dialog_title_text = 2131231154;
    public static final int useLogo = 2131231155;
    public static final int vertical = 2131231156;
    public static final int video_fragment_chat_bottom_button = 2131231157;
    public static final int video_fragment_chat_bottom_container = 2131231158;
    public static final int video_fragment_chat_empty_view = 2131231159;
    public static final int video_fragment_chat_recycler_view = 2131231160;
    public static final int view_offset_helper = 2131231161;
    /**
     * Worked offset: 447 positions into the table counts as offset 442, giving 2131230720 + 442 =
     * 2131231162. This stays consistent with the step-of-one rule that holds from the base.
     */
    public static final int visible = 2131231162;
    public static final int webview_close_container = 2131231163;
    public static final int webview_close_view = 2131231164;
    public static final int webview_data_empty = 2131231165;
    public static final int webview_data_loading = 2131231166;
    public static final int webview_progress_bar = 2131231167;
    public static final int webview_status_bar = 2131231168;
    public static final int webview_title_back = 2131231169;
    public static final int webview_title_refresh = 2131231170;
    public static final int webview_title_view = 2131231171;
    public static final int webview_webview = 2131231172;
    /**
     * The longest run of fields sharing one prefix starts here. It has eighty-eight fields holding
     * 2131231173 through 2131231260, and ends at the field just before withText. Within it,
     * sub-prefixes again sort character by character, so the files, image, opt, other and video
     * sub-groups appear in that order.
     */
    public static final int wechat_cache_junk_check_view = 2131231173;
    public static final int wechat_cache_junk_desc_view = 2131231174;
    public static final int wechat_cache_junk_icon_view = 2131231175;
    public static final int wechat_cache_junk_size_view = 2131231176;
    public static final int wechat_cache_junk_sub_title_view = 2131231177;
    public static final int wechat_cache_junk_title_view = 2131231178;
    public static final int wechat_files_bottom_button = 2131231179;
    public static final int wechat_files_bottom_container = 2131231180;
    public static final int wechat_files_empty_view = 2131231181;
    public static final int wechat_files_list_item_check_view = 2131231182;
    public static final int wechat_files_list_item_desc_view = 2131231183;
    public static final int wechat_files_list_item_image_view = 2131231184;
    public static final int wechat_files_list_item_size_view = 2131231185;
    public static final int wechat_files_list_item_title_view = 2131231186;
    public static final int wechat_files_nav_back_view = 2131231187;
    public static final int wechat_files_nav_container = 2131231188;
    public static final int wechat_files_nav_title_view = 2131231189;
    public static final int wechat_files_recycler_view = 2131231190;
    public static final int wechat_files_status_fit_view = 2131231191;
    public static final int wechat_files_tips_view = 2131231192;
    public static final int wechat_image_list_item_check_view = 2131231193;
    public static final int wechat_image_list_item_image_view = 2131231194;
    public static final int wechat_image_nav_back_view = 2131231195;
    public static final int wechat_image_nav_container = 2131231196;
    public static final int wechat_image_nav_title_view = 2131231197;
    public static final int wechat_image_status_fit_view = 2131231198;
    public static final int wechat_image_tab_layout = 2131231199;
    public static final int wechat_image_view_pager = 2131231200;
    public static final int wechat_opt_bottom_button = 2131231201;
    public static final int wechat_opt_bottom_container = 2131231202;
    public static final int wechat_opt_fragment_container = 2131231203;
    public static final int wechat_opt_header_container_layout = 2131231204;
    public static final int wechat_opt_header_desc_view = 2131231205;
    public static final int wechat_opt_header_guide_line = 2131231206;
    public static final int wechat_opt_header_logo_view = 2131231207;
    public static final int wechat_opt_header_select_view = 2131231208;
    public static final int wechat_opt_header_size_view = 2131231209;
    public static final int wechat_opt_header_unit_view = 2131231210;
    public static final int wechat_opt_nav_back_view = 2131231211;
    public static final int wechat_opt_nav_container = 2131231212;
    public static final int wechat_opt_nav_title_view = 2131231213;
    public static final int wechat_opt_status_fit_view = 2131231214;
    public static final int wechat_other_files_desc_view = 2131231215;
    public static final int wechat_other_files_icon_view = 2131231216;
    public static final int wechat_other_files_image_view = 2131231217;
    public static final int wechat_other_files_layout = 2131231218;
    public static final int wechat_other_files_size_view = 2131231219;
    public static final int wechat_other_files_title_view = 2131231220;
    public static final int wechat_other_image_desc_view = 2131231221;
    public static final int wechat_other_image_icon_view = 2131231222;
    public static final int wechat_other_image_image_view = 2131231223;
    public static final int wechat_other_image_layout = 2131231224;
    public static final int wechat_other_image_size_view = 2131231225;
    public static final int wechat_other_image_title_view = 2131231226;
    public static final int wechat_other_video_desc_view = 2131231227;
    public static final int wechat_other_video_icon_view = 2131231228;
    public static final int wechat_other_video_image_view = 2131231229;
    public static final int wechat_other_video_layout = 2131231230;
    public static final int wechat_other_video_size_view = 2131231231;
    public static final int wechat_other_video_title_view = 2131231232;
    public static final int wechat_other_voice_desc_view = 2131231233;
    public static final int wechat_other_voice_icon_view = 2131231234;
    public static final int wechat_other_voice_image_view = 2131231235;
    public static final int wechat_other_voice_layout = 2131231236;
    public static final int wechat_other_voice_size_view = 2131231237;
    public static final int wechat_other_voice_title_view = 2131231238;
    public static final int wechat_video_list_item_check_view = 2131231239;
    public static final int wechat_video_list_item_image_view = 2131231240;
    public static final int wechat_video_nav_back_view = 2131231241;
    public static final int wechat_video_nav_container = 2131231242;
    public static final int wechat_video_nav_title_view = 2131231243;
    public static final int wechat_video_status_fit_view = 2131231244;
    public static final int wechat_video_tab_layout = 2131231245;
    public static final int wechat_video_view_pager = 2131231246;
    public static final int wechat_voice_bottom_button = 2131231247;
    public static final int wechat_voice_bottom_container = 2131231248;
    public static final int wechat_voice_empty_view = 2131231249;
    public static final int wechat_voice_list_item_check_view = 2131231250;
    public static final int wechat_voice_list_item_desc_view = 2131231251;
    public static final int wechat_voice_list_item_image_view = 2131231252;
    public static final int wechat_voice_list_item_size_view = 2131231253;
    public static final int wechat_voice_list_item_title_view = 2131231254;
    public static final int wechat_voice_nav_back_view = 2131231255;
    public static final int wechat_voice_nav_container = 2131231256;
    public static final int wechat_voice_nav_title_view = 2131231257;
    public static final int wechat_voice_recycler_view = 2131231258;
    public static final int wechat_voice_status_fit_view = 2131231259;
    public static final int wechat_voice_tips_view = 2131231260;
    /**
     * This is the first field after the long run above. Its value, 2131231261, is one more than
     * the run's last value, 2131231260, so the run is closed with no gap.
     */
    public static final int withText = 2131231261;
    public static final int wrap = 2131231262;
    /**
     * This is the highest value in the table, at offset 543 from the base. That gives 2131230720 +
     * 543 = 2131231263 and a total of 544 fields. It is below Integer.MAX_VALUE, 2147483647, by
     * 16252384. So adding an offset of up to that amount to any value here stays within int range
     * without overflowing to a negative number.
     */
    public static final int wrap_content = 2131231263;
}
