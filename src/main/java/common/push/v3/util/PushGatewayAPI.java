/*
 * Sends JSON POST requests to a push gateway: register uploads the device token and locale details
 * and returns the token the server issues, and sendBlock reports that the user blocked a message.
 * Both read the timeout from shared preferences and resolve the base URL with getApiPrefix, which
 * tries a preference, then a string resource, then a host built from the package name. sendRequest
 * performs the POST and copies the status and message from the response's "meta" object into a
 * Result.
 */
package common.push.v3.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import common.push.PushNotification;
import common.push.v3.Consts;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PushGatewayAPI {
    private static final String TAG = PushGatewayAPI.class.getSimpleName();

    /**
     * Inputs for register; packageId and registrationId are always sent, the others only when
     * non-empty or non-null.
     */
    public static class RegisterParam {

        public String packageId;
        public String registrationId;
        public String idfa;
        public Locale locale;
        public TimeZone tz;
        public String referrer;

    }

    /**
     * Outcome of a gateway call; errors caught in register are reported as status 400 with the
     * exception attached.
     */
    public static class Result {
        public static final int STATUS_OK = 200;

        /**
         * Comes from the JSON body's meta.status, not from the HTTP response line.
         */
        public int statusCode; // the status code included in the response
        public String responseBody;
        public JSONObject responseJSON;
        public String message;
        public Exception exception;

        /**
         * Set only by register; an empty string when the response has no "token" field.
         */
        public String token;

        public boolean isStatusOk() {
            return statusCode == STATUS_OK;
        }
    }

    /**
     * Never throws: an empty API prefix, a JSON or I/O error, or a missing response field all end
     * in the catch block below.
     */
    public static Result register(Context context, RegisterParam param) {

        // retrieve stored properties
        SharedPreferences pref = PushNotification.getPreferences(context);
        // Falls back to Consts.TIMEOUT_MS when no timeout is stored; the same value bounds both
        // connect and read.
        int timeout = pref.getInt(Consts.PREF_KEY_TIMEOUT, Consts.TIMEOUT_MS);

        String apiPrefix;
        Result result = null;

        try {
            apiPrefix = getApiPrefix(context);
            if (TextUtils.isEmpty(apiPrefix)) {
                throw new IllegalStateException("empty api prefix");
            }

            // request parameters
            JSONObject params = new JSONObject();
            params.put("package_id", param.packageId);
            params.put("gcm_token", param.registrationId);

            if (!TextUtils.isEmpty(param.idfa)) {
                params.put("idfa", param.idfa);
            }
            if (param.locale != null) {
                params.put("locale", param.locale.toString());
            }
            if (param.tz != null) {
                params.put("tz", param.tz.getID());
                // getOffset returns milliseconds for the current instant, so this sends seconds;
                // e.g. a UTC+9 zone sends 32400.
                params.put("tz_offset", param.tz.getOffset(System.currentTimeMillis()) / 1000);
            }
            if (!TextUtils.isEmpty(param.referrer)) {
                params.put("referrer", param.referrer);
            }

            // do sending request
            result = sendRequest(apiPrefix + "/register.php", params.toString(), timeout);

            // parse response and store token
            result.token = result.responseJSON.optString("token");
        } catch (Exception e) {
            // Replaces any partial result from a successful request, so the caller sees 400 and
            // the cause.
            result = new Result();
            result.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
            result.message = e.getMessage();
            result.exception = e;
        }

        return result;
    }

    /**
     * Needs a stored API token from an earlier registration; without it, or without a prefix, the
     * request is skipped with a warning. Failures are logged and the server's result is ignored.
     */
    public static void sendBlock(Context context, String messageId) {

        // retrieve stored preferences
        SharedPreferences pref = PushNotification.getPreferences(context);
        String apiToken = pref.getString(Consts.PREF_KEY_PUSH_API_TOKEN, null);
        int timeout = pref.getInt(Consts.PREF_KEY_TIMEOUT, Consts.TIMEOUT_MS);

        // retrieve api prefix used to send block message
        String apiPrefix = getApiPrefix(context);
        if (TextUtils.isEmpty(apiPrefix)) {
            Log.w(TAG, "empty api prefix");
            return;
        }

        if (TextUtils.isEmpty(apiToken)) {
            Log.w(TAG, "empty api token");
            return;
        }

        try {
            // request parameters
            JSONObject params = new JSONObject();
            params.put("package_id", context.getPackageName());
            params.put("token", apiToken);
            params.put("message_id", messageId);

            // do sending request
            sendRequest(apiPrefix + "/block.php", params.toString(), timeout);

        } catch (IOException e) {
            Log.e(TAG, "Failed to send block.", e);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to send block.", e);
        }
    }

    /**
     * POSTs requestBody as JSON with redirects disabled and the given timeout, reads the whole
     * response as text and parses it. Throws on I/O errors and on a body that is not a JSON
     * object.
     */
    private static Result sendRequest(String _url, String requestBody, int timeout) throws IOException, JSONException {

        // Before API 8 (FROYO) HTTP keep-alive is switched off for the whole process via a system
        // property.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
        URL url = new URL(_url);
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setInstanceFollowRedirects(false);
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");

            final Writer writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream()));
            writer.write(requestBody);
            // Closing the writer flushes the body to the connection before the response is read.
            writer.close();

            con.connect();

            final Reader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            final char[] buff = new char[1024];
            int read;
            StringBuffer response = new StringBuffer();
            while ((read = reader.read(buff)) > 0) {
                response.append(buff, 0, read);
            }
            reader.close();

            con.disconnect();


            Result result = new Result();
            // parse response
            JSONObject json = new JSONObject(response.toString());
            // Both status and msg are read from this nested object; the top-level JSON is kept
            // whole in responseJSON for fields such as "token".
            JSONObject meta = json.optJSONObject("meta");
            result.statusCode = meta.optInt("status");
            result.message = meta.optString("msg");
            result.responseBody = response.toString();
            result.responseJSON = json;

            return result;

        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Each source is used only when the previous one gave null or empty text.
     */
    public static String getApiPrefix(Context context) {

        // API prefix can be set via preference
        String apiPrefix = PushNotification.getApiPrefix(context);

        // API prefix can be set by string resource
        if (TextUtils.isEmpty(apiPrefix)) {
            int resId = context.getResources().getIdentifier(Consts.RES_STRING_PUSH__API_PREFIX, "string", context.getPackageName());
            if (resId != 0) {
                apiPrefix = context.getString(resId);
            }
        }

        // use default value
        if (TextUtils.isEmpty(apiPrefix)) {
            apiPrefix = getDefaultApiPrefix(context);
        }

        return apiPrefix;
    }

    public static String getDefaultApiPrefix(Context context) {

        String packageName = context.getPackageName();
        String[] elements = TextUtils.split(packageName, "\\.");

        // first two package elements in reverse order form the host
        String[] basePackageElements = new String[2];

        for (int i = 0; i < basePackageElements.length; ++i) {
            int destIdx = basePackageElements.length - (i + 1);
            if (destIdx < 0) {
                return null;
            }
            basePackageElements[destIdx] = elements[i];
        }

        // host
        return "http://" + TextUtils.join(".", basePackageElements);
    }
}
