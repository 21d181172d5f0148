/*
 * This screen reads the stored update info and downloads its apk through the FileDownloadManager
 * singleton. It mirrors the download's progress on a bar, and the retry button calls the same
 * download again. The JSON is parsed once in onCreate, and every later download reuses that parsed
 * app_url and ver_code.
 */
package com.ellera.readingroutine.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.ellera.readingroutine.R;
import com.ellera.readingroutine.UpdateInfo;
import com.google.gson.Gson;

/**
 * Downloads the update's apk, which FileDownloadManager then hands to the installer.
 */
public class InstallActivity extends AppCompatActivity implements FileDownloadManager.DownloadListner {
    private ProgressBar mProgressBar;
    private UpdateInfo mUpdateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
        mProgressBar = findViewById(R.id.progress);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        // The splash only opens this screen when update_info holds a data block, and download()
        // reads that block.
        String info = SharedPreferencesUtil.getInstance().getString("update_info");
        mUpdateInfo = new Gson().fromJson(info, UpdateInfo.class);
        // The manager is a singleton that keeps the last listener set, so this must come before
        // the first download for its progress to reach this screen.
        FileDownloadManager.getInstance().setDownloadListner(this);
        download();
    }

    private void download() {
        FileDownloadManager.getInstance().Download(this, mUpdateInfo.data.app_url, mUpdateInfo.data.ver_code);
    }

    @Override
    public void OnProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    @Override
    public void OnComplete() {
    }

    @Override
    public void OnFail() {
    }
}
