// Stand-in for a crash-reporting service client whose backend is not available here. It keeps
// the same entry points but only writes the exception to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs, unlike Crashlytics, which records a non-fatal report.
     */
    public void recordException(Throwable e) {
        Log.w("FirebaseCrashlytics", "recorded exception", e);
    }
}
