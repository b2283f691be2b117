/*
 * Stand-in for the Crashlytics crash reporting service (stubs/): exceptions are written to the log
 * and sent nowhere.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
