/*
 * Handles the error dialog's action button: error type 1 exits the process and any other type only
 * dismisses the dialog.
 */
package app.handlers;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final NetworkErrorDialog dialog;

    public DialogButtonListener(NetworkErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (dialog.errorType == 1) {
            System.runFinalization();
            System.exit(0);
        } else {
            dialog.dismiss();
        }
    }
}
