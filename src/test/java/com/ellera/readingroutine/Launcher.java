/*
 * Runs the app's host side as one long Robolectric test. It marks storage as mounted, registers
 * the listed packages as installed, starts FileDownloader's service and opens the app's launch
 * activity. It then polls for the given number of seconds. On each poll it opens every activity of
 * this app that was started, prints foreign intents, and tears down screens that are finishing. It
 * also prints each change of a progress bar and each new toast.
 */
package com.ellera.readingroutine;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not run by the test command): the host's part of a phone, under Robolectric.
 * -Dinstalled=pkg1,pkg2 counts those packages as installed; -Dseconds=N is how long the device runs.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the screens still alive, kept so that finishing screens can be paused,
     * stopped and destroyed in order.
     */
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();
    /**
     * The toast count already printed; a higher shownToastCount means there is a new toast to
     * print.
     */
    private int toasts;
    /**
     * Starts at -1, so the first bar value read, even 0, differs and gets printed.
     */
    private int progress = -1;

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An empty property splits into one empty string, which the check skips; "a,,b" installs a
        // and b.
        for (String pkg : System.getProperty("installed", "").split(",")) {
            if (!pkg.isEmpty()) {
                install(pkg);
            }
        }
        // Creates and starts FileDownloader's main-process service inside Robolectric, so
        // downloads have a service to run in.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        waitFor(() -> {
            // Drains every intent started since the last poll, including intents from screens
            // opened earlier in this same loop.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                start(intent);
            }
            // Iterates over a copy, because finishing screens are removed from open inside the
            // loop.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(open)) {
                Activity activity = controller.get();
                ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progress);
                if (activity.isFinishing()) {
                    controller.pause().stop().destroy();
                    open.remove(controller);
                    System.out.println("[screen] closed " + activity.getClass().getSimpleName());
                } else if (bar != null && bar.getProgress() != progress) {
                    System.out.println("[progress] " + (progress = bar.getProgress()) + "%");
                }
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
            // This is never true, so the loop runs for the full time, 10 seconds unless -Dseconds
            // is set.
            return false;
        }, Integer.getInteger("seconds", 10));
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        // Implicit intents and intents for other packages, such as the installer's VIEW or a
        // launch of another installed app, are only printed.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("[intent] " + intent.getAction() + " component=" + component
                    + " data=" + intent.getDataString() + " type=" + intent.getType());
            return;
        }
        try {
            System.out.println("[screen] " + component.getShortClassName());
            // setup() takes the activity through create, start and resume and makes it visible.
            open.add(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper in step with the clock until done holds or the seconds run out. */
    public static boolean waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        // Both real time and looper time advance 20 ms per step, so background threads and delayed
        // main-thread posts move forward together; 10 seconds is about 500 steps.
        long end = System.currentTimeMillis() + 1000L * seconds;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // Returning false means the time ran out before done became true.
                return false;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    /** Counts a package as installed on the device, with a launcher activity. */
    public static void install(String pkg) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        packages.installPackage(info);
        // For "com.example.reader", this registers com.example.reader.MainActivity with a
        // MAIN/LAUNCHER filter, so launch-intent lookups for that package find it.
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }
}
