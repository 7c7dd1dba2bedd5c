/*
 * Click listener that settles a WebView JavaScript dialog's JsResult: modes 0 and 1 confirm it,
 * and any other mode cancels it.
 */
package app.handlers;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsDialogClickListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int mode;
    public JsDialogClickListener(JsResult result, int mode) {
        this.mode = mode;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode)
        {
            // MainChromeClient passes 0 for the alert's OK button, 1 for the confirm's OK and 2
            // for its Cancel, so 0 and 1 behave the same.
            case 0:
            {
                result.confirm();
                break;
            }
            case 1:
            {
                result.confirm();
                break;
            }
            default:
            {
                result.cancel();
                break;
            }
        }

    }
}
