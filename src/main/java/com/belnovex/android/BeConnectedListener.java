/*
 * Receives the answer to a connect request with no caller behind it; both outcomes go through
 * FPLogger under the same tag and format, and nothing is retried or passed on.
 */
package com.belnovex.android;

import org.json.JSONObject;

/** bc's callback: the outcome is only logged. */
class BeConnectedListener implements NetworkUtility.ObjectListener {
    @Override
    public void onComplete(String returnCode, String msg, JSONObject result) {
        FPLogger.d("beConnected", "code : " + returnCode + " | message : " + msg);
    }

    @Override
    public void onError(String errCode, String errorMsg) {
        FPLogger.d("beConnected", "code : " + errCode + " | message : " + errorMsg);
    }
}
