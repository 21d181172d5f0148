/*
 * Stores strings in one private preferences file named "readingroutine". It gets the file through
 * AppUtils' context on every call, so AppUtils.init must run before first use.
 */
package com.ellera.readingroutine.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static final String NAME = "readingroutine";
    private static SharedPreferencesUtil mInstance;

    public static synchronized SharedPreferencesUtil getInstance() {
        if (mInstance == null) {
            mInstance = new SharedPreferencesUtil();
        }
        return mInstance;
    }

    private SharedPreferences prefs() {
        return AppUtils.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key returns "" rather than null.
        return prefs().getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once, so a getString right after sees the new
        // value even before the disk write finishes.
        prefs().edit().putString(key, value).apply();
    }
}
