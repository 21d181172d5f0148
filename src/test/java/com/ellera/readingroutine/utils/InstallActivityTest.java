/*
 * Checks the apk download behind InstallActivity against a local HttpServer on a free port. The
 * server serves /N.apk as N KiB of zeros and counts every request. The tests cover a full download
 * that ends in the installer intent, a repeat Download call that joins the running one, cancel
 * pausing the download, a 404 reaching OnFail with a toast, and the refusals without network or
 * storage.
 */
package com.ellera.readingroutine.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ProgressBar;

import com.ellera.readingroutine.Launcher;
import com.ellera.readingroutine.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts connections to the server, so a test can tell whether a call opened a new one.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Turns off FileDownloader's batching of callbacks to the main thread, so listener calls
        // arrive as each update happens.
        FileDownloader.disableAvoidDropFrame();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Creates and starts FileDownloader's main-process service inside Robolectric, so
        // downloads have a service to run in.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a slow transfer and a new request be served at the same time.
        server.setExecutor(Executors.newCachedThreadPool());
        // /N.apk serves N KiB, 1 KiB each 10 ms; any other path is not found
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            String name = exchange.getRequestURI().getPath().substring(1);
            // For example, "64.apk" gives 64; "missing.apk" does not match the pattern and gives
            // 0.
            int kib = name.matches("\\d+\\.apk") ? Integer.parseInt(name.replace(".apk", "")) : 0;
            // A 404 with length -1 sends no body, so the loop below writes nothing.
            exchange.sendResponseHeaders(kib > 0 ? 200 : 404, kib > 0 ? kib * 1024L : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < kib; i++) {
                    out.write(new byte[1024]);
                    out.flush();
                    // At 10 ms per KiB, 64.apk takes about 0.64 s and 2000.apk about 20 s.
                    Thread.sleep(10);
                }
            } catch (Exception pausedByClient) {
                // the download was paused
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    @Test
    public void downloadsApkWithProgressAndStartsInstaller() throws Exception {
        SharedPreferencesUtil.getInstance().putString("update_info",
                "{'data':{'ver_code':3,'app_name':'com.example.reader','app_url':'" + url("64.apk") + "'}}");
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // Waits up to 20 seconds for the installer intent, which is the only activity started in
        // this test.
        assertTrue(Launcher.waitFor(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null, 20));
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        File apk = new File(started[0].getData().getPath());
        assertTrue(apk.getName().endsWith(".apk"));
        // 64 KiB is 65536 bytes, so the whole body was saved.
        assertEquals(64 * 1024, apk.length());
        // Progress must have reached the bar through the listener that InstallActivity registered.
        assertTrue(((ProgressBar) activity.findViewById(R.id.progress)).getProgress() > 0);
    }

    @Test
    public void secondDownloadReattachesAndCancelPauses() throws Exception {
        FileDownloadManager manager = FileDownloadManager.getInstance();
        String url = url("2000.apk");
        // 0 means a new download started.
        assertEquals(0, manager.Download(context, url, 1));
        // 2000.apk takes about 20 seconds, so it is still running once the status reads 0.
        assertTrue(Launcher.waitFor(() -> manager.queryDownloadStatus() == 0, 10));
        int connections = requests.get();
        // -1 for the same URL while that download runs, and the status stays 0.
        assertEquals(-1, manager.Download(context, url, 1));
        assertEquals(0, manager.queryDownloadStatus());

        manager.cancelDownload();
        // The saved file is the library's default path for the URL plus ".apk".
        String path = FileDownloadUtils.getDefaultSaveFilePath(url) + ".apk";
        assertTrue(Launcher.waitFor(() -> FileDownloader.getImpl().getStatus(url, path) == FileDownloadStatus.paused, 10));
        // An unchanged request count shows that neither the second Download call nor the cancel
        // opened a new connection.
        assertEquals(connections, requests.get());
    }

    @Test
    public void downloadErrorToastsAndFails() throws Exception {
        boolean[] failed = new boolean[1];
        FileDownloadManager.getInstance().setDownloadListner(new FileDownloadManager.DownloadListner() {
            public void OnProgress(int progress) {
            }

            public void OnComplete() {
            }

            public void OnFail() {
                failed[0] = true;
            }
        });
        // The server answers this path with 404.
        FileDownloadManager.getInstance().Download(context, url("missing.apk"), 1);
        assertTrue(Launcher.waitFor(() -> failed[0], 10));
        assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());
        // A failed download must not start the installer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void refusesWithoutStorageOrNetwork() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, Download returns -1 and shows the storage toast.
        assertEquals(-1, FileDownloadManager.getInstance().Download(context, url("1.apk"), 1));
        assertEquals("检查内存卡是否存在", ShadowToast.getTextOfLatestToast());

        // Storage is still removed here, yet the network toast appears next, so the network check
        // comes before the storage check.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(-1, FileDownloadManager.getInstance().Download(context, url("1.apk"), 1));
        assertEquals("网络连接失败，请查看网络设置", ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server.
        assertEquals(0, requests.get());
    }
}
