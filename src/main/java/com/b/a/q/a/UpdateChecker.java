/*
 * Runs one asynchronous HTTP fetch of a JSON update spec and reports the parsed UpdateResult to
 * the listener. check fills any unset CheckParams fields with defaults from the app context,
 * builds the spec URI unless one was given, and starts an AsyncTask. The task downloads and parses
 * the JSON off the main thread, then passes the result or a numeric failure status to deliver. A
 * running flag blocks overlapping checks and is cleared when a result is delivered.
 */
package com.b.a.q.a;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.b.a.q.CheckOptions;
import com.b.a.q.PendingCheck;
import com.b.a.q.UpdateListener;
import com.b.a.util.AsyncTaskUtils;
import com.b.a.util.PackageInfoUtils;
import com.b.a.util.PackageNameUtils;
import com.b.a.util.StreamUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <p>
 * Provides a HTTP JSON API for checking app updates. The app
 * specification must be placed at the update-service host:<br><br>
 * <p/>
 * [host]/version/[platform]/[package]/spec.json<br><br>
 * <p/>
 * where package corresponds to the package name of the app.
 * </p>
 */
public class UpdateChecker implements PendingCheck {
    private static final String LOG_TAG = "UpdateChecker";

    private CheckTask pendingCheck;
    private UpdateListener listener;
    private Context context;
    private boolean running; //TRUE while a check is in progress

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public UpdateChecker(Context context, UpdateListener listener) {
        this(context);
        setListener(listener);
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void respond(CheckOptions options) {
        check((Executor) null, options);
    }

    public void check(Executor executor, CheckOptions options) {
        // The options must actually be a CheckParams; any other implementation fails the cast with
        // ClassCastException.
        check(executor, (CheckParams) options);
    }

    public void check(Executor executor, CheckParams options) {
        // A listener must be set before starting, because every outcome is reported through it.
        if (running) {
            throw new IllegalStateException("already running");
        } else if (listener == null) {
            throw new IllegalStateException("delegate is null");
        }

        // Defaults are filled into a new CheckParams built from options.
        CheckParams params = new CheckParams(options);
        if (params.packageName == null) {
            params.withPackageName(context.getPackageName());
        }
        if (params.company == null) {
            params.withCompany(PackageNameUtils.reversePackageSegments(params.packageName));
        }
        if (params.locale == null) {
            params.withLocale(Locale.getDefault());
        }
        if (params.currentVersionCode == null) {
            // The installed app's version code, later used by isUpdateAvailable.
            params.currentVersionCode = getCurrentVersionCode();
        }
        if (params.timeout == null) {
            // 10,000 ms, used for both the connect timeout and the read timeout.
            params.timeout = 10 * 1000;
        }

        // A preset uri skips URL building and the host check entirely.
        Uri uri = params.uri;
        if (uri == null) {
            String host = params.getHost();
            if (TextUtils.isEmpty(host)) {
                throw new IllegalStateException("host/company is empty");
            }
            uri = Uri.parse("http://" + host + "/version/").
                    buildUpon().
                    appendPath(params.platform).
                    appendPath(params.packageName).
                    appendEncodedPath("spec.json").
                    scheme(params.isSecure() ? "https" : "http").
                    build();
        }
        // The flag is set before the task starts, so a second check call throws until deliver
        // runs.
        running = true;
        pendingCheck = startTask(executor, uri, params);
    }

    private int getCurrentVersionCode() {
        return PackageInfoUtils.getVersionCode(context);
    }

    /**
     * <p>
     * Starts the asynchronous request to fetch the update specification.
     * </p>
     */
    private CheckTask startTask(Executor executor, Uri uri, final CheckParams params) {
        CheckTask task = new CheckTask() {

            @Override
            protected UpdateResult doInBackground(Uri... uris) {
                return fetch(uris);
            }

            @Override
            protected void onPostExecute(UpdateResult result) {
                deliverResult(result);
            }

            protected UpdateResult fetch(Uri... uris) {
                JSONObject source = fetchJson(uris[0], params.timeout);
                // A download or parse failure becomes status 3.
                return source == null ?
                        new UpdateResult(3) :
                        new UpdateResult(source, params);
            }

            @Override
            protected void onCancelled() {
                // A cancelled task reports status 2 through the same deliver path.
                deliver(this, new UpdateResult(2));
            }

            protected void deliverResult(UpdateResult result) {
                if (result == null) {
                    // A null result becomes status 1. Otherwise the locale and current version are
                    // attached for message choice and update comparison.
                    result = new UpdateResult(1);
                } else {
                    result.setLocale(params.locale);
                    result.setCurrentVersion(params.currentVersionCode);
                }
                deliver(this, result);
            }
        };
        // The task is started with the spec URI as its single argument.
        AsyncTaskUtils.executeTask(executor, task, new Uri[]{uri});
        return task;
    }

    private JSONObject fetchJson(Uri uri, int timeout) {
        Log.d(LOG_TAG, "fetch " + uri.toString());
        byte[] content = null;
        try {
            content = download(uri, timeout);
        } catch (IllegalStateException ex) {
            Log.w(LOG_TAG, ex);
        } catch (IOException ex) {
            Log.w(LOG_TAG, ex);
        }
        JSONObject result = null;
        // Non-object JSON fails the cast, which is caught, and the method returns null.
        if (content != null) {
            try {
                result = (JSONObject)
                        new JSONTokener(new String(content)).nextValue();
            } catch (Exception ex) {
                result = null;
                Log.w(LOG_TAG, ex);
            }
        }
        return result;
    }

    private byte[] download(Uri uri, int timeout) throws IOException {
        HttpURLConnection http = (HttpURLConnection)
                new URL(uri.toString()).openConnection();
        http.setConnectTimeout(timeout);
        http.setReadTimeout(timeout);
        http.connect();
        byte[] response = null;
        // Any status other than 200 leaves the content null.
        if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
            Log.w(LOG_TAG, "unexpected status code: " + http.getResponseCode());
        } else {
            // The body is read up to the limit from getMaxBytes.
            response = StreamUtils.readBytesLimited(
                    http.getInputStream(), getMaxBytes());
        }
        return response;
    }

    public long getMaxBytes() { //返回可以下载的最大字节数
        // 2 × 2 × 256 × 1024 = 1,048,576 bytes.
        return 2 * 2 * 256 * 1024;
    }

    private void deliver(CheckTask task, UpdateResult result) {
        // running is cleared before the callbacks, so a listener can start a new check from inside
        // onUpdate or onError.
        running = false;

        if (result.isFailure()) {
            listener.onError(this, result.getStatus());
        } else {
            listener.onUpdate(this, result);
        }
    }

    @Override
    public boolean cancel() {
        // Returns false if no check was ever started. cancel(true) may interrupt the download, and
        // onCancelled then delivers status 2.
        return pendingCheck == null ? false : pendingCheck.cancel(true);
    }

    private static abstract class CheckTask
            extends AsyncTask<Uri, Void, UpdateResult> {
    }
}
