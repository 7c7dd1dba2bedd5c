/*
 * Keeps the SDK's registration state in FPPreferences and reports facts about the app and device.
 * getInstance must run first, since it sets the static appContext every method uses. Values come
 * from the new keys when present and from the older twins otherwise, and each app key's
 * registration is a pipe-joined record written by saveRegistrationInfo and split by
 * getStoredValue.
 */
package com.belnovex.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

/** The SDK's helpers over the app's context and its stored registration. */
public final class FPUtility {
    public static Context appContext;
    private static final FPUtility instance = new FPUtility();

    public static FPUtility getInstance(Context context) {
        // The last context passed applies to every holder of the shared instance; taking the
        // application context avoids keeping an activity.
        appContext = context.getApplicationContext();
        return instance;
    }

    /** An empty value is reported to the listener under code and message. */
    public final boolean isValidValue(String value, String code, String message, NetworkUtility.ObjectListener listener) {
        // Both null and "" count as empty; the listener is optional, and the false return alone
        // lets the caller stop.
        if (TextUtils.isEmpty(value)) {
            if (listener != null) listener.onError(code, message);
            return false;
        }
        return true;
    }

    public final String getAppVersionName() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives an empty name instead of an exception.
            return "";
        }
    }

    /** 2 for a tablet-sized screen, 1 for a phone. */
    public final int getDeviceCategory() {
        int size = appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large (3) and xlarge (4) give 2; small, normal and an undefined size (0) give 1.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 2 : 1;
    }

    public final boolean isPushEnabled() {
        FPPreferences prefs = FPPreferences.getInstance(appContext);
        // pr is used when either store holds it; only when neither does is the older dpr read.
        String state = prefs.contains(FPConstants.getInstance().pr()) ? prefs.getString(FPConstants.getInstance().pr()) : prefs.getString(FPConstants.getInstance().dpr());
        // Only an explicit "D" disables, so a missing value or any other text counts as enabled.
        return !"D".equals(state);
    }

    public final String getSavedToken() {
        return FPPreferences.getInstance(appContext).getString(FPConstants.getInstance().tn());
    }

    public final String getSavedAppKey() {
        return FPPreferences.getInstance(appContext).getString(FPConstants.getInstance().ak());
    }

    public final String getSavedTokenId() {
        FPPreferences prefs = FPPreferences.getInstance(appContext);
        // ti from either store wins; the older dti is read only when neither store holds ti, and
        // the result is null when neither key exists.
        return prefs.contains(FPConstants.getInstance().ti()) ? prefs.getString(FPConstants.getInstance().ti()) : prefs.getString(FPConstants.getInstance().dti());
    }

    /** The token id registered for key: the saved one when key is the saved app key, else its record's. */
    public final String getTokenId(String key) {
        // key must not be null; with no saved app key, equals is false, so the record is used.
        return key.equals(getSavedAppKey()) ? getSavedTokenId() : getStoredValue(4, key, FPConstants.getInstance().xix());
    }

    public final void saveRegistrationInfo(String key, String tokenId, String token) {
        // For token t1, key k1 and token id 77 the record is t1|A|<package>|k1|77, stored under
        // xreg_k1.
        String record = TextUtils.join("|", new String[]{token, "A", appContext.getPackageName(), key, tokenId});
        FPPreferences.getInstance(appContext).put(record, FPConstants.getInstance().xreg() + key);
    }

    /**
     * Field index (2 package name, 3 app key, 4 token id) of the record saved for key; without a
     * record, the single value an earlier version kept under prefKey.
     */
    public final String getStoredValue(int index, String key, String prefKey) {
        FPPreferences prefs = FPPreferences.getInstance(appContext);
        String record = prefs.getString(FPConstants.getInstance().xreg() + key);
        if (record == null) return prefs.getString(prefKey);
        // The -1 limit keeps trailing empty fields, so t1|A|pkg|k1| splits into five fields and
        // index 4 gives "" rather than null.
        String[] fields = record.split("\\|", -1);
        return index < fields.length ? fields[index] : null;
    }

    public final void removeDevice(String key) {
        FPPreferences prefs = FPPreferences.getInstance(appContext);
        prefs.remove(FPConstants.getInstance().xreg() + key);
        // These older single values go regardless of key, so removing one key also drops the
        // fallback any other key would read.
        prefs.remove(FPConstants.getInstance().xix());
        prefs.remove(FPConstants.getInstance().xpkg());
        prefs.remove(FPConstants.getInstance().xak());
    }

    public final void clearDeviceData() {
        FPConstants c = FPConstants.getInstance();
        FPPreferences prefs = FPPreferences.getInstance(appContext);
        // Both new keys and older twins go from both stores; ft, the push keys, tags and the xreg_
        // records are untouched here.
        for (String key : new String[]{c.ti(), c.tn(), c.ak(), c.tz(), c.cc(), c.fpv(), c.avc(), c.avn(), c.sv(), c.cd(),
                c.dti(), c.dtz(), c.dcc(), c.dfpv(), c.davn(), c.davc(), c.dsv()}) {
            prefs.remove(key);
        }
    }

    public final void clearPushData() {
        FPConstants c = FPConstants.getInstance();
        FPPreferences prefs = FPPreferences.getInstance(appContext);
        for (String key : new String[]{c.pr(), c.apr(), c.dpr(), c.dapr()}) {
            prefs.remove(key);
        }
    }

    public final void clearTagData() {
        FPPreferences.getInstance(appContext).remove(FPConstants.getInstance().tg());
    }

    /** Records the registration date that checkRegistration's 180-day recheck reads. */
    public final void onDeviceRegistered() {
        FPPreferences.getInstance(appContext);
        // Written straight to the primary store with putLong, since FPPreferences.put has no long
        // form; the value is milliseconds since the epoch.
        FPPreferences.primaryPreferences.edit().putLong(FPConstants.getInstance().cd(), System.currentTimeMillis()).commit();
    }
}
