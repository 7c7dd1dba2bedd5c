/*
 * Sets up app-wide services when the process starts. It gives BelnoVexManager the push key and
 * secret from string resources, enables Branch with logging, creates an ActivityLifecycleTracker
 * whose callback overrides nothing, and starts AppsFlyer with a deep-link listener and a
 * conversion listener. launchTime and mainActivity begin unset here.
 */
package kr.telnevel.mall.app;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.belnovex.android.BelnoVexManager;

import io.branch.referral.Branch;

public class ZinMallApplication extends Application {
    public long launchTime = 0;

    public MainActivity mainActivity = null;

    public AppsFlyerLib appsFlyer;
    public ActivityLifecycleTracker lifecycleTracker;

    @Override
    public final void onCreate() {
        super.onCreate();

        BelnoVexManager.setAppKey(getString(R.string.finger_push_app_key));
        BelnoVexManager.setAppSecret(getString(R.string.finger_push_app_secret));

        Branch.enableLogging();
        Branch.getAutoInstance(this);

        lifecycleTracker = new ActivityLifecycleTracker(this);
        lifecycleTracker.callback = new ActivityLifecycleTracker.LifecycleCallback() {};

        final String appsFlyerKey = getString(R.string.appsflyer_key);
        appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.setDebugLog(true);
        appsFlyer.setMinTimeBetweenSessions(0);
        // The deep-link listener and the conversion listener passed to init are registered before
        // start, so both are in place when tracking begins.
        appsFlyer.subscribeForDeepLink(new ZinMallDeepLinkListener());
        appsFlyer.init(appsFlyerKey, new ZinMallConversionListener(), this);
        appsFlyer.start(this);
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();

        // Unregisters the tracker from the same application object it was registered with.
        lifecycleTracker.application.unregisterActivityLifecycleCallbacks(lifecycleTracker);
    }
}
