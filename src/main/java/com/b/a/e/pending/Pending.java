package com.b.a.e.pending;

import com.b.a.video.ResultCallback;

/**
 * Deferred work handed to a Scheduler, which delivers results until finished.
 */
public interface Pending {

    void setCondition(Pollable condition);

    ResultCallback asListener();

    boolean isFinished();
}
