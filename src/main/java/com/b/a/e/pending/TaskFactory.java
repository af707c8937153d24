package com.b.a.e.pending;

import com.b.a.video.PlaybackControl;
import com.b.a.video.ResolveResult;
import com.b.a.video.ResultCallback;

public class TaskFactory {

    /**
     * pause() starts the task and isPlaying() polls whether it has finished. These names differ
     * from what the methods actually do.
     */
    static class DeferredTask implements PlaybackControl, Pending, ResultCallback {

        private ResultCallback listener;
        private boolean started, finished;

        private Pollable condition;
        private Scheduler scheduler;

        private DeferredTask() {
        }

        DeferredTask(ResultCallback listener, Scheduler scheduler) {
            this.listener = listener;
            this.scheduler = scheduler;
        }

        @Override
        public void pause() {
            if (started) {
                // A second pause() throws, even after the task has finished.
                throw new IllegalStateException("cannot run more than once");
            }
            started = true;
            scheduler.schedule(this);
        }

        @Override
        public boolean isPlaying() {
            if (!finished) {
                if (condition != null) {
                    // Once the condition reports ready, finished stays true and the condition is
                    // not polled again.
                    finished = condition.isReady();
                } else {
                    // With no condition set, the first poll marks the task finished.
                    finished = true;
                }
            }
            return finished;
        }

        @Override
        public ResultCallback asListener() {
            return this;
        }

        @Override
        public void onResult(ResolveResult result) {
            // Only the cached flag is read here. Results arriving after a poll has reported
            // finished are dropped.
            if (isFinished()) {
                // do nothing
            } else {
                listener.onResult(result);
            }
        }

        @Override
        public boolean isFinished() {
            return finished;
        }

        @Override
        public void setCondition(Pollable condition) {
            this.condition = condition;
        }
    }

    public static PlaybackControl create(ResultCallback listener, Scheduler scheduler) {
        return new DeferredTask(listener, scheduler);
    }
}
