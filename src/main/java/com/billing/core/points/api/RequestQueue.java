/*
 * Runs points requests strictly one at a time through a process-wide singleton. schedule wraps a
 * runner and a callback in an entry, and enqueue appends it to a FIFO and starts it if no entry is
 * current. An entry stays current until its own onResult runs, which clears current, forwards the
 * response to the caller's callback and then starts the next entry, even if that callback throws.
 * A runner whose request never reports through the token's callback therefore blocks every later
 * entry.
 */
package com.billing.core.points.api;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {

    private static RequestQueue INSTANCE = new RequestQueue();
    private Queue<QueueToken> pending = new LinkedBlockingQueue<QueueToken>();
    private QueueToken current;

    public static RequestQueue getInstance() {
        return INSTANCE;
    }

    public QueueToken schedule(QueueRunner runner, ResponseCallback callback) {
        return new QueueEntry(runner, callback);
    }

    public boolean enqueue(QueueToken token) {
        if (!pending.offer(token)) {
            return false;
        }

        startNext();
        return true;
    }

    private void startNext() {
        if (current != null) {
            return;
        }

        current = pending.poll();
        if (current == null) {
            return;
        }

        ((QueueEntry) current).start();
    }

    private void release(QueueToken token) {
        if (current == token) {
            current = null;
        }
    }

    private class QueueEntry implements ResponseCallback, QueueToken {
        private ResponseCallback callback;
        private QueueRunner runner;

        QueueEntry(QueueRunner runner, ResponseCallback resultCallback) {
            this.runner = runner;
            callback = resultCallback;
        }

        void start() {
            runner.run(this);
        }

        @Override
        public ResponseCallback getCallback() {
            return this;
        }

        @Override
        public void onResult(ApiResponse response) {
            // Releasing first lets an entry enqueued inside the callback start at once; the
            // finally starts one only if none is current.
            release(QueueEntry.this);

            try {
                callback.onResult(response);

            } finally {
                startNext();
            }
        }
    }

    public interface QueueToken {
        ResponseCallback getCallback();
    }

    public interface QueueRunner {
        void run(QueueToken token);
    }
}
