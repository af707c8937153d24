package com.b.a.video.extract;

import android.net.Uri;
import android.text.TextUtils;

import com.b.a.video.HttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the streams of a YouTube watch page from its player config; enciphered signatures go
 * through a Decryptor from the configured PlayerConfig.
 */
public class YouTubeExtractor {
    /**
     * The lazy group ends at the first "}" that is directly followed by ";".
     */
    private static final String PLAYER_CONFIG = "ytplayer\\.config\\s*=\\s*(\\{.+?\\});";
    private static final String BASE_URL = "https://www.youtube.com";

    /**
     * Static and shared by every extractor; setConfig changes it for all later extract calls.
     */
    private static PlayerConfig config = new PlayerConfig.Builder().build();

    public static class StreamInfo {
        public int itag;
        public String url;
        public VideoFormat format;
        public String title;
        public String videoId;
    }

    /**
     * A null config is allowed; createDecryptor then falls back to LocalDecryptor.
     */
    public static void setConfig(PlayerConfig playerConfig) {
        config = playerConfig;
    }

    public static PlayerConfig getConfig() {
        return config;
    }

    /**
     * Returns the streams of known formats, or null when the page holds no player config.
     */
    public List<StreamInfo> extract(String url) {
        WebPage page = new WebPage(HttpHelper.newClient());
        String title, videoId, streamMap, playerUrl;
        try {
            page.load(url);
            String json = page.firstGroup(PLAYER_CONFIG);
            if (json == null) {
                return null;
            }
            JSONObject playerConfig = new JSONObject(json);
            // A missing "args" throws and surfaces as ExtractException; missing title, video_id or
            // stream map become "".
            JSONObject args = playerConfig.getJSONObject("args");
            title = args.optString("title");
            videoId = args.optString("video_id");
            streamMap = args.optString("url_encoded_fmt_stream_map");
            JSONObject assets = playerConfig.optJSONObject("assets");
            // The null default keeps "no script" distinct from "", so createDecryptor can skip
            // loading one.
            playerUrl = assets == null ? null : assets.optString("js", null);
        } catch (IOException | JSONException e) {
            throw new ExtractException(e);
        }

        List<StreamInfo> streams = new ArrayList<StreamInfo>();
        Decryptor decryptor = null;
        try {
            // An empty stream map gives an empty list, while a missing player config gives null.
            for (String entry : TextUtils.split(streamMap, ",")) {
                // The "?" prefix makes Uri treat the entry as a query string and decode its
                // parameters.
                Uri query = Uri.parse("?" + entry);
                String streamUrl = query.getQueryParameter("url");
                String itag = query.getQueryParameter("itag");
                // Entries with a non-numeric itag or an itag not in VideoFormat.FORMATS are
                // skipped.
                VideoFormat format = itag == null || !TextUtils.isDigitsOnly(itag) ? null
                        : VideoFormat.FORMATS.get(Integer.valueOf(itag));
                if (streamUrl == null || format == null) {
                    continue;
                }
                String signature = query.getQueryParameter("sig");
                String enciphered = query.getQueryParameter("s");
                if (enciphered != null) {
                    // Built lazily, so the player script is fetched only when some stream has an
                    // enciphered signature, and at most once.
                    if (decryptor == null) {
                        decryptor = createDecryptor(page, playerUrl);
                    }
                    signature = decryptor.decrypt(enciphered);
                    // A signature that cannot be deciphered drops only that stream.
                    if (signature == null) {
                        continue;
                    }
                }
                StreamInfo info = new StreamInfo();
                info.itag = Integer.parseInt(itag);
                // A stream with neither "sig" nor "s" keeps its url unchanged.
                info.url = signature == null ? streamUrl
                        : Uri.parse(streamUrl).buildUpon().appendQueryParameter("signature", signature).toString();
                info.format = format;
                info.title = title;
                info.videoId = videoId;
                streams.add(info);
            }
        } finally {
            // Runs even when an ExtractException from loading the player script leaves the loop.
            if (decryptor != null) {
                decryptor.release();
            }
        }
        return streams;
    }

    private Decryptor createDecryptor(WebPage page, String playerUrl) {
        // Read once, so a concurrent setConfig cannot swap the config between the factory lookup
        // and create.
        PlayerConfig current = config;
        DecryptorFactory factory = current == null ? null : current.getDecryptorFactory();
        String playerJs = "";
        // Without a factory the script is not fetched, because LocalDecryptor never reads it.
        if (playerUrl != null && factory != null) {
            String absolute = playerUrl.startsWith("//") ? "https:" + playerUrl
                    : playerUrl.startsWith("/") ? BASE_URL + playerUrl : playerUrl;
            try {
                page.load(absolute);
                playerJs = page.toString();
            } catch (IOException e) {
                throw new ExtractException(e);
            }
        }
        // A factory can still receive "" when the page named no player script.
        return factory == null ? new LocalDecryptor(current, playerJs) : factory.create(current, playerJs);
    }
}
