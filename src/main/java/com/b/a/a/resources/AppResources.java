/*
 * Holds string resource ids from the library's R class in one nested Ids class, grouped by name
 * prefix: exitad and exit_ad, UpdateChecker, appeval, auth, calendar and picture prompts, then the
 * common_ and abc_ strings. Each field is fixed when the class initializes.
 */
package com.b.a.a.resources;

public final class AppResources {
    /**
     * Each field copies the id of the same name from com.drasator.android.lib.R.string; renaming a
     * field here does not rename the resource.
     */
    public static final class Ids {
        /** 終了確認ダイアログの確認メッセージ */
        public static final int exitad_confirm_message = com.drasator.android.lib.R.string.exitad_confirm_message;
        /** 終了確認ダイアログの「終了」ボタン */
        public static final int exitad_button_exit = com.drasator.android.lib.R.string.exitad_button_exit;
        /** 終了確認ダイアログの「キャンセル」ボタン */
        public static final int exitad_button_cancel = com.drasator.android.lib.R.string.exitad_button_cancel;
        /**
         * Uses the exit_ad__ prefix, unlike the three exitad_ ids above; lookups must use the
         * field name exactly as written.
         */
        public static final int exit_ad__leaving_app = com.drasator.android.lib.R.string.exit_ad__leaving_app;

        /**
         * Four message ids (checking, error, not_available, available) followed by four button
         * labels.
         */
        public static final int UpdateChecker_checking = com.drasator.android.lib.R.string.UpdateChecker_checking;
        public static final int UpdateChecker_error = com.drasator.android.lib.R.string.UpdateChecker_error;
        public static final int UpdateChecker_not_available = com.drasator.android.lib.R.string.UpdateChecker_not_available;
        public static final int UpdateChecker_available = com.drasator.android.lib.R.string.UpdateChecker_available;
        public static final int UpdateChecker_button_update = com.drasator.android.lib.R.string.UpdateChecker_button_update;
        public static final int UpdateChecker_button_later = com.drasator.android.lib.R.string.UpdateChecker_button_later;
        public static final int UpdateChecker_button_detail = com.drasator.android.lib.R.string.UpdateChecker_button_detail;
        public static final int UpdateChecker_button_ok = com.drasator.android.lib.R.string.UpdateChecker_button_ok;

        /**
         * One message id and three choice labels: eval, never and later.
         */
        public static final int appeval_message = com.drasator.android.lib.R.string.appeval_message;
        public static final int appeval_eval = com.drasator.android.lib.R.string.appeval_eval;
        public static final int appeval_never = com.drasator.android.lib.R.string.appeval_never;
        public static final int appeval_later = com.drasator.android.lib.R.string.appeval_later;

        /**
         * Two display-name ids from the auth group.
         */
        public static final int auth_google_play_services_client_facebook_display_name = com.drasator.android.lib.R.string.auth_google_play_services_client_facebook_display_name;
        public static final int auth_google_play_services_client_google_display_name = com.drasator.android.lib.R.string.auth_google_play_services_client_google_display_name;

        /**
         * Calendar and picture prompt strings, with the generic accept and decline labels between
         * them.
         */
        public static final int create_calendar_message = com.drasator.android.lib.R.string.create_calendar_message;
        public static final int create_calendar_title = com.drasator.android.lib.R.string.create_calendar_title;
        public static final int accept = com.drasator.android.lib.R.string.accept;
        public static final int decline = com.drasator.android.lib.R.string.decline;
        public static final int store_picture_title = com.drasator.android.lib.R.string.store_picture_title;
        public static final int store_picture_message = com.drasator.android.lib.R.string.store_picture_message;

        /**
         * Further strings from the same R class follow, their values set there and not here.
         */
        public static final int status_bar_notification_info_overflow = com.drasator.android.lib.R.string.status_bar_notification_info_overflow;
        public static final int abc_action_bar_home_subtitle_description_format = com.drasator.android.lib.R.string.abc_action_bar_home_subtitle_description_format;
        public static final int abc_action_bar_home_description_format = com.drasator.android.lib.R.string.abc_action_bar_home_description_format;
        public static final int abc_search_hint = com.drasator.android.lib.R.string.abc_search_hint;
        public static final int abc_toolbar_collapse_description = com.drasator.android.lib.R.string.abc_toolbar_collapse_description;

        /**
         * The common_ group: install, update, enable, sign-in and error texts and titles, each
         * copied by name.
         */
        public static final int common_android_wear_notification_needs_update_text = com.drasator.android.lib.R.string.common_android_wear_notification_needs_update_text;
        public static final int common_android_wear_update_text = com.drasator.android.lib.R.string.common_android_wear_update_text;
        public static final int common_android_wear_update_title = com.drasator.android.lib.R.string.common_android_wear_update_title;
        public static final int common_google_play_services_api_unavailable_text = com.drasator.android.lib.R.string.common_google_play_services_api_unavailable_text;
        public static final int common_google_play_services_enable_button = com.drasator.android.lib.R.string.common_google_play_services_enable_button;
        public static final int common_google_play_services_enable_text = com.drasator.android.lib.R.string.common_google_play_services_enable_text;
        public static final int common_google_play_services_enable_title = com.drasator.android.lib.R.string.common_google_play_services_enable_title;
        public static final int common_google_play_services_error_notification_requested_by_msg = com.drasator.android.lib.R.string.common_google_play_services_error_notification_requested_by_msg;
        public static final int common_google_play_services_install_button = com.drasator.android.lib.R.string.common_google_play_services_install_button;
        public static final int common_google_play_services_install_text_phone = com.drasator.android.lib.R.string.common_google_play_services_install_text_phone;
        public static final int common_google_play_services_install_text_tablet = com.drasator.android.lib.R.string.common_google_play_services_install_text_tablet;
        public static final int common_google_play_services_install_title = com.drasator.android.lib.R.string.common_google_play_services_install_title;
        public static final int common_google_play_services_invalid_account_text = com.drasator.android.lib.R.string.common_google_play_services_invalid_account_text;
        public static final int common_google_play_services_invalid_account_title = com.drasator.android.lib.R.string.common_google_play_services_invalid_account_title;
        public static final int common_google_play_services_needs_enabling_title = com.drasator.android.lib.R.string.common_google_play_services_needs_enabling_title;
        public static final int common_google_play_services_network_error_text = com.drasator.android.lib.R.string.common_google_play_services_network_error_text;
        public static final int common_google_play_services_network_error_title = com.drasator.android.lib.R.string.common_google_play_services_network_error_title;
        public static final int common_google_play_services_notification_needs_update_title = com.drasator.android.lib.R.string.common_google_play_services_notification_needs_update_title;
        public static final int common_google_play_services_notification_ticker = com.drasator.android.lib.R.string.common_google_play_services_notification_ticker;
        public static final int common_google_play_services_sign_in_failed_text = com.drasator.android.lib.R.string.common_google_play_services_sign_in_failed_text;
        public static final int common_google_play_services_sign_in_failed_title = com.drasator.android.lib.R.string.common_google_play_services_sign_in_failed_title;
        public static final int common_google_play_services_unknown_issue = com.drasator.android.lib.R.string.common_google_play_services_unknown_issue;
        public static final int common_google_play_services_unsupported_text = com.drasator.android.lib.R.string.common_google_play_services_unsupported_text;
        public static final int common_google_play_services_unsupported_title = com.drasator.android.lib.R.string.common_google_play_services_unsupported_title;
        public static final int common_google_play_services_update_button = com.drasator.android.lib.R.string.common_google_play_services_update_button;
        public static final int common_google_play_services_update_text = com.drasator.android.lib.R.string.common_google_play_services_update_text;
        public static final int common_google_play_services_update_title = com.drasator.android.lib.R.string.common_google_play_services_update_title;
        public static final int common_google_play_services_updating_text = com.drasator.android.lib.R.string.common_google_play_services_updating_text;
        public static final int common_google_play_services_updating_title = com.drasator.android.lib.R.string.common_google_play_services_updating_title;
        public static final int common_open_on_phone = com.drasator.android.lib.R.string.common_open_on_phone;

        /**
         * More abc_ strings from the same R class; their order here has no effect on their values.
         */
        public static final int abc_action_bar_home_description = com.drasator.android.lib.R.string.abc_action_bar_home_description;
        public static final int abc_action_bar_up_description = com.drasator.android.lib.R.string.abc_action_bar_up_description;
        public static final int abc_action_menu_overflow_description = com.drasator.android.lib.R.string.abc_action_menu_overflow_description;
        public static final int abc_action_mode_done = com.drasator.android.lib.R.string.abc_action_mode_done;
        public static final int abc_activity_chooser_view_see_all = com.drasator.android.lib.R.string.abc_activity_chooser_view_see_all;
        public static final int abc_activitychooserview_choose_application = com.drasator.android.lib.R.string.abc_activitychooserview_choose_application;
        public static final int abc_searchview_description_clear = com.drasator.android.lib.R.string.abc_searchview_description_clear;
        public static final int abc_searchview_description_query = com.drasator.android.lib.R.string.abc_searchview_description_query;
        public static final int abc_searchview_description_search = com.drasator.android.lib.R.string.abc_searchview_description_search;
        public static final int abc_searchview_description_submit = com.drasator.android.lib.R.string.abc_searchview_description_submit;
        public static final int abc_searchview_description_voice = com.drasator.android.lib.R.string.abc_searchview_description_voice;
        public static final int abc_shareactionprovider_share_with = com.drasator.android.lib.R.string.abc_shareactionprovider_share_with;
        public static final int abc_shareactionprovider_share_with_application = com.drasator.android.lib.R.string.abc_shareactionprovider_share_with_application;

    }
}
