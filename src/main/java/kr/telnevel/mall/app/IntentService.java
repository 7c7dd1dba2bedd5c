/*
 * Turns each incoming push message into a system notification whose tap opens AlertActivity. The
 * message extras go unchanged to FingerNotification, which builds and posts the notification from
 * them with the app icon, vibration, light and colour set here.
 */
package kr.telnevel.mall.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

import com.belnovex.android.FingerNotification;
import com.belnovex.android.BelnoVexFcmListener;

public class IntentService extends BelnoVexFcmListener {
    @Override public final void onMessage(Context context, Bundle extra) {
        Intent intent = new Intent(this, AlertActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code comes from the current time cut to int, so messages arriving in
        // different milliseconds get separate pending intents, and FLAG_CANCEL_CURRENT replaces
        // any earlier one that has the same code.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        FingerNotification fingerNoti = new FingerNotification(IntentService.this);
        // The same time-based id keeps a new notification from replacing an earlier one unless
        // both arrive in the same millisecond.
        fingerNoti.setNotificationIdentifier((int)System.currentTimeMillis());
        fingerNoti.setIcon(R.mipmap.ic_launcher);
        fingerNoti.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher));
        fingerNoti.setVibrate(new long[]{0,500,600,1000});
        fingerNoti.setLights(Color.parseColor("#ffff00ff"), 500, 500);

        fingerNoti.setColor(Color.rgb(0,114,162));
        fingerNoti.createChannel("channel_id", "channel_name");

        fingerNoti.showNotification(extra, contentIntent);
    }
}
