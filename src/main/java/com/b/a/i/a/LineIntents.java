package com.b.a.i.a;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.drasator.core.IntentResolver;

public class LineIntents {
    private static Uri messageUri = Uri.parse("line://msg");
    private static LineIntents instance = new LineIntents();

    public static LineIntents getInstance() {
        return instance;
    }

    public Uri buildUri(String type, String data) {
        return buildUri(type, data, false);
    }

    public Uri buildUri(String type, String data, boolean encoded) {
        Uri.Builder uriBuilder = messageUri
                .buildUpon().appendPath(type);

        if (encoded) uriBuilder.appendEncodedPath(data);
        else uriBuilder.appendPath(data);

        return uriBuilder.build();
    }

    public Uri buildTextUri(String text) {
        return buildUri("text", text);
    }

    private Intent createViewIntent(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setData(uri);
        return intent;
    }

    public Intent createTextIntent(Context context, String text) {
        return createViewIntent(context, buildTextUri(text));
    }

    public boolean isLineInstalled(Context context) {
        Intent intent = createTextIntent(context, "dummy");
        // any activity able to handle the intent counts
        IntentResolver resolver = new IntentResolver(context, intent, new IntentResolver.ActivityFilter() {
            @Override
            public boolean accept(ActivityInfo activityInfo) {
                return true;
            }
        });

        // Only a non-null resolve result is tested; which activity matched is not examined.
        return (resolver.resolve() != null);
    }
}
