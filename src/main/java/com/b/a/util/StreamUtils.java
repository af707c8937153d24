package com.b.a.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream utilities.
 */
public class StreamUtils {
	/**
	 * Copies the entire content of the specified input stream to the specified output stream.
	 *
	 * @param in    Stream to read data from.
	 * @param out   Stream to copy to. This stream remains open after reading from {@code in} completes.
	 * @return      {@code true} if the data was copied, and {@code false} otherwise.
	 */
	public static boolean copyStream(InputStream in, OutputStream out) {
		// Copies in 1024-byte chunks until end of stream. An I/O error returns false, possibly
		// after part of the data was written.
		final byte[] buf = new byte[1024];

		int n;
		try {
			while((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch(IOException e) {
			return false;
		}
	}

	/**
	 * Copies as much of the bytes from the specified input stream as possible to the specified output stream,
	 * up to a maximum number of bytes.
	 *
	 * @param in    Input stream to read data from. This is most useful if the data is at least {@code length} bytes
	 *              long, but this is not required. This stream remains open after this call returns.
	 * @param out   Output stream to write data to. This stream remains open after this call returns.
	 * @param length The maximum number of bytes to copy. Up to this number of bytes will be copied, and more
	 *               will not be copied.
	 * @return      {@code true} if no I/O error occurred, and {@code false} otherwise.
	 */
	public static boolean copyStreamLimited(InputStream in, OutputStream out, long length) {
		final byte[] buf = new byte[1024];
		long remaining = length;

		int n;
		try {
			// Each read asks for at most the remaining count, so no more than length bytes are
			// read. For example, a length of 2500 requests 1024, 1024, then 452. A zero or
			// negative length copies nothing and returns true.
			while(remaining > 0 && (n = in.read(buf, 0, remaining > buf.length ? buf.length : (int)remaining)) != -1) {
				out.write(buf, 0, n);
				remaining -= n;
			}
			return true;
		} catch(IOException e) {
			return false;
		}
	}

	/**
	 * Reads all bytes from the given stream.
	 *
	 * @param in    Stream to read from. The stream will remain open after reading, but the state of the stream is
	 *              not preserved -- the returned value will be the remaining contents of the stream, but any data
	 *              before it will be lost.
	 * @return      Bytes read from the stream, or {@code null} if we could not read. If no bytes are available,
	 *              then this will return an empty byte array.
	 */
	public static byte[] readBytes(InputStream in) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A failed copy returns null, and any partly buffered data is discarded.
		if(!copyStream(in, baos)) {
			return null;
		} else {
			return baos.toByteArray();
		}
	}

	/**
	 * Reads up to a maximum number of bytes from the given stream.
	 *
	 * @param in    Stream to read from. The stream will remain open after reading, but the state of the stream is
	 *              not preserved -- the returned value will be the remaining contents of the stream, but any data
	 *              before it will be lost.
	 * @param length The maximum number of bytes to read. This method will not read more than this number of bytes.
	 * @return      Bytes read from the stream, or {@code null} if we could not read. If no bytes are available,
	 *              then this will return an empty byte array.
	 */
	public static byte[] readBytesLimited(InputStream in, long length) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// As in readBytes, a failed copy discards the partial buffer and returns null.
		if(!copyStreamLimited(in, baos, length)) {
			return null;
		} else {
			return baos.toByteArray();
		}
	}
}
