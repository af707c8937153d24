/*
 * Classifies files either by the extension in a URI's last path segment or by matching an image
 * file's first bytes against fixed signatures.
 */
package com.app.ui;

import android.net.Uri;

import com.drasator.core.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

public class FileTypeUtils {
    /**
     * Matching against these lists is case-sensitive, so "JPG" or "MP4" is not found.
     */
    public static List<String> imageExtensions = Arrays.asList("tiff", "tif", "gif", "jpeg", "jpg", "png", "bmp");
    public static List<String> skipExtensions = Arrays.asList("mp4", "m4v", "3gp", "flv", "mov", "webm", "mkv");

    // Returns 2 for pdf, 1 for the video extensions in skipExtensions, 3 for imageExtensions and 0
    // otherwise.
    public static int getFileType(Uri uri) {
        String ext;
        int type = 0;
        String lastSegment = uri.getLastPathSegment();
        if (lastSegment != null) {
            int dot = lastSegment.lastIndexOf('.');
            // A dot at index 0 or no dot gives type 0. Example: "clip.MP4" gives 0, while
            // "a.tar.pdf" takes "pdf" after the last dot and gives 2.
            if (dot > 0) {
                ext = lastSegment.substring(dot + 1);
                if ("pdf".equals(ext)) {
                    type = 2;
                } else if (skipExtensions.contains(ext)) {
                    type = 1;
                } else if (imageExtensions.contains(ext)) {
                    type = 3;
                }
            }
        }
        return type;
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        // Returns false when data is shorter than the prefix, so a short read never indexes past
        // the array.
        if (data.length < prefix.length) {

            return false;
        } else {
            int j = prefix.length;
            for (int i = 0; i < j; i++) {
                if (data[i] != prefix[i]) {

                    return false;
                }
            }
            return true;
        }

    }

    private static String detectImageType(byte[] data) {
        // Prefixes are tried in this order and the first match wins; null when none matches.
        if (startsWith(data, new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF})) {
            return "jpg";
        } else if (startsWith(data, new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'})) {
            return "png";
        } else if (startsWith(data, new byte[]{'I', 'I', '*', 0}) || startsWith(data, new byte[]{'M', 'M', 0, '*'})) {
            return "tiff";
        } else if (startsWith(data, new byte[]{'G', 'I', 'F', '8'})) {
            return "gif";
        } else if (startsWith(data, new byte[]{'B', 'M'})) {
            return "bmp";
        } else {
            return null;
        }
    }

    public static String getImageType(File imageFile) {
        FileInputStream fis;
        try {
            fis = new FileInputStream(imageFile);
        } catch (FileNotFoundException e) {
            // A missing file gives null, the same as an unrecognized one.
            return null;
        }
        // Eight bytes are requested, the length of the longest signature tested.
        byte[] data = FileUtils.readBytes(fis, 8L);
        return detectImageType(data);
    }



}
