/*
 * Takes the splash JSON from SplashInfoFetchThread, hands the first element of its "items" array
 * to SplashImageLoader.loadSplashImage, and passes the resulting bitmap, possibly null, to the
 * splash callback. A null response or a missing or empty "items" array leads to
 * onSplashImage(null).
 */
package kr.telnevel.mall.app;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SplashJsonHandler implements SplashImageLoader.JsonCallback
{
    public final SplashImageLoader.ImageCallback callback;
    public final SplashImageLoader helper;

    public SplashJsonHandler(SplashImageLoader helper, MainActivitySplashCallback callback)
    {
        this.helper = helper;
        this.callback = callback;
    }

    public final void handleResponse(JSONObject response)
    {
        if (response != null)
        {
            try
            {
                JSONArray array = response.getJSONArray("items");
                JSONObject result = (JSONObject) array.get(0);
                Bitmap image = SplashImageLoader.loadSplashImage(this.helper, result);
                this.callback.onSplashImage(image);
                return;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        this.callback.onSplashImage(null);
    }
}
