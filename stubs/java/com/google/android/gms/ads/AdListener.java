// Stand-in for the AdMob SDK: serves no ad; every load fails so the app's fallback runs.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void e() {
    }

    public void P() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void h() {
    }

    public void i() {
    }

    public void n() {
    }
}
