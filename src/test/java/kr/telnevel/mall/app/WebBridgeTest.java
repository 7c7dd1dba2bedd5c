package kr.telnevel.mall.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnovex.android.BelnoVexManager;
import com.belnovex.android.FPConstants;
import com.belnovex.android.FPPreferences;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.handlers.BarcodeDetectorProcessor;
import app.handlers.BarcodeSurfaceCallback;
import app.image.ImageHolder;
import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    PushServer push;
    MainActivity activity;
    MainActivity.WebBridge bridge;

    @Before public void launch() throws Exception {
        push = new PushServer("mallAppKey", "mallAppSecret").start(18081);
        activity = open(new Intent());
        bridge = bridge(activity);
        Wait.until(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
    }

    @After public void stopPush() {
        push.stop();
    }

    static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent.setClassName("kr.telnevel.mall.app", MainActivity.class.getName())).setup().get();
    }

    static MainActivity.WebBridge bridge(MainActivity activity) {
        return (MainActivity.WebBridge) shadowOf(activity.webView).getJavascriptInterface("AppBridge");
    }

    String evaluated() {
        Wait.until(() -> shadowOf(activity.webView).getLastEvaluatedJavascript() != null);
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    Intent started() {
        Wait.until(() -> true);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test public void pageCommandsCopyOpenShareLoadAndRun() {
        bridge.copyText("{\"options\":{\"text\":\"COUPON-7\"}}");
        Wait.until(() -> true);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("COUPON-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        bridge.openExternal("{\"options\":{\"url\":\"https://shop.example.com/notice\"}}");
        assertEquals(Uri.parse("https://shop.example.com/notice"), started().getData());

        bridge.shareUrl("{\"options\":{\"url\":\"https://shop.example.com/item/9\"}}");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://shop.example.com/item/9", send.getStringExtra(Intent.EXTRA_TEXT));

        bridge.loadUrl("{\"options\":{\"url\":\"https://shop.example.com/cart\"}}");
        Wait.until(() -> "https://shop.example.com/cart".equals(activity.currentUrl));
        assertEquals("https://shop.example.com/cart", shadowOf(activity.webView).getLastLoadedUrl());

        bridge.runScript("refreshCart();");
        assertEquals("refreshCart();", evaluated());
    }

    @Test public void screenCommandsChangeTheScreen() {
        bridge.hideSplash();
        Wait.until(() -> activity.webView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.fl_splash).getVisibility());

        bridge.showOrderTitleBar();
        Wait.until(() -> activity.findViewById(R.id.fl_title_bar).getVisibility() == View.VISIBLE);
        assertEquals("주문/결제", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        bridge.hideTitleBar();
        Wait.until(() -> activity.findViewById(R.id.fl_title_bar).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_close).getVisibility());

        bridge.showProgress();
        Wait.until(() -> activity.progressDialog != null && activity.progressDialog.isShowing());
        bridge.hideProgress();
        Wait.until(() -> activity.progressDialog == null);
        bridge.showProgress();
        bridge.stopProgress();
        Wait.until(() -> activity.progressDialog == null);

        bridge.openAppSettings();
        Intent settings = started();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:kr.telnevel.mall.app"), settings.getData());

        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;
        shadowOf(activity.webView).getWebChromeClient().onCreateWindow(activity.webView, false, true, message);
        bridge.finishPage();
        Wait.until(() -> activity.childWebViews.isEmpty());
        assertFalse(activity.isFinishing());
        bridge.finishPage();
        Wait.until(activity::isFinishing);
    }

    @Test public void captureKeepsThePageImageAndFinishesAll() {
        ImageHolder.bitmap = null;
        bridge.captureAndFinishAll();
        Wait.until(activity::isFinishing);
        assertNotNull(ImageHolder.bitmap);
    }

    @Test public void subPageResultComesBackToTheOpenersCallback() {
        for (String answer : new String[]{"ok", "cancel"}) {
            bridge.openPage("https://shop.example.com/address", "배송지", true, "onAddress", "p1");
            Wait.until(() -> true);
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(MainActivity.REQUEST_SUB_PAGE, request.requestCode);

            MainActivity sub = open(request.intent);
            assertEquals("https://shop.example.com/address", shadowOf(sub.webView).getLastLoadedUrl());
            assertEquals("배송지", ((TextView) sub.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(View.VISIBLE, sub.findViewById(R.id.fl_title_bar).getVisibility());
            assertEquals(View.GONE, sub.findViewById(R.id.fl_splash).getVisibility());

            bridge(sub).closePage(answer, "서울시 중구");
            Wait.until(sub::isFinishing);
            assertEquals("p1", shadowOf(sub).getResultIntent().getStringExtra("param"));
            shadowOf(activity).receiveResult(request.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
            assertEquals(answer.equals("ok") ? "onAddress('서울시 중구');" : "onAddress('');", evaluated());
        }
    }

    void registerDevice() {
        Wait.Recorder recorder = new Wait.Recorder();
        FPPreferences.getInstance(activity).put("tok1", FPConstants.getInstance().ft());
        BelnoVexManager.getInstance(activity).registerDevice(recorder);
        assertEquals("complete:201", recorder.next());
    }

    @Test public void pushSettingAndStatusAnswerThePage() {
        registerDevice();
        bridge.setPushEnable(false, "p", "onPush");
        assertTrue(activity.isBusy);
        assertEquals("onPush(\"{\\\"param\\\":\\\"p\\\",\\\"result\\\":\\\"ok\\\"}\");", evaluated());
        assertEquals("D", push.devices.get("T1").activity);
        assertFalse(activity.isBusy);

        bridge.getPushStatus("p", "onStatus");
        Wait.until(() -> evaluated().startsWith("onStatus"));
        assertTrue(evaluated().contains("\\\"notification\\\":\\\"N\\\""));
        assertFalse(activity.isBusy);
    }

    @Test public void busyOrUnknownDeviceGetsNoStatus() throws Exception {
        activity.isBusy = true;
        bridge.getPushStatus("p", "onStatus");
        bridge.setPushEnable(true, "p", "onPush");
        Thread.sleep(300);
        assertTrue(push.requests.isEmpty());

        activity.isBusy = false;
        bridge.setPushEnable(true, "pe", "onPushErr");
        assertEquals("onPushErr(\"{\\\"param\\\":\\\"pe\\\",\\\"result\\\":\\\"cancel\\\"}\");", evaluated());
        assertFalse(activity.isBusy);
        bridge.getPushStatus("p", "onStatus");
        Wait.until(() -> evaluated().startsWith("onStatus"));
        assertEquals("onStatus(\"{\\\"param\\\":\\\"p\\\",\\\"result\\\":\\\"cancel\\\"}\");", evaluated());
        assertFalse(activity.isBusy);
    }

    @Test public void shareLinkResultComesBackToThePage() {
        // Robolectric grants no INTERNET permission, so Branch answers at once, without a link
        bridge.createShareLink("{\"options\":{\"url\":\"https://shop.example.com/item/9\",\"title\":\"가방\"}}", "p", "onLink");
        assertEquals("onLink('{\"param\":\"p\"}');", evaluated());
    }

    @Test public void scannedBarcodeOrCancelComesBackToThePage() {
        bridge.scanBarcode("onScan");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScannedBarcodeActivity.class.getName(), request.intent.getComponent().getClassName());

        ScannedBarcodeActivity scanner = Robolectric.buildActivity(ScannedBarcodeActivity.class, request.intent).setup().get();
        new BarcodeSurfaceCallback(scanner).surfaceCreated(scanner.surfaceView.getHolder());
        assertEquals(201, shadowOf(scanner).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);

        SparseArray<Barcode> items = new SparseArray<>();
        Barcode barcode = new Barcode();
        barcode.displayValue = "8801234567893";
        items.put(0, barcode);
        new BarcodeDetectorProcessor(scanner).receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("onScan('8801234567893');", evaluated());

        bridge.scanBarcode("onScan");
        request = shadowOf(activity).getNextStartedActivityForResult();
        scanner = Robolectric.buildActivity(ScannedBarcodeActivity.class, request.intent).setup().get();
        scanner.findViewById(R.id.btnAction).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        shadowOf(activity).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("onScan('');", evaluated());
    }
}
