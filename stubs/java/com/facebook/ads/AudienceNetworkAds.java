// Stand-in for the Audience Network SDK: serves no ad; every load fails so the app's fallback runs.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
