/*
 * Cancels the barcode scan screen when its view is clicked, returning RESULT_CANCELED to the
 * caller.
 */
package app.handlers;

import android.app.Activity;
import android.view.View;

import kr.telnevel.mall.app.ScannedBarcodeActivity;

public final class BarcodeCancelListener implements View.OnClickListener {
    public final ScannedBarcodeActivity activity;

    public BarcodeCancelListener(ScannedBarcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
