package kr.telnevel.mall.app;

import android.util.Log;

import com.belnovex.android.NetworkUtility;

import org.json.JSONObject;

/**
 * Only logs outcomes; a completion with a null JSON body is not logged.
 */
public final class MainActivityObjectListener implements NetworkUtility.ObjectListener {
    @Override
    public final void onComplete(String tag, String receipt, JSONObject jsonObject) {
        if (jsonObject != null)
            Log.d(">>>>>>>>>>", "complete: " + tag + ":" + receipt);
    }

    @Override
    public final void onError(String tag, String receipt) {
        Log.d(">>>>>>>>>>", "error: " + tag + ":" + receipt);
    }
}
