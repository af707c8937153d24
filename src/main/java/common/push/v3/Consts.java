/*
 * Holds the string keys and fixed values that the push code shares. These include
 * SharedPreferences keys, keys read from incoming push message bundles, intent extra and action
 * names, resource names looked up at runtime, and the push style codes. The services and the
 * dialog activity use these constants so that whoever writes a preference, extra or broadcast and
 * whoever reads it agree on the same key.
 */
package common.push.v3;

public class Consts {
    
    public static final String PREF_NAME = "common.push.preferences";
    
    /**
     * Preference keys live in the SharedPreferences file named by PREF_NAME.
     */
    public static final String PREF_KEY_SENDER_ID = "senderId";
    /**
     * PushApiIntentService stores the registration ID and the push API token together in one
     * commit after a successful gateway registration. A later registration is compared against the
     * stored ID to decide whether to contact the gateway again.
     */
    public static final String PREF_KEY_REGISTRATION_ID = "registrationId";
    public static final String PREF_KEY_PUSH_API_TOKEN = "pushApiToken";
    public static final String PREF_KEY_API_PREFIX = "apiPrefix";
    public static final String PREF_KEY_PUSH_GATEWAY_REGISTRATION_DATE = "pushGatewayRegistrationDate";
    public static final String PREF_KEY_PUSH_STYLE = "pushStyle";
    public static final String PREF_KEY_SMS_PACKAGE_NAME = "smsPackageName";
    public static final String PREF_KEY_SMS_CLASS_NAME = "smsClassName";
    public static final String PREF_KEY_SMS_PLUS = "smsPlus";
    public static final String PREF_KEY_REFERRER = "referrer";
    public static final String PREF_KEY_TIMEOUT = "timeout";

    /**
     * These are keys inside the push message bundle. Each plain text key below has a matching
     * ..._TEMPLATE key and a ..._TEMPLATE_ARGS key.
     */
    public static final String MSG_KEY_CANCEL = "cancel";
    public static final String MSG_KEY_OK = "ok";
    public static final String MSG_KEY_TICKER = "ticker";
    public static final String MSG_KEY_TITLE = "title";
    public static final String MSG_KEY_BODY = "body";
    
    public static final String MSG_KEY_BODY_TEMPLATE = "bodyTemplate";
    public static final String MSG_KEY_BODY_TEMPLATE_ARGS = "bodyTemplateArgs";
    public static final String MSG_KEY_CANCEL_TEMPLATE = "cancelTemplate";
    public static final String MSG_KEY_CANCEL_TEMPLATE_ARGS = "cancelTemplateArgs";
    public static final String MSG_KEY_TICKER_TEMPLATE = "tickerTemplate";
    public static final String MSG_KEY_TICKER_TEMPLATE_ARGS = "tickerTemplateArgs";
    public static final String MSG_KEY_TITLE_TEMPLATE = "titleTemplate";
    public static final String MSG_KEY_TITLE_TEMPLATE_ARGS = "titleTemplateArgs";
    public static final String MSG_KEY_OK_TEMPLATE = "okTemplate";
    public static final String MSG_KEY_OK_TEMPLATE_ARGS = "okTemplateArgs";
    
    public static final String MSG_KEY_MESSAGE_ID = "message_id";
    public static final String MSG_KEY_DISPLAY_TYPE = "display_type";
    public static final String MSG_KEY_DISPLAY_APP_NAME_FLAG = "display_app_name_flag";
    public static final String MSG_KEY_SHOW_BLOCK_BUTTON = "show_block_button";
    public static final String MSG_KEY_PUSH_IMAGE_URL = "push_image_url";
    public static final String MSG_KEY_LINK_URL = "link_url";
    public static final String MSG_KEY_ICON_TYPE = "icon_type";
    public static final String MSG_KEY_ICON_DATA = "icon_data";
    public static final String MSG_KEY_AUDIO_DATA = "audio_data";
    public static final String MSG_KEY_VIBRATE_PATTERN = "vibrate_pattern";
    public static final String MSG_KEY_VIBRATE_REPEAT = "vibrate_repeat";
    // Values are :
    // "true" -- play sound
    // "false" or not set -- no sound
    public static final String MSG_KEY_PLAY_SOUND = "play_sound";
    /**
     * This key is read the same way as play_sound: CustomPushIntentService.handleAdMessage enables
     * vibration only for the exact string "true".
     */
    public static final String MSG_KEY_VIBRATE = "vibrate";
    
    /**
     * Some extra keys have the same string values as preference keys (senderId, registrationId,
     * pushApiToken), but they are used for intent extras, not preferences.
     */
    public static final String EXTRA_KEY_SENDER_ID = "senderId";
    public static final String EXTRA_KEY_REGISTRATION_ID = "registrationId";
    public static final String EXTRA_KEY_PUSH_API_TOKEN = "pushApiToken";
    /**
     * Boolean extra on the registered broadcast. It is true when the gateway has just issued the
     * token and false when the stored token was reused.
     */
    public static final String EXTRA_KEY_NEW_PUSH_API_TOKEN = "newPushApiToken";
    public static final String EXTRA_KEY_PUSH_MESSAGE = "pushMessage";
    /**
     * Holds either the GCM error ID from onError or the gateway's result message when gateway
     * registration fails.
     */
    public static final String EXTRA_KEY_ERROR_ID = "errorId";
    
    /**
     * PushApiIntentService handles both actions. REGISTER stores the sender ID and registers with
     * GCM. REGISTER_WITH_GATEWAY, whose value ends in REGISTER2, sends a registration ID to the
     * push gateway.
     */
    public static final String ACTION_REGISTER = "common.push.v3.action.REGISTER";
    public static final String ACTION_REGISTER_WITH_GATEWAY = "common.push.v3.action.REGISTER2";
    /**
     * Each of these broadcasts is sent with setPackage set to the app's own package, so only
     * receivers in that app get them.
     */
    public static final String ACTION_BROADCAST_REGISTERED = "common.push.v3.action.BROADCAST_REGISTERED";
    public static final String ACTION_BROADCAST_REGISTER_ERROR = "common.push.v3.action.BROADCAST_REGISTER_ERROR";
    public static final String ACTION_BROADCAST_UNREGISTERED = "common.push.v3.action.BROADCAST_UNREGISTERED";
    public static final String ACTION_BROADCAST_RECEIVE = "common.push.v3.action.BROADCAST_RECEIVE";
    /**
     * Started from the dialog's Block button, carrying the message ID as an extra.
     */
    public static final String ACTION_BLOCK = "common.push.v3.action.BLOCK";
    
    /**
     * Ten seconds in milliseconds: 10 * 1000 = 10000.
     */
    public static final int TIMEOUT_MS = 10 * 1000;
    
    /**
     * These names are resolved at runtime with getIdentifier in the app's own package, as
     * PushDialogActivity does for the layout, so the host app must provide resources with exactly
     * these names.
     */
    public static final String RES_LAYOUT_ACTIVITY_PUSH_DIALOG = "activity_push_dialog";
    public static final String RES_STRING_PUSH_DIALOG_BLOCK = "push_dialog_block";
    public static final String RES_STRING_PUSH_DIALOG_OK = "push_dialog_ok";
    public static final String RES_STRING_PUSH_DIALOG_CANCEL = "push_dialog_cancel";
    public static final String RES_STRING_PUSH__API_PREFIX = "push__api_prefix";
    public static final String RES_STRING_PUSH_MESSAGE_RECEIVED = "push_message_received";
    public static final String RES_DEFAULT_TITLE = "ane_push_default_title";
    public static final String RES_DEFAULT_BODY = "ane_push_default_body";
    public static final String RES_DEFAULT_OK = "ane_push_default_ok";
    public static final String RES_DEFAULT_CANCEL = "ane_push_default_cancel";
    public static final String RES_DEFAULT_TICKER = "ane_push_default_ticker";
    
    public static final String PUSH_URI = "common.push://invoke";
    
    /**
     * Compared with PushNotification.getPushStyle in handleAppMessage; any other value only logs
     * "Unsupported pushStyle".
     */
    public static final int PUSH_STYLE_DIALOG = 1;
    public static final int PUSH_STYLE_INVOKE = 2;
    
    public static final boolean DEBUG = true;

}
