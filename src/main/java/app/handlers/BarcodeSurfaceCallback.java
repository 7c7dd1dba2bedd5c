/*
 * Ties the scanning activity's camera source to the life of its preview surface. The camera starts
 * when the surface is created and stops when it is destroyed.
 */
package app.handlers;

import android.content.pm.PackageManager;
import android.view.SurfaceHolder;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;

import kr.telnevel.mall.app.ScannedBarcodeActivity;

public final class BarcodeSurfaceCallback implements SurfaceHolder.Callback {
    public final ScannedBarcodeActivity activity;

    public BarcodeSurfaceCallback(ScannedBarcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // Start the camera if permitted, otherwise ask for the permission
            if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                // The camera is started on the surface view's holder, so frames are previewed
                // there and fed to the detector.
                activity.cameraSource.start(activity.surfaceView.getHolder());
            } else {
                // Without the permission the camera is not started here; the request uses code
                // 201, which the activity's permission result handling has to match.
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 201);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Stops the camera when the surface goes away, so it is never left running without a
        // preview target.
        activity.cameraSource.stop();
    }
}
