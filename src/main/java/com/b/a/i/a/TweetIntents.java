/*
 * Builds a tweet-intent web URI from text, optional hashtags and an optional url, and wraps it in
 * an ACTION_VIEW intent limited to one package. Callers assemble a TweetContent through
 * TweetContentBuilder, whose build() returns a copy, and pass it to createIntent, which calls
 * buildUri.
 */
package com.b.a.i.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

@SuppressWarnings("unused")
public class TweetIntents {
    private static TweetIntents instance = new TweetIntents();

    public static TweetIntents getInstance() {
        return instance;
    }

    public static class TweetContent {
        private String text;
        private String url;
        private String hashtags;

        private TweetContent() {
        }

        /**
         * build() uses this copy so that later builder calls do not change content already
         * returned.
         */
        private TweetContent(TweetContent content) {
            this.text = content.text;
            this.url = content.url;
            this.hashtags = content.hashtags;
        }
    }

    public static class TweetContentBuilder {
        private TweetContent content;
        public TweetContentBuilder() {
            this(new TweetContent());
        }

        /**
         * The builder writes straight into the given object, so its setters change that object
         * too, unlike the snapshot build() returns.
         */
        public TweetContentBuilder(TweetContent content) {
            this.content = content;
        }

        public TweetContentBuilder text(String text) {
            this.content.text = text;
            return this;
        }

        public TweetContentBuilder url(String url) {
            this.content.url = url;
            return this;
        }

        public TweetContentBuilder hashtags(String hashtags) {
            this.content.hashtags = hashtags;
            return this;
        }

        public TweetContent build() {
            return new TweetContent(this.content);
        }
    }

    public Uri buildUri(TweetContent content) {
        Uri.Builder uriBuilder = Uri.parse("https://twitter.com/intent/tweet")
                .buildUpon();

        // text is always appended, even when null or empty; hashtags and url are added only when
        // non-empty. Text "hi" alone gives ...?text=hi.
        uriBuilder.appendQueryParameter("text", content.text);

        if (!TextUtils.isEmpty(content.hashtags)) {
            uriBuilder.appendQueryParameter("hashtags", content.hashtags);
        }

        if (!TextUtils.isEmpty(content.url)) {
            uriBuilder.appendQueryParameter("url", content.url);
        }

        return uriBuilder.build();
    }

    public Intent createIntent(Context context, TweetContent content) {
        Uri uri = buildUri(content);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // With a package set, startActivity throws ActivityNotFoundException when that package
        // cannot handle the intent.
        intent.setPackage("com.twitter.android");
        return intent;
    }
}
