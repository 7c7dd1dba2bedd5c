/*
 * Builds a dialog for a MediaActivity whose only content is a ProgressBar, and which code alone
 * must dismiss.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import app.handlers.MediaActivity;

// The progress dialog shown while the page waits: a spinner on a transparent window
public final class ImageHolder extends Dialog {
    public ImageHolder(MediaActivity activity) {
        super(activity);
        // getWindow can return null, so the transparent background is applied only when a window
        // exists.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(new ProgressBar(activity));
        // Back presses and outside touches do not close it, so a caller has to dismiss it.
        setCancelable(false);
    }
}
