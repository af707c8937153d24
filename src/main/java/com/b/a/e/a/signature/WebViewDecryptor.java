package com.b.a.e.a.signature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.b.a.video.extract.Decryptor;
import com.b.a.video.extract.PlayerConfig;
import com.b.a.video.extract.RemoteSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebViewDecryptor implements Decryptor {

    private static final String TAG = "YouTubeSignatureDecryptorWebView";

    public interface DecryptCallback {

        /**
         * Receives the decrypted signature, or null if decryption failed.
         */
        void onDecrypted(String signature);
    }

    private static class ResultHolder {
        String value;
    }

    private ScriptRunner scriptRunner;
    private Handler mainHandler;

    public WebViewDecryptor(PlayerConfig playerConfig, String scriptName, Context context) {
        this(context, null, playerConfig, scriptName);
    }

    private WebViewDecryptor(Context context, WebView webView,
            PlayerConfig playerConfig, String scriptName) {
        Log.d(TAG, "create");
        assert (context != null) || (webView != null);
        mainHandler = new Handler(Looper.getMainLooper());
        if (webView != null) {
            scriptRunner = new ScriptRunner(context, new JsWebView(webView), playerConfig, scriptName);
        } else {
            scriptRunner = new ScriptRunner(context, null, playerConfig, scriptName);
        }
    }

    private Handler getHandler() {
        return mainHandler;
    }

    private void log(String message) {
        // Intentionally empty.
    }

    private void checkState() {
        // Intentionally empty.
    }

    @Override
    public String decrypt(String signature) {
        return decryptWithTimeout(signature, 10000);
    }

    /**
     * @param signature signature to decrypt
     * @param timeout   ms to wait before giving up on the attempt
     * @return decrypted signature, or null if decryption failed
     */
    public String decryptWithTimeout(final String signature, long timeout) {
        log("YouTubeSignatureDecryptorWebView.decrypt()");
        final CountDownLatch latch = new CountDownLatch(1);
        final ResultHolder holder = new ResultHolder();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    scriptRunner.decryptAsync(signature, new DecryptCallback() {
                        @Override
                        public void onDecrypted(String result) {
                            holder.value = result;
                            latch.countDown();
                        }
                    });
                } catch (OutOfMemoryError ex) {
                    holder.value = null;
                    latch.countDown();
                }
            }
        });
        try {
            boolean waitSuccess = latch.await(timeout, TimeUnit.MILLISECONDS);
            if (!waitSuccess){
                Log.d(TAG, "timeout");
            }
        } catch (InterruptedException e) {
            return null;
        }
        return holder.value;
    }

    @Override
    public void release() {
        Log.d(TAG, "destroy");
        final ScriptRunner runner = this.scriptRunner;
        if (runner != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    runner.release();
                }
            });
        }
        scriptRunner = null;
    }

    /** Loads the script it finds, with a callback interface. */
    private class ScriptRunner {
        private String decryptFunction;
        private Context context;
        private JsWebView webView;
        private String tempVarName;

        private String playerJs;

        ScriptRunner(Context context, JsWebView jsWebView, PlayerConfig playerConfig, String playerJs) {
            this.context = context;
            this.webView = jsWebView;
            this.playerJs = playerJs;
            RemoteSource source = playerConfig.getFunctionSource();
            decryptFunction = source == null ? null : source.decrypt(playerJs);
            tempVarName = "decryptSignature" + System.currentTimeMillis();
        }

        void release() {
            context = null;
            playerJs = null;
            if (webView != null) {
                webView.release();
            }
            webView = null;
        }

        /**
         * @pre runWhenReady() has been called
         */
        private void evaluate(String expression, ValueCallback<String> callback) {
            webView.evaluate(expression, callback);
        }

        private void runWhenReady(final Runnable runnable) {
            checkState();
            if (webView != null) {
                webView.stop();
                runnable.run();
                return;
            }
            assert context != null;

            WebView wv = new WebView(context);
            webView = new JsWebView(wv);
            webView.stop();
            String initScript = buildScript(tempVarName, decryptFunction);
            if (initScript == null) {
                runnable.run();
                return;
            }
            evaluate(initScript, new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {
                    onInitialized((String) o);
                }

                public void onInitialized(String value) {
                    runnable.run();
                }
            });
        }

        private String buildScript(String functionName, String functionDefinition) {
            assert functionName != null;
            assert functionDefinition != null;
            String decryptScript = null;
            // Insert the function assignment just before the script's closing invocation.
            Pattern regex = Pattern.compile("(\\}\\)\\(.*?\\);\\p{Space}*)\\z");
            Matcher m = regex.matcher(playerJs);
            if (m.find()) {
                String script = playerJs.substring(0, m.start(1));
                String newFunction = functionName + " = " + functionDefinition + ";";
                decryptScript = "(function(){" + script + newFunction +
                        "" + playerJs.substring(m.start(1)) + "; return true; })()";
            }
            return decryptScript;
        }

        private String buildCall(String scriptName, String signature) {
            assert scriptName != null;
            String literal = JSONObject.quote(signature == null ? "" : signature)
                    .replace("%", "\\u0025");
            return scriptName + "(" + literal + ")";
        }

        void decryptAsync(final String signature, final DecryptCallback callback) {
            Log.d(TAG, "decryptAsync");
            checkState();
            if (TextUtils.isEmpty(decryptFunction)) {
                Log.d(TAG, "initialFunction is null");
                callback.onDecrypted(null);
                return;
            }
            final String call = buildCall(tempVarName, signature);
            Log.d(TAG, "decryptedAsync.ready");
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "decryptedAsync.eval");
                    evaluate(call, new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object o) {
                            onResult((String) o);
                        }

                        public void onResult(String result) {
                            Log.d(TAG, "result: " + result);
                            String decryptedSignature = parseResult(result);
                            callback.onDecrypted(decryptedSignature);
                        }
                    });
                }
            });
        }

        private String parseResult(String result) {
            // The result arrives JSON-encoded; unwrap the string value.
            String strResult = null;
            try {
                JSONTokener tok = new JSONTokener(result);
                Object value = tok.nextValue();
                if (value instanceof String) {
                    strResult = (String) value;
                }
            } catch (JSONException e) {
                Log.w(TAG, e);
            }
            return strResult;
        }
    }

    /** WebView wrapper which evaluates plain JavaScript expressions. */
    @SuppressLint("SetJavaScriptEnabled")
    static class JsWebView {

        private WebView webView;
        private Map<String, ValueCallback<String>> pendingCallbacks =
                new HashMap<String, ValueCallback<String>>();
        private boolean ready = true;

        JsWebView(WebView webView) {
            this.webView = webView;
            webView.setWebViewClient(null);
            webView.setWebChromeClient(new JsAlertHandler());
            webView.getSettings().setJavaScriptEnabled(true);
        }

        public void stop() {
            webView.stopLoading();
        }

        public void release() {
            if (webView != null) {
                webView.destroy();
            }
            webView = null;
        }

        private boolean isJsSupported() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        }

        public void evaluate(String expression, ValueCallback<String> callback) {
            if (isJsSupported()) {
                if (ready) {
                    ready = false;
                    String baseUrl = "http://www.youtube.com";
                    String html = "<html></html>";
                    webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
                }
                webView.evaluateJavascript(expression, callback);
            } else {
                // Without evaluateJavascript, the result is reported through an
                // alert carrying the callback key, which JsAlertHandler intercepts.
                String key = "id" + String.valueOf(System.currentTimeMillis());
                pendingCallbacks.put(key, callback);
                String open = "alert(\"" + key + ":\"+JSON.stringify(";
                String close = "))";
                String closeWithNull = "null));";
                String jsUrl = "javascript: try { " + open + expression + close + " ;} catch (e) {" +
                        open + closeWithNull + "}";
                webView.loadUrl(jsUrl);
            }
        }

        private void invokeCallback(String id, String value) {
            Log.d(TAG, "invokeCallback: " + id + " " + value);
            ValueCallback<String> callback = pendingCallbacks.remove(id);
            if (callback != null) {
                callback.onReceiveValue(value);
            } else {
                Log.d(TAG, "no callback registered");
            }
        }

        private class JsAlertHandler extends WebChromeClient {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d(TAG, "onJsAlert: " + message);
                result.cancel();
                int colon = message.indexOf(':');
                if (colon != -1) {
                    String key = message.substring(0, colon);
                    String value = message.substring(colon + 1);
                    invokeCallback(key, value);
                }
                return true;
            }
        }
    }
}
