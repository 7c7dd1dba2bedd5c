/*
 * Returns fixed strings through one shared instance, so every class takes preference keys, form
 * field names and paths from the same place; changing a value changes both what is read back from
 * storage and what the server receives.
 */
package com.belnovex.android;

/**
 * Names the SDK shares with its server and its preferences: the stored keys (with the older
 * twins that earlier versions wrote), the request fields and the endpoints.
 */
public final class FPConstants {
    /**
     * Created when the class loads; it holds no fields, so every caller gets the same answers.
     */
    private static final FPConstants instance = new FPConstants();

    public static FPConstants getInstance() {
        return instance;
    }

    // stored keys
    public String ti() { return "ti"; }     // token id the server gave the device
    public String tn() { return "tn"; }     // registered push token
    public String ak() { return "ak"; }     // registered app key
    public String tz() { return "tz"; }     // time zone offset in minutes
    public String cc() { return "cc"; }     // device category
    public String fpv() { return "fpv"; }   // SDK version
    public String avc() { return "avc"; }   // app version code
    public String avn() { return "avn"; }   // app version name
    public String sv() { return "sv"; }     // OS version
    public String cd() { return "cd"; }     // registration date in ms
    public String pr() { return "pr"; }     // push state, "A" or "D"
    public String apr() { return "apr"; }   // advertising push state
    public String tg() { return "tg"; }     // the device's tags, a JSON array
    public String ft() { return "ft"; }     // the latest token Firebase handed out
    public String xreg() { return "xreg_"; } // per app key: token|device type|package|app key|token id
    /**
     * xix, xpkg and xak are single values an earlier version kept: getStoredValue reads xix when a
     * key has no xreg_ record, and removeDevice deletes all three.
     */
    public String xix() { return "xix"; }
    public String xpkg() { return "xpkg"; }
    public String xak() { return "xak"; }

    // older twins, read as fallbacks
    public String dti() { return "dti"; }
    public String dtz() { return "dtz"; }
    public String dcc() { return "dcc"; }
    public String dfpv() { return "dfpv"; }
    public String davn() { return "davn"; }
    public String davc() { return "davc"; }
    public String dsv() { return "dsv"; }
    public String dpr() { return "dpr"; }
    public String dapr() { return "dapr"; }

    // request fields
    public String pak() { return "appKey"; }
    public String psk() { return "appSecret"; }
    public String pti() { return "tokenId"; }
    public String pdt() { return "deviceType"; }
    public String pdc() { return "deviceCategory"; }
    public String pd() { return "token"; }
    public String pav() { return "appVersion"; }
    public String paiv() { return "appVersionCode"; }
    public String pov() { return "osVersion"; }
    public String psv() { return "sdkVersion"; }
    public String ptz() { return "timeZone"; }
    public String pa() { return "activity"; }

    // endpoints, below the push server's address
    public String sd() { return "/device/register"; }
    public String cdt() { return "/device/token"; }
    public String sia() { return "/app/install"; }
    public String bc() { return "/device/connect"; }
    public String deviceInfo() { return "/device/info"; }
    public String pushEnable() { return "/device/push"; }
    public String deviceTag() { return "/device/tags"; }
}
