/*
 * Reports upload progress by wrapping an HTTP entity so its body is written through a counting
 * stream. Each write passes the chunk size, the running total and the entity's content length to
 * the listener, and one last call with -1 marks the end of the body. attach swaps a request's
 * entity for such a wrapper.
 */
package com.mirezo.core.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressEntities {

    public interface ProgressListener {
        void onProgress(long bytesWritten, long bytesSent, long contentLength);
    }

    private static class ProgressEntity extends HttpEntityWrapper {
        private ProgressEntities.ProgressListener listener;

        public ProgressEntity(HttpEntity wrapped, ProgressEntities.ProgressListener listener) {
            super(wrapped);
            this.listener = listener;
        }

        @Override
        public void writeTo(OutputStream o) throws IOException {
            // Each writeTo gets a new stream, so the count starts at zero every time the body is
            // written. getContentLength is negative when the length is unknown and is passed on
            // unchanged.
            ProgressOutputStream outStream = new ProgressOutputStream(o, getContentLength(), listener);
            super.writeTo(outStream);
            // Example: 10240 bytes written in 4096-byte chunks give (4096, 4096, 10240), (4096,
            // 8192, 10240), (2048, 10240, 10240), then (-1, 10240, 10240).
            outStream.report(-1);
        }
    }

    static private class ProgressOutputStream extends FilterOutputStream {

        private long total = -1;
        private long written;
        private ProgressListener listener;

        public ProgressOutputStream(OutputStream out, long total, ProgressListener listener) {
            super(out);

            this.total = total;
            this.listener = listener;
        }

        @Override
        public void write(int oneByte) throws IOException {
            super.write(oneByte);
            addBytes(1);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            // bypass FilterOutputStream's per-byte loop so each byte is counted once
            out.write(buffer, offset, count);
            addBytes(count);
        }

        private void addBytes(int bytes) {
            written += bytes;
            report(bytes);
        }

        void report(int bytes) {
            listener.onProgress(bytes, written, total);
        }
    }

    public static HttpEntity wrap(HttpEntity httpEntity, ProgressListener listener) {
        return new ProgressEntity(httpEntity, listener);
    }

    public static void attach(HttpEntityEnclosingRequestBase uploadReq, ProgressListener listener) {
        uploadReq.setEntity(wrap(uploadReq.getEntity(), listener));
    }
}
