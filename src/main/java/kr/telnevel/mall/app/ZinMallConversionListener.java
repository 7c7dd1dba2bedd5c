/*
 * Logs AppsFlyer install attribution: every conversion attribute, whether the install is organic,
 * and for a non-organic install whether this is its first launch. The other three callbacks only
 * write a log line.
 */
package kr.telnevel.mall.app;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;
import java.util.Objects;

public final class ZinMallConversionListener implements AppsFlyerConversionListener {

    public final void onConversionDataSuccess(Map<String, Object> data) {
        for (String attrName : data.keySet()) {
            Log.d("AppsFlyer", "Conversion attribute: " + attrName + " = " + data.get(attrName));
        }

        // requireNonNull throws NullPointerException when "af_status" is absent, and the same
        // holds for "is_first_launch" on the non-organic path. Any status other than exactly
        // "Non-organic" is logged as organic.
        String status = Objects.requireNonNull(data.get("af_status")).toString();

        if (status.equals("Non-organic")) {
            if (Objects.requireNonNull(data.get("is_first_launch")).toString().equals("true")) {
                Log.d("AppsFlyer", "Conversion: First Launch");
            }
        } else {
            Log.d("AppsFlyer", "Conversion: This is an organic install.");
        }
    }

    public final void onConversionDataFail(String errorMessage) {
        Log.d("AppsFlyer", "error getting conversion data: " + errorMessage);
    }

    public final void onAppOpenAttribution(Map<String, String> attributionData) {
        Log.d("AppsFlyer", "onAppOpenAttribution: This is fake call.");
    }

    public final void onAttributionFailure(String errorMessage) {
        Log.d("AppsFlyer", "error onAttributionFailure : " + errorMessage);
    }
}
