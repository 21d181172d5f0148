/*
 * Shows a short toast through the application context, so it needs AppUtils.init to have run
 * first.
 */
package com.ellera.readingroutine.utils;

import android.widget.Toast;

public class ToastUtils {

    public static void showToast(String text) {
        Toast.makeText(AppUtils.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
