/*
 * Stream helpers that delegate to StreamUtils, plus a file-name sanitiser.
 */
package com.drasator.core;

import com.b.a.util.StreamUtils;

import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static boolean copy(InputStream in, OutputStream out) {
		return StreamUtils.copyStream(in, out);
	}

	public static byte[] readAllBytes(InputStream in) {
		return StreamUtils.readBytes(in);
	}
	public static byte[] readBytes(InputStream in, long maxLength) {
		return StreamUtils.readBytesLimited(in, maxLength);
	}

	/**
	 * Maps reserved characters to look-alikes; for example, a:b/c?.txt becomes a-b-c .txt. Control
	 * and undefined characters are first set to NUL and then removed by the final replace, so the
	 * result can be shorter than the input. All other characters pass through unchanged.
	 */
	public static String sanitizeFileName(String fileName, String replacement) {
		char[] chars = fileName.toCharArray();
		final int length = chars.length;
		for (int i = 0; i < length; ++i) {
			char ch = chars[i];
			if (Character.isISOControl(ch) || !Character.isDefined(ch)) {
				ch = 0;
			}
			else {
				switch (ch){
					case '"':
					case '?':
					case '\\':
					case '|':
						ch = ' ';
						break;
					case '*':
					case '/':
					case ':':
					case '+':
						ch = '-';
						break;
					case '<':
					case '[':
						ch = '(';
						break;
					case '>':
					case ']':
						ch = ')';
						break;
				}
			}
			chars[i] = ch;
		}
		// \00 is the NUL character, the marker written in the loop above.
		return new String(chars).replace("\00", "");
	}

}
