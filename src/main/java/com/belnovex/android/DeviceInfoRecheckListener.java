/*
 * Turns any answer to a device info request into a second registration check, whose outcome goes
 * to RecheckAfterInfoListener on success and RecheckAfterErrorListener on error, each given this
 * object so it can read the original arguments and the caller's listener from its public fields.
 */
package com.belnovex.android;

import org.json.JSONObject;

/**
 * Callback for getDeviceInfo. Both success and error re-run checkRegistration with the original
 * arguments, wrapping the caller's listener.
 */
class DeviceInfoRecheckListener implements NetworkUtility.ObjectListener {

    public final FPDeviceRegistration registration;
    public final String appKey;
    public final String secretKey;
    public final String token;
    /**
     * Held for the wrapping listeners; this class never reads it.
     */
    public final Boolean pushEnabled;
    public final NetworkUtility.ObjectListener listener;

    public DeviceInfoRecheckListener(FPDeviceRegistration registration, String appKey, String secretKey, String token, Boolean pushEnabled, NetworkUtility.ObjectListener listener) {
        this.registration = registration;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.token = token;
        this.pushEnabled = pushEnabled;
        this.listener = listener;
    }

    @Override
    public void onComplete(String returnCode, String msg, JSONObject result) {
        // Code, message and result are ignored, so "200", "201" and "504" all lead to the same
        // recheck.
        registration.checkRegistration(appKey, secretKey, token, new RecheckAfterInfoListener(this));
    }

    @Override
    public void onError(String errCode, String errorMsg) {
        // On "404", the stored device, push and tag data for this key are cleared first, so the
        // re-run starts without them.
        if("404".equals(errCode)) {
            FPUtility.getInstance(registration.context).removeDevice(appKey);
            FPUtility.getInstance(registration.context).clearDeviceData();
            FPUtility.getInstance(registration.context).clearPushData();
            FPUtility.getInstance(registration.context).clearTagData();
        }

        // Runs for every error code, including -1 for no network and 500 for no answer.
        registration.checkRegistration(appKey, secretKey, token, new RecheckAfterErrorListener(this));
    }
}
