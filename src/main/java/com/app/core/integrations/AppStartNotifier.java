/*
 * Process-wide holder for one optional start listener: setListener installs it, and dispatchStart
 * forwards the given context to it, doing nothing while no listener is set.
 */
package com.app.core.integrations;

import android.content.Context;

public class AppStartNotifier {

    private static AppStartNotifier instance = new AppStartNotifier();

    public static AppStartNotifier getInstance() {
        return instance;
    }

    private AppStartListener listener;

    public void setListener(AppStartListener listener) {
        this.listener = listener;
    }

    public void dispatchStart(Context context) {
        if (listener != null) {
            listener.onStart(context);
        }
    }

    public interface AppStartListener {
        void onStart(Context context);
    }

}
