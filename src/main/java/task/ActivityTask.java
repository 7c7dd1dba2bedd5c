/*
 * A Runnable whose owner type depends on mode: a MainWebViewClient for 12, a PermissionRequest for
 * any other mode. An owner of the wrong type throws ClassCastException in run.
 */
package task;

import android.webkit.PermissionRequest;

import app.handlers.MainWebViewClient;

// mode 12 runs once a page started from the index url has finished loading, 13 grants a page's permission request
public final class ActivityTask implements Runnable {
    public final Object owner;
    public final int mode;

    public ActivityTask(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode)
        {
            case 12:
            {
                // Back from the index page leaves the app instead of returning to earlier pages
                MainWebViewClient client = (MainWebViewClient) this.owner;
                // The flag is cleared first, so only the first page finish after onIndexUrlLoading
                // clears the history.
                client.activity.pageFinishedTaskEnabled = false;
                client.activity.webView.clearHistory();
                break;
            }
            default:
            {
                PermissionRequest request = (PermissionRequest) this.owner;
                // Grants every resource the page requested; every mode other than 12 reaches this
                // branch, not only 13.
                request.grant(request.getResources());
                break;
            }
        }
    }
}
