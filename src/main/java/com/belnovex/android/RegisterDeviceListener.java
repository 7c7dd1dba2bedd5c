/*
 * Receives the outcome of a device registration request and, on an accepted code, writes every
 * value that went into that request into FPPreferences under FPConstants keys. It then clears the
 * earlier registration flags, reports the device as registered, installs the app and saves the
 * registration info before passing the outcome on. The constructor captures the request's values
 * up front because the server reply carries only a code, a message and the advertisement id.
 */
package com.belnovex.android;

/** 콜백 **/
class RegisterDeviceListener implements NetworkUtility.NetworkDeviceListener {

    /**
     * The values sent with the request are held here and reach preferences only once the server
     * accepts them, so a refused request leaves the earlier ones in place.
     */
    public final FPDeviceRegistration registration;
    public final NetworkUtility.ObjectListener listener;
    public final String token;
    public final String appKey;
    public final int timeZoneOffset;
    public final int pdcValue;
    public final int appVersionCode;
    public final String sdkVersion;
    public final String appVersion;
    public final String osVersion;
    public final String secretKey;

    /**
     * The three int values come first, ahead of registration and listener. Several String
     * parameters sit next to each other, so a swapped argument still compiles and would store a
     * value under the wrong key.
     */
    public RegisterDeviceListener(int timeZoneOffset, int pdcValue, int appVersionCode, FPDeviceRegistration registration, NetworkUtility.ObjectListener listener, String token, String appKey, String sdkVersion, String appVersion, String osVersion, String secretKey) {

        this.registration = registration;
        this.listener = listener;
        this.token = token;
        this.appKey = appKey;
        this.timeZoneOffset = timeZoneOffset;
        this.pdcValue = pdcValue;
        this.appVersionCode = appVersionCode;
        this.sdkVersion = sdkVersion;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.secretKey = secretKey;
    }

    /**
     * "200", "201" and "504" all count as success. The stored values become what checkRegistration
     * compares against next time. advertisementId is stored under ti() and is also passed as the
     * token id to saveRegistrationInfo.
     */
    @Override
    public void onComplete(String returnCode, String msg, String advertisementId)
    {
        //기기등록 성공시 값 저장
        if("200".equals(returnCode) || "201".equals(returnCode) || "504".equals(returnCode)) {
            // Each FPUtility.getInstance call here drops its result and comes before a read of the
            // static FPUtility.appContext, which is what FPPreferences is then opened with.
            FPUtility.getInstance(registration.context);
            FPPreferences.getInstance(FPUtility.appContext).put(advertisementId, FPConstants.getInstance().ti());

            FPUtility.getInstance(registration.context);
            FPPreferences.getInstance(FPUtility.appContext).put(token, FPConstants.getInstance().tn());

            FPUtility.getInstance(registration.context);
            FPPreferences.getInstance(FPUtility.appContext).put(appKey, FPConstants.getInstance().ak());

            FPUtility.getInstance(registration.context);
            // The time zone offset and pdcValue are stored as ints, pdcValue under cc().
            FPPreferences.getInstance(FPUtility.appContext).put(timeZoneOffset, FPConstants.getInstance().tz());

            FPUtility.getInstance(registration.context);
            FPPreferences.getInstance(FPUtility.appContext).put(pdcValue, FPConstants.getInstance().cc());

            FPUtility.getInstance(registration.context);
            FPPreferences.getInstance(FPUtility.appContext).put(sdkVersion, FPConstants.getInstance().fpv());

            //CURRENT APP VERSION
            FPUtility.getInstance(registration.context);
            // The version code and version name are kept as separate entries under avc() and
            // avn().
            FPPreferences.getInstance(FPUtility.appContext).put(appVersionCode, FPConstants.getInstance().avc()); //versionCode
            FPUtility.getInstance(registration.context);
            FPPreferences.getInstance(FPUtility.appContext).put(appVersion, FPConstants.getInstance().avn()); //versionName

            //OS 정보 저장
            FPUtility.getInstance(registration.context);
            FPPreferences.getInstance(FPUtility.appContext).put(osVersion, FPConstants.getInstance().sv());
            FPUtility.getInstance(registration.context);
            // The instance fetched here is not used; the next line goes to the static
            // fallbackPreferences directly.
            FPPreferences.getInstance(FPUtility.appContext);
            // This key is removed directly from fallbackPreferences with commit, which writes
            // synchronously. The other removals go through FPPreferences.remove.
            FPPreferences.fallbackPreferences.edit().remove(FPConstants.getInstance().dpr()).commit();  //이전 flag 삭제

            // The remaining earlier flags, pr(), dapr() and apr(), are cleared through the
            // FPPreferences instance, after the dpr() commit.
            FPPreferences.getInstance(FPUtility.appContext).remove(FPConstants.getInstance().pr()); //이전 flag 삭제
            FPUtility.getInstance(registration.context);
            FPPreferences.getInstance(FPUtility.appContext).remove(FPConstants.getInstance().dapr()); //이전 flag 삭제
            FPPreferences.getInstance(FPUtility.appContext).remove(FPConstants.getInstance().apr()); //이전 flag 삭제
            // Reached only after every value is stored and the old flags are cleared.
            FPUtility.getInstance(registration.context).onDeviceRegistered();

            // Runs on every successful registration, before saveRegistrationInfo.
            FPDeviceRegistration.installApp(registration,appKey,secretKey, pdcValue);
            // The argument order is appKey, then advertisementId, then token.
            FPUtility.getInstance(registration.context).saveRegistrationInfo(appKey, advertisementId, token);
        }
        // Called for every return code, including ones that stored nothing.
        if(listener != null)
            listener.onComplete(returnCode, msg, null);
    }

    /**
     * On error, no stored value is touched, so the next checkRegistration still sees the old
     * baseline.
     */
    @Override
    public void onError(String errCode, String errorMsg)
    {
        if(listener != null)
            listener.onError(errCode, errorMsg);
    }
}
