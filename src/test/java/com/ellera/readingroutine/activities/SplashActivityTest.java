/*
 * Checks SplashActivity. It shows the app name and fetches the update JSON into "update_info".
 * After two seconds it finishes and routes to LoginActivity, to the update's app if that app is
 * installed, or to InstallActivity. A local HttpServer answers the update URL only in the first
 * test.
 */
package com.ellera.readingroutine.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellera.readingroutine.Launcher;
import com.ellera.readingroutine.R;
import com.ellera.readingroutine.utils.InstallActivity;
import com.ellera.readingroutine.utils.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * ver_code 2 and the package com.example.reader drive the routing cases below.
     */
    private static final String UPDATE = "{'data':{'ver_code':2,'app_name':'com.example.reader','app_url':'http://127.0.0.1:1/a.apk'}}";

    @Test
    public void startShowsSplashAndSavesUpdateInfo() throws Exception {
        // the port of R.string.update_url
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8787), 0);
        // Answers with UPDATE byte for byte, so the stored text can be compared with it exactly.
        server.createContext("/update.json", exchange -> {
            byte[] body = UPDATE.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
            // The first child of the content view must be a TextView showing app_name.
            assertEquals(splash.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
            // The request runs on its own thread, so this polls for up to 10 seconds while the
            // main looper advances.
            assertTrue(Launcher.waitFor(() -> UPDATE.equals(SharedPreferencesUtil.getInstance().getString("update_info")), 10));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Seeds update_info, then advances the clock 2000 ms so the splash's delayed routing fires. It
     * requires the splash to be finishing and returns the intent that the splash started.
     */
    private Intent routeAfterTwoSeconds(String updateInfo) {
        // The splash's own update request finds no server here and fails, and a failure leaves
        // this seeded value in place.
        SharedPreferencesUtil.getInstance().putString("update_info", updateInfo);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void withoutUpdateGoesToLogin() {
        // An empty update_info routes to login.
        assertEquals(LoginActivity.class.getName(), routeAfterTwoSeconds("").getComponent().getClassName());
        // Changing only ver_code to 0 also routes to login, so a zero version counts as no update.
        assertEquals(LoginActivity.class.getName(),
                routeAfterTwoSeconds(UPDATE.replace("'ver_code':2", "'ver_code':0")).getComponent().getClassName());
    }

    @Test
    public void updateOpensInstalledApp() {
        // Once the package is installed, the splash launches it with ACTION_MAIN instead of
        // downloading anything.
        Launcher.install("com.example.reader");
        Intent intent = routeAfterTwoSeconds(UPDATE);
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertEquals("com.example.reader", intent.getComponent().getPackageName());
    }

    @Test
    public void updateOfMissingAppGoesToInstall() {
        // The package is not installed here, so the same info routes to the download screen.
        assertEquals(InstallActivity.class.getName(), routeAfterTwoSeconds(UPDATE).getComponent().getClassName());
    }
}
