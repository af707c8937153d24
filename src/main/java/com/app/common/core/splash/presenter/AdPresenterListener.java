/*
 * Commands the scheduler issues to a presenter as phases advance.
 */
package com.app.common.core.splash.presenter;

public interface AdPresenterListener {
    public void presentAdIfAvailable();

    public void presentAdNow();

    public void startMainActivity();
}
