/*
 * Builds a new PrefsFlag on each call, bound to the given context and the key "acclog".
 */
package com.a.a.ads;

import android.content.Context;

import com.drasator.core.app.PrefsFlag;

public class LoggerFactory {
    public static PrefsFlag createLogger(Context activity) {
        return new PrefsFlag(activity, "acclog");
    }
}
