/*
 * Shares one bitmap process-wide through a static field that any code may read or replace.
 */
package app.image;

import android.graphics.Bitmap;

// Holds the last capture of the page body
public final class ImageHolder {
    public static Bitmap bitmap;
}
