/*
 * Receives a created link and reports it to the page. It packs the optional param and the url into
 * one JSON object. It then posts that JSON and the callback id to the UI thread as an
 * ActivityScriptTask with action code 7.
 */
package app.handlers;

import kr.telnevel.mall.app.MainActivity;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public final class JsonResponseCallback implements Branch.BranchLinkCreateListener {
    public final MainActivity.WebBridge host;
    public final Object param;
    public final String callbackId;

    public JsonResponseCallback(Object param, String callbackId, MainActivity.WebBridge host) {
        this.host = host;
        this.param = param;
        this.callbackId = callbackId;
    }

    @Override
    public final void onLinkCreate(String url, BranchError error) {
        try {
            JSONObject object = new JSONObject();
            // A null param leaves the "param" key out, so the page sees only {"url":...}.
            if (param != null) {
                object.put("param", param);
            }
            // A null url removes the key in org.json's put, so the object can end up empty.
            object.put("url", url);
            String json = object.toString();
            // Posting to the UI thread is needed because the link callback may not arrive on it.
            host.activity.runOnUiThread(new ActivityScriptTask(host, callbackId, json, 7));
        } catch (Exception e) {
            // errors are ignored
        }
    }
}
