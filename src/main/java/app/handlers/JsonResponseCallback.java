package app.handlers;

import kr.telnevel.mall.app.MainActivity;

import app.sdk.SdkConfig;

import org.json.JSONObject;

import app.http.HttpResponse;

public final class JsonResponseCallback implements SdkConfig.RequestCallback {
    public final MainActivity.WebBridge host;
    public final Object param;
    public final String callbackId;

    public JsonResponseCallback(Object param, String callbackId, MainActivity.WebBridge host) {
        this.host = host;
        this.param = param;
        this.callbackId = callbackId;
    }

    @Override
    public final void onResult(String url, HttpResponse response) {
        MainActivity.WebBridge owner = host;
        try {
            JSONObject object = new JSONObject();
            if (param != null) {
                object.put("param", param);
            }
            object.put("url", url);
            String json = object.toString();
            owner.this$0.runOnUiThread(new BridgeResultTask(owner, callbackId, json, 7));
        } catch (Exception e) {
            // errors are ignored
        }
    }
}
