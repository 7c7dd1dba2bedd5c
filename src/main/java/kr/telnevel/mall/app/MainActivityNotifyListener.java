/*
 * Receives the outcome of a network call made for the web page and answers the page's JavaScript
 * callback by posting a JsEvalTaskAlt to the activity's UI thread. It reports "ok" with a
 * notification flag on success and "cancel" on error, and echoes back the caller's param. The
 * activity's isBusy flag is reset at the end of both paths.
 */
package kr.telnevel.mall.app;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belnovex.android.NetworkUtility;
import com.belnovex.android.dataset.DeviceInfo;

import app.handlers.JsEvalTaskAlt;

import org.json.JSONException;
import org.json.JSONObject;

public final class MainActivityNotifyListener implements NetworkUtility.ObjectListener {
    public final @Nullable String callbackId;
    public final @Nullable Object param;
    public final @NonNull MainActivity.WebBridge bridge;

    public MainActivityNotifyListener(final @Nullable Object param, final @Nullable String callbackId, final @NonNull MainActivity.WebBridge bridge) {
        this.bridge = bridge;
        this.callbackId = callbackId;
        this.param = param;
    }

    @Override
    public final void onComplete(final String code, final String message, final JSONObject jsonObject) {
        if (callbackId != null) {
            try {
                final JSONObject jObj = new JSONObject();
                if(param != null) jObj.put("param", param);
                jObj.put("result", "ok");
                // The flag is "Y" only when the response's DeviceInfo.ACTIVITY field is exactly
                // "A". A missing field throws JSONException, so no callback is sent, though isBusy
                // is still cleared below.
                jObj.put("notification", jsonObject.getString(DeviceInfo.ACTIVITY).equals("A") ? "Y" : "N");
                String returnString = jObj.toString();
                bridge.activity.runOnUiThread(new JsEvalTaskAlt(this, callbackId, returnString, 1));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Cleared also when callbackId is null or the reply could not be built.
        bridge.activity.isBusy = false;
    }

    @Override
    public final void onError(final String code, final String message) {
        Log.d(">>>>>>>>>>", "error: " + code + ":" + message);

        if (callbackId != null) {
            try {
                final JSONObject jObj = new JSONObject();
                if(param != null) jObj.put("param", param);
                jObj.put("result", "cancel");
                String returnString = jObj.toString();
                bridge.activity.runOnUiThread(new JsEvalTaskAlt(this, callbackId, returnString, 0));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        bridge.activity.isBusy = false;
    }
}
