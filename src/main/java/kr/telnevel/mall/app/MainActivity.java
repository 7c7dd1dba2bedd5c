/*
 * Hosts the mall's web page in a WebView and acts as its native side through WebBridge. onCreate
 * registers the file-chooser launcher and sets up the WebView, then either loads a given url as a
 * sub page or, for a plain launch, starts the splash fetch, the push device registration and the
 * update check, whose callback loads the index url. Results from sub pages and from the barcode
 * scanner return through onActivityResult and are handed to page functions by ScriptEvalTask.
 * filePathCallback and barcodeCallback each hold one pending request, and isBusy makes the push
 * calls ignore requests while it is set.
 */
package kr.telnevel.mall.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.belnovex.android.BelnoVexManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import app.handlers.ActivityActionTask;
import app.handlers.ActivityScriptTask;
import app.handlers.DialogTask;
import app.handlers.JsCommandTask;
import app.handlers.JsonResponseCallback;
import app.handlers.MainChromeClient;
import app.handlers.MainWebViewClient;
import app.handlers.MediaActivity;
import app.handlers.NoOpValueCallback;
import app.handlers.OpenWebPageTask;
import app.handlers.ScriptEvalTask;
import app.handlers.UiUpdateTask;
import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

/**
 * The mall's web page in a WebView. Launched plainly it shows the splash, registers the push
 * device and checks the version before loading the index page; launched with a "url" extra it is
 * a sub page that loads that url under an optional title bar.
 */
public class MainActivity extends MediaActivity {
    /**
     * onActivityResult tells sub page results from barcode results by these codes.
     */
    public static final int REQUEST_SUB_PAGE = 122;
    public static final int REQUEST_BARCODE = 123;

    public WebView webView;
    public String currentUrl;
    /**
     * Popup web views laid over the main one; finishPage removes the newest first. The list may be
     * null.
     */
    public ArrayList<WebView> childWebViews;
    /**
     * Held from the page's file chooser until the launcher answers, then cleared, since the
     * callback is answered once.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Used as the chosen file when a successful chooser result carries no data uri.
     */
    public Uri cameraImageUri;
    public ActivityResultLauncher<Intent> fileChooserLauncher;
    /**
     * Set by onIndexUrlLoading and cleared by ActivityTask mode 12.
     */
    public boolean pageFinishedTaskEnabled = false;
    public boolean isBusy = false;
    /**
     * Name of the page function waiting for a scan result; cleared once the result is sent.
     */
    public String barcodeCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override public void onActivityResult(ActivityResult result) {
                Uri[] uris = null;
                // On cancel uris stays null, and null is still delivered so the page's pending
                // chooser ends without a file.
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    // Example: a gallery pick returns its content uri; a camera capture with no
                    // data uri yields cameraImageUri.
                    uris = new Uri[]{data != null && data.getData() != null ? data.getData() : cameraImageUri};
                }
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(uris);
                    filePathCallback = null;
                }
            }
        });

        webView = findViewById(R.id.wv_main);
        setupWebView(webView);
        // The close button goes through finishPage, so an open popup is closed before the page
        // itself.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finishPage();
            }
        });

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // A url extra makes this a sub page: the splash is hidden, no push registration or update
        // check runs, and onCreate returns early.
        if (url != null) {
            if (intent.getBooleanExtra("is_show_title_bar", false)) {
                ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));
                findViewById(R.id.fl_title_bar).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.fl_splash).setVisibility(View.GONE);
            showWebView();
            currentUrl = url;
            loadUrl(url);
            return;
        }

        // The three start-up jobs run side by side. The index page loads only once the update
        // check reports a result, not when the splash or the registration finishes.
        new SplashInfoFetchThread(getString(R.string.splash_info_url), new SplashJsonHandler(new SplashImageLoader(this), new MainActivitySplashCallback(this))).start();
        BelnoVexManager.getInstance(this).registerDevice(new MainActivityObjectListener());
        new UpdateChecker(this).checkUpdate(new MainActivityUpdateCallback(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ok also requires data, so a successful result without an Intent counts as a failure.
        boolean ok = resultCode == RESULT_OK && data != null;
        // A sub page result needs data even on failure, since the target function's name comes
        // from it; a cancelled sub page with no data is dropped. Otherwise the function gets the
        // data with 0, or "" with 1.
        if (requestCode == REQUEST_SUB_PAGE && data != null) {
            runOnUiThread(new ScriptEvalTask(this, data.getStringExtra("name"), ok ? data.getStringExtra("data") : "", ok ? 0 : 1));
        } else if (requestCode == REQUEST_BARCODE && barcodeCallback != null) {
            // data is read only when ok, which already requires it to be non-null.
            runOnUiThread(new ScriptEvalTask(this, barcodeCallback, ok ? data.getStringExtra("data") : "", ok ? 0 : 1));
            // Cleared so a later scan result cannot be sent to an old function.
            barcodeCallback = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Multiple windows together with automatic window opening let the page's window.open calls
        // reach MainChromeClient.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        view.setWebViewClient(new MainWebViewClient(this));
        view.setWebChromeClient(new MainChromeClient(this));
        // Bridge methods are called on a WebView background thread, not the UI thread, which is
        // why each one posts its work with runOnUiThread.
        view.addJavascriptInterface(new WebBridge(this), WebBridge.NAME);
    }

    public final void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public final void evaluateScript(String script) {
        // The script's return value is discarded.
        webView.evaluateJavascript(script, new NoOpValueCallback());
    }

    public final void runJavascript(String script) {
        evaluateScript(script);
    }

    // Where the camera writes a photo taken for the page's file chooser
    public final File createImageFile() {
        // Only a path is built here; nothing is written until the camera saves the photo. Example:
        // a capture at time 1700000000000 ms is named JPEG_1700000000000.jpg.
        return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "JPEG_" + System.currentTimeMillis() + ".jpg");
    }

    public final void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    // Closes the newest popup window if one is open, else this page
    public final void finishPage() {
        if (childWebViews != null && !childWebViews.isEmpty()) {
            // The popup is taken off the list before it leaves the layout and is destroyed, so a
            // repeated close reaches the next one down.
            WebView child = childWebViews.remove(childWebViews.size() - 1);
            ((FrameLayout) findViewById(R.id.layout_body)).removeView(child);
            child.destroy();
        } else {
            finish();
        }
    }

    public final void onIndexUrlLoading() {
        // Arms the one-time history clear that ActivityTask mode 12 performs when the index page
        // finishes.
        pageFinishedTaskEnabled = true;
    }

    /**
     * The page's JavaScript interface, window.AppBridge. Each call runs its task on the UI thread.
     */
    public static final class WebBridge {
        public static final String NAME = "AppBridge";

        public final MainActivity activity;

        public WebBridge(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * JsCommandTask gets the raw argument and an action number from 0 to 4 in the order of
         * these methods, and parses it on the UI thread.
         */
        @JavascriptInterface public void copyText(String json) { activity.runOnUiThread(new JsCommandTask(this, json, 0)); }
        @JavascriptInterface public void openExternal(String json) { activity.runOnUiThread(new JsCommandTask(this, json, 1)); }
        @JavascriptInterface public void shareUrl(String json) { activity.runOnUiThread(new JsCommandTask(this, json, 2)); }
        @JavascriptInterface public void loadUrl(String json) { activity.runOnUiThread(new JsCommandTask(this, json, 3)); }
        @JavascriptInterface public void runScript(String script) { activity.runOnUiThread(new JsCommandTask(this, script, 4)); }

        /**
         * UiUpdateTask receives the bridge itself, while ActivityActionTask and DialogTask below
         * receive the activity.
         */
        @JavascriptInterface public void hideSplash() { activity.runOnUiThread(new UiUpdateTask(this, 0)); }
        @JavascriptInterface public void showOrderTitleBar() { activity.runOnUiThread(new UiUpdateTask(this, 1)); }
        @JavascriptInterface public void finishPage() { activity.runOnUiThread(new UiUpdateTask(this, 2)); }
        @JavascriptInterface public void openAppSettings() { activity.runOnUiThread(new UiUpdateTask(this, 3)); }
        @JavascriptInterface public void captureAndFinishAll() { activity.runOnUiThread(new UiUpdateTask(this, 4)); }

        @JavascriptInterface public void hideTitleBar() { activity.runOnUiThread(new ActivityActionTask(activity, 0)); }
        @JavascriptInterface public void finishAll() { activity.runOnUiThread(new ActivityActionTask(activity, 1)); }
        @JavascriptInterface public void stopProgress() { activity.runOnUiThread(new ActivityActionTask(activity, 2)); }
        @JavascriptInterface public void hideProgress() { activity.runOnUiThread(new DialogTask(activity, 0)); }
        @JavascriptInterface public void showProgress() { activity.runOnUiThread(new DialogTask(activity, 1)); }

        // Opens url in a new page; its result comes back to the page's function `name`
        @JavascriptInterface public void openPage(String url, String title, boolean showTitleBar, String name, String param) {
            activity.runOnUiThread(new OpenWebPageTask(this, url, title, showTitleBar, name, param));
        }

        // In a sub page: "ok" closes it with data as its result, anything else cancels
        @JavascriptInterface public void closePage(String result, String data) {
            // Mode 5 selects the close-page action in ActivityScriptTask.
            activity.runOnUiThread(new ActivityScriptTask(this, result, data, 5));
        }

        @JavascriptInterface public void setPushEnable(boolean enable, String param, String callback) {
            // A call made while isBusy is set returns at once and its callback never fires. Both
            // push calls share the flag, which is set before the request goes out.
            if (activity.isBusy) return;
            activity.isBusy = true;
            BelnoVexManager.getInstance(activity).setPushEnable(enable, new MainActivityResultListener(param, callback, this));
        }

        @JavascriptInterface public void getPushStatus(String param, String callback) {
            if (activity.isBusy) return;
            activity.isBusy = true;
            // Shares isBusy with setPushEnable, so a status query is ignored while a push change
            // is pending, and the other way round.
            BelnoVexManager.getInstance(activity).getDeviceInfo(new MainActivityNotifyListener(param, callback, this));
        }

        // json: {"options":{"url", "title", "description", "image"}}
        @JavascriptInterface public void createShareLink(String json, String param, String callback) {
            try {
                // A missing options object or url throws JSONException, which is caught here, and
                // the page's callback is never called; title, description and image fall back to
                // "" through optString.
                JSONObject options = new JSONObject(json).getJSONObject("options");
                String url = options.getString("url");
                BranchUniversalObject content = new BranchUniversalObject()
                        .setCanonicalIdentifier(url)
                        .setTitle(options.optString("title"))
                        .setContentDescription(options.optString("description"))
                        .setContentImageUrl(options.optString("image"));
                // The shared link falls back to the page url itself.
                LinkProperties properties = new LinkProperties().setFeature("share").addControlParameter("$fallback_url", url);
                content.generateShortUrl(activity, properties, new JsonResponseCallback(param, callback, this), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface public void scanBarcode(String callback) {
            // A second scan started before the first returns replaces this name, so only the newer
            // function gets a result.
            activity.barcodeCallback = callback;
            // Unlike the other bridge methods, the scanner is started directly from the bridge
            // thread, without runOnUiThread.
            activity.startActivityForResult(new Intent(activity, ScannedBarcodeActivity.class), REQUEST_BARCODE);
        }
    }
}
