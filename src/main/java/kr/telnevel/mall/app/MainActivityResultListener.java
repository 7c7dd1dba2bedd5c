/*
 * Answers the web page's JavaScript callback when a network call started for it finishes. It posts
 * a JsEvalTask to the activity's UI thread with result "ok" on success or "cancel" on error, plus
 * the caller's param when one was given. The response body is ignored, and the activity's isBusy
 * flag is reset at the end of both paths.
 */
package kr.telnevel.mall.app;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belnovex.android.NetworkUtility;

import app.handlers.JsEvalTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class MainActivityResultListener implements NetworkUtility.ObjectListener {
    public final @Nullable String callbackId;
    public final @Nullable Object param;
    public final @NonNull MainActivity.WebBridge bridge;

    public MainActivityResultListener(final @Nullable Object param, final @Nullable String callbackId, final @NonNull MainActivity.WebBridge bridge) {
        this.bridge = bridge;
        this.callbackId = callbackId;
        this.param = param;
    }

    @Override
    public final void onComplete(final String code, final String message, final JSONObject jsonObject) {
        if (this.callbackId != null) {
            try {
                final JSONObject jObj = new JSONObject();
                // Example: param "A1" gives {"param":"A1","result":"ok"}, while a null param
                // leaves the key out.
                if(param != null) jObj.put("param", param);
                jObj.put("result", "ok");
                String returnString = jObj.toString();
                this.bridge.activity.runOnUiThread(new JsEvalTask(this, callbackId, returnString, 1));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Cleared even when callbackId is null or the JSON could not be built.
        this.bridge.activity.isBusy = false;
    }

    @Override
    public final void onError(final String code, final String message) {
        Log.d(">>>>>>>>>>", "error: " + code + ":" + message);

        // With no callback id the page is not told of the failure, and only the log line above
        // records it.
        if (this.callbackId != null) {
            try {
                final JSONObject jObj = new JSONObject();
                if(param != null) jObj.put("param", param);
                jObj.put("result", "cancel");
                String returnString = jObj.toString();
                this.bridge.activity.runOnUiThread(new JsEvalTask(this, callbackId, returnString, 0));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.bridge.activity.isBusy = false;
    }
}
