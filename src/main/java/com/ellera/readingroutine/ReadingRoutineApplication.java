/*
 * Sets up state for the whole process before any screen opens. AppUtils keeps the context that the
 * preference and toast helpers read, and then FileDownloader is set up.
 */
package com.ellera.readingroutine;

import android.app.Application;

import com.ellera.readingroutine.utils.AppUtils;
import com.liulishuo.filedownloader.FileDownloader;

public class ReadingRoutineApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run first, because SharedPreferencesUtil and ToastUtils read the context it
        // stores.
        AppUtils.init(this);
        FileDownloader.setupOnApplicationOnCreate(this);
    }
}
