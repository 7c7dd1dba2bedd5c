/*
 * Builds push server requests from static app credentials and stored device state, and starts them
 * through NetworkUtility. setAppKey and setAppSecret should run before any request, since
 * deviceParams and registerDevice read those static fields as they are. Each getInstance call
 * makes a new manager and each request a new NetworkUtility, so calls share only the stored
 * preferences and the static fields.
 */
package com.belnovex.android;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

/** The SDK's entry point: device registration, push on/off, device info and tags. */
public final class BelnoVexManager {
    public static String appKey;
    public static String appSecret;

    public final Context context;

    public BelnoVexManager(Context context) {
        this.context = context;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setAppSecret(String secret) {
        appSecret = secret;
    }

    /**
     * Sets FPUtility.appContext from the given context first, so the manager holds the application
     * context rather than an activity.
     */
    public static BelnoVexManager getInstance(Context context) {
        FPUtility.getInstance(context);
        return new BelnoVexManager(FPUtility.appContext);
    }

    /** Registers the device with the token Firebase last handed out, or updates its registration. */
    public final void registerDevice(NetworkUtility.ObjectListener listener) {
        // The token BelnoVexFcmListener stored under ft(); null when neither store holds one yet.
        String token = FPPreferences.getInstance(context).getString(FPConstants.getInstance().ft());
        new FPDeviceRegistration(context).checkRegistration(appKey, appSecret, token, listener);
    }

    public final void setPushEnable(boolean enable, NetworkUtility.ObjectListener listener) {
        HashMap<Object, Object> params = deviceParams();
        // Sends "A" to enable and "D" to disable; pushEnableClass keeps the same value under pr()
        // once the server completes.
        params.put(FPConstants.getInstance().pa(), enable ? "A" : "D");
        NetworkUtility networkUtility = new NetworkUtility(context);
        send(networkUtility, networkUtility.new pushEnableClass(), params, listener, FPConstants.getInstance().pushEnable());
    }

    /** The device's info; its DeviceInfo.ACTIVITY field is "A" while pushes are received. */
    public final void getDeviceInfo(NetworkUtility.ObjectListener listener) {
        NetworkUtility networkUtility = new NetworkUtility(context);
        send(networkUtility, networkUtility.new deviceInfoClass(), deviceParams(), listener, FPConstants.getInstance().deviceInfo());
    }

    public final void getDeviceTag(NetworkUtility.ObjectListener listener) {
        NetworkUtility networkUtility = new NetworkUtility(context);
        send(networkUtility, networkUtility.new deviceTagClass(), deviceParams(), listener, FPConstants.getInstance().deviceTag());
    }

    /**
     * Fields every device request shares: both credentials, the saved token id (ti, else the older
     * dti) and device type "A"; a new map each call, so callers may add to it.
     */
    public final HashMap<Object, Object> deviceParams() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put(FPConstants.getInstance().pak(), appKey);
        params.put(FPConstants.getInstance().psk(), appSecret);
        params.put(FPConstants.getInstance().pti(), FPUtility.getInstance(context).getSavedTokenId());
        params.put(FPConstants.getInstance().pdt(), "A");
        return params;
    }

    /**
     * Offline, the listener gets code -1 at once and the task never starts. params and listener go
     * onto networkUtility before execution because the task, an inner class of it, reads them from
     * there.
     */
    public static void send(NetworkUtility networkUtility, AsyncTask<Object, Void, ?> task, HashMap<Object, Object> params, Object listener, String url) {
        if (NetworkState.isConnected(networkUtility.context)) {
            networkUtility.params = params;
            networkUtility.setListener(listener);
            task.executeOnExecutor(networkUtility.executor, url);
        } else {
            NetworkUtility.notifyNoNetwork(listener);
        }
    }
}
