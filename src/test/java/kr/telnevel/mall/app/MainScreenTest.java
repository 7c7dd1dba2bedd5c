/*
 * Robolectric tests of MainActivity against a local HTTP server on port 18080, which answers with
 * JSON files written into a temporary folder. Most tests first write splash and version answers
 * with serve, then launch the activity. They then wait on the web view's last loaded URL, the
 * SPLASH preferences or the latest alert dialog to judge the splash cache, the update prompt and
 * the root check. The remaining tests call the activity's own WebViewClient and WebChromeClient
 * directly: link routing, the network error dialog, popup windows, JavaScript dialogs, permissions
 * and the file chooser. Wait.until is used wherever a result arrives after the call that caused
 * it.
 */
package kr.telnevel.mall.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.MallApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Each test gets a fresh folder, so JSON answers written by one test never reach another.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    HttpServer server;
    MainActivity activity;

    @Before public void startMallApi() throws Exception {
        // The splash image is copied into the served folder so the download test has a real file
        // to fetch.
        Files.copy(Paths.get("stubs/mall/splash_01.png"), folder.getRoot().toPath().resolve("splash_01.png"));
        server = MallApiServer.start(18080, folder.getRoot().toPath());
    }

    @After public void stopMallApi() {
        // Stopping with zero delay frees port 18080 at once for the next test's server.
        server.stop(0);
    }

    /**
     * Writes name.json into the served folder. For example, serve("version", ...) writes
     * version.json, and deleting that file later gives the no-version-info case.
     */
    void serve(String name, String json) throws Exception {
        Files.write(folder.getRoot().toPath().resolve(name + ".json"), json.getBytes("UTF-8"));
    }

    /**
     * Builds one splash item whose period starts fromOffsetMs from now and lasts one day (86400000
     * ms), in yyyyMMddHHmmss form. With -3600000 the period began an hour ago, so now falls inside
     * it. With +3600000 it starts an hour ahead, so now falls before it.
     */
    void splash(String flag, long fromOffsetMs) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String from = format.format(new Date(System.currentTimeMillis() + fromOffsetMs));
        String to = format.format(new Date(System.currentTimeMillis() + fromOffsetMs + 86400000L));
        // defaultPath is the full download URL and imagePath the file name it is cached under, as
        // the first test's assertions on the cache file and SPLASH preferences show.
        serve("splash", "{\"items\":[{\"defaultPath\":\"http://localhost:18080/images/splash_01.png\",\"imagePath\":\"splash_01.png\","
                + "\"appUseFlagYN\":\"" + flag + "\",\"fromDate\":\"" + from + "\",\"toDate\":\"" + to + "\"}]}");
    }

    /**
     * versionFlag Y marks the update as forced, which hides the later button in
     * forcedUpdateOffersOnlyTheStore.
     */
    void version(String newVersion, String forced) throws Exception {
        serve("version", "{\"items\":[{\"AndroidNewVersion\":\"" + newVersion + "\",\"versionFlag\":\"" + forced + "\"}]}");
    }

    MainActivity launch() {
        // setup runs the full create, start, resume and visible sequence, so every call builds a
        // fresh activity and replaces the field that the other helpers read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    String loadedUrl() {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    void waitForIndex() {
        Wait.until(() -> loadedUrl() != null);
        // The index URL carries media=app and the installed version 1.0.0 as query parameters.
        assertEquals("http://localhost:18080/mall?media=app&version=1.0.0", loadedUrl());
    }

    SharedPreferences splashPrefs() {
        return activity.getSharedPreferences("SPLASH", Context.MODE_PRIVATE);
    }

    @Test public void splashImageIsDownloadedOnceThenShownFromTheCache() throws Exception {
        splash("Y", -3600000L);
        version("1.0.0", "N");
        launch();
        File cached = new File(activity.getCacheDir(), "splash_01.png");
        // The file exists as soon as the download task opens it; wait for the task to finish writing.
        Wait.until(() -> cached.exists() && Wait.asyncTasksIdle());
        // On the first launch nothing is shown yet. The image is only downloaded, and its two
        // names are stored in SPLASH.
        assertNull(((ImageView) activity.findViewById(R.id.iv_splash)).getDrawable());
        assertEquals("splash_01.png", splashPrefs().getString("splashImg", null));
        assertEquals("http://localhost:18080/images/splash_01.png", splashPrefs().getString("defaultImg", null));

        // The second launch finds the cached file and shows it, then still goes on to load the
        // index page.
        launch();
        ImageView splash = activity.findViewById(R.id.iv_splash);
        Wait.until(() -> splash.getDrawable() != null);
        waitForIndex();
    }

    @Test public void splashOutsideItsPeriodOrSwitchedOffIsNotFetched() throws Exception {
        version("1.0.0", "N");
        for (String flag : new String[]{"Y", "N"}) {
            // Y with a period starting an hour ahead, and N with a current period, must both end
            // without a download.
            splash(flag, flag.equals("Y") ? 3600000L : -3600000L);
            launch();
            // fromStr in SPLASH together with a loaded URL is taken as the sign that the launch
            // has finished its splash check.
            Wait.until(() -> splashPrefs().contains("fromStr") && loadedUrl() != null);
            // Clearing SPLASH makes the second round start with no stored splash data.
            splashPrefs().edit().clear().commit();
        }
        // The pause gives a late download time to create the file before its absence is checked.
        Thread.sleep(300);
        assertFalse(new File(activity.getCacheDir(), "splash_01.png").exists());
    }

    @Test public void forcedUpdateOffersOnlyTheStore() throws Exception {
        splash("N", 0);
        version("1.0.1", "Y");
        launch();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In the forced case the negative button is not shown, so the store is the only way on.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the store page for the app's own package, and the index page
        // is never loaded.
        assertEquals(Uri.parse("market://details?id=kr.telnevel.mall.app"), shadowOf(activity).getNextStartedActivity().getData());
        assertNull(loadedUrl());
    }

    @Test public void versionsAreComparedNumberByNumber() throws Exception {
        splash("N", 0);
        version("2.0", "N");
        // The installed versionName is set to 1.10.0 and the server offers 2.0. The first numbers
        // are 2 and 1, so an update dialog must appear.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("kr.telnevel.mall.app").versionName = "1.10.0";
        launch();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test public void updateLaterLoadsTheIndexPage() throws Exception {
        splash("N", 0);
        // Against the default installed 1.0.0, 1.10.0 is newer because the second numbers are 10
        // and 0. Flag N lets the later button continue to the index page.
        version("1.10.0", "N");
        launch();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        waitForIndex();
    }

    @Test public void currentVersionOrNoVersionInfoLoadsTheIndexPage() throws Exception {
        splash("N", 0);
        // 0.9.9 is older than the installed 1.0.0, so even a forced flag brings no dialog.
        version("0.9.9", "Y");
        launch();
        waitForIndex();
        // Without version.json the launch also goes straight to the index page and shows no
        // dialog.
        Files.delete(folder.getRoot().toPath().resolve("version.json"));
        launch();
        waitForIndex();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test public void rootedDeviceGetsTheRootingDialogWhichLeavesTheApp() {
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Overriding ro.secure to 0 makes the next activity show the rooting dialog during setup
        // itself, with no waiting.
        ShadowSystemProperties.override("ro.secure", "0");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rooting_error), shadowOf(dialog).getMessage());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Confirming the rooting dialog finishes the activity.
        assertTrue(activity.isFinishing());
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // An always-true condition is passed to Wait.until, so whatever that helper runs before
        // its check happens once after the click, before the caller asserts.
        Wait.until(() -> true);
    }

    /**
     * Handed to onReceivedError as a failed load with error code -2 and the description offline.
     */
    static final WebResourceError OFFLINE = new WebResourceError() {
        public int getErrorCode() { return -2; }
        public CharSequence getDescription() { return "offline"; }
    };

    /**
     * Every request built here is a main-frame GET with a gesture and no headers, so only the URL
     * differs between calls.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test public void webViewClientRoutesLinks() {
        launch();
        WebView view = activity.webView;
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A file: URL is kept out of navigation, an intercepted request for it is answered with
        // the body error, and no activity is started.
        assertTrue(client.shouldOverrideUrlLoading(view, request("file:///data/secret")));
        assertEquals("error", new String(readAll(client.shouldInterceptRequest(view, request("file:///data/secret")).getData())));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An intent: URL is parsed into an Intent that targets the named package and carries the
        // browsable category.
        assertTrue(client.shouldOverrideUrlLoading(view, request("intent://pay#Intent;scheme=ispmobile;package=kvp.jjy.MispAndroid320;end")));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("kvp.jjy.MispAndroid320", app.getPackage());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));

        assertTrue(client.shouldOverrideUrlLoading(view, request("https://play.google.com/store/apps/details?id=com.example.shop")));
        assertEquals(Uri.parse("market://details?id=com.example.shop"), shadowOf(activity).getNextStartedActivity().getData());

        // tel: opens the dialer with ACTION_DIAL and the number as data, so the user still chooses
        // whether to call.
        assertTrue(client.shouldOverrideUrlLoading(view, request("tel:0212345678")));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:0212345678"), dial.getData());

        // Another app scheme is started with the same URI as the intent's data.
        assertTrue(client.shouldOverrideUrlLoading(view, request("kakaotalk://inappbrowser")));
        assertEquals(Uri.parse("kakaotalk://inappbrowser"), shadowOf(activity).getNextStartedActivity().getData());

        // An ordinary https page stays in the web view: the method returns false and no activity
        // is started.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://shop.example.com/item/1")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Turns the checked IOException into an AssertionError so the read can be used inside an
     * expression.
     */
    static byte[] readAll(java.io.InputStream in) {
        try {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test public void kakaoLinkLoadsItsFallbackAndIsRecorded() {
        launch();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // S.browser_fallback_url is percent-encoded, and the client must decode it before loading
        // it.
        String url = "intent:#Intent;action=com.kakao.talk.intent.action.CAPRI_LOGGED_IN_ACTIVITY;S.browser_fallback_url=https%3A%2F%2Fkakao.example%2Flogin;end";
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request(url)));
        assertEquals("https://kakao.example/login", loadedUrl());
        SharedPreferences store = activity.getSharedPreferences("secure_store", Context.MODE_PRIVATE);
        // A value is stored in secure_store under a key made from backKey:, the activity's
        // hashCode and _action_HBE.
        assertNotNull(store.getString("backKey:" + activity.hashCode() + "_action_HBE", null));

        // The same action without a fallback is still handled, but the last loaded URL stays the
        // earlier fallback.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("intent:#Intent;action=com.kakao.talk.intent.action.CAPRI_LOGGED_IN_ACTIVITY;end")));
        assertEquals("https://kakao.example/login", loadedUrl());
    }

    @Test public void indexPageLoadArmsThePageFinishedTaskAndItsErrorShowsTheNetworkDialog() {
        launch();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        String index = activity.getIndexUrl();
        // Navigating to the index URL sets pageFinishedTaskEnabled. onPageFinished for that URL
        // starts work that later clears it.
        client.shouldOverrideUrlLoading(activity.webView, request(index));
        assertTrue(activity.pageFinishedTaskEnabled);
        client.onPageFinished(activity.webView, index);
        Wait.until(() -> !activity.pageFinishedTaskEnabled);

        // An error on a subresource opens no dialog. Only a failure of the index URL brings up the
        // network error dialog.
        client.onReceivedError(activity.webView, request("https://shop.example.com/a.png"), OFFLINE);
        Wait.until(() -> true);
        assertNull(activity.networkErrorDialog);
        client.onReceivedError(activity.webView, request(index), OFFLINE);
        Wait.until(() -> activity.networkErrorDialog != null);
        assertTrue(activity.networkErrorDialog.isShowing());
        assertTrue(activity.networkErrorDialog.findViewById(R.id.network_err_view).isShown());
        // Setting errorType to 2 and calling updateErrorView switches the dialog from the network
        // view to the other-error view.
        activity.networkErrorDialog.errorType = 2;
        activity.networkErrorDialog.updateErrorView();
        assertTrue(activity.networkErrorDialog.findViewById(R.id.other_err_view).isShown());
    }

    @Test public void popupWindowsAreAddedAndRemoved() {
        launch();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        FrameLayout body = activity.findViewById(R.id.layout_body);
        int views = body.getChildCount();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        // onCreateWindow takes a Message whose obj is a WebViewTransport. The client puts the new
        // WebView into it, adds it to layout_body and records it in childWebViews.
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        message.obj = transport;
        assertTrue(chrome.onCreateWindow(activity.webView, false, true, message));
        WebView popup = transport.getWebView();
        assertEquals(views + 1, body.getChildCount());
        assertEquals(List.of(popup), activity.childWebViews);
        // onCloseWindow takes the popup back out of layout_body, so the child count returns to its
        // earlier value.
        chrome.onCloseWindow(popup);
        assertEquals(views, body.getChildCount());
    }

    @Test public void alertAndConfirmAnswerThePage() {
        launch();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();
        JsResult.ResultReceiver receiver = result -> answers.add(result.getResult());

        // The alert text becomes the dialog message. OK on the alert and OK on a confirm each
        // confirm their JsResult, which gives two true answers.
        chrome.onJsAlert(activity.webView, "u", "품절되었습니다", new JsResult(receiver));
        assertEquals("품절되었습니다", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        chrome.onJsConfirm(activity.webView, "u", "삭제할까요?", new JsResult(receiver));
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(true, true), answers);

        JsResult declined = new JsResult(receiver);
        chrome.onJsConfirm(activity.webView, "u", "삭제할까요?", declined);
        // The negative button on a confirm cancels the JsResult instead of confirming it.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(declined).wasCancelled());
    }

    @Test public void locationAndPagePermissionsAreGranted() {
        launch();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        List<String> granted = new ArrayList<>();
        GeolocationPermissions.Callback location = (origin, allow, retain) -> granted.add(origin + allow);
        // The local mall origin is allowed and the other origin is denied.
        chrome.onGeolocationPermissionsShowPrompt("http://localhost:18080", location);
        chrome.onGeolocationPermissionsShowPrompt("https://shop.example.com", location);
        // The video capture request from the other origin is granted with the resources it asked
        // for.
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://shop.example.com"); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { granted.add(resources[0]); }
            public void deny() { granted.add("denied"); }
        });
        // The test waits for all three entries, because a grant may arrive after the call returns.
        Wait.until(() -> granted.size() == 3);
        assertEquals(List.of("http://localhost:18080true", "https://shop.example.comfalse", PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted);
    }

    @Test public void fileChooserHandsThePickedPhotoTheCameraShotOrNothingToThePage() {
        launch();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        List<Uri[]> values = new ArrayList<>();
        ValueCallback<Uri[]> callback = values::add;
        Uri picked = Uri.parse("content://media/external/images/media/7");

        // Each onShowFileChooser starts a chooser for a result, and a returned data URI is handed
        // to the callback.
        chrome.onShowFileChooser(activity.webView, callback, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The second chooser prepares cameraImageUri. RESULT_OK with no data intent then hands
        // that camera file to the page.
        chrome.onShowFileChooser(activity.webView, callback, null);
        Uri camera = activity.cameraImageUri;
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        chrome.onShowFileChooser(activity.webView, callback, null);
        // A cancelled chooser hands null to the page and clears filePathCallback.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertEquals(picked, values.get(0)[0]);
        assertEquals(camera, values.get(1)[0]);
        assertTrue(camera.getPath().endsWith(".jpg"));
        assertNull(values.get(2));
        assertNull(activity.filePathCallback);
    }
}
