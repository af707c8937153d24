/*
 * Static helpers that percent-decode strings and pass them through the SignatureCipher stages.
 */
package com.b.a.video.extract;

import android.util.Log;

import java.net.URLDecoder;

public class UrlDecoder {
    private static final String TAG = UrlDecoder.class.getSimpleName();

    public static String decodeUrlAndSignature(String str) {
        if (str == null)
            return null;

        try {
            str = URLDecoder.decode(str, "UTF-8");

        } catch (Throwable e) {
            // On a decoding failure the error is logged and the undecoded string still goes on to
            // decodeSignature.
            Log.e(TAG, e.getMessage(), e);
        }

        str = decodeSignature(str);

        return str;
    }

    public static String decodeSignature(String str) {
        // Applies prepare, then rounds one to four in order, then finish; null stays null.
        return str == null ? null : SignatureCipher.finish(SignatureCipher.fourthRound(SignatureCipher.thirdRound(
                SignatureCipher.secondRound(SignatureCipher.firstRound(SignatureCipher.prepare(str))))));
    }

    public static String decodeQuery(String str, boolean fast) {
        if (str == null)
            return null;

        if (fast) {
            // Fast mode replaces only these six upper-case escapes; anything else, such as "%20",
            // stays encoded.
            str = str.replaceAll("%2F", "/").replaceAll("%3A", ":").replaceAll("%3F", "?")
                    .replaceAll("%3D", "=").replaceAll("%26", "&").replaceAll("%23", "#");
        } else {
            try {
                str = URLDecoder.decode(str, "UTF-8");

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return str;
    }
}
