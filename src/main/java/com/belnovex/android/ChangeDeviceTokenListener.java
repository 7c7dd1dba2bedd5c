/*
 * Handles the server's answer to a device token change. On success it stores the registration
 * values and the per-key record, may report the install, then starts a device info request that
 * leads to a tag fetch, and reports to the caller. On failure it re-registers from scratch for 404
 * and 503, repeats the change for 5301 within the retry limit, and otherwise forwards the error.
 */
package com.belnovex.android;

/** 콜백 **/
class ChangeDeviceTokenListener implements NetworkUtility.NetworkDeviceListener {

    /**
     * The FPDeviceRegistration whose context, retryCount and methods this callback uses.
     */
    public final FPDeviceRegistration registration;
    /**
     * The request's own values are kept so a retry or fresh registration resends the same
     * arguments and a success stores exactly what was sent.
     */
    public final String appKey;
    public final String secretKey;
    public final String token;
    public final int appVersionCode;
    public final String appVersion;
    public final String osVersion;
    public final int timeZoneOffset;
    public final int pdcValue;
    public final String sdkVersion;
    public final NetworkUtility.ObjectListener listener;
    public final boolean pushAccepted;

    public ChangeDeviceTokenListener(int appVersionCode, int timeZoneOffset, int pdcValue, FPDeviceRegistration registration, NetworkUtility.ObjectListener listener, String appKey, String secretKey, String token, String appVersion, String osVersion, String sdkVersion, boolean pushAccepted) {

        this.registration = registration;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.token = token;
        this.appVersionCode = appVersionCode;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.timeZoneOffset = timeZoneOffset;
        this.pdcValue = pdcValue;
        this.sdkVersion = sdkVersion;
        this.listener = listener;
        this.pushAccepted = pushAccepted;
    }

    @Override
    public void onComplete(String returnCode, String msg, String advertisementId)
    {

        // Only "200" and "201" store values. Unlike RegisterDeviceListener, "504" stores nothing here.
        if(returnCode.equals("200") || returnCode.equals("201")) {
            // Each bare FPUtility.getInstance call refreshes the static appContext that the
            // following FPPreferences.getInstance(FPUtility.appContext) reads.
            FPUtility.getInstance(registration.context);
            // Field 4 of this key's record, or the older xix value when the key has no record.
            String defaultTokenId = FPUtility.getInstance(registration.context).getStoredValue(4, appKey, FPConstants.getInstance().xix());

            // Called only to load both static stores, which the next statement reads directly.
            FPPreferences.getInstance(FPUtility.appContext);
            String tokenIdKey = FPConstants.getInstance().ti();
            // The existing stored token id is kept: primary first, then fallback, then the value
            // from getStoredValue. advertisementId is not written under ti() here and goes only to
            // saveRegistrationInfo.
            String tokenId = (FPPreferences.primaryPreferences.contains(tokenIdKey) ? FPPreferences.primaryPreferences : FPPreferences.fallbackPreferences).getString(tokenIdKey, defaultTokenId);

            // Writing it back copies a token id found only in the fallback store into the primary
            // store.
            FPPreferences.getInstance(FPUtility.appContext).put(tokenId, FPConstants.getInstance().ti());

            FPUtility.getInstance(registration.context);
            FPPreferences.getInstance(FPUtility.appContext).put(token, FPConstants.getInstance().tn());

            FPUtility.getInstance(registration.context);
            FPPreferences.getInstance(FPUtility.appContext).put(appKey, FPConstants.getInstance().ak());

            FPUtility.getInstance(registration.context);
            // tz and cc are stored as ints, unlike the string values around them.
            FPPreferences.getInstance(FPUtility.appContext).put(timeZoneOffset, FPConstants.getInstance().tz());

            FPUtility.getInstance(registration.context);
            FPPreferences.getInstance(FPUtility.appContext).put(pdcValue, FPConstants.getInstance().cc());

            FPUtility.getInstance(registration.context);
            FPPreferences.getInstance(FPUtility.appContext).put(sdkVersion, FPConstants.getInstance().fpv());

            //CURRENT APP VERSION
            FPUtility.getInstance(registration.context);
            FPPreferences.getInstance(FPUtility.appContext).put(appVersionCode, FPConstants.getInstance().avc()); //versionCode
            FPUtility.getInstance(registration.context);
            FPPreferences.getInstance(FPUtility.appContext).put(appVersion, FPConstants.getInstance().avn()); //versionName

            //OS 정보 저장
            FPUtility.getInstance(registration.context);
            FPPreferences.getInstance(FPUtility.appContext).put(osVersion, FPConstants.getInstance().sv());

            // The record's fields are token, "A", package, app key and advertisementId, so
            // advertisementId sits at index 4, where getStoredValue(4, ...) reads it back.
            FPUtility.getInstance(registration.context).saveRegistrationInfo(appKey, advertisementId, token);
            // pushAccepted is bchangeDevice from checkRegistration, so installApp runs only for
            // that path.
            if(pushAccepted)
                FPDeviceRegistration.installApp(registration,appKey,secretKey,pdcValue);
        }

        // Runs for every return code. DeviceTagFetchListener then fetches tags only on "200".
        BelnoVexManager.getInstance(registration.context).getDeviceInfo(new DeviceTagFetchListener(registration));
        // Reached for "200", "201" and "504" alike; after "504" nothing was stored, yet the caller
        // still gets onComplete, always with a null result.
        if(listener != null)
            listener.onComplete(returnCode, msg, null);
    }

    @Override
    public void onError(String errCode, String errorMsg)
    {
        // Every error is logged before it is handled, including ones that lead to a retry.
        FPLogger.d("chgDeviceToken", "code : " + errCode + " | message : " + errorMsg);
        // The device is cleared and registered from scratch. registerDevice reports to the
        // listener itself, so the return avoids a second callback.
        if("404".equals(errCode)) {
            FPUtility.getInstance(registration.context).removeDevice(appKey);
            FPUtility.getInstance(registration.context).clearDeviceData();
            FPUtility.getInstance(registration.context).clearPushData();
            FPUtility.getInstance(registration.context).clearTagData();
            registration.registerDevice(appKey, secretKey, token, appVersionCode, appVersion, osVersion, timeZoneOffset, pdcValue, sdkVersion, listener);
            return;
        } else if("503".equals(errCode)) {
            // Same clearing and re-registration as for 404, but with no return, so the listener
            // also receives onError with "503" after registerDevice has been started.
            FPUtility.getInstance(registration.context).removeDevice(appKey);
            FPUtility.getInstance(registration.context).clearDeviceData();
            FPUtility.getInstance(registration.context).clearPushData();
            FPUtility.getInstance(registration.context).clearTagData();
            registration.registerDevice(appKey, secretKey, token, appVersionCode, appVersion, osVersion, timeZoneOffset, pdcValue, sdkVersion, listener);
        } else if("5301".equals(errCode)) {
            // With retryCount starting at 1, retries happen at 1 and 2, for three attempts in
            // total. The third "5301" reaches the listener. Later calls on this instance get fewer
            // retries.
            if(registration.retryCount < 3) {
                // Raised before the repeat request, so the answer to that request sees the new
                // count when it checks the limit.
                registration.retryCount++;
                // pushAccepted and listener pass through unchanged, so a later success still runs
                // installApp and reaches the same listener.
                registration.changeDeviceToken(appKey, secretKey, token, appVersionCode, appVersion, osVersion, timeZoneOffset, pdcValue, sdkVersion, pushAccepted, listener);
                return;
            }
        }
        // Reached for 503, for 5301 once the limit is hit, and for every other code, such as -1
        // for no network or 500 for no answer.
        if(listener != null)
            listener.onError(errCode, errorMsg);
    }
}
