/*
 * Runs a TaskBody off the main thread and hands its ResolveResult to a ResultCallback, behind the
 * PlaybackControl interface. CancellableTask's pause() creates a WorkerTask and passes it, with
 * itself, to the MediaRegistry's execute. The worker runs the body with a CancelSignal tied to its
 * own cancellation and calls deliver when it completes. isPlaying() records a cancel request and
 * cancels the worker.
 */
package com.mirezo.core.video.task;

import android.os.AsyncTask;

import com.b.a.video.MediaRegistry;
import com.b.a.video.PlaybackControl;
import com.b.a.video.ResolveResult;
import com.b.a.video.ResultCallback;

public class AsyncTaskRunner {

    public interface TaskBody {
        ResolveResult load(CancelSignal signal);
    }

    public static PlaybackControl newTask(TaskBody body, ResultCallback callback) {
        return new CancellableTask(body, callback);
    }

    public interface CancelSignal {
        /**
         * Returns true if cancellation was requested.
         *
         * @see android.os.AsyncTask#isCancelled
         */
        boolean isCancelled();
    }

    private static class CancellableTask implements PlaybackControl {

        /**
         * Both flags only go from false to true; a cancel request made before pause() means no
         * worker is ever created.
         */
        boolean started, cancelRequested;
        TaskBody body;
        ResultCallback callback;
        WorkerTask task;

        private CancellableTask() {
        }

        CancellableTask(TaskBody body, ResultCallback callback) {
            this.body = body;
            this.callback = callback;
        }

        ResolveResult runBody(CancelSignal signal) {
            return body.load(signal);
        }

        /**
         * Clearing task first makes a later isPlaying() return false instead of cancelling a
         * finished worker.
         */
        void deliver(ResolveResult result) {
            task = null;
            callback.onResult(result);
        }

        @Override
        public void pause() {
            if (started) {
                throw new IllegalStateException("cannot run more than once");
            }
            if (!cancelRequested) {
                started = true;
                task = new WorkerTask();
                MediaRegistry.getInstance().execute(task, this);
            }
        }

        @Override
        public boolean isPlaying() {
            cancelRequested = true;
            // Returns true when nothing was started, otherwise the result of
            // AsyncTask.cancel(true), and false once deliver has run.
            return !started || task != null && task.cancel(true);
        }
    }

    private static class WorkerTask extends AsyncTask<CancellableTask, Void, ResolveResult> {

        private CancellableTask task;

        @Override
        protected ResolveResult doInBackground(CancellableTask... params) {
            return runInBackground(params);
        }

        /**
         * AsyncTask skips onPostExecute once cancelled, so a cancelled task never reaches the
         * callback.
         */
        @Override
        protected void onPostExecute(ResolveResult result) {
            onResult(result);
        }

        protected ResolveResult runInBackground(CancellableTask... params) {
            CancelSignal signal = new CancelSignal() {

                @Override
                public boolean isCancelled() {
                    return WorkerTask.this.isCancelled();
                }
            };
            task = params[0];
            return task.runBody(signal);
        }

        protected void onResult(ResolveResult result) {
            task.deliver(result);
        }
    }
}
