/*
 * The last delivered bitmap sits in a field that run reads, so onSplashImage and run share it
 * across threads.
 */
package kr.telnevel.mall.app;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts the splash image on the splash screen; called on the fetch thread, so the view is set on
 * the UI thread. A null image leaves the splash as it is.
 */
public final class MainActivitySplashCallback implements SplashImageLoader.ImageCallback, Runnable {
    public final MainActivity activity;
    /**
     * A second image that arrives before the posted run executes overwrites this field, and both
     * runs then show the newer image.
     */
    public Bitmap image;

    public MainActivitySplashCallback(MainActivity activity) {
        this.activity = activity;
    }

    public final void onSplashImage(Bitmap image) {
        if (image != null) {
            this.image = image;
            activity.runOnUiThread(this);
        }
    }

    @Override public final void run() {
        ((ImageView) activity.findViewById(R.id.iv_splash)).setImageBitmap(image);
    }
}
