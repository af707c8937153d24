/*
 * Turns a byte array into uppercase hexadecimal text, two characters per byte, high nibble first.
 */
package com.a.a.slideshow;

/**
 * 16進エンコーダ
 *
 */
class HexEncoder {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte bytes[]) {
        char[] hex = new char[bytes.length * 2];
        int i = 0;
        for (byte b : bytes) {
            // The byte is widened to int before the shift and then masked. For example, byte 0xA5
            // yields 'A' and then '5'.
            hex[i++] = HEX_DIGITS[b >>> 4 & 0xf];
            hex[i++] = HEX_DIGITS[b & 0xf];
        }
        return new String(hex);
    }
}
