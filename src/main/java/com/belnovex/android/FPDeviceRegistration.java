/*
 * Registers this device with a push server and re-sends its details when they change.
 * checkRegistration checks the token, app key and secret key, then gathers the app version name
 * and code, the OS SDK level, the time-zone offset in minutes and the device category. From these
 * it starts one of four actions: a device-info recheck once the stored registration date is over
 * 180 days old, a connectivity request when nothing has changed, registerDevice, or
 * changeDeviceToken. Each request puts its values in a header map, gives it to a new
 * NetworkUtility and runs an AsyncTask on that utility's executor. A listener class receives each
 * response.
 */
package com.belnovex.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/***
 * 푸시 디바이스 등록.
 * 기기 정보 변경시 디바이스 정보를 업데이트합니다.
 */
public class FPDeviceRegistration {
    /**
     * Used for every FPUtility.getInstance call and for each NetworkUtility built here; installApp
     * reaches it through its registration argument.
     */
    public final Context context;
    /**
     * Shared by all changeDeviceToken calls on this instance. ChangeDeviceTokenListener retries
     * after "5301" only while this is below 3, so starting at 1 allows two retries. It is never
     * reset.
     */
    public int retryCount = 1;

    /**
     * 푸시 디바이스 등록.
     * @param context Context.
     */
    public FPDeviceRegistration(Context context) {
        this.context = context;
    }

    /**
     * Entry point. Each network request is started asynchronously, so the method returns before
     * any server answer. A validation failure ends it early, and the listener may then be called
     * before it returns.
     */
    public final void checkRegistration(final String key, final String secretKey, final String token, final NetworkUtility.ObjectListener listener) {
        // The checks run in this order and the first failure returns. With token, key and secret
        // all missing, only the token check runs.
        if (!FPUtility.getInstance(context).isValidValue(token, "901", "Token 값이 없습니다.", listener)) {
            return;
        }
        if (!FPUtility.getInstance(context).isValidValue(key, "904", "AppKey 값이 없습니다.", listener)) {
            return;
        }
        if (!FPUtility.getInstance(context).isValidValue(secretKey, "903", "SecretKey 값이 없습니다.", listener)) {
            return;
        }
        String aVersionString = FPUtility.getInstance(context).getAppVersionName();
        // The result is discarded. The call is made before the static FPUtility.appContext is read
        // on the next line.
        FPUtility.getInstance(context);
        PackageManager packageManager = FPUtility.appContext.getPackageManager();
        int versionCode;
        try {
            versionCode = packageManager.getPackageInfo(FPUtility.appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, -1 is used. Any stored version code other than -1 then
            // differs, and that mismatch leads to changeDeviceToken further down.
            versionCode = -1;
        }
        // Sent as the SDK version header and compared with the stored value under fpv() or dfpv().
        String sdkVersion = "3704";
        String osVersion = String.valueOf(Build.VERSION.SDK_INT);
        TimeZone tz = TimeZone.getDefault();
        Calendar currentcal = Calendar.getInstance(tz);
        // getOffset returns milliseconds for the current instant, so daylight saving is included.
        // Dividing by 60000 gives minutes: an offset of 32400000 ms gives 540.
        int timeZone = tz.getOffset(currentcal.getTimeInMillis()) / 60000;
        int deviceCategory = FPUtility.getInstance(context).getDeviceCategory();

        //180일 동안 등록 갱신 요청이 없는 경우 디바이스 갱신요청
        boolean needToRegister = false;
        FPUtility.getInstance(context);
        FPPreferences.getInstance(FPUtility.appContext);
        String registerDateKey = FPConstants.getInstance().cd();
        // The primary store is used when it holds the key and the fallback store otherwise. 0 is
        // the default when neither store has a date.
        long lastRegisterDate = (FPPreferences.primaryPreferences.contains(registerDateKey) ? FPPreferences.primaryPreferences : FPPreferences.fallbackPreferences).getLong(registerDateKey, 0);
        // A missing date (0) never triggers the recheck. Only a stored date far enough away does.
        if (lastRegisterDate != 0) {
            // Math.abs also counts a stored date in the future by its distance. A 181-day gap
            // gives cal = 181 and forces the recheck, while exactly 180 does not.
            long date = Math.abs(System.currentTimeMillis() - lastRegisterDate);
            long cal = TimeUnit.MILLISECONDS.toDays(date);
            if (cal > 180) {
                needToRegister = true;
            }
        }

        // Both callbacks in DeviceInfoRecheckListener call checkRegistration again, so the decision
        // is re-run after the device info request returns.
        if(needToRegister) {
            // Captured before the re-run so that RecheckAfterInfoListener and
            // RecheckAfterErrorListener can switch push off again if it was off here.
            Boolean pushEnabled = FPUtility.getInstance(context).isPushEnabled();
            //기기 정보 조회 결과에 따라 디바이스 등록 진행
            BelnoVexManager.getInstance(context).getDeviceInfo(new DeviceInfoRecheckListener(this, key, secretKey, token, pushEnabled, listener));
        } else {
            // Set to true only when the stored package name and app key both match. It is passed
            // as bPush to changeDeviceToken.
            boolean bchangeDevice = false;

            // The stored-value comparisons run only when both the token and the app key equal the
            // saved ones. Otherwise the else branch below decides.
            if(token.equals(FPUtility.getInstance(context).getSavedToken()) && key.equals(FPUtility.getInstance(context).getSavedAppKey())) {
                boolean isChecked = true;
                // Each value is compared only if it is stored under its main key or its d-prefixed
                // key, and the main key wins when both exist. A value stored under neither key
                // leaves isChecked unchanged.
                if (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().tz()) || FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().dtz())) {
                    // For example, a stored offset of 540 with a current offset of 600 clears
                    // isChecked.
                    if (timeZone != (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().tz()) ? FPPreferences.getInstance(FPUtility.appContext).getInt(FPConstants.getInstance().tz()) : FPPreferences.getInstance(FPUtility.appContext).getInt(FPConstants.getInstance().dtz()))) {
                        isChecked = false;
                    }
                }
                if (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().cc()) || FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().dcc())) {
                    if (deviceCategory != (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().cc()) ? FPPreferences.getInstance(FPUtility.appContext).getInt(FPConstants.getInstance().cc()) : FPPreferences.getInstance(FPUtility.appContext).getInt(FPConstants.getInstance().dcc()))) {
                        isChecked = false;
                    }
                }
                if (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().fpv()) || FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().dfpv())) {
                    if (!sdkVersion.equals(FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().fpv()) ? FPPreferences.getInstance(FPUtility.appContext).getString(FPConstants.getInstance().fpv()) : FPPreferences.getInstance(FPUtility.appContext).getString(FPConstants.getInstance().dfpv()))) {
                        isChecked = false;
                    }
                }
                if (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().avn()) || FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().davn())) {
                    if (!aVersionString.equals(FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().avn()) ? FPPreferences.getInstance(FPUtility.appContext).getString(FPConstants.getInstance().avn()) : FPPreferences.getInstance(FPUtility.appContext).getString(FPConstants.getInstance().davn()))) {
                        isChecked = false;
                    }
                }

                if (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().avc()) || FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().davc())) {
                    // A stored code of 1 against a current code of 2, or against -1 after a failed
                    // lookup, clears isChecked.
                    if (versionCode != (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().avc()) ? FPPreferences.getInstance(FPUtility.appContext).getInt(FPConstants.getInstance().avc()) : FPPreferences.getInstance(FPUtility.appContext).getInt(FPConstants.getInstance().davc()))) {
                        isChecked = false;
                    }
                }
                if (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().sv()) || FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().dsv())) {
                    if (!osVersion.equals(FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().sv()) ? FPPreferences.getInstance(FPUtility.appContext).getString(FPConstants.getInstance().sv()) : FPPreferences.getInstance(FPUtility.appContext).getString(FPConstants.getInstance().dsv()))) {
                        isChecked = false;
                    }
                }
                // Nothing differs, so no registration is sent. A single mismatch skips this block
                // and falls through to changeDeviceToken with bchangeDevice still false.
                if (isChecked) {
                    // Saves the current key and token with the saved token id before reporting
                    // "504" to the caller.
                    FPUtility.getInstance(context).saveRegistrationInfo(key, FPUtility.getInstance(context).getSavedTokenId(), token);
                    if (listener != null)
                        listener.onError("504", "이미 등록된 토큰입니다.");

                    // The connectivity request sends the token id for this key instead of the
                    // token itself.
                    HashMap<Object, Object> headers = new HashMap<Object, Object>();
                    headers.put(FPConstants.getInstance().pak(), key);
                    headers.put(FPConstants.getInstance().psk(), secretKey);
                    headers.put(FPConstants.getInstance().pti(), FPUtility.getInstance(context).getTokenId(key));
                    headers.put(FPConstants.getInstance().pdt(), "A");
                    headers.put(FPConstants.getInstance().pdc(), deviceCategory);
                    NetworkUtility networkUtility = new NetworkUtility(context);
                    String url = FPConstants.getInstance().bc();
                    BeConnectedListener callback = new BeConnectedListener();
                    // When NetworkState.isConnected is false, the callback gets notifyNoNetwork. When isRunning is
                    // set, nothing is sent and the callback is never called.
                    if (NetworkState.isConnected(networkUtility.context)) {
                        if (!networkUtility.isRunning) {
                            networkUtility.params = headers;
                            networkUtility.setListener(callback);
                            AsyncTask task = networkUtility.new beConnectedClass();
                            task.executeOnExecutor(networkUtility.executor, new Object[]{url});
                        }
                    } else {
                        NetworkUtility.notifyNoNetwork(callback);
                    }
                    // Returns so that changeDeviceToken below is not also called for an unchanged
                    // device.
                    return;
                }
            } else {
                //토큰 or key값이 달라진 경우 등록정보 서버인식
                boolean tokenChanged = (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().ti()) || FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().dti()));
                // tokenChanged is true whenever a token id is stored under ti() or dti(). When it
                // is true and the key matches but the token differs, this block is skipped and
                // changeDeviceToken runs with bchangeDevice false. In every other case the stored
                // package and key decide.
                if (!(tokenChanged &&
                        (key.equals(FPUtility.getInstance(context).getSavedAppKey()) && !token.equals(FPUtility.getInstance(context).getSavedToken())))) {
                    FPUtility.getInstance(context);
                    // The "null" string lets the equals call below run even without a package
                    // name.
                    String charKey = FPUtility.appContext.getPackageName();
                    if (charKey == null) charKey = "null";

                    // Read through getStoredValue for this key. If it does not equal charKey, the
                    // device is registered afresh.
                    String packageNameDevice = FPUtility.getInstance(context).getStoredValue(2, key, FPConstants.getInstance().xpkg());

                    // True only when both the stored package name and the stored app key match. It
                    // is then passed as bPush, which adds the pa() header and lets
                    // ChangeDeviceTokenListener call installApp.
                    if (charKey.equals(packageNameDevice) && key.equals(FPUtility.getInstance(context).getStoredValue(3, key, FPConstants.getInstance().xak()))) {
                        bchangeDevice = true;
                    }

                    //디바이스 변경 요청
                    if (!bchangeDevice) {
                        FPLogger.d("regDevice", "Reg Device");
                        // Registers from scratch. The return keeps changeDeviceToken from running
                        // as well.
                        registerDevice(key, secretKey, token, versionCode, aVersionString, osVersion, timeZone, deviceCategory, sdkVersion, listener);
                        return;
                    } else {
                        FPLogger.d("regDevice", "Change Value");
                    }
                }
            }

            // Reached after stored values differ, after a token change under the same key with a
            // stored token id, or when the stored package name and app key match.
            changeDeviceToken(key, secretKey, token, versionCode, aVersionString, osVersion, timeZone, deviceCategory, sdkVersion, bchangeDevice, listener);
        }
    }

    /**
     * 푸시 디바이스 등록.
     * @param key AppKey.
     * @param token Token.
     * @param listener Callback.
     */
    public final void registerDevice(final String key, final String secretKey, final String token, final int versionCode, final String aVersionString, final String aSystemVersion, final int timeZone, final int dCategory, final String sdkVersion, final NetworkUtility.ObjectListener listener) {
        // Sends the full device details with the raw token. Unlike changeDeviceToken, no token id
        // header is added.
        HashMap<Object, Object> headers = new HashMap<Object, Object>();
        headers.put(FPConstants.getInstance().pak(), key);
        headers.put(FPConstants.getInstance().psk(), secretKey);
        headers.put(FPConstants.getInstance().pd(), token);
        headers.put(FPConstants.getInstance().pdt(), "A");
        headers.put(FPConstants.getInstance().pav(), aVersionString);
        headers.put(FPConstants.getInstance().paiv(), versionCode);
        headers.put(FPConstants.getInstance().pov(), aSystemVersion);
        headers.put(FPConstants.getInstance().psv(), sdkVersion);
        headers.put(FPConstants.getInstance().ptz(), timeZone);
        headers.put(FPConstants.getInstance().pdc(), dCategory);

        NetworkUtility networkUtility = new NetworkUtility(context);
        String url = FPConstants.getInstance().sd();
        // The callback receives every value sent, this instance and the caller's listener.
        RegisterDeviceListener callback = new RegisterDeviceListener(timeZone, dCategory, versionCode, this, listener, token, key, sdkVersion, aVersionString, aSystemVersion, secretKey);
        if (NetworkState.isConnected(networkUtility.context)) {
            // NetworkUtility was created just above, so the isRunning check reads that new
            // instance's state.
            if (!networkUtility.isRunning) {
                networkUtility.params = headers;
                networkUtility.setListener(callback);
                AsyncTask task = networkUtility.new setDeviceClass();
                task.executeOnExecutor(networkUtility.executor, new Object[]{url});
            }
        } else {
            // With no connection, nothing is sent and the callback gets notifyNoNetwork.
            NetworkUtility.notifyNoNetwork(callback);
        }
    }


    /**
     * 앱 설치 여부 확인.
     * 디바이스 등록 직후 전송합니다.
     * @param key AppKey.
     * @param category 기기 카테고리.
     */
    public static void installApp(final FPDeviceRegistration registration, final String key, final String secretKey, final int category) {
        // Static, and uses registration only for its context. It sends just the key, secret,
        // device type and category.
        HashMap<Object, Object> headers = new HashMap<Object, Object>();
        headers.put(FPConstants.getInstance().pak(), key);
        headers.put(FPConstants.getInstance().psk(), secretKey);
        headers.put(FPConstants.getInstance().pdt(), "A");
        headers.put(FPConstants.getInstance().pdc(), category);
        NetworkUtility networkUtility = new NetworkUtility(registration.context);
        String url = FPConstants.getInstance().sia();
        // No caller listener is passed, so this code does not forward the result to the caller.
        InstallAppListener callback = new InstallAppListener();
        if (NetworkState.isConnected(networkUtility.context)) {
            if (!networkUtility.isRunning) {
                networkUtility.params = headers;
                networkUtility.setListener(callback);
                AsyncTask task = networkUtility.new setInstallAppClass();
                task.executeOnExecutor(networkUtility.executor, new Object[]{url});
            }
        } else {
            NetworkUtility.notifyNoNetwork(callback);
        }
    }

    /**
     * 2. 디바이스 정보 갱신.
     * @param key AppKey.
     * @param token Token.
     * @param versionCode App 버전(build) 번호.
     * @param aVersionString App 버전명.
     * @param aSystemVersion OS 버전.
     * @param timeZone 기기 TimeZone 오프셋(분 단위).
     * @param dCategory 기기 카테고리.
     * @param sdkVersion SDK 버전.
     */
    public final void changeDeviceToken(final String key, final String secretKey, final String token, final int versionCode, final String aVersionString, final String aSystemVersion, final int timeZone, final int dCategory, final String sdkVersion, final boolean bPush, final NetworkUtility.ObjectListener listener) {
        // Sends the same device details as registerDevice, plus the token id stored for this key.
        HashMap<Object, Object> headers = new HashMap<Object, Object>();
        headers.put(FPConstants.getInstance().pak(), key);
        headers.put(FPConstants.getInstance().psk(), secretKey);
        headers.put(FPConstants.getInstance().pti(), FPUtility.getInstance(context).getTokenId(key));
        headers.put(FPConstants.getInstance().pd(), token);
        headers.put(FPConstants.getInstance().pdt(), "A");
        headers.put(FPConstants.getInstance().pav(), aVersionString);
        headers.put(FPConstants.getInstance().paiv(), versionCode);
        headers.put(FPConstants.getInstance().pov(), aSystemVersion);
        headers.put(FPConstants.getInstance().psv(), sdkVersion);
        headers.put(FPConstants.getInstance().ptz(), timeZone);
        headers.put(FPConstants.getInstance().pdc(), dCategory);
        // The pa() header is added only when bPush is true, which checkRegistration sets after the
        // stored package name and app key match.
        if(bPush)headers.put(FPConstants.getInstance().pa(), "A");


        NetworkUtility networkUtility = new NetworkUtility(context);
        String url = FPConstants.getInstance().cdt();
        // Passing this shares retryCount across every changeDeviceToken call on this instance,
        // including retries started by the callback.
        ChangeDeviceTokenListener callback = new ChangeDeviceTokenListener(versionCode, timeZone, dCategory, this, listener, key, secretKey, token, aVersionString, aSystemVersion, sdkVersion, bPush);
        if (NetworkState.isConnected(networkUtility.context)) {
            if (!networkUtility.isRunning) {
                networkUtility.params = headers;
                networkUtility.setListener(callback);
                // Posts to cdt(), not to the sd() address that registerDevice uses.
                AsyncTask task = networkUtility.new chgDeviceTokenClass();
                task.executeOnExecutor(networkUtility.executor, new Object[]{url});
            }
        } else {
            // As in registerDevice, no request is sent and the callback is told that the network
            // is missing.
            NetworkUtility.notifyNoNetwork(callback);
        }
    }
}
