package com.b.a.video.extract;

/**
 * The rounds of the built-in signature cipher that UrlDecoder chains. The cipher itself is not part
 * of the sources and is not reconstructed here: each round hands the text on unchanged, so a
 * signature is only deciphered by a Decryptor built from the page's player script.
 */
public class SignatureCipher {
    /**
     * Every method here returns its argument as is, including null.
     */
    public static String prepare(String s) {
        return s;
    }

    public static String firstRound(String s) {
        return s;
    }

    public static String secondRound(String s) {
        return s;
    }

    public static String thirdRound(String s) {
        return s;
    }

    public static String fourthRound(String s) {
        return s;
    }

    public static String finish(String s) {
        return s;
    }
}
