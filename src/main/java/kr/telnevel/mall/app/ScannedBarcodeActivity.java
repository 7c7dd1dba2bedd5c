/*
 * Shows a camera preview on a SurfaceView and feeds its frames to a barcode detector that accepts
 * every format. Detected codes go to BarcodeDetectorProcessor and the button to
 * BarcodeCancelListener, and each is given this activity. The detector and camera are built anew
 * on each resume and the camera is released on each pause.
 */
package kr.telnevel.mall.app;

import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.Button;

import androidx.activity.ComponentActivity;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import app.handlers.BarcodeCancelListener;
import app.handlers.BarcodeDetectorProcessor;
import app.handlers.BarcodeSurfaceCallback;

public class ScannedBarcodeActivity extends ComponentActivity {
    //variable declaration
    public BarcodeDetector barcodeDetector;
    public CameraSource cameraSource;
    public SurfaceView surfaceView;

    @Override public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_barcode);

        surfaceView = findViewById(R.id.surfaceView);
        Button btnAction = findViewById(R.id.btnAction);
        btnAction.setOnClickListener(new BarcodeCancelListener(this));
    }

    @Override public final void onPause() {
        super.onPause();
        // This relies on onResume having built cameraSource, and the activity lifecycle runs
        // onResume before any onPause. The next resume builds a fresh source.
        cameraSource.release();
    }

    @Override public final void onResume() {
        super.onResume();
        // The requested 1920x1080 preview size and autofocus apply to the camera source built on
        // the next line.
        barcodeDetector = new BarcodeDetector.Builder(ScannedBarcodeActivity.this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        cameraSource = new CameraSource.Builder(ScannedBarcodeActivity.this,barcodeDetector).setRequestedPreviewSize(1920, 1080).setAutoFocusEnabled(true).build();
        //Add Event
        surfaceView.getHolder().addCallback(new BarcodeSurfaceCallback(this));
        //Set the processor for detected barcode
        barcodeDetector.setProcessor(new BarcodeDetectorProcessor(this));
    }
}
