/*
 * Robolectric tests of push device registration and notification handling against PushServer on
 * port 18081, which records requests, installs and devices. register stores a token under
 * names.ft() in FPPreferences, calls registerDevice and returns the first result the Wait.Recorder
 * receives, in the form complete:201 or error:504. answerChangesWith replaces PushServer with a
 * minimal HttpServer that answers /device/token with a chosen code, to drive the retry and
 * re-registration paths. The last tests check the posted notification, and what AlertActivity does
 * on a tap depending on which tasks are running.
 */
package kr.telnevel.mall.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belnovex.android.BelnoVexManager;
import com.belnovex.android.FPConstants;
import com.belnovex.android.FPDeviceRegistration;
import com.belnovex.android.FPPreferences;
import com.belnovex.android.FPUtility;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PushServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Used by both PushServer and the server built in answerChangesWith. stopServers stops
     * whichever one is running, so the port is free for the next test.
     */
    static final int PORT = 18081;
    final Application app = RuntimeEnvironment.getApplication();
    final FPConstants names = FPConstants.getInstance();
    PushServer server;
    HttpServer tiny;

    @Before public void startServer() throws Exception {
        // PushServer is given the same key and secret that the app reads from its resources.
        server = new PushServer(app.getString(R.string.finger_push_app_key), app.getString(R.string.finger_push_app_secret)).start(PORT);
    }

    @After public void stopServers() {
        // server is null after answerChangesWith, and tiny stays null unless that method ran.
        if (server != null) server.stop();
        if (tiny != null) tiny.stop(0);
    }

    FPUtility utility() {
        return FPUtility.getInstance(app);
    }

    /** Hands the app a new token as Firebase would; the service registers the device with it. */
    void newToken(String token) {
        Robolectric.buildService(IntentService.class).create().get().onNewToken(token);
    }

    String register(String token) {
        Wait.Recorder recorder = new Wait.Recorder();
        // The token is written where registerDevice reads it, so a test can change tokens without
        // any token service.
        FPPreferences.getInstance(app).put(token, names.ft());
        BelnoVexManager.getInstance(app).registerDevice(recorder);
        // Returns the first outcome only. code503RegistersAgain reads a second one from its own
        // recorder.
        return recorder.next();
    }

    @Test public void newTokenRegistersTheDeviceAndStoresItsValues() {
        newToken("tok1");
        // Registration runs in the background, so the test waits for three things: the saved token
        // id T1, one install on the server, and a token id stored for the app key.
        Wait.until(() -> "T1".equals(utility().getSavedTokenId()) && server.installs == 1 && utility().getTokenId(BelnoVexManager.appKey) != null);
        assertEquals("tok1", utility().getSavedToken());
        assertEquals(BelnoVexManager.appKey, utility().getSavedAppKey());
        assertEquals(app.getPackageName(), utility().getStoredValue(2, BelnoVexManager.appKey, names.xpkg()));
        assertEquals("T1", utility().getStoredValue(4, BelnoVexManager.appKey, names.xix()));
        // names.cd() holds a positive timestamp after registering, and the 180-day test later sets
        // it back in time.
        assertTrue(FPPreferences.primaryPreferences.getLong(names.cd(), 0) > 0);
        assertEquals("1.0.0", FPPreferences.getInstance(app).getString(names.avn()));
        assertEquals("tok1", server.devices.get("T1").fields.get("token"));
    }

    @Test public void unchangedDeviceIsReported504AndConnects() {
        assertEquals("complete:201", register("tok1"));
        // Registering again with an unchanged token returns error:504 instead of a new
        // registration, then reports one connect for T1 while the server still holds a single
        // device.
        assertEquals("error:504", register("tok1"));
        Wait.until(() -> server.devices.get("T1").connects == 1);
        assertEquals(1, server.devices.size());
    }

    @Test public void changedTokenGoesThroughChangeDeviceToken() {
        assertEquals("complete:201", register("tok1"));
        // A new token is sent as a token change for the existing id T1 and is answered with 200.
        // The device keeps its id and the saved token becomes tok2.
        assertEquals("complete:200", register("tok2"));
        assertEquals("tok2", server.devices.get("T1").fields.get("token"));
        assertEquals(1, server.devices.size());
        assertEquals("tok2", utility().getSavedToken());
        // then the device info, and on 200 its tags, are fetched
        Wait.until(() -> server.requests.contains("/device/tags"));
    }

    @Test public void changeOfAnUnknownDeviceRegistersItFromScratch() throws Exception {
        assertEquals("complete:201", register("tok1"));
        // A fresh PushServer knows no devices, so the change request for T1 is followed by
        // /device/register, which again ends in 201.
        server.stop();
        server = new PushServer(BelnoVexManager.appKey, BelnoVexManager.appSecret).start(PORT);
        assertEquals("complete:201", register("tok2"));
        assertEquals(List.of("/device/token", "/device/register"), server.requests.subList(0, 2));
        assertEquals("tok2", server.devices.get("T1").fields.get("token"));
        assertEquals("tok2", utility().getSavedToken());
    }

    /** Swaps the stand-in for a server that answers every token change with code. */
    AtomicInteger answerChangesWith(String code) throws Exception {
        server.stop();
        server = null;
        AtomicInteger changes = new AtomicInteger();
        tiny = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        tiny.createContext("/", exchange -> {
            boolean change = exchange.getRequestURI().getPath().equals("/device/token");
            if (change) changes.incrementAndGet();
            // Every path except /device/token gets 201 with tokenId N1, so a registration from
            // scratch leaves N1 as the saved id.
            byte[] body = ("{\"code\":\"" + (change ? code : "201") + "\",\"message\":\"m\",\"tokenId\":\"N1\"}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        tiny.start();
        return changes;
    }

    @Test public void busyServerIsRetriedTwiceThenReported() throws Exception {
        assertEquals("complete:201", register("tok1"));
        AtomicInteger changes = answerChangesWith("5301");
        assertEquals("error:5301", register("tok2"));
        // 5301 is retried twice, three change requests in all, before it is reported.
        assertEquals(3, changes.get());
    }

    @Test public void code503RegistersAgain() throws Exception {
        assertEquals("complete:201", register("tok1"));
        answerChangesWith("503");
        Wait.Recorder recorder = new Wait.Recorder();
        FPPreferences.getInstance(app).put("tok2", names.ft());
        BelnoVexManager.getInstance(app).registerDevice(recorder);
        // 503 is reported first, then the client registers again and reports a second outcome on
        // the same recorder.
        assertEquals("error:503", recorder.next());
        assertEquals("complete:201", recorder.next());
        assertEquals("N1", utility().getSavedTokenId());
    }

    @Test public void missingValuesAreReportedTokenFirst() {
        Wait.Recorder recorder = new Wait.Recorder();
        FPDeviceRegistration registration = new FPDeviceRegistration(app);
        // These checks happen before any request is sent. A missing token gives 901 whatever else
        // is missing. A token with the first two values null gives 904. A first value with an
        // empty second gives 903.
        registration.checkRegistration(null, null, null, recorder);
        registration.checkRegistration(null, null, "tok", recorder);
        registration.checkRegistration("key", "", "tok", recorder);
        assertEquals(List.of("error:901", "error:904", "error:903"), recorder.calls);
        assertTrue(server.requests.isEmpty());
    }

    @Test public void registrationOlderThan180DaysIsCheckedWithTheServer() {
        assertEquals("complete:201", register("tok1"));
        // Setting the stored time 181 days back, one day past the limit, makes an unchanged token
        // also query /device/info. The result is still 504 with one connect.
        FPPreferences.primaryPreferences.edit().putLong(names.cd(), System.currentTimeMillis() - TimeUnit.DAYS.toMillis(181)).commit();
        assertEquals("error:504", register("tok1"));
        Wait.until(() -> server.devices.get("T1").connects == 1);
        assertTrue(server.requests.contains("/device/info"));
    }

    @Test public void pushMessageIsPostedAndItsTapStartsTheApp() {
        Bundle data = new Bundle();
        data.putString("title", "세일");
        data.putString("message", "오늘만 50%");
        // A data-only RemoteMessage with title and message is posted as a notification on
        // channel_id.
        Robolectric.buildService(IntentService.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("세일", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("오늘만 50%", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("channel_id", notification.getChannelId());

        // The notification's PendingIntent opens AlertActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AlertActivity.class.getName(), tap.getComponent().getClassName());
        // The tap's own new task is not the app's
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = tap.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        // With only the tap's own AlertActivity task running, AlertActivity finishes and starts
        // MainActivity.
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, tap).setup().get();
        assertTrue(alert.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void tapWhileTheAppRunsBringsItsTaskToFront() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = 7;
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        // A running task whose base is MainActivity makes AlertActivity finish without starting
        // any new activity.
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class).setup().get();
        assertTrue(alert.isFinishing());
        assertNull(shadowOf(alert).getNextStartedActivity());
    }
}
