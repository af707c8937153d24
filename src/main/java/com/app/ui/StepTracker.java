/*
 * Runs a fixed count of steps one after another: each step index goes to a StepScheduler with a
 * callback, and when that callback fires the tracker counts the step, tells its StepListener and
 * schedules the next, until maxSteps is reached. The listener hears when each step starts, when it
 * is done and when all are finished. Pausing sets a flag that stops both scheduling and the
 * counting of late completions. ProgressDisplay is a listener that mirrors this in a bar, a
 * message and an "n/max" counter.
 */
package com.app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class StepTracker {
    private StepListener listener = new NoopListener();
    private StepScheduler callback;
    private int currentStep;
    /**
     * Set by start and never cleared, so a tracker can be started only once.
     */
    private boolean autoStart;
    private boolean paused;
    private int maxSteps;

    public StepTracker(int maxSteps, StepScheduler callback) {
        this.maxSteps = maxSteps;
        this.callback = callback;
    }

    public void setListener(StepListener listener) {
        this.listener = listener;
    }

    public int getMaxSteps() {
        return maxSteps;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    private void scheduleStep(int index, StepCallback callback) {
        this.callback.schedule(index, callback);
    }

    public void start() {
        // A second start throws instead of scheduling a second chain of steps.
        if (autoStart) {
            throw new IllegalStateException("already started");
        }
        autoStart = true;
        advance();
    }

    public void pause() {
        paused = true;
    }

    protected void advance() {
        if (paused) {
            return;
        }
        // With maxSteps 0 the first advance goes straight to onFinished without scheduling
        // anything.
        if (currentStep >= maxSteps) {
            listener.onFinished();
        } else {
            listener.onStepStart();
            scheduleStep(getCurrentStep(), new StepCallback() {
                @Override
                public void onComplete(int index, boolean done) {
                    // A completion arriving after pause is dropped, so currentStep stops moving
                    // once paused.
                    if (paused) {
                        return;
                    }
                    // Incremented before onStepDone, so listeners already read the next step's
                    // index there.
                    currentStep++;
                    listener.onStepDone();
                    advance();
                }
            });
        }
    }

    public static class NoopListener implements StepListener {
        @Override
        public void onStepStart() {
        }

        @Override
        public void onStepDone() {
        }

        @Override
        public void onFinished() {
        }
    }

    /**
     * Subclasses supply the step text, the finish message and the hiding; setTracker must be
     * called before the tracker starts, because the callbacks read the tracker.
     */
    public static abstract class ProgressDisplay extends NoopListener {
        private Context     context;
        private ProgressBar progressBar;
        private TextView    messageView;
        private StepTracker tracker;
        private TextView    countView;

        public ProgressDisplay(Context context, TextView mainText, TextView countText,
                ProgressBar progressBar) {
            this.context = context;
            this.messageView = mainText;
            this.countView = countText;
            this.progressBar = progressBar;
        }

        public void setTracker(StepTracker tracker) {
            this.tracker = tracker;
            if (progressBar != null) {
                progressBar.setMax(tracker.getMaxSteps());
            }
            // Resets the display to an empty message and zero progress, e.g. "0/5" for five steps.
            setMessage("");
            updateProgress(0, 0);
        }

        protected abstract CharSequence describeStep(int step);

        protected abstract CharSequence formatFinishMessage(Context context, int count);

        protected abstract void hideProgress();

        @Override
        public void onStepStart() {
            int step = tracker.getCurrentStep();
            setMessage(describeStep(step));
            // For step index 2 of 5 the bar shows 2 and the counter "3/5".
            updateProgress(step, step + 1);
        }

        @Override
        public void onStepDone() {
            int step = tracker.getCurrentStep();
            updateProgress(step + 1, step + 1);
        }

        private void setMessage(CharSequence message) {
            if (messageView != null) {
                messageView.setText(message);
            }
        }

        private void updateProgress(int progress, int count) {
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
            if (countView != null) {
                int maxSteps = tracker.getMaxSteps();
                // Clamped so the counter never shows more than the maximum.
                countView.setText(Math.min(count, maxSteps) + "/" + maxSteps);
            }
        }

        @Override
        public void onFinished() {
            hideProgress();
            // The finish message always gets maxSteps as its count; an empty message shows no
            // toast.
            final CharSequence message = formatFinishMessage(this.context, tracker.getMaxSteps());
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(this.context, message, Toast.LENGTH_SHORT)
                     .show();
            }
        }

        public void pause() {
            // Hides the progress even when no tracker is attached.
            if (tracker != null) {
                tracker.pause();
            }
            hideProgress();
        }

    }

    public interface StepListener {
        void onStepStart();

        void onStepDone();

        void onFinished();
    }

    public interface StepCallback {
        void onComplete(int index, boolean couldStop);
    }

    public interface StepScheduler {
        void schedule(int index, StepCallback callback);
    }
}
