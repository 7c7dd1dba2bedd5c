/*
 * Forwards a recheck result to the owning DeviceInfoRecheckListener's listener. Its bodies match
 * RecheckAfterErrorListener line for line, and it reads the owner's pushEnabled, registration
 * context and listener.
 */
package com.belnovex.android;

import org.json.JSONObject;

class RecheckAfterInfoListener implements NetworkUtility.ObjectListener {

    public final DeviceInfoRecheckListener owner;

    public RecheckAfterInfoListener(DeviceInfoRecheckListener owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(String returnCode, String msg, JSONObject result) {
        // Push was off before the recheck, so it is set off again before the result is forwarded
        // with a null result object.
        if(!owner.pushEnabled) {
            BelnoVexManager.getInstance(owner.registration.context).setPushEnable(false,null);
        }

        if (owner.listener != null)
            owner.listener.onComplete(returnCode, msg, null);
    }

    @Override
    public void onError(String errCode, String errorMsg) {
        // An error reaches the outer listener untouched, and push state is left as it is on this
        // path.
        if (owner.listener != null)
            owner.listener.onError(errCode, errorMsg);
    }
}
