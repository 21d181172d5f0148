package com.ellera.readingroutine.utils;

import android.content.Context;
import android.util.Log;

import com.ellera.readingroutine.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Asks the update server for the update info and keeps its answer under "update_info".
 */
public class SelfUpdateUtil {
    private static final String TAG = "SelfUpdateUtil";
    private static SelfUpdateUtil mInstance;
    private Context mContext;

    /**
     * Refreshes the stored context on every call, keeping only the application context so no
     * activity is held by the singleton.
     */
    public static synchronized SelfUpdateUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SelfUpdateUtil();
        }
        // Even the first call sets the context here, so requestUpdate always has one.
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    /**
     * Fetches the update URL from resources and stores the whole response body as text. It does
     * not parse the body here; other code parses it later.
     */
    public void requestUpdate() {
        final String address = mContext.getString(R.string.update_url);
        // Network I/O cannot run on the main thread, so each call starts a new thread of its own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    // With both timeouts at 5000 ms, an unreachable or stalled server fails within
                    // about 10 seconds, and that failure is only logged.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // getInputStream throws for an answer other than 2xx, and what was saved before stays
                    Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                    // An empty 2xx body stores "", which the rest of the app treats as no update.
                    SharedPreferencesUtil.getInstance().putString("update_info", body.hasNext() ? body.next() : "");
                    body.close();
                } catch (IOException e) {
                    Log.w(TAG, "update request failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
