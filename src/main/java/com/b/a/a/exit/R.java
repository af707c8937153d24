package com.b.a.a.exit;

public final class R {
    public static final class layout {
        public static final int abc_action_bar_title_item=0x7f030000;
        public static final int abc_action_bar_up_container=0x7f030001;
        public static final int abc_action_bar_view_list_nav_layout=0x7f030002;
        public static final int abc_action_menu_item_layout=0x7f030003;
        public static final int abc_action_menu_layout=0x7f030004;
        public static final int abc_action_mode_bar=0x7f030005;
        public static final int abc_action_mode_close_item_material=0x7f030006;
        public static final int abc_activity_chooser_view=0x7f030007;
        public static final int abc_activity_chooser_view_list_item=0x7f030008;
        public static final int abc_alert_dialog_material=0x7f030009;
        public static final int abc_dialog_title_material=0x7f03000a;
        public static final int abc_expanded_menu_layout=0x7f03000b;
        public static final int abc_list_menu_item_checkbox=0x7f03000c;
        public static final int abc_list_menu_item_icon=0x7f03000d;
        public static final int abc_list_menu_item_layout=0x7f03000e;
        public static final int abc_list_menu_item_radio=0x7f03000f;
        public static final int abc_popup_menu_item_layout=0x7f030010;
        public static final int abc_screen_content_include=0x7f030011;
        public static final int abc_screen_simple=0x7f030012;
        public static final int abc_screen_simple_overlay_action_mode=0x7f030013;
        public static final int abc_screen_toolbar=0x7f030014;
        public static final int abc_search_dropdown_item_icons_2line=0x7f030015;
        public static final int abc_search_view=0x7f030016;
        public static final int abc_select_dialog_material=0x7f030017;
        public static final int abc_simple_dropdown_hint=0x7f030018;
        public static final int exit_ad__leaving_app=0x7f03002f;
        public static final int notification_media_action=0x7f030041;
        public static final int notification_media_cancel_action=0x7f030042;
        public static final int notification_template_big_media=0x7f030043;
        public static final int notification_template_big_media_narrow=0x7f030044;
        public static final int notification_template_lines=0x7f030045;
        public static final int notification_template_media=0x7f030046;
        public static final int notification_template_part_chronometer=0x7f030047;
        public static final int notification_template_part_time=0x7f030048;
        public static final int select_dialog_item_material=0x7f030068;
        public static final int select_dialog_multichoice_material=0x7f030069;
        public static final int select_dialog_singlechoice_material=0x7f03006a;
        public static final int support_simple_spinner_dropdown_item=0x7f03006e;
    }
    public static final class string {
        public static final int abc_action_bar_home_description=0x7f060000;
        public static final int abc_action_bar_home_description_format=0x7f06015b;
        public static final int abc_action_bar_home_subtitle_description_format=0x7f06015c;
        public static final int abc_action_bar_up_description=0x7f060001;
        public static final int abc_action_menu_overflow_description=0x7f060002;
        public static final int abc_action_mode_done=0x7f060003;
        public static final int abc_activity_chooser_view_see_all=0x7f060004;
        public static final int abc_activitychooserview_choose_application=0x7f060005;
        public static final int abc_search_hint=0x7f06015d;
        public static final int abc_searchview_description_clear=0x7f060006;
        public static final int abc_searchview_description_query=0x7f060007;
        public static final int abc_searchview_description_search=0x7f060008;
        public static final int abc_searchview_description_submit=0x7f060009;
        public static final int abc_searchview_description_voice=0x7f06000a;
        public static final int abc_shareactionprovider_share_with=0x7f06000b;
        public static final int abc_shareactionprovider_share_with_application=0x7f06000c;
        public static final int abc_toolbar_collapse_description=0x7f06015e;
        public static final int exit_ad__leaving_app=0x7f060186;
        public static final int exitad_button_cancel=0x7f060075;
        public static final int exitad_button_exit=0x7f060076;
        public static final int exitad_confirm_message=0x7f060077;
        public static final int status_bar_notification_info_overflow=0x7f0601b3;
    }
}
