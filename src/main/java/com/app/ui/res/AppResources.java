package com.app.ui.res;

/**
 * Resource ids for the app's code, grouped by kind; each field is the R id of the same name.
 */
public final class AppResources {

    /**
     * String resource ids, read with Context.getString or Resources.getString. The int is only an
     * id: String.valueOf(ok) gives the digits of the id, not the label. Methods that take an int
     * id, such as TextView.setText(int), look the text up themselves.
     */
    public static final class StringIds {
        /**
         * Each initializer reads an R field, so renaming or removing a resource under res stops
         * this file from compiling. That flags every stale reference at build time rather than at
         * run time.
         */
        public static final int adcolony_app_id = R.string.adcolony_app_id;
        public static final int adcolony_option_store = R.string.adcolony_option_store;
        public static final int adcolony_zone_id = R.string.adcolony_zone_id;
        public static final int adless_app_uri = R.string.adless_app_uri;
        public static final int admob_mediation_id = R.string.admob_mediation_id;
        public static final int alt_package_id = R.string.alt_package_id;
        public static final int app_name = R.string.app_name;
        public static final int appeval_uri = R.string.appeval_uri;
        public static final int appfeatures_ads = R.string.appfeatures_ads;
        public static final int appfeatures_always_block_youtube = R.string.appfeatures_always_block_youtube;
        public static final int appfeatures_always_unlocked = R.string.appfeatures_always_unlocked;
        public static final int appfeatures_app_type = R.string.appfeatures_app_type;
        public static final int appfeatures_hide_ad_button = R.string.appfeatures_hide_ad_button;
        public static final int appfeatures_homeicon = R.string.appfeatures_homeicon;
        public static final int appfeatures_homeicon_mentos = R.string.appfeatures_homeicon_mentos;
        public static final int appfeatures_link_to_adless_application = R.string.appfeatures_link_to_adless_application;
        public static final int appfeatures_local_notification = R.string.appfeatures_local_notification;
        public static final int appfeatures_local_notification_2 = R.string.appfeatures_local_notification_2;
        public static final int appfeatures_point_v2 = R.string.appfeatures_point_v2;
        public static final int appfeatures_reset_unlock_on_update = R.string.appfeatures_reset_unlock_on_update;
        public static final int appfeatures_update_checker = R.string.appfeatures_update_checker;
        public static final int appfeatures_vff_yt_remote_sigfunc_url = R.string.appfeatures_vff_yt_remote_sigfunc_url;
        public static final int appfeatures_viral_moreapps = R.string.appfeatures_viral_moreapps;
        public static final int bead_sid_exit = R.string.bead_sid_exit;
        public static final int bead_sid_optional = R.string.bead_sid_optional;
        public static final int bead_sid_splash = R.string.bead_sid_splash;
        public static final int button_deselect_all = R.string.button_deselect_all;
        public static final int button_select_all = R.string.button_select_all;
        public static final int cancel = R.string.cancel;
        public static final int choose_a_point_item = R.string.choose_a_point_item;
        public static final int clipbox__add_to_bookmark = R.string.clipbox__add_to_bookmark;
        public static final int clipbox__are_you_ok = R.string.clipbox__are_you_ok;
        public static final int clipbox__camera_import = R.string.clipbox__camera_import;
        public static final int clipbox__my_files = R.string.clipbox__my_files;
        public static final int clipbox__really = R.string.clipbox__really;
        public static final int clipbox__url_dialog_title = R.string.clipbox__url_dialog_title;
        public static final int current_movie = R.string.current_movie;
        public static final int current_points_format = R.string.current_points_format;
        public static final int dl_canceled = R.string.dl_canceled;
        public static final int dl_download_failed = R.string.dl_download_failed;
        public static final int dl_error = R.string.dl_error;
        public static final int dl_ff_cannot_find_movie_file = R.string.dl_ff_cannot_find_movie_file;
        public static final int dl_low_disk_space_warning_cancel_download = R.string.dl_low_disk_space_warning_cancel_download;
        public static final int dl_low_disk_space_warning_ignore = R.string.dl_low_disk_space_warning_ignore;
        public static final int dl_low_disk_space_warning_message = R.string.dl_low_disk_space_warning_message;
        public static final int dl_low_disk_space_warning_title = R.string.dl_low_disk_space_warning_title;
        public static final int dl_media_cannot_be_opened = R.string.dl_media_cannot_be_opened;
        public static final int dl_menu_item_cancel = R.string.dl_menu_item_cancel;
        public static final int dl_menu_item_delete = R.string.dl_menu_item_delete;
        public static final int dl_menu_item_info = R.string.dl_menu_item_info;
        public static final int dl_menu_item_install = R.string.dl_menu_item_install;
        public static final int dl_menu_item_open = R.string.dl_menu_item_open;
        public static final int dl_menu_item_play = R.string.dl_menu_item_play;
        public static final int dl_no_storage_found = R.string.dl_no_storage_found;
        public static final int dl_notification_completed = R.string.dl_notification_completed;
        public static final int dl_notification_failed = R.string.dl_notification_failed;
        public static final int dl_notification_ticker_text = R.string.dl_notification_ticker_text;
        public static final int dl_ok = R.string.dl_ok;
        public static final int dl_payment_required = R.string.dl_payment_required;
        public static final int dl_saved_location = R.string.dl_saved_location;
        public static final int dl_source_uri = R.string.dl_source_uri;
        public static final int dl_status = R.string.dl_status;
        public static final int dl_status_completed = R.string.dl_status_completed;
        public static final int dl_status_completed_simple = R.string.dl_status_completed_simple;
        public static final int dl_status_downloading = R.string.dl_status_downloading;
        public static final int dl_status_downloading_simple = R.string.dl_status_downloading_simple;
        public static final int dl_status_failed = R.string.dl_status_failed;
        public static final int dl_status_failed_without_reason = R.string.dl_status_failed_without_reason;
        public static final int dl_status_pending = R.string.dl_status_pending;
        public static final int dl_status_preparing = R.string.dl_status_preparing;
        public static final int dl_undecided = R.string.dl_undecided;
        public static final int dl_write_error = R.string.dl_write_error;
        public static final int extracting = R.string.extracting;
        public static final int links_not_listed = R.string.links_not_listed;
        public static final int facebook_u = R.string.facebook_u;
        public static final int features_unlock_host = R.string.features_unlock_host;
        public static final int flip_ad_host = R.string.flip_ad_host;
        public static final int flurry_adspace_banner = R.string.flurry_adspace_banner;
        public static final int flurry_api_key = R.string.flurry_api_key;
        public static final int google_backup_api_key = R.string.google_backup_api_key;
        public static final int google_plus_one_url = R.string.google_plus_one_url;
        public static final int iab_button_title_retry = R.string.iab_button_title_retry;
        public static final int iab_item_disad_1m = R.string.iab_item_disad_1m;
        public static final int iab_item_disad_1y = R.string.iab_item_disad_1y;
        public static final int iab_item_disad_3m = R.string.iab_item_disad_3m;
        public static final int iab_item_disad_6m = R.string.iab_item_disad_6m;
        public static final int iab_pointify_error_message_format = R.string.iab_pointify_error_message_format;
        public static final int iab_pointify_error_title = R.string.iab_pointify_error_title;
        public static final int iab_sync_error_message_format = R.string.iab_sync_error_message_format;
        public static final int iab_sync_error_title = R.string.iab_sync_error_title;
        public static final int images = R.string.images;
        public static final int inmobi_native_property_id = R.string.inmobi_native_property_id;
        public static final int item_points_format = R.string.item_points_format;
        public static final int local_notification_host = R.string.local_notification_host;
        public static final int mediator_host = R.string.mediator_host;
        public static final int mediator_more_apps_page_name = R.string.mediator_more_apps_page_name;
        public static final int mediator_web_code = R.string.mediator_web_code;
        public static final int menu_item_bookmarks = R.string.menu_item_bookmarks;
        public static final int menu_item_download = R.string.menu_item_download;
        public static final int menu_item_goto = R.string.menu_item_goto;
        public static final int menu_item_help = R.string.menu_item_help;
        public static final int menu_item_history = R.string.menu_item_history;
        public static final int menu_item_preferences = R.string.menu_item_preferences;
        public static final int mopub_interstitial_unit_id_exit = R.string.mopub_interstitial_unit_id_exit;
        public static final int mopub_mediation_id = R.string.mopub_mediation_id;
        public static final int movie_list_featured_movie = R.string.movie_list_featured_movie;
        public static final int movie_list_new_movies = R.string.movie_list_new_movies;
        public static final int movielist_datasource_host = R.string.movielist_datasource_host;
        public static final int movielist_datasource_package_id = R.string.movielist_datasource_package_id;
        public static final int ok = R.string.ok;
        public static final int open_url_label_location = R.string.open_url_label_location;
        public static final int pdfs = R.string.pdfs;
        public static final int playlist__add_downloads_to_playlist = R.string.playlist__add_downloads_to_playlist;
        public static final int playlist__add_to_playlist = R.string.playlist__add_to_playlist;
        public static final int playlist__back = R.string.playlist__back;
        public static final int playlist__cancel = R.string.playlist__cancel;
        public static final int playlist__create = R.string.playlist__create;
        public static final int playlist__default_playlist = R.string.playlist__default_playlist;
        public static final int playlist__empty = R.string.playlist__empty;
        public static final int playlist__imported_N_items = R.string.playlist__imported_N_items;
        public static final int playlist__new_playlist = R.string.playlist__new_playlist;
        public static final int playlist__repeat = R.string.playlist__repeat;
        public static final int playlist__repeat_all = R.string.playlist__repeat_all;
        public static final int playlist__repeat_off = R.string.playlist__repeat_off;
        public static final int playlist__repeat_one = R.string.playlist__repeat_one;
        public static final int playlist__select_playlist = R.string.playlist__select_playlist;
        public static final int playlist__shuffle = R.string.playlist__shuffle;
        public static final int playlist__title_playlist = R.string.playlist__title_playlist;
        public static final int please_charge_points = R.string.please_charge_points;
        public static final int please_wait = R.string.please_wait;
        public static final int prefval_interesting_item_type_image = R.string.prefval_interesting_item_type_image;
        public static final int prefval_interesting_item_type_pdf = R.string.prefval_interesting_item_type_pdf;
        public static final int prefval_interesting_item_type_video = R.string.prefval_interesting_item_type_video;
        public static final int pts_ad_exhaused = R.string.pts_ad_exhaused;
        public static final int pts_launch_bonus_received = R.string.pts_launch_bonus_received;
        public static final int pts_point_added_with_current_pts_fmt = R.string.pts_point_added_with_current_pts_fmt;
        public static final int share_action_facebook = R.string.share_action_facebook;
        public static final int share_action_line = R.string.share_action_line;
        public static final int share_action_other_app = R.string.share_action_other_app;
        public static final int share_action_twitter = R.string.share_action_twitter;
        public static final int share_action_whatsapp = R.string.share_action_whatsapp;
        public static final int share_choose_application = R.string.share_choose_application;
        public static final int share_with = R.string.share_with;
        public static final int slideshow__cancel = R.string.slideshow__cancel;
        public static final int slideshow__create = R.string.slideshow__create;
        public static final int slideshow__delete_confirm_button_title = R.string.slideshow__delete_confirm_button_title;
        public static final int slideshow__delete_confirm_dialog_title = R.string.slideshow__delete_confirm_dialog_title;
        public static final int slideshow__enter_list_name = R.string.slideshow__enter_list_name;
        public static final int slideshow__fragment_title = R.string.slideshow__fragment_title;
        public static final int slideshow__importing_ = R.string.slideshow__importing_;
        public static final int slideshow__new_list = R.string.slideshow__new_list;
        public static final int slideshow__rename = R.string.slideshow__rename;
        public static final int slideshow__select_images = R.string.slideshow__select_images;
        public static final int slideshow__select_list = R.string.slideshow__select_list;
        public static final int slideshow__toast_list_create_failed = R.string.slideshow__toast_list_create_failed;
        public static final int slideshow__toast_list_delete_completed = R.string.slideshow__toast_list_delete_completed;
        public static final int slideshow__toast_list_delete_failed = R.string.slideshow__toast_list_delete_failed;
        public static final int slideshow__toast_list_rename_failed = R.string.slideshow__toast_list_rename_failed;
        public static final int stop_background_playing = R.string.stop_background_playing;
        public static final int streaming_player_unavailable = R.string.streaming_player_unavailable;
        public static final int streaming_url_not_found = R.string.streaming_url_not_found;
        public static final int this_file_type_is_unsupported = R.string.this_file_type_is_unsupported;
        public static final int this_site_is_unsupported = R.string.this_site_is_unsupported;
        public static final int top_app_description = R.string.top_app_description;
        public static final int top_button_search = R.string.top_button_search;
        public static final int update_checker_host = R.string.update_checker_host;
        public static final int videos = R.string.videos;
        public static final int videos_related = R.string.videos_related;
        public static final int viral_twitter_hashtags = R.string.viral_twitter_hashtags;
        public static final int viral_twitter_text = R.string.viral_twitter_text;
        public static final int viral_twitter_url = R.string.viral_twitter_url;
        public static final int webview_custom_serach_url = R.string.webview_custom_serach_url;
    }

    /**
     * View ids for findViewById. Several names differ only by letter case and are separate ids,
     * each matching its own android:id in a layout. Examples are listView and listview, and
     * progressBar and progressbar.
     */
    public static final class ViewIds {
        public static final int adViewContainer = R.id.adViewContainer;
        public static final int author_name = R.id.author_name;
        public static final int auxTextView = R.id.auxTextView;
        public static final int backButton = R.id.backButton;
        public static final int button_menu = R.id.button_menu;
        public static final int button_search = R.id.button_search;
        public static final int cancelButton = R.id.cancelButton;
        public static final int checkbox = R.id.checkbox;
        public static final int currentPoint = R.id.currentPoint;
        public static final int downloadButton = R.id.downloadButton;
        public static final int download_info = R.id.download_info;
        public static final int duration = R.id.duration;
        public static final int empty = R.id.empty;
        public static final int empty_indicator = R.id.empty_indicator;
        public static final int enterSelectionModeButton = R.id.enterSelectionModeButton;
        public static final int extra_actions_container = R.id.extra_actions_container;
        public static final int filename = R.id.filename;
        public static final int filesize = R.id.filesize;
        public static final int fragmentContainer = R.id.fragmentContainer;
        public static final int fragment_movie_list = R.id.fragment_movie_list;
        public static final int gridView = R.id.gridView;
        public static final int header_container = R.id.header_container;
        public static final int home_icon_ad = R.id.home_icon_ad;
        public static final int home_icon_ad_mentos = R.id.home_icon_ad_mentos;
        public static final int imageView = R.id.imageView;
        public static final int image_thumbnail = R.id.image_thumbnail;
        public static final int listView = R.id.listView;
        /**
         * Not the same id as listView above. Looking up a view with the wrong one of the two
         * returns null, even when the layout has a list.
         */
        public static final int listview = R.id.listview;
        public static final int loading_indicator = R.id.loading_indicator;
        /**
         * A layout of the same name is LayoutIds.main_container, a different R type with a
         * different value. Qualify by the nested class when passing it on.
         */
        public static final int main_container = R.id.main_container;
        public static final int menu_add = R.id.menu_add;
        public static final int menu_button = R.id.menu_button;
        public static final int menu_cancel = R.id.menu_cancel;
        public static final int menu_copy = R.id.menu_copy;
        public static final int menu_icon_about = R.id.menu_icon_about;
        public static final int menu_icon_facebook = R.id.menu_icon_facebook;
        public static final int menu_icon_help = R.id.menu_icon_help;
        public static final int menu_icon_moreapps = R.id.menu_icon_moreapps;
        public static final int menu_icon_twitter = R.id.menu_icon_twitter;
        public static final int menu_import = R.id.menu_import;
        public static final int menu_move = R.id.menu_move;
        public static final int menu_multi_edit_mode = R.id.menu_multi_edit_mode;
        public static final int menu_play = R.id.menu_play;
        public static final int menu_remove = R.id.menu_remove;
        public static final int menu_rename = R.id.menu_rename;
        public static final int menu_select_all = R.id.menu_select_all;
        public static final int native_ad = R.id.native_ad;
        public static final int pager = R.id.pager;
        public static final int play_button = R.id.play_button;
        public static final int playlist = R.id.playlist;
        public static final int playlist_name = R.id.playlist_name;
        public static final int progressBar = R.id.progressBar;
        public static final int progressText = R.id.progressText;
        /**
         * Not the same id as progressBar above. The two are not interchangeable in findViewById.
         */
        public static final int progressbar = R.id.progressbar;
        public static final int prompt = R.id.prompt;
        public static final int reorder_control = R.id.reorder_control;
        public static final int searchText = R.id.searchText;
        public static final int search_container = R.id.search_container;
        public static final int selectAllButton = R.id.selectAllButton;
        public static final int selected = R.id.selected;
        public static final int show_all = R.id.show_all;
        public static final int slideShow = R.id.slideShow;
        public static final int slideShowImport = R.id.slideShowImport;
        public static final int sponsored = R.id.sponsored;
        public static final int status = R.id.status;
        public static final int subtext = R.id.subtext;
        public static final int surface = R.id.surface;
        /**
         * These two are R.id values, so they are valid as keys for View.setTag(int, Object). That
         * method requires a resource id as the key.
         */
        public static final int tag_image_info = R.id.tag_image_info;
        public static final int tag_slide_show_info = R.id.tag_slide_show_info;
        public static final int text = R.id.text;
        public static final int textView = R.id.textView;
        public static final int text_title = R.id.text_title;
        public static final int text_video_count = R.id.text_video_count;
        public static final int thumbnail = R.id.thumbnail;
        public static final int title = R.id.title;
        public static final int titlebarBookmarks = R.id.titlebarBookmarks;
        public static final int titlebarDownload = R.id.titlebarDownload;
        public static final int titlebarHistory = R.id.titlebarHistory;
        public static final int titlebarNews = R.id.titlebarNews;
        public static final int titlebarPlay = R.id.titlebarPlay;
        public static final int titlebarSettings = R.id.titlebarSettings;
        public static final int titlebarShare = R.id.titlebarShare;
        public static final int titlebarTop = R.id.titlebarTop;
        public static final int toolbarItems_selection = R.id.toolbarItems_selection;
        public static final int toolbarItems_std = R.id.toolbarItems_std;
        public static final int toolbar_ab = R.id.toolbar_ab;
        /**
         * A layout of the same name is LayoutIds.toolbar_bottom. This field is the view id inside
         * a layout, not the layout to inflate.
         */
        public static final int toolbar_bottom = R.id.toolbar_bottom;
        public static final int toolbar_container = R.id.toolbar_container;
        public static final int toolbar_top = R.id.toolbar_top;
        /**
         * A string of the same name is StringIds.top_app_description. This field names the view,
         * not its text.
         */
        public static final int top_app_description = R.id.top_app_description;
        public static final int top_hide_ad = R.id.top_hide_ad;
        public static final int top_use_adless_app = R.id.top_use_adless_app;
        public static final int url = R.id.url;
        public static final int video_dimension = R.id.video_dimension;
        public static final int videosOnDevice = R.id.videosOnDevice;
        /**
         * A layout of the same name is LayoutIds.webview. Passing this one to an inflater in place
         * of the layout id fails at run time, not at compile time.
         */
        public static final int webview = R.id.webview;
        public static final int webviewProgressBar = R.id.webviewProgressBar;
    }

    /**
     * Layout ids, to be given to LayoutInflater.inflate or setContentView. All the fields here and
     * in the other groups are plain ints. The compiler cannot catch an id from the wrong group;
     * only a run-time lookup fails.
     */
    public static final class LayoutIds {
        public static final int bookmarks = R.layout.bookmarks;
        public static final int download = R.layout.download;
        public static final int download_list = R.layout.download_list;
        public static final int download_table_row = R.layout.download_table_row;
        public static final int element_item_picker_cell = R.layout.element_item_picker_cell;
        public static final int element_movie_list_item = R.layout.element_movie_list_item;
        public static final int element_movie_list_item_ad = R.layout.element_movie_list_item_ad;
        public static final int fragment_embedded_movie_list = R.layout.fragment_embedded_movie_list;
        public static final int generic_fragment_container_with_toolbar_ab = R.layout.generic_fragment_container_with_toolbar_ab;
        public static final int image_importer__element_image_cell = R.layout.image_importer__element_image_cell;
        public static final int image_importer__fragment_grid = R.layout.image_importer__fragment_grid;
        public static final int image_importer__fragment_list = R.layout.image_importer__fragment_list;
        public static final int links = R.layout.links;
        public static final int links_header = R.layout.links_header;
        public static final int main = R.layout.main;
        public static final int main_container = R.layout.main_container;
        public static final int movie_list = R.layout.movie_list;
        public static final int movielist__header = R.layout.movielist__header;
        public static final int open_url = R.layout.open_url;
        public static final int playlist__activity_list = R.layout.playlist__activity_list;
        public static final int playlist__activity_video_play = R.layout.playlist__activity_video_play;
        public static final int playlist__dialog_import_progress = R.layout.playlist__dialog_import_progress;
        public static final int playlist__dialog_playlist_create = R.layout.playlist__dialog_playlist_create;
        public static final int playlist__dialog_playlist_rename = R.layout.playlist__dialog_playlist_rename;
        public static final int playlist__element_playlist_video_item = R.layout.playlist__element_playlist_video_item;
        public static final int playlist__fragment_video_importer_wrapped = R.layout.playlist__fragment_video_importer_wrapped;
        public static final int point_item_chooser = R.layout.point_item_chooser;
        public static final int point_items_menu = R.layout.point_items_menu;
        public static final int point_items_menu_cell = R.layout.point_items_menu_cell;
        public static final int slideshow__element_index_item = R.layout.slideshow__element_index_item;
        public static final int slideshow__fragment_main = R.layout.slideshow__fragment_main;
        public static final int slideshow__fragment_page = R.layout.slideshow__fragment_page;
        public static final int toolbar_bottom = R.layout.toolbar_bottom;
        public static final int toolbar_bottom_clipbox = R.layout.toolbar_bottom_clipbox;
        public static final int toolbar_bottom_with_slideshow = R.layout.toolbar_bottom_with_slideshow;
        public static final int top_custom_search = R.layout.top_custom_search;
        public static final int top_header_actionbar = R.layout.top_header_actionbar;
        public static final int top_header_logo = R.layout.top_header_logo;
        public static final int top_main_area = R.layout.top_main_area;
        public static final int top_main_area_clipbox = R.layout.top_main_area_clipbox;
        public static final int top_main_area_with_movie_list = R.layout.top_main_area_with_movie_list;
        public static final int top_std_search = R.layout.top_std_search;
        public static final int top_wrapper = R.layout.top_wrapper;
        public static final int webview = R.layout.webview;
    }

    /**
     * Boolean resource ids, read with Resources.getBoolean. The value can differ per resource
     * qualifier folder, so read it from the current Resources rather than caching it across
     * configuration changes.
     */
    public static final class BoolIds {
        public static final int adcolony_option_skippable = R.bool.adcolony_option_skippable;
        public static final int adcolony_reward_enabled = R.bool.adcolony_reward_enabled;
        public static final int bead_has_higher_priority = R.bool.bead_has_higher_priority;
        public static final int bead_optional_enabled = R.bool.bead_optional_enabled;
        public static final int disable_ads_until_unlocked = R.bool.disable_ads_until_unlocked;
        public static final int movielist_enabled = R.bool.movielist_enabled;
        public static final int sgapi_use_ssl = R.bool.sgapi_use_ssl;
        public static final int topscreen_variation_toolbar_hidden = R.bool.topscreen_variation_toolbar_hidden;
    }

    /**
     * Despite the class name, every field here is an R.drawable id. Use them where a drawable
     * resource is expected, such as setImageResource or ContextCompat.getDrawable.
     */
    public static final class ChooserIds {
        public static final int clipbox__playlist = R.drawable.clipbox__playlist;
        public static final int clipbox__playlist_import = R.drawable.clipbox__playlist_import;
        public static final int clipbox__search = R.drawable.clipbox__search;
        public static final int clipbox__slideshow = R.drawable.clipbox__slideshow;
        public static final int clipbox__slideshow_import = R.drawable.clipbox__slideshow_import;
        public static final int icon = R.drawable.icon;
        public static final int mkey_bookmark = R.drawable.mkey_bookmark;
        public static final int mkey_dl = R.drawable.mkey_dl;
        public static final int mkey_history = R.drawable.mkey_history;
        public static final int mkey_url = R.drawable.mkey_url;
        public static final int splash = R.drawable.splash;
    }

    /**
     * Menu resource ids, inflated with MenuInflater.inflate into a Menu. The names come in pairs,
     * for a standard mode and a selection mode. Switching between them means inflating the other
     * resource into the cleared menu.
     */
    public static final class MenuIds {
        public static final int playlist__video_importer_selection_mode = R.menu.playlist__video_importer_selection_mode;
        public static final int playlist__video_importer_std_mode = R.menu.playlist__video_importer_std_mode;
        public static final int slideshow__browser_selection_mode = R.menu.slideshow__browser_selection_mode;
        public static final int slideshow__browser_std_mode = R.menu.slideshow__browser_std_mode;
        public static final int slideshow__image_importer_std_mode = R.menu.slideshow__image_importer_std_mode;
        public static final int slideshow__index_options = R.menu.slideshow__index_options;
        public static final int slideshow__index_popup = R.menu.slideshow__index_popup;
    }

    /**
     * Plural resource ids, read with Resources.getQuantityString(id, quantity, args). The quantity
     * only picks the plural form. The format arguments fill the placeholders. For 3 items, call
     * getQuantityString(id, 3, 3). The two-argument form getQuantityString(id, 3) does no
     * formatting, so placeholders appear as written.
     */
    public static final class PluralIds {
        public static final int pts_current_pts = R.plurals.pts_current_pts;
        public static final int pts_points_added = R.plurals.pts_points_added;
        public static final int slideshow__delete_confirm_message = R.plurals.slideshow__delete_confirm_message;
        public static final int slideshow__delete_confirm_message_N_items = R.plurals.slideshow__delete_confirm_message_N_items;
        public static final int slideshow__image_count = R.plurals.slideshow__image_count;
        public static final int slideshow__imported_N_images = R.plurals.slideshow__imported_N_images;
        public static final int slideshow__toast_items_copy_completed = R.plurals.slideshow__toast_items_copy_completed;
        public static final int slideshow__toast_items_move_failed = R.plurals.slideshow__toast_items_move_failed;
    }

    /**
     * Array resource ids. Read each with getStringArray, getIntArray or obtainTypedArray to match
     * the element type declared under res. A TypedArray from obtainTypedArray must be recycled
     * after use.
     */
    public static final class ArrayIds {
        public static final int adcolony_zone_ids = R.array.adcolony_zone_ids;
        public static final int bead_prioritized_interstitial_ad_types = R.array.bead_prioritized_interstitial_ad_types;
        public static final int featured_bookmark_titles = R.array.featured_bookmark_titles;
        public static final int featured_bookmark_urls = R.array.featured_bookmark_urls;
    }

    /**
     * Integer resource ids, read with Resources.getInteger. As with BoolIds, the value is resolved
     * per configuration, so read it from the current Resources.
     */
    public static final class IntegerIds {
        public static final int block_variation_id = R.integer.block_variation_id;
        public static final int topscreen_variation_id = R.integer.topscreen_variation_id;
    }

    /**
     * Ids of raw XML resources under res/xml. These are not layouts: pass them to APIs that take
     * an XML resource, or open them with Resources.getXml, and not to LayoutInflater.
     */
    public static final class XmlIds {
        public static final int preferences_extra_points_google_play_only = R.xml.preferences_extra_points_google_play_only;
        public static final int preferences_extra_points_v2 = R.xml.preferences_extra_points_v2;
    }

    /**
     * Style ids, usable with setTheme or as a default style resource. setTheme must run before the
     * content view is created. Views inflated before the call keep the old theme.
     */
    public static final class Styles {
        public static final int AppTheme_MainActivity_ActionBarOverlay = R.style.AppTheme_MainActivity_ActionBarOverlay;
    }
}
