/*
 * WebChromeClient that connects page events to MainActivity's UI. Pop-up windows opened by the
 * page become extra WebViews stacked in layout_body and tracked in childWebViews, and are
 * destroyed when the page closes them. JavaScript alert and confirm use non-cancelable dialogs
 * that always settle the JsResult. Permission requests are passed to ActivityTask on the UI
 * thread, and file-chooser requests open a gallery-or-camera chooser through the activity's
 * fileChooserLauncher, keeping the callback and camera Uri for the launcher result.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;

import kr.telnevel.mall.app.MainActivity;
import kr.telnevel.mall.app.R;
import task.ActivityTask;

public final class MainChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MainChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        // The main WebView is never torn down here; only child windows are removed from the
        // layout, dropped from the list and destroyed, in that order.
        if(window.getId() != R.id.wv_main){
            ((FrameLayout)this.activity.findViewById(R.id.layout_body)).removeView(window);
            this.activity.childWebViews.remove(window);
            window.destroy();
        }
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage cm) {
        // Returning true marks the message as handled after it has been logged with its line and
        // source.
        Log.d("MyApplication_onConsoleMessage", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
        return true;
    }

    @Override
    public final boolean onCreateWindow(WebView window, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The new window gets the same setup as the other views through setupWebView, then fills
        // layout_body on top of the existing content.
        WebView newWin = new WebView(this.activity);
        this.activity.setupWebView(newWin);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout)this.activity.findViewById(R.id.layout_body)).addView(newWin, layoutParams);
        // childWebViews is created lazily, on the first pop-up.
        if (this.activity.childWebViews == null) {
            this.activity.childWebViews = new ArrayList();
        }
        this.activity.childWebViews.add(newWin);
        Object baseview = resultMsg.obj;
        if (baseview instanceof WebView.WebViewTransport) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) baseview;
            // Handing the new view to the transport and sending the message is what connects the
            // pop-up to the page that asked for it.
            transport.setWebView(newWin);
            resultMsg.sendToTarget();
            return true;
        }
        return true;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // Only the mall's own site, the index url's scheme and host, gets the location
        Uri index = Uri.parse(this.activity.getString(R.string.index_url));
        Uri from = Uri.parse(origin);
        // Access is granted only when both scheme and encoded authority (host and port) match the
        // index URL. For example, a page on the same host over http while the index uses https is
        // refused. The last argument, false, means the decision is not retained.
        callback.invoke(origin, index.getScheme().equals(from.getScheme()) && index.getEncodedAuthority().equals(from.getEncodedAuthority()), false);
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(message).setPositiveButton(android.R.string.ok, new JsDialogClickListener(result, 0));
        // The dialog cannot be cancelled, so the only way out is the button, which always confirms
        // the result; without that the page's script would keep waiting.
        builder.setCancelable(false);
        builder.create().show();
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        // OK confirms and Cancel cancels, which gives the page's confirm() true or false.
        builder.setMessage(message).setPositiveButton(android.R.string.ok, new JsDialogClickListener(result, 1)).setNegativeButton(android.R.string.cancel, new JsDialogClickListener(result, 2));
        builder.setCancelable(false);
        builder.create().show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        // The request is handled by ActivityTask mode 13, posted to the UI thread.
        this.activity.runOnUiThread(new ActivityTask(request, 13));
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        MainActivity owner = this.activity;
        // Only one chooser callback may be pending; an older one is answered with null, which the
        // WebView treats as cancelled, before the new one is stored.
        if (owner.filePathCallback != null) {
            owner.filePathCallback.onReceiveValue(null);
            owner.filePathCallback = null;
        }

        owner.filePathCallback = filePathCallback;
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera's output file is created before launching, and its Uri is kept in
        // cameraImageUri so that the launcher's result can report the captured photo.
        File imageFile = owner.createImageFile();
        Uri imageUri = Uri.fromFile(imageFile);
        owner.cameraImageUri = imageUri;
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        String type = "vnd.android.cursor.dir/image";
        pickIntent.setType(type);
        pickIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        String title = "사진 가져올 방법을 선택하세요.";
        // The chooser offers the image gallery pick as the main option and camera capture as an
        // extra initial intent; the title is a Korean prompt to choose how to get the photo.
        Intent chooser = Intent.createChooser(pickIntent, title);
        Parcelable[] initialIntents = new Parcelable[]{captureIntent};
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
        owner.fileChooserLauncher.launch(chooser);

        // Returning true commits the app to answering filePathCallback later.
        return true;
    }
}
