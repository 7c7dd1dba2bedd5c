/*
 * Robolectric tests of what the application object sets up at start, and of two helpers it uses.
 * The first test checks several things: the push key and secret are taken from string resources,
 * Branch and AppsFlyer are initialised, and the lifecycle tracker counts started activities only
 * until onTerminate. The listener tests pass AppsFlyer conversion data and deep-link results to
 * the listeners, then look for expected lines in the AppsFlyer log tag through logged. The last
 * test checks that DrawableWrapper hands its calls on to the drawable it wraps.
 */
package kr.telnevel.mall.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;


import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.belnovex.android.BelnoVexManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import app.drawable.DrawableWrapper;
import io.branch.referral.Branch;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test public void appStartSetsUpPushBranchAppsFlyerAndLifecycleTracker() {
        ZinMallApplication app = (ZinMallApplication) RuntimeEnvironment.getApplication();
        // BelnoVexManager holds the key and secret in static fields, so reading them straight
        // after the application is created shows that startup copied them from resources.
        assertEquals(app.getString(R.string.finger_push_app_key), BelnoVexManager.appKey);
        assertEquals(app.getString(R.string.finger_push_app_secret), BelnoVexManager.appSecret);
        assertNotNull(Branch.getInstance());
        assertNotNull(app.appsFlyer);

        Robolectric.buildActivity(Activity.class).setup();
        // One activity driven through setup is counted as one start.
        assertEquals(1, app.lifecycleTracker.startedCount);
        // After onTerminate, a second started activity leaves the count at 1, so the tracker no
        // longer counts starts once the application has terminated.
        app.onTerminate();
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, app.lifecycleTracker.startedCount);
    }

    /**
     * Looks for an exact match among every message logged under the AppsFlyer tag during the test,
     * so lines written by earlier listener calls in the same test also count.
     */
    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) if (item.msg.equals(text)) return true;
        return false;
    }

    @Test public void conversionListenerLogsEachStatus() {
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("is_first_launch", true);
        // A non-organic first launch logs the first-launch line and one line for each attribute,
        // in the form "af_status = Non-organic".
        new ZinMallConversionListener().onConversionDataSuccess(data);
        assertTrue(logged("Conversion: First Launch"));
        assertTrue(logged("Conversion attribute: af_status = Non-organic"));

        data.put("af_status", "Organic");
        // The same map with af_status set to Organic gives the organic-install line instead.
        new ZinMallConversionListener().onConversionDataSuccess(data);
        assertTrue(logged("Conversion: This is an organic install."));

        data.remove("af_status");
        assertThrows(NullPointerException.class, () -> new ZinMallConversionListener().onConversionDataSuccess(data));
    }

    @Test public void deepLinkListenerLogsEachStatus() throws Exception {
        // The DeepLink is built from JSON with deep_link_value and is_deferred. With is_deferred
        // true, the listener reports a deferred link and logs the value it read with getString,
        // here sale.
        DeepLink deferred = DeepLink.AFInAppEventType(new JSONObject("{\"deep_link_value\":\"sale\",\"is_deferred\":true}"));
        new ZinMallDeepLinkListener().onDeepLinking(new DeepLinkResult(deferred, null));
        assertTrue(logged("This is a deferred deep link"));
        assertTrue(logged("getString: sale"));

        DeepLink direct = DeepLink.AFInAppEventType(new JSONObject("{\"deep_link_value\":\"home\",\"is_deferred\":false}"));
        new ZinMallDeepLinkListener().onDeepLinking(new DeepLinkResult(direct, null));
        assertTrue(logged("This is a direct deep link"));

        // A result with neither a link nor an error is logged as not found. A result with an error
        // appends the error's name, for example TIMEOUT.
        new ZinMallDeepLinkListener().onDeepLinking(new DeepLinkResult(null, null));
        assertTrue(logged("Deep link not found"));

        new ZinMallDeepLinkListener().onDeepLinking(new DeepLinkResult(null, DeepLinkResult.Error.TIMEOUT));
        assertTrue(logged("There was an error getting Deep Link data: TIMEOUT"));
    }

    @Test public void drawableWrapperHandsCallsToTheWrappedDrawable() {
        ColorDrawable wrapped = new ColorDrawable(0xff0072a2);
        DrawableWrapper wrapper = new DrawableWrapper(wrapped);
        // Alpha, bounds and tint set on the wrapper must show up on the wrapped ColorDrawable.
        // Opacity and getCurrent must come from it as well.
        wrapper.setAlpha(0);
        wrapper.setBounds(1, 2, 30, 40);
        wrapper.setTint(0xff00ff00);
        assertEquals(0, wrapped.getAlpha());
        assertEquals(new Rect(1, 2, 30, 40), wrapped.getBounds());
        assertEquals(wrapped.getOpacity(), wrapper.getOpacity());
        assertEquals(wrapped, wrapper.getCurrent());
        // The wrapper registers itself as the wrapped drawable's callback, so invalidation
        // requests from the inner drawable reach the wrapper.
        assertTrue(wrapped.getCallback() == wrapper);
    }
}
