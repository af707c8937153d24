package com.app.ui;

import android.app.Activity;
import android.os.Handler;

import com.share.bonus.PointManager;

/**
 * Repeats point refreshes; the host decides the delay, restores state, and chooses whether to
 * retry after each failure.
 */
public class PointRefreshRetrier
{
  public static interface RetryCallback
  {
    public void onRetryDecided(boolean b);
  }

  public static interface RetryHost
  {
    /**
     * Gets Activity reference.
     *
     * @return the activity reference to work with Point Manager.
     */
    Activity getActivity();

    /**
     * Before refreshing points, capture application state if any.
     *
     * @return captured application state, dummy object is returned if there is nothing to capture
     * so do not return null
     */
    Object captureState();

    /**
     * After refresh of points, restore application state.
     */
    void restoreState(Object capturedAppState);

    /**
     * Reports that the refresh process has finished, successfully or not.
     */
    void setFinished(boolean success);

    /**
     * Returns delay in milliseconds
     *
     * @return delay
     */
    int getDelay(PointManager.PurchaseResult purchaseResult);

    /**
     * Determine whether points refresh must retry
     *
     * @param purchaseResult result of previous refresh
     * @param triedCount     how many times points did refresh
     * @param callback       callback
     */
    void retry(PointManager.PurchaseResult purchaseResult, int triedCount, RetryCallback callback);
  }

  private RetryHost host;

  private PointRefreshRetrier()
  {
  }

  public PointRefreshRetrier(RetryHost host)
  {
    this.host = host;
  }

  /**
   * Starts refreshing points.
   */
  public void refresh()
  {
    startRefresh(0);
  }

  private Activity getActivity()
  {
    return host.getActivity();
  }

  private ClipApplication getApp()
  {
    return (ClipApplication) getActivity().getApplication();
  }

  private void startRefresh(final int triedCount)
  {
    // State is captured before every attempt and restored before success or the retry decision.
    final Object state = host.captureState();

    PointManager.PurchaseCallback refreshCallback = new PointManager.PurchaseCallback()
    {
      @Override
      public void onPurchase(PointManager.PurchaseResult purchaseResult)
      {
        scheduleRetry(purchaseResult, triedCount, state);
      }
    };

    getApp().getPointManagerWrapper().refreshPoints(refreshCallback);
  }

  private void scheduleRetry(final PointManager.PurchaseResult purchaseResult, final int triedCount, final Object state)
  {
    final int delay = host.getDelay(purchaseResult);
    // A zero or negative delay retries at once on the current thread; otherwise the retry is
    // posted.
    if (delay <= 0) {
      attemptRetry(purchaseResult, triedCount, state);
    }
    else {
      // This Handler binds to the calling thread's looper, so the callback thread must have one.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          attemptRetry(purchaseResult, triedCount, state);
        }
      }, delay);
    }
  }

  private void attemptRetry(final PointManager.PurchaseResult purchaseResult, final int triedCount, Object capturedState)
  {
    host.restoreState(capturedState);
    if (purchaseResult.isSuccess()) {
      host.setFinished(true);
    }
    else {
      // The first failure reports a count of 1 to host.retry, the second 2, and so on.
      final int nextTryCount = triedCount + 1;
      RetryCallback retryCallback = new RetryCallback()
      {
        @Override
        public void onRetryDecided(boolean retry)
        {
          if (retry) {
            startRefresh(nextTryCount);
          }
          else {
            host.setFinished(false);
          }
        }
      };
      host.retry(purchaseResult, nextTryCount, retryCallback);
    }
  }


}
