/*
 * Runs imports on a StepTracker. Its scheduler forwards each step index and that step's completion
 * callback to an ImportCallback, which must report completion through the callback for the tracker
 * to move on.
 */
package com.app.ui.importer;

import com.app.ui.StepTracker;

class ImportJob extends StepTracker
{
  public ImportJob(int count, final ImportCallback callback)
  {
    super(count, new StepTracker.StepScheduler()
    {
      @Override
      public void schedule(int index, StepTracker.StepCallback stepCallback)
      {
        callback.onImport(index, stepCallback);
      }
    });
  }

  public static abstract interface ImportCallback
  {
    public abstract void onImport(int index, StepTracker.StepCallback stepCallback);
  }
}
