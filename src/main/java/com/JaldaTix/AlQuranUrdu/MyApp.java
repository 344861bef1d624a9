/*
 * Application subclass that starts both ad SDKs when the process starts and offers static helpers
 * that activities call for banner, medium-rectangle and interstitial ads. Each banner helper
 * requests an AdMob ad into the given AdView; if that fails, it hides that view and adds an
 * Audience Network view to the given container. Interstitials chain between the networks: a failed
 * AdMob load starts an Audience Network load, and dismissing an Audience Network interstitial
 * starts a new AdMob load. Two static fields hold the latest interstitial of each network and are
 * shared by every activity; showInterstitialAd prefers the AdMob one and shows nothing when
 * neither is ready.
 */
package com.JaldaTix.AlQuranUrdu;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MyApp extends Application {

    /**
     * Audience Network interstitial, replaced on each loadFacebookInterstitial call; it is shown
     * only once isAdLoaded reports true.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Latest loaded AdMob interstitial. It is set to null after a failed load or a failed show;
     * while it is non-null, showInterstitialAd picks it over the Audience Network ad.
     */
    private static com.google.android.gms.ads.interstitial.InterstitialAd rewardedAd;

    /**
     * Loads an AdMob banner into adView and falls back to an Audience Network banner in container
     * when the load fails.
     */
    public static void loadBannerAd(final Activity activity, final AdView adView, final LinearLayout container){
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The failed AdMob view is hidden, so only the fallback banner takes up space.
                adView.setVisibility(View.GONE);
                loadFacebookBannerAd(activity, container);
            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {

            }
        });
        // The request is asynchronous; visibility changes only once a result arrives in the
        // listener above.
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void loadFacebookBannerAd(Activity activity, final LinearLayout container){
        final com.facebook.ads.AdView adView;
        // Banner 50dp high, with its placement id taken from a string resource. It is added to the
        // container before it loads.
        adView = new com.facebook.ads.AdView(activity, activity.getString(R.string.facebook_banner_ad), AdSize.BANNER_HEIGHT_50);
        // Add the ad view to your activity layout
        container.addView(adView);

        com.facebook.ads.AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The container is made visible only when the ad loads; an error leaves its
                // visibility as it was.
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        // Request an ad
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
    }

    /**
     * Each call replaces the shared interstitialAd with a new instance, so an earlier one that has
     * not been shown is dropped.
     */
    public static void loadFacebookInterstitial(final Activity activity){
        interstitialAd = new InterstitialAd(activity, activity.getString(R.string.facebook_interstitial_id));
// Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
                // After the user closes this interstitial, an AdMob interstitial is requested for
                // the next show.
                loadAdmobInterstitial(activity);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    /**
     * Requests an AdMob interstitial asynchronously; the result arrives in the callback below.
     */
    public static void loadAdmobInterstitial(final Activity activity){
        AdRequest adRequest = new AdRequest.Builder().build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, activity.getResources().getString(R.string.interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.i("TAG", adError.getMessage());
                // Clearing the field makes showInterstitialAd fall through to the Audience Network
                // ad, and that ad's load starts right away.
                rewardedAd = null;
                loadFacebookInterstitial(activity);
            }

            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                // Replaces any earlier AdMob interstitial with the one just loaded.
                rewardedAd = ad;
                Log.i("TAG", "onAdLoaded");
            }
        });

    }

    /**
     * Same flow as loadBannerAd, but the fallback is a 250dp Audience Network rectangle.
     */
    public static void loadMediumBannerAd(final Activity activity, final AdView adView, final LinearLayout container){
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adView.setVisibility(View.GONE);
                loadFacebookMediumAd(activity, container);
            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {

            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void loadFacebookMediumAd(Activity activity, final LinearLayout container){
        final com.facebook.ads.AdView adView;
        // Placement id comes from its own string resource, separate from the banner's.
        adView = new com.facebook.ads.AdView(activity, activity.getString(R.string.facebook_medium_ad), AdSize.RECTANGLE_HEIGHT_250);
        // Add the ad view to your activity layout
        container.addView(adView);

        com.facebook.ads.AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
    }

    /**
     * Shows whichever interstitial is ready, preferring AdMob. It does not wait for a load, so if
     * neither ad is ready nothing is shown.
     */
    public static void showInterstitialAd(final Activity activity){
        if (rewardedAd != null) {
            // The callback is set again on each show. Dismissal starts the next AdMob load; a
            // failed show clears the field, so the next call tries the Audience Network ad.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when the ad dismissed full screen content.
                    Log.d(TAG, "Ad dismissed fullscreen content.");
                    loadAdmobInterstitial(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                    // Code to be invoked when ad failed to show full screen content.
                    Log.e(TAG, "Ad failed to show fullscreen content.");
                    rewardedAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d(TAG, "Ad showed fullscreen content.");
                }

                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d(TAG, "Ad was clicked.");
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d(TAG, "Ad recorded an impression.");
                }
            });
            rewardedAd.show(activity);
        } else {
            // The Audience Network ad is shown only if it has finished loading, whether or not it
            // has been shown before.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
    }

    @Override
    public void onCreate() {
        // Runs once per app process, before any activity, so both SDKs are initialised before the
        // helpers above are used. The completion listener does nothing.
        super.onCreate();

        // Initialize the Audience Network SDK
        AudienceNetworkAds.initialize(this);

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

    }

}
