package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' AdRequest (com.google.android.gms.ads). It carries nothing;
 * the builder only lets the callers chain addTestDevice(...).build().
 */
public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {

        /**
         * The device ID is ignored here, unlike Play services, which treats that device as a test
         * device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
