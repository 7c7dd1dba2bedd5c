/*
 * Dialog button handler that always dismisses its dialog first; in mode 2 it then calls
 * finishAffinity, which finishes this activity and the ones below it in the task with the same
 * affinity.
 */
package listener;

import android.content.DialogInterface;

import app.handlers.MediaActivity;

// mode 2 leaves the app, any other only closes the dialog
public final class ExitClickListener implements DialogInterface.OnClickListener {
    public final MediaActivity activity;
    public final int mode;

    public ExitClickListener(MediaActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (mode == 2) {
            activity.finishAffinity();
        }
    }
}
