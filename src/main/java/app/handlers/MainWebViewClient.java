/*
 * WebViewClient that controls how MainActivity's WebView loads and leaves pages. Every file-scheme
 * request is blocked. Failures of the index page itself bring up the network error dialog through
 * DialogTask, and a finished page can trigger ActivityTask mode 12. shouldOverrideUrlLoading sorts
 * each navigation by scheme and prefix: intent-style links start other apps or open their store
 * page, store links and tel links go to system apps, and plain web links fall back to the
 * inherited single-string overload.
 */
package app.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URISyntaxException;

import crypto.CryptoException;
import kr.telnevel.mall.app.MainActivity;
import kr.telnevel.mall.app.R;
import storage.SecureStore;
import task.ActivityTask;
import util.StringUtils;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;
    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true when an activity was started, whether the target app or its store page. It
     * returns false when the URL cannot be parsed or no handler exists and the intent names no
     * package.
     */
    public final boolean openIntentUrl(String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return false;
        }

        // Requiring BROWSABLE and clearing the explicit component and selector limits the launch
        // to activities that accept links from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);

        try {
            this.activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            String packagename = intent.getPackage();

            if (!TextUtils.isEmpty(packagename)) {
                // When the target app is missing, the package named in the intent opens its store
                // listing; a failure of this call is not caught here.
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
                return true;
            }
        }

        return false;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // When the flag is set, ActivityTask mode 12 is posted to the UI thread after each page
        // finish.
        if (this.activity.pageFinishedTaskEnabled) {
            this.activity.runOnUiThread(new ActivityTask(this, 12));
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        String indexUrl = this.activity.getIndexUrl();
        String indexUrl2 = this.activity.getIndexUrlWithSlash();
        String nowUrl = request.getUrl().toString();

        // Only a failure of the index page itself shows the error dialog; failed images or scripts
        // do not. For example, with index R, media param m and version v, the two accepted forms
        // are R?m&version=v and R/?m&version=v.
        if (indexUrl.equals(nowUrl) || indexUrl2.equals(nowUrl)) {
            this.activity.runOnUiThread(new DialogTask(this.activity, 2));
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        String indexUrl = this.activity.getIndexUrl();
        String indexUrl2 = this.activity.getIndexUrlWithSlash();
        String nowUrl = request.getUrl().toString();

        if (indexUrl.equals(nowUrl) || indexUrl2.equals(nowUrl)) {
            // Same rule as onReceivedError: HTTP error statuses show the dialog only for the index
            // page URL.
            this.activity.runOnUiThread(new DialogTask(this.activity, 2));
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Defers to the default WebViewClient handling, which cancels the load.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        // Any request whose URL starts with file is answered with a plain-text body "error", so no
        // local file content is returned to the page.
        if (url.startsWith("file")) {
            ByteArrayInputStream bis = new ByteArrayInputStream("error".getBytes());
            return new WebResourceResponse("text/plain", "utf-8", bis);
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The single-string overload keeps the same file rule for WebView versions that call it.
        if (url.startsWith("file")) {
            ByteArrayInputStream bis = new ByteArrayInputStream("error".getBytes());
            return new WebResourceResponse("text/plain", "utf-8", bis);
        }

        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        String prefer = this.activity.getString(R.string.index_url);

        // Any URL that contains the index URL, anywhere in it, notifies the activity before the
        // scheme checks below run.
        if(url.contains(prefer))
        {
            this.activity.onIndexUrlLoading();
        }

        String tag = "url.startsWith";

        // Returning true cancels navigation to file URLs.
        if (url.startsWith("file")) {
            return true;
        }
        // Both schemes go to openIntentUrl; if it throws, the inherited single-string overload
        // decides instead.
        if (url.startsWith("intent://") || url.startsWith("ispmobile://")) {

            try {
                return this.openIntentUrl(url);
            }catch (Exception e) {
                boolean cause = this.shouldOverrideUrlLoading(view, url);
                return cause;
            }
        } else {
            if (url.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith("market://details?id=")) {

                Uri uri = Uri.parse(url);
                String param = uri.getQueryParameter("id");
                if (param != null && !param.equals("")) {
                    this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + param)));
                }
                return true;
            }


            if (url.startsWith("tel")) {
                try {
                    // Opens the dialer with the number filled in, and does not place a call; the
                    // page is then reloaded. Errors are printed and the link is still consumed.
                    this.activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    view.reload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            if (url.startsWith("http://") || url.startsWith("https://")) {
                // One specific apk download URL is replaced by that app's store listing.
                if (url.equals("http://m.vguard.co.kr/card/vguard_webstandard.apk")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.setData(Uri.parse("market://details?id=kr.co.shiftworks.vguardweb"));
                    this.activity.startActivity(i);
                    return true;
                }

                // This download page goes through openIntentUrl like an intent link, with the
                // inherited overload as the fallback if it throws.
                if (url.startsWith("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp")) {

                    try {
                        return this.openIntentUrl(url);
                    } catch (Exception e) {
                        boolean cause = this.shouldOverrideUrlLoading(view, url);
                        return cause;
                    }
                } else return this.shouldOverrideUrlLoading(view, url);
            } else if (url.startsWith("about:")) {
                return this.shouldOverrideUrlLoading(view, url);
            } else {
                // Any other scheme is parsed as an intent URI; a URL that cannot be parsed is not
                // overridden (false).
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    return false;
                }
                String packageName;
                if (url.startsWith("intent")) {
                    Log.e(tag, "intent");
                    // When no activity resolves the intent and a package is named, a market search
                    // for that package is opened; if even that fails, the URL is logged with the
                    // error and false is returned.
                    if (this.activity.getPackageManager().resolveActivity(intent, 0) == null) {
                        packageName = intent.getPackage();
                        if (packageName != null) {
                            Uri uri = Uri.parse("market://search?q=pname:" + packageName);
                            Intent intent2 = new Intent("android.intent.action.VIEW", uri);

                            try {
                                this.activity.startActivity(intent2);
                                return true;
                            } catch (ActivityNotFoundException e) {
                                packageName = StringUtils.withSeparator(url, ":").append(e.getMessage()).toString();
                                Log.e("intent", packageName);
                                return false;
                            }
                        }
                    }

                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    intent.setSelector(null);
                    boolean retValue = false;

                    try {
                        // For intents whose action matches this name, the browser_fallback_url
                        // extra, if present, is loaded in this WebView. A marker is then written
                        // to SecureStore and the navigation is consumed.
                        if (intent.getAction().contains("kakao")) {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            if (fallbackUrl != null) {
                                Log.e("TAG", fallbackUrl);
                                view.loadUrl(fallbackUrl);
                            }
                            // The key depends on this activity instance's hashCode. For hashCode
                            // 12345 the preference name is backKey:12345_action_HBE, holding the
                            // Base64 (NO_WRAP) result of encrypting an empty byte array with the
                            // store's cipher and key.
                            String key = "backKey:" + this.activity.hashCode();
                            SecureStore store = new SecureStore(this.activity);

                            SharedPreferences.Editor editor = store.prefs.edit();


                            byte[] encrypted = null;
                            String keyR = key + "_action";
                            if (keyR != null) {
                                try {
                                    encrypted = store.cipher.encrypt("".getBytes(), store.key);
                                } catch (CryptoException | IOException e) {
                                    e.printStackTrace();
                                }

                                if (encrypted != null) {
                                    String encryted = Base64.encodeToString(encrypted, Base64.NO_WRAP);
                                    editor.putString(keyR + "_" + "HBE", encryted);
                                    editor.commit();
                                }
                            }

                            editor.apply();
                            return true;
                        }

                        Intent marketIntent = new Intent("android.intent.action.VIEW");
                        packageName = "market://details?id=" + intent.getPackage();
                        marketIntent.setData(Uri.parse(packageName));
                        // startActivityIfNeeded with request code -1 starts the target without
                        // expecting a result. If it reports false, the inherited overload decides.
                        retValue = this.activity.startActivityIfNeeded(intent, -1);
                    } catch (ActivityNotFoundException e) {
                        packageName = StringUtils.withSeparator(url, ":").append(e.getMessage()).toString();
                        Log.e("intent", packageName);
                        return false;
                    }

                    return retValue ? true : this.shouldOverrideUrlLoading(view, url);
                } else {
                    try {
                        Uri uri_2 = Uri.parse(url);
                        // Non-intent schemes are sent to the system as ACTION_VIEW; if that
                        // throws, the message is logged and control falls through to the default
                        // below.
                        this.activity.startActivity(new Intent("android.intent.action.VIEW", uri_2));
                        return true;
                    } catch (Exception cause) {
                        tag = "Exception";
                        String message = cause.getMessage();
                        Log.e(tag, message);
                    }
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url);

    }

}
