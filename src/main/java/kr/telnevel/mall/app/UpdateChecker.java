/*
 * Starts a VersionInfoFetchThread on the version info url, handing its VersionJsonHandler this
 * checker and the result callback. showUpdateDialog builds the prompt on the main looper: its
 * update button opens the store page and leaves the callback uncalled, while a later button, shown
 * only when the update is not forced, reports a result and so lets the index page load.
 */
package kr.telnevel.mall.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Fetches the version info and, for a newer version, asks the user to update; a forced update
 * offers no way to go on.
 */
public final class UpdateChecker
{
    public final Context context;

    public UpdateChecker(Context context)
    {
        this.context = context;
    }

    public final void checkUpdate(MainActivityUpdateCallback callback)
    {
        new VersionInfoFetchThread(context.getString(R.string.version_info_url), new VersionJsonHandler(this, callback)).start();
    }

    /**
     * Called from the fetch thread; the dialog is built on the UI thread.
     */
    public final void showUpdateDialog(final Context context, final Boolean force, final UpdateResultCallback callback)
    {
        // A Handler on the main looper, because this is called from the fetch thread and dialogs
        // must be built on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Not cancelable, so the back key cannot skip the choice.
                builder.setMessage(R.string.update_message).setCancelable(false);
                builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                });
                // force must not be null, since !force unboxes it.
                if (!force) {
                    builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            callback.onResult();
                        }
                    });
                }
                builder.create().show();
            }
        });
    }

    public interface UpdateCheckCallback
    {
        void handleVersionResponse(JSONObject response);
    }

    /**
     * Carries no data: it only signals that loading may go on.
     */
    public interface UpdateResultCallback
    {
        void onResult();
    }
}
