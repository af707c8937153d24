/*
 * Declares a single setup step that an implementation runs with a Context.
 */
package com.app.ui;

import android.content.Context;

public interface Initializer {
    void setup(Context context);
}
