/*
 * Logs the outcome of a network call whose result is not passed on. Success is logged only when a
 * JSON body came back, and errors are logged with their code and message.
 */
package kr.telnevel.mall.app;

import android.util.Log;

import com.belnovex.android.NetworkUtility;

import org.json.JSONObject;

public final class MainActivityObjectListener implements NetworkUtility.ObjectListener {
    @Override
    public final void onComplete(String code, String message, JSONObject jsonObject) {
        if (jsonObject != null)
            Log.d(">>>>>>>>>>", "complete: " + code + ":" + message);
    }

    @Override
    public final void onError(String code, String message) {
        Log.d(">>>>>>>>>>", "error: " + code + ":" + message);
    }
}
