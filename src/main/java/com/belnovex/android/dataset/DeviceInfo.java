package com.belnovex.android.dataset;

/** Field names of the device info the push server returns. */
public final class DeviceInfo {
    /** Push state of the device: "A" receives pushes, "D" does not. */
    public static final String ACTIVITY = "activity";
}
