/*
 * Runs one screen change on the main activity, chosen by actionType. The cases are: hide the
 * splash and show the page, show the title bar, finish the page, open the app details settings, or
 * by default capture the page body as a bitmap. The bitmap is stored in ImageHolder and then
 * handed to ActivityActionTask with action 1.
 */
package app.handlers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import kr.telnevel.mall.app.MainActivity;
import kr.telnevel.mall.app.R;

import app.image.ImageHolder;

public final class UiUpdateTask implements Runnable {
    public final int actionType;
    public final MainActivity.WebBridge host;

    public UiUpdateTask(MainActivity.WebBridge host, int actionType) {
        this.actionType = actionType;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (actionType) {
            case 0: {
                // Hide the splash screen and show the page
                MainActivity activity = host.activity;
                activity.findViewById(R.id.fl_splash).setVisibility(View.GONE);
                activity.showWebView();
                break;
            }
            case 1: {
                // Show the centered title bar for the order/payment page
                MainActivity activity = host.activity;
                // Tags the web view with Integer 1, which other code can read to tell that this
                // title bar mode is active.
                activity.webView.setTag(Integer.valueOf(1));
                TextView titleView = (TextView) activity.findViewById(R.id.tv_title);
                titleView.setText("\uc8fc\ubb38/\uacb0\uc81c");
                titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
                activity.findViewById(R.id.fl_title_bar).setVisibility(View.VISIBLE);
                break;
            }
            case 2:
                host.activity.finishPage();
                break;
            case 3: {
                // Open this app's system settings page
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package: URI names which package's details screen the settings action opens.
                intent.setData(Uri.parse("package:kr.telnevel.mall.app"));
                host.activity.startActivity(intent);
                break;
            }
            default: {
                // Capture the page body into a bitmap
                MainActivity activity = host.activity;
                Bitmap bitmap;
                try {
                    View body = activity.findViewById(R.id.layout_body);
                    body.buildDrawingCache();
                    // The cache bitmap is copied into an immutable ARGB_8888 bitmap because
                    // destroyDrawingCache on the next line releases the cache.
                    bitmap = body.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                    body.destroyDrawingCache();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure, such as a missing view or a null drawing cache, null is
                    // stored so that stale captures are not kept.
                    bitmap = null;
                }
                ImageHolder.bitmap = bitmap;
                // The follow-up task runs after ImageHolder.bitmap is set, so it sees this capture
                // or null.
                activity.runOnUiThread(new ActivityActionTask(activity, 1));
            }
        }
    }
}
