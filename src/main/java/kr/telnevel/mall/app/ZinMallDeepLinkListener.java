/*
 * Logs the result of an AppsFlyer deep-link lookup by status. For FOUND it logs the link data,
 * whether the link was deferred or direct, and its deep-link value. NOT_FOUND is logged as such,
 * and any other status logs the error. Nothing is navigated to or stored.
 */
package kr.telnevel.mall.app;

import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

public final class ZinMallDeepLinkListener implements DeepLinkListener{
    @Override public final void onDeepLinking(@NonNull DeepLinkResult deepLinkResult) {
        DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
        String finalLog;

        if(dlStatus == DeepLinkResult.Status.FOUND) {
            Log.d("AppsFlyer","Deep link found");

            // DeepLink object has all the deep link data
            DeepLink deepLinkObj = deepLinkResult.getDeepLink();

            try {
                // If getDeepLink returned null, toString throws NullPointerException here, which
                // is caught and logged as null data before returning.
                Log.d("AppsFlyer", "The DeepLink data is: " + deepLinkObj.toString());
            } catch (Exception e) {
                Log.d("AppsFlyer","DeepLink data came back null");
                return;
            }

            if(deepLinkObj.isDeferred()) {
                Log.d("AppsFlyer","This is a deferred deep link");
            }else {
                Log.d("AppsFlyer","This is a direct deep link");
            }

            try {
                // Failures while reading the deep-link value or click event are caught below and
                // logged instead of being thrown.
                String deepLinkStr = deepLinkObj.getDeepLinkValue();
                deepLinkObj.getClickEvent();
                Log.d("AppsFlyer", "getString: "+ deepLinkStr);
                return;
            } catch (Exception e) {
                finalLog = "There's been an error: " + e.toString();
                Log.d("AppsFlyer", finalLog);
                return;
            }

        } else if(dlStatus == DeepLinkResult.Status.NOT_FOUND) {
            Log.d("AppsFlyer","Deep link not found");
            return;
        } else {
            // must be an error:
            DeepLinkResult.Error derror = deepLinkResult.getError();
            finalLog = "There was an error getting Deep Link data: " + derror.toString();
            Log.d("AppsFlyer", finalLog);
            return;
        }
    }
}
