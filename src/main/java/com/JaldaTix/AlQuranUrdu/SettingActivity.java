/*
 * Full-screen settings screen that hosts a SettingFragment declared in its layout. On back, it
 * shows an interstitial ad, asks the fragment to save its settings, then closes. A banner ad loads
 * when the screen is created.
 */
package com.JaldaTix.AlQuranUrdu;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import app.data.DataManager;

import com.JaldaTix.Fragments.SettingFragment;

public class SettingActivity extends FragmentActivity {

    /**
     * Looked up from the layout in onCreate; it is null if the layout has no fragment with that
     * id, hence the check before saving.
     */
    private SettingFragment settingFragment;

    @Override
    public void onBackPressed() {
        // The interstitial is shown before saving, and the screen closes after saving.
        MyApp.showInterstitialAd(SettingActivity.this);
        if (settingFragment != null) {
            settingFragment.saveSettings();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.screen_setting);

        DataManager prefs = new DataManager(this);

        settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentById(R.id.setting_frag);

        MyApp.loadBannerAd(SettingActivity.this, findViewById(R.id.adView), findViewById(R.id.banner_container));
    }
}
