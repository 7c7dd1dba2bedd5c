/*
 * Bridges Firebase into the SDK: each push's data reaches a subclass through onMessage, and each
 * token refresh is stored and then used to register the device.
 */
package com.belnovex.android;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The app's Firebase messaging service: a push's data comes to onMessage as a Bundle; a new token
 * is kept and the device registered with it.
 */
public abstract class BelnoVexFcmListener extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only the data payload is copied; notification fields of the RemoteMessage are not passed
        // on.
        Bundle extra = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            extra.putString(entry.getKey(), entry.getValue());
        }
        onMessage(this, extra);
    }

    @Override
    public void onNewToken(String token) {
        // Stored under ft() first, because registerDevice reads the token back from that key
        // rather than taking it as an argument.
        FPPreferences.getInstance(this).put(token, FPConstants.getInstance().ft());
        BelnoVexManager.getInstance(this).registerDevice(null);
    }

    public abstract void onMessage(Context context, Bundle extra);
}
