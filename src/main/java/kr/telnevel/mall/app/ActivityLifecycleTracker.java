/*
 * Registers itself with the Application in its constructor, so counting starts with the first
 * activity started after construction. startedCount is the only state, and callback may be
 * assigned or replaced at any time; events arriving while it is null only move the count.
 */
package kr.telnevel.mall.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities and tells its callback when the first one starts (the app
 * comes to the foreground) and when the last one stops (it goes to the background).
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public final Application application;
    public LifecycleCallback callback;
    /**
     * Starts minus stops. Example: A starts gives 1 and onForeground; B starts over A gives 2 with
     * no call; A stops gives 1; B stops gives 0 and onBackground.
     */
    public int startedCount = 0;

    public ActivityLifecycleTracker(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override public final void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1 && callback != null) callback.onForeground(activity);
    }

    @Override public final void onActivityStopped(Activity activity) {
        startedCount--;
        // Moving between two activities starts the new one before stopping the old, so the count
        // goes 1, 2, 1 and no background is reported in between.
        if (startedCount == 0 && callback != null) callback.onBackground(activity);
    }

    @Override public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public final void onActivityResumed(Activity activity) {}
    @Override public final void onActivityPaused(Activity activity) {}
    @Override public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public final void onActivityDestroyed(Activity activity) {}

    public interface LifecycleCallback {
        /**
         * Both methods default to doing nothing, so an implementation can override only the one it
         * needs.
         */
        default void onForeground(Activity activity) {}
        default void onBackground(Activity activity) {}
    }
}
