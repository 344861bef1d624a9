// Stand-in for the Audience Network SDK: serves no ad; every load fails so the app's fallback runs.
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
