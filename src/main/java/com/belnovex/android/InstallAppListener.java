/*
 * Both outcomes of the install report are logged in one format under the installApp tag; no caller
 * is told and nothing is retried.
 */
package com.belnovex.android;

import org.json.JSONObject;

/** installApp's callback: the outcome is only logged. */
class InstallAppListener implements NetworkUtility.ObjectListener {
    @Override
    public void onComplete(String returnCode, String msg, JSONObject result) {
        FPLogger.d("installApp", "code : " + returnCode + " | message : " + msg);
    }

    @Override
    public void onError(String errCode, String errorMsg) {
        FPLogger.d("installApp", "code : " + errCode + " | message : " + errorMsg);
    }
}
