/*
 * Receives barcode detections for the scanning activity and ends that activity as soon as any
 * barcode appears. The first item's displayValue goes back to the caller under the "data" extra
 * with RESULT_OK.
 */
package app.handlers;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

import kr.telnevel.mall.app.ScannedBarcodeActivity;

public final class BarcodeDetectorProcessor implements Detector.Processor<Barcode> {
    public final ScannedBarcodeActivity activity;

    public BarcodeDetectorProcessor(ScannedBarcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void receiveDetections(Detector.Detections<Barcode> detections) {
        SparseArray<Barcode> detectedItems = detections.getDetectedItems();
        // Empty detection batches are ignored, so the activity keeps scanning until a frame yields
        // at least one barcode.
        if (detectedItems.size() != 0) {
            Intent intent = new Intent();
            // valueAt(0) is the entry with the lowest key in the SparseArray; any other barcodes
            // in the same frame are dropped.
            intent.putExtra("data", detectedItems.valueAt(0).displayValue);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public final void release() {
    }
}
