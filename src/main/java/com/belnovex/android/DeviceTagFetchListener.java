/*
 * Chains a tag fetch onto a completed device info request, so the tags stored under tg() are
 * refreshed after a token change.
 */
package com.belnovex.android;

import org.json.JSONObject;

class DeviceTagFetchListener implements NetworkUtility.ObjectListener {

    /**
     * Used only for its context.
     */
    public final FPDeviceRegistration registration;

    public DeviceTagFetchListener(FPDeviceRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onComplete(String returnCode, String msg, JSONObject result) {
        // Tags are fetched with no listener only on "200". Errors from getDeviceInfo are ignored.
        if("200".equals(returnCode)) {
            BelnoVexManager.getInstance(registration.context).getDeviceTag(null);
        }
    }

    @Override
    public void onError(String errCode, String errorMsg) {

    }
}
