/*
 * Runs the launch twice in one process. The first start finds no cached splash, waits for the
 * splash image to be cached and registers the push device through a simulated new token; the
 * second start shows what a returning user sees. Each start waits until the WebView has a url or a
 * dialog appears, then prints the loaded url, the splash state, the title bar and the dialog
 * message.
 */
package kr.telnevel.mall.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovex.android.FPUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.BindException;
import java.nio.file.Paths;

import stubs.MallApiServer;
import stubs.PushServer;

/**
 * Starts the app as Android does (ZinMallApplication, then the launcher MainActivity) against the
 * stand-ins in stubs/ (started here unless they already run) and prints what the main screen
 * shows. Not part of the test suite: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test public void start() throws Exception {
        ZinMallApplication app = (ZinMallApplication) RuntimeEnvironment.getApplication();
        try {
            // Ports 18080 and 18081 serve the local MallApiServer and PushServer. A BindException
            // from either start is taken to mean both are already up.
            MallApiServer.start(18080, Paths.get("stubs/mall").toAbsolutePath());
            // The push server is given the app's own push key and secret from resources.
            new PushServer(app.getString(R.string.finger_push_app_key), app.getString(R.string.finger_push_app_secret)).start(18081);
        } catch (BindException alreadyRunning) {
            System.out.println("using the stand-ins already running");
        }
        for (int start = 1; start <= 2; start++) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A url appears only after the update check reports a result, and a dialog appears
            // when an update is offered, so one of the two ends the wait.
            Wait.until(() -> shadowOf(activity.webView).getLastLoadedUrl() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("== main screen, start " + start);
            System.out.println("web view loads : " + shadowOf(activity.webView).getLastLoadedUrl());
            System.out.println("splash         : " + (activity.findViewById(R.id.fl_splash).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                    + ", image " + (((ImageView) activity.findViewById(R.id.iv_splash)).getDrawable() != null ? "from the cache" : "none yet"));
            System.out.println("title bar      : " + (activity.findViewById(R.id.fl_title_bar).getVisibility() == View.VISIBLE ? ((TextView) activity.findViewById(R.id.tv_title)).getText() : "hidden"));
            System.out.println("dialog         : " + (dialog == null ? "none" : shadowOf(dialog).getMessage()));
            if (start == 1) {
                // The first start waits until the splash image is cached and background work is
                // idle, or until the SPLASH preferences lack toStr, so the second start can show
                // it.
                Wait.until(() -> new File(activity.getCacheDir(), "splash_01.png").exists() && Wait.asyncTasksIdle() || !activity.getSharedPreferences("SPLASH", 0).contains("toStr"));
                // Firebase hands the app its token; the push device is registered with it
                Robolectric.buildService(IntentService.class).create().get().onNewToken("launcher-token");
                // Registration completes asynchronously, so the saved token id is polled for
                // rather than read once.
                Wait.until(() -> FPUtility.getInstance(app).getSavedTokenId() != null);
                System.out.println("push device    : registered, token id " + FPUtility.getInstance(app).getSavedTokenId());
            }
            // Finishing leaves the application, its cache and its preferences in place, so the
            // second start sees what the first one stored.
            activity.finish();
        }
    }
}
