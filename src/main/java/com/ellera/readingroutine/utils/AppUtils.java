/*
 * Keeps the application context from init for helpers that have none of their own, and
 * getAppContext returns null until init runs.
 */
package com.ellera.readingroutine.utils;

import android.content.Context;

public class AppUtils {
    private static Context sAppContext;

    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
