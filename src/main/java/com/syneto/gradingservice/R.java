package com.syneto.gradingservice;

/**
 * Wrapper class for ids, strings, styles, layouts, colors, drawables and anims.
 */
public final class R {
    private R() {
    }

    /**
     * Model all anims related to the app.
     */
    public static final class anim {
        public static int loading_spinner = 0x7f010054;

        private anim() {
        }
    }

    /**
     * Model all colors used by app.
     */
    public static final class color {

        public static int tab_background = 0x7f0602a1;
        public static int tab_unfocused = 0x7f0602a2;
        public static int color_background_transparent_error = 0x7f06003c;
        public static int color_background_transparent_gray = 0x7f06003d;
        public static int color_background_transparent_white = 0x7f06003e;
        public static int color_black = 0x7f06003f;
        public static int color_bright_blue = 0x7f060041;
        public static int color_canceled = 0x7f060042;
        public static int color_danger = 0x7f060043;
        public static int color_dark_grey = 0x7f060044;
        public static int color_divider = 0x7f060045;
        public static int color_error = 0x7f060046;
        public static int color_grading_instruction_text = 0x7f060047;
        public static int color_icons = 0x7f060048;
        public static int color_info = 0x7f060049;
        public static int color_issue_severity_critical = 0x7f06004a;
        public static int color_issue_severity_critical_border = 0x7f06004b;
        public static int color_issue_severity_critical_font = 0x7f06004c;
        public static int color_issue_severity_informative = 0x7f06004d;
        public static int color_issue_severity_informative_border = 0x7f06004e;
        public static int color_issue_severity_informative_font = 0x7f06004f;
        public static int color_issue_severity_major = 0x7f060050;
        public static int color_issue_severity_major_border = 0x7f060051;
        public static int color_issue_severity_major_font = 0x7f060052;
        public static int color_issue_severity_medium = 0x7f060053;
        public static int color_issue_severity_medium_border = 0x7f060054;
        public static int color_issue_severity_medium_font = 0x7f060055;
        public static int color_issue_severity_minor = 0x7f060056;
        public static int color_issue_severity_minor_border = 0x7f060057;
        public static int color_issue_severity_minor_font = 0x7f060058;
        public static int color_issue_severity_unknown = 0x7f060059;
        public static int color_issue_severity_unknown_border = 0x7f06005a;
        public static int color_issue_severity_unknown_font = 0x7f06005b;
        public static int color_primary = 0x7f06005c;
        public static int color_primary_dark = 0x7f06005d;
        public static int color_primary_highlight = 0x7f06005e;
        public static int color_primary_light = 0x7f06005f;
        public static int color_primary_text = 0x7f060060;
        public static int color_primary_transparent_light = 0x7f060061;
        public static int color_resolution = 0x7f060062;
        public static int color_resolution_border = 0x7f060063;
        public static int color_resolution_font = 0x7f060064;
        public static int color_secondary_text = 0x7f060065;
        public static int color_success = 0x7f060066;
        public static int color_warning = 0x7f060067;
        public static int color_white = 0x7f060068;
        public static int color_background = 0x7f06003b;
        public static int color_accent = 0x7f06003a;

        private color() {
        }
    }

    /**
     * Model all drawables the app uses.
     */
    public static final class drawable {
        public static int camera_alignment_help_inner_rectangle = 0x7f08006c;
        public static int camera_alignment_help_outer_rectangle = 0x7f08006d;
        public static int camera_alignment_help_circle = 0x7f08006b;
        public static int action_bar = 0x7f080055;
        public static int loading_spinner = 0x7f080164;
        public static int loading_image = 0x7f080163;
        public static int loading_animation = 0x7f080162;
        public static int white_rounded_rectangle = 0x7f0801a6;
        public static int rounded_box  = 0x7f08019c;

        public static int blue_action_button = 0x7f080062;
        public static int white_action_button = 0x7f0801a5;
        public static int ic_visible = 0x7f0800f4;
        public static int ic_invisible = 0x7f0800d8;

        public static int damage_none = 0x7f08008a;
        public static int damage_medium = 0x7f080086;
        public static int damage_minor = 0x7f080088;
        public static int damage_major = 0x7f080084;
        public static int good_scanning_result_img_1 = 0x7f0800a4;
        public static int good_scanning_result_img_2 = 0x7f0800a5;
        public static int good_scanning_result_img_3 = 0x7f0800a6;
        public static int grading_cell_a = 0x7f0800a9;
        public static int grading_cell_b = 0x7f0800aa;
        public static int grading_cell_c = 0x7f0800ab;
        public static int grading_cell_d = 0x7f0800ac;
        public static int how_to_scan_img_1 = 0x7f0800ae;
        public static int how_to_scan_img_2 = 0x7f0800af;
        public static int how_to_scan_img_3 = 0x7f0800b0;
        public static int how_to_scan_img_4 = 0x7f0800b1;
        public static int ic_alignment_help_center = 0x7f0800b6;
        public static int instruction_box = 0x7f08015e;
        public static int instruction_device_in_hand = 0x7f080160;

        public static int ic_rotate_clockwise = 0x7f0800e9;
        public static int ic_rotate_counterclockwise = 0x7f0800ea;

        public static int ic_ai_grading_cracks = 0x7f0800b3;
        public static int ic_ai_grading_results_device = 0x7f0800b4;
        public static int ic_icon_error = 0x7f0800d2;
        public static int ic_icon_green_check_mark = 0x7f0800d3;
        public static int ic_question_mark = 0x7f0800e4;
        public static int ic_test_status_fail = 0x7f0800ec;
        public static int ic_arrow_left = 0x7f0800b8;



        private drawable() {
        }
    }

    /**
     * Model all resource IDs.
     */
    public static final class id {

        public static int scanning_result_middle = 0x7f0903b1;

        public static int socket_status_text = 0x7f0903e7;
        public static int base_coordinator_layout = 0x7f0900ad;


        public static int base_frame_layout = 0x7f0900ae;
        public static int image_device_hand = 0x7f090266;

        public static int error_icon = 0x7f0901b0;

        public static int app_bar = 0x7f090096;
        public static int toolbar = 0x7f090467;
        public static int debugDrawingView = 0x7f090145;

        // Grading screen ids
        public static int grading_instructions_title = 0x7f090203;
        public static int grading_result_title = 0x7f09020f;
        public static int screen_grading_done_frame_layout = 0x7f0903b4;
        public static int grade_device_frame_layout = 0x7f0901f4;
        public static int start_grading_frame_layout = 0x7f0903fd;
        public static int grading_result_image  = 0x7f09020c;
        public static int grading_item_image = 0x7f090204;
        public static int grading_item_text = 0x7f090205;
        public static int grading_result_list = 0x7f09020d;
        public static int grading_result_view_top = 0x7f090211;
        public static int grading_result_view_bottom = 0x7f090210;
        public static int grading_result_scan_again = 0x7f09020e;
        public static int grading_result_accept = 0x7f09020a;
        public static int loading_spinner = 0x7f090297;
        public static int loading_text = 0x7f090298;
        public static int camera_frame_layout = 0x7f0900dc;
        public static int camera_alignment_inner = 0x7f0900d7;
        public static int camera_alignment_outer = 0x7f0900d8;

        public static int start_item_button = 0x7f0903fe;

        public static int scanning_result_scan_again = 0x7f0903b2;
        public static int scanning_result_image = 0x7f0903b0;
        public static int scanning_result_accept = 0x7f0903af;
        public static int grading_instructions_symbol_a = 0x7f0901ff;
        public static int grading_instructions_symbol_b = 0x7f090200;
        public static int grading_instructions_symbol_c = 0x7f090201;
        public static int grading_instructions_symbol_d = 0x7f090202;
        public static int completion_view_divider_top = 0x7f090128;
        public static int completion_view_divider_bottom = 0x7f090127;
        public static int completion_result_title = 0x7f090122;
        public static int completion_result_image = 0x7f090120;
        public static int completion_result_list = 0x7f090121;
        public static int alignment_help_icon = 0x7f090075;
        public static int alignment_help_text = 0x7f090076;

        public static int error_quit = 0x7f0901b2;
        public static int error_no_connection_text = 0x7f0901b1;
        public static int error_divider = 0x7f0901af;
        public static int error_text = 0x7f0901b3;


        public static int camera_view = 0x7f0900ed;

        public static int good_scanning_result_back = 0x7f0901ed;
        public static int good_scanning_result_img_1 = 0x7f0901ee;
        public static int good_scanning_result_img_2 = 0x7f0901ef;
        public static int good_scanning_result_img_3 = 0x7f0901f0;
        public static int good_scanning_result_text_1 = 0x7f0901f1;
        public static int good_scanning_result_text_2 = 0x7f0901f2;
        public static int good_scanning_result_text_3 = 0x7f0901f3;

        public static int how_to_scan_back = 0x7f09024f;
        public static int how_to_scan_img_1 = 0x7f090250;
        public static int how_to_scan_img_2 = 0x7f090251;
        public static int how_to_scan_img_3 = 0x7f090252;
        public static int how_to_scan_img_4 = 0x7f090253;
        public static int how_to_scan_text_1 = 0x7f090254;
        public static int how_to_scan_text_2 = 0x7f090255;
        public static int how_to_scan_text_3 = 0x7f090256;
        public static int how_to_scan_troubleshooting = 0x7f090257;
        public static int how_to_scan_troubleshooting_1 = 0x7f090258;
        public static int how_to_scan_troubleshooting_2 = 0x7f090259;
        public static int how_to_scan_troubleshooting_3 = 0x7f09025a;

        private id() {
        }
    }

    /**
     * Model all xml layout files used by the app.
     */
    public static final class layout {
        public static int activity_grade_the_device = 0x7f0c0021;
        public static int activity_screen_grading_done_layout = 0x7f0c0026;

        public static int grading_item = 0x7f0c0075;

        public static int scanning_result_view_layout = 0x7f0c00ef;
        public static int grading_result_view_layout = 0x7f0c0076;
        public static int loading_view_layout = 0x7f0c0085;
        public static int activity_camera_layout = 0x7f0c0020;

        public static int activity_start_screen_scratches_layout = 0x7f0c0028;
        public static int completion_layout = 0x7f0c0042;
        public static int grading_base_layout = 0x7f0c0072;
        public static int grading_app_bar_layout = 0x7f0c0071;

        public static int help_good_scanning_result_layout = 0x7f0c0079;
        public static int help_grading_instructions_layout = 0x7f0c007a;
        public static int help_how_to_scan_layout = 0x7f0c007b;
        public static int connection_error_view_layout = 0x7f0c0045;

        private layout() {
        }
    }

    /**
     * Model all text strings shown to the user.
     */
    public static final class string {
        public static int title_how_to_scan = 0x7f12052c;

        public static int align_device_with_frame = 0x7f12003d;
        public static int rotate_device_instruction = 0x7f1201dd;

        public static int title_good_scanning_result = 0x7f120529;


        public static int next = 0x7f120197;
        public static int back = 0x7f120044;

        public static int result_failed = 0x7f1201dc;
        public static int unknown_result = 0x7f120594;

        public static int title_grading_instructions = 0x7f12052b;

        public static int grading_instructions_no_damage = 0x7f12011c;
        public static int grading_instructions_medium_damage = 0x7f120118;
        public static int grading_instructions_minor_damage = 0x7f12011a;
        public static int grading_instructions_major_damage = 0x7f120116;
        public static int grading_instructions_symbols = 0x7f12011e;

        public static int good_scanning_result_1 = 0x7f12010b;
        public static int good_scanning_result_2 = 0x7f12010c;
        public static int good_scanning_result_3 = 0x7f12010d;

        public static int how_to_scan_1 = 0x7f120133;
        public static int how_to_scan_2 = 0x7f120134;
        public static int how_to_scan_3 = 0x7f120135;

        public static int how_to_scan_troubleshooting = 0x7f120136;
        public static int how_to_scan_troubleshooting_1 = 0x7f120137;
        public static int how_to_scan_troubleshooting_2 = 0x7f120138;
        public static int how_to_scan_troubleshooting_3 = 0x7f120139;

        public static int action_continue = 0x7f120023;
        public static int accept = 0x7f12001d;


        public static int title_completed = 0x7f120527;

        public static int camera_access_error_msg_android = 0x7f120060;
        public static int camera_access_error_title = 0x7f120061;

        public static int loading_grading_results = 0x7f12014c;
        public static int loading_sending_report = 0x7f12014d;

        public static int grading_screen_grade = 0x7f120122;
        public static int title_grading = 0x7f12052a;

        public static int scan = 0x7f1201df;
        public static int scan_again = 0x7f1201e0;
        public static int crack_detected = 0x7f1200a4;
        public static int no_crack_detected = 0x7f1201a3;
        public static int instruction_align_start = 0x7f120140;
        public static int title_scan_device = 0x7f120530;
        public static int title_scanning_result = 0x7f120531;
        public static int ai_screen_grading_completed = 0x7f120039;
        public static int done = 0x7f1200c3;

        public static int completion_instruction = 0x7f120096;
        public static int error_instruction = 0x7f1200d0;
        public static int error_no_connection = 0x7f1200db;
        public static int error_quit = 0x7f1200de;
        public static int title_ai_grading = 0x7f120525;

        private string() {
        }
    }

    /**
     * Model all appearance themes of the app.
     */
    public static final class style {

        public static int AppBaseTheme = 0x7f130009;
        public static int AppTheme = 0x7f13000a;
        public static int GradingTheme = 0x7f1300fa;
        public static int GradingTheme_AppBarOverlay = 0x7f1300fb;
        public static int GradingTheme_NoActionBar = 0x7f1300fc;
        public static int GradingTheme_PopupOverlay = 0x7f1300fd;

        private style() {
        }
    }
}
