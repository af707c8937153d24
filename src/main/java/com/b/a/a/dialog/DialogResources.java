/*
 * Gathers view and layout resource ids from the library's generated R class under two nested
 * holders, ViewIds and LayoutIds. Each constant copies the R field of the same name and nothing is
 * computed. The values are fixed when this class initializes, and they are compile-time constants
 * only if the R fields are, so they can serve as switch labels only in that case.
 */
package com.b.a.a.dialog;

public final class DialogResources {
    /**
     * View ids from com.drasator.android.lib.R.id, each with the same name as its resource.
     */
    public static final class ViewIds {
        /**
         * AdDialogView casts the view with this id to TextView and sets the builder's title on it.
         */
        public static final int dialog_ad__title = com.drasator.android.lib.R.id.dialog_ad__title;
        /**
         * Parent handed to the content provider in AdDialogView; the delegate's content layout
         * with its buttons is added here.
         */
        public static final int dialog_ad__actions_container = com.drasator.android.lib.R.id.dialog_ad__actions_container;
        /**
         * Receives the builder's close listener, and AdDialogFragment.onButtonClick reports a
         * click on it as index -1.
         */
        public static final int dialog_ad__close = com.drasator.android.lib.R.id.dialog_ad__close;
        /**
         * First entry of the button array in the content provider, bound to action label 0 and
         * reported as button 0.
         */
        public static final int dialog_ad__button_primary = com.drasator.android.lib.R.id.dialog_ad__button_primary;
        /**
         * Second entry of that array, bound to action label 1 and reported as button 1.
         */
        public static final int dialog_ad__button_secondary = com.drasator.android.lib.R.id.dialog_ad__button_secondary;
        /**
         * Looked up as the ad container, into which AdDialogFragment adds the delegate's view.
         */
        public static final int dialog_ad__adview_container = com.drasator.android.lib.R.id.dialog_ad__adview_container;

        /**
         * Further ids copied by name from the same R class; their values come from that class
         * alone.
         */
        public static final int action0 = com.drasator.android.lib.R.id.action0;
        public static final int action_bar = com.drasator.android.lib.R.id.action_bar;
        public static final int action_bar_activity_content = com.drasator.android.lib.R.id.action_bar_activity_content;
        public static final int action_bar_container = com.drasator.android.lib.R.id.action_bar_container;
        public static final int action_bar_root = com.drasator.android.lib.R.id.action_bar_root;
        public static final int action_bar_spinner = com.drasator.android.lib.R.id.action_bar_spinner;
        public static final int action_bar_subtitle = com.drasator.android.lib.R.id.action_bar_subtitle;
        public static final int action_bar_title = com.drasator.android.lib.R.id.action_bar_title;
        public static final int action_context_bar = com.drasator.android.lib.R.id.action_context_bar;
        public static final int action_divider = com.drasator.android.lib.R.id.action_divider;
        public static final int action_menu_divider = com.drasator.android.lib.R.id.action_menu_divider;
        public static final int action_menu_presenter = com.drasator.android.lib.R.id.action_menu_presenter;
        public static final int action_mode_bar = com.drasator.android.lib.R.id.action_mode_bar;
        public static final int action_mode_bar_stub = com.drasator.android.lib.R.id.action_mode_bar_stub;
        public static final int action_mode_close_button = com.drasator.android.lib.R.id.action_mode_close_button;
        public static final int activity_chooser_view_content = com.drasator.android.lib.R.id.activity_chooser_view_content;
        public static final int alertTitle = com.drasator.android.lib.R.id.alertTitle;
        public static final int always = com.drasator.android.lib.R.id.always;
        public static final int beginning = com.drasator.android.lib.R.id.beginning;
        public static final int buttonPanel = com.drasator.android.lib.R.id.buttonPanel;
        public static final int cancel_action = com.drasator.android.lib.R.id.cancel_action;
        public static final int checkbox = com.drasator.android.lib.R.id.checkbox;
        public static final int chronometer = com.drasator.android.lib.R.id.chronometer;
        public static final int collapseActionView = com.drasator.android.lib.R.id.collapseActionView;
        public static final int contentPanel = com.drasator.android.lib.R.id.contentPanel;
        public static final int custom = com.drasator.android.lib.R.id.custom;
        public static final int customPanel = com.drasator.android.lib.R.id.customPanel;
        public static final int decor_content_parent = com.drasator.android.lib.R.id.decor_content_parent;
        public static final int default_activity_button = com.drasator.android.lib.R.id.default_activity_button;
        public static final int dialog = com.drasator.android.lib.R.id.dialog;
        public static final int disableHome = com.drasator.android.lib.R.id.disableHome;
        public static final int dropdown = com.drasator.android.lib.R.id.dropdown;
        public static final int edit_query = com.drasator.android.lib.R.id.edit_query;
        public static final int end = com.drasator.android.lib.R.id.end;
        public static final int end_padder = com.drasator.android.lib.R.id.end_padder;
        public static final int expand_activities_button = com.drasator.android.lib.R.id.expand_activities_button;
        public static final int expanded_menu = com.drasator.android.lib.R.id.expanded_menu;
        public static final int home = com.drasator.android.lib.R.id.home;
        public static final int homeAsUp = com.drasator.android.lib.R.id.homeAsUp;
        public static final int icon = com.drasator.android.lib.R.id.icon;
        public static final int ifRoom = com.drasator.android.lib.R.id.ifRoom;
        public static final int image = com.drasator.android.lib.R.id.image;
        public static final int info = com.drasator.android.lib.R.id.info;
        public static final int line1 = com.drasator.android.lib.R.id.line1;
        public static final int line3 = com.drasator.android.lib.R.id.line3;
        public static final int listMode = com.drasator.android.lib.R.id.listMode;
        public static final int list_item = com.drasator.android.lib.R.id.list_item;
        public static final int media_actions = com.drasator.android.lib.R.id.media_actions;
        public static final int middle = com.drasator.android.lib.R.id.middle;
        public static final int multiply = com.drasator.android.lib.R.id.multiply;
        public static final int never = com.drasator.android.lib.R.id.never;
        public static final int none = com.drasator.android.lib.R.id.none;
        public static final int normal = com.drasator.android.lib.R.id.normal;
        public static final int parentPanel = com.drasator.android.lib.R.id.parentPanel;
        public static final int progress_circular = com.drasator.android.lib.R.id.progress_circular;
        public static final int progress_horizontal = com.drasator.android.lib.R.id.progress_horizontal;
        public static final int radio = com.drasator.android.lib.R.id.radio;
        public static final int screen = com.drasator.android.lib.R.id.screen;
        public static final int scrollView = com.drasator.android.lib.R.id.scrollView;
        /**
         * The search_ ids, copied one for one like the rest.
         */
        public static final int search_badge = com.drasator.android.lib.R.id.search_badge;
        public static final int search_bar = com.drasator.android.lib.R.id.search_bar;
        public static final int search_button = com.drasator.android.lib.R.id.search_button;
        public static final int search_close_btn = com.drasator.android.lib.R.id.search_close_btn;
        public static final int search_edit_frame = com.drasator.android.lib.R.id.search_edit_frame;
        public static final int search_go_btn = com.drasator.android.lib.R.id.search_go_btn;
        public static final int search_mag_icon = com.drasator.android.lib.R.id.search_mag_icon;
        public static final int search_plate = com.drasator.android.lib.R.id.search_plate;
        public static final int search_src_text = com.drasator.android.lib.R.id.search_src_text;
        public static final int search_voice_btn = com.drasator.android.lib.R.id.search_voice_btn;
        public static final int select_dialog_listview = com.drasator.android.lib.R.id.select_dialog_listview;
        public static final int shortcut = com.drasator.android.lib.R.id.shortcut;
        public static final int showCustom = com.drasator.android.lib.R.id.showCustom;
        public static final int showHome = com.drasator.android.lib.R.id.showHome;
        public static final int showTitle = com.drasator.android.lib.R.id.showTitle;
        public static final int split_action_bar = com.drasator.android.lib.R.id.split_action_bar;
        public static final int src_atop = com.drasator.android.lib.R.id.src_atop;
        public static final int src_in = com.drasator.android.lib.R.id.src_in;
        public static final int src_over = com.drasator.android.lib.R.id.src_over;
        public static final int status_bar_latest_event_content = com.drasator.android.lib.R.id.status_bar_latest_event_content;
        public static final int submit_area = com.drasator.android.lib.R.id.submit_area;
        public static final int tabMode = com.drasator.android.lib.R.id.tabMode;
        public static final int text = com.drasator.android.lib.R.id.text;
        public static final int text2 = com.drasator.android.lib.R.id.text2;
        public static final int textSpacerNoButtons = com.drasator.android.lib.R.id.textSpacerNoButtons;
        public static final int time = com.drasator.android.lib.R.id.time;
        public static final int title = com.drasator.android.lib.R.id.title;
        public static final int title_template = com.drasator.android.lib.R.id.title_template;
        public static final int topPanel = com.drasator.android.lib.R.id.topPanel;
        public static final int up = com.drasator.android.lib.R.id.up;
        public static final int useLogo = com.drasator.android.lib.R.id.useLogo;
        public static final int withText = com.drasator.android.lib.R.id.withText;
        public static final int wrap_content = com.drasator.android.lib.R.id.wrap_content;

    }

    /**
     * Layout ids from com.drasator.android.lib.R.layout.
     */
    public static final class LayoutIds {
        /**
         * Default actionsLayoutId of AdDialogView.Builder; AdDialogFragment always replaces it
         * with the value from AdContent.getActionsLayoutId.
         */
        public static final int dialog_ad__actions_above = com.drasator.android.lib.R.layout.dialog_ad__actions_above;
        /**
         * A layout an AdContent may return from getActionsLayoutId; any layout used that way must
         * contain the close, title, actions-container and ad-container ids.
         */
        public static final int dialog_ad__actions_below = com.drasator.android.lib.R.layout.dialog_ad__actions_below;
        public static final int dialog_ad__element_header = com.drasator.android.lib.R.layout.dialog_ad__element_header;

        /**
         * The remaining layouts are copied by name from the same R class, as with the view ids.
         */
        public static final int abc_action_bar_title_item = com.drasator.android.lib.R.layout.abc_action_bar_title_item;
        public static final int abc_action_bar_up_container = com.drasator.android.lib.R.layout.abc_action_bar_up_container;
        public static final int abc_action_bar_view_list_nav_layout = com.drasator.android.lib.R.layout.abc_action_bar_view_list_nav_layout;
        public static final int abc_action_menu_item_layout = com.drasator.android.lib.R.layout.abc_action_menu_item_layout;
        public static final int abc_action_menu_layout = com.drasator.android.lib.R.layout.abc_action_menu_layout;
        public static final int abc_action_mode_bar = com.drasator.android.lib.R.layout.abc_action_mode_bar;
        public static final int abc_action_mode_close_item_material = com.drasator.android.lib.R.layout.abc_action_mode_close_item_material;
        public static final int abc_activity_chooser_view = com.drasator.android.lib.R.layout.abc_activity_chooser_view;
        public static final int abc_activity_chooser_view_list_item = com.drasator.android.lib.R.layout.abc_activity_chooser_view_list_item;
        public static final int abc_alert_dialog_material = com.drasator.android.lib.R.layout.abc_alert_dialog_material;
        public static final int abc_dialog_title_material = com.drasator.android.lib.R.layout.abc_dialog_title_material;
        public static final int abc_expanded_menu_layout = com.drasator.android.lib.R.layout.abc_expanded_menu_layout;
        public static final int abc_list_menu_item_checkbox = com.drasator.android.lib.R.layout.abc_list_menu_item_checkbox;
        public static final int abc_list_menu_item_icon = com.drasator.android.lib.R.layout.abc_list_menu_item_icon;
        public static final int abc_list_menu_item_layout = com.drasator.android.lib.R.layout.abc_list_menu_item_layout;
        public static final int abc_list_menu_item_radio = com.drasator.android.lib.R.layout.abc_list_menu_item_radio;
        public static final int abc_popup_menu_item_layout = com.drasator.android.lib.R.layout.abc_popup_menu_item_layout;
        public static final int abc_screen_content_include = com.drasator.android.lib.R.layout.abc_screen_content_include;
        public static final int abc_screen_simple = com.drasator.android.lib.R.layout.abc_screen_simple;
        public static final int abc_screen_simple_overlay_action_mode = com.drasator.android.lib.R.layout.abc_screen_simple_overlay_action_mode;
        public static final int abc_screen_toolbar = com.drasator.android.lib.R.layout.abc_screen_toolbar;
        public static final int abc_search_dropdown_item_icons_2line = com.drasator.android.lib.R.layout.abc_search_dropdown_item_icons_2line;
        public static final int abc_search_view = com.drasator.android.lib.R.layout.abc_search_view;
        public static final int abc_select_dialog_material = com.drasator.android.lib.R.layout.abc_select_dialog_material;
        public static final int abc_simple_dropdown_hint = com.drasator.android.lib.R.layout.abc_simple_dropdown_hint;
        public static final int notification_media_action = com.drasator.android.lib.R.layout.notification_media_action;
        public static final int notification_media_cancel_action = com.drasator.android.lib.R.layout.notification_media_cancel_action;
        public static final int notification_template_big_media = com.drasator.android.lib.R.layout.notification_template_big_media;
        public static final int notification_template_big_media_narrow = com.drasator.android.lib.R.layout.notification_template_big_media_narrow;
        public static final int notification_template_lines = com.drasator.android.lib.R.layout.notification_template_lines;
        public static final int notification_template_media = com.drasator.android.lib.R.layout.notification_template_media;
        public static final int notification_template_part_chronometer = com.drasator.android.lib.R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time = com.drasator.android.lib.R.layout.notification_template_part_time;
        public static final int select_dialog_item_material = com.drasator.android.lib.R.layout.select_dialog_item_material;
        public static final int select_dialog_multichoice_material = com.drasator.android.lib.R.layout.select_dialog_multichoice_material;
        public static final int select_dialog_singlechoice_material = com.drasator.android.lib.R.layout.select_dialog_singlechoice_material;
        public static final int support_simple_spinner_dropdown_item = com.drasator.android.lib.R.layout.support_simple_spinner_dropdown_item;

    }
}
