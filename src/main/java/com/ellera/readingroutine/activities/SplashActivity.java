/*
 * Shows a splash layout, asks SelfUpdateUtil to request update information, then after two seconds
 * routes the user onward. Routing reads a JSON string cached under "update_info" in
 * SharedPreferencesUtil and parses it with Gson into UpdateInfo. It then opens LoginActivity,
 * launches the installed app named in that record, or opens InstallActivity. The activity finishes
 * itself after routing, and onDestroy drops the pending delayed callback so gotoMain cannot run
 * after the activity is gone.
 */
package com.ellera.readingroutine.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.ellera.readingroutine.R;
import com.ellera.readingroutine.UpdateInfo;
import com.ellera.readingroutine.utils.AppUtils;
import com.ellera.readingroutine.utils.InstallActivity;
import com.ellera.readingroutine.utils.SelfUpdateUtil;
import com.ellera.readingroutine.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends AppCompatActivity {
    /**
     * Created on the thread that builds the activity, so the delayed routing Runnable runs on the
     * main thread; onDestroy clears every message it holds.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        init();
        MobclickAgent.onResume(this);
    }

    public void init() {
        // The update request starts before the delay, so anything it stores under "update_info"
        // within the two seconds can be seen by gotoMain; results that arrive later are not read
        // here.
        SelfUpdateUtil.getInstance(SplashActivity.this).requestUpdate();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoMain();
            }
        }, 2000);
    }

    public void gotoMain() {
        String info = SharedPreferencesUtil.getInstance().getString("update_info");
        UpdateInfo updateInfo = null;
        Log.i("SplashDebug", "info:" + info);
        if (!TextUtils.isEmpty(info)) {
            Gson gson = new Gson();
            updateInfo = gson.fromJson(info, UpdateInfo.class);
            Log.i("SplashDebug", updateInfo.toString());
        }

        // A missing cached record, missing data, or a version code of 0 all mean there is no
        // upgrade target, so the normal login flow is used.
        if (updateInfo == null || updateInfo.data == null || updateInfo.data.ver_code == 0) {
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            // Both checks must pass: the package must be installed and its launch intent must
            // start without throwing; otherwise the installer screen is shown.
            if (checkLoad(SplashActivity.this, updateInfo.data.app_name)
                    && doStartApplicationWithPackageName(updateInfo.data.app_name)) {
                MobclickAgent.onEvent(AppUtils.getAppContext(), "upgrade_open_self");
            } else {
                Intent intent = new Intent(SplashActivity.this, InstallActivity.class);
                startActivity(intent);
            }
        }

        // Runs in every branch, so the splash never stays on the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        MobclickAgent.onPause(this);
        super.onDestroy();
    }

    private boolean doStartApplicationWithPackageName(String packagename) {
        try {
            // getLaunchIntentForPackage returns null for a package with no launcher activity;
            // starting a null intent throws, and the catch turns that into false.
            startActivity(getPackageManager().getLaunchIntentForPackage(packagename));
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 检测某包名应用是否存在
     */
    public boolean checkLoad(Context context, String packname) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, so
            // the catch yields false for a missing app.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packname, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
