/*
 * Links the update check to the page load: onResult may come from any thread and posts run, which
 * then loads the index page.
 */
package kr.telnevel.mall.app;

/**
 * Reached when no update is needed or it was put off: loads the index page on the UI thread.
 */
public final class MainActivityUpdateCallback implements UpdateChecker.UpdateResultCallback, Runnable {
    public final MainActivity activity;

    public MainActivityUpdateCallback(MainActivity activity) {
        this.activity = activity;
    }

    public final void onResult() {
        activity.runOnUiThread(this);
    }

    @Override public final void run() {
        // currentUrl is set before loading so it names the page being loaded.
        activity.currentUrl = activity.getIndexUrl();
        activity.loadUrl(activity.currentUrl);
    }
}
