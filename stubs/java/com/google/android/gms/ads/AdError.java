// Stand-in for the AdMob SDK: serves no ad; every load fails so the app's fallback runs.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(int code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
