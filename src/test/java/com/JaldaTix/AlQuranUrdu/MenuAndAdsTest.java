/*
 * Drives the app under Robolectric from a splash start onward. It checks that the drawer and the
 * drop-down menu of both list screens start the same four intents. It also checks that every
 * banner slot falls back to one replacement view that stays hidden, and that no interstitial
 * appears on any screen. Each test first runs SplashActivity against AppTestSupport.server() so
 * the database and preferences are filled before a list screen is built. Every drawer click is
 * followed by frames(), because the drawer only moves while the decor view is drawn and the main
 * looper advances.
 */
package com.JaldaTix.AlQuranUrdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import app.data.DataManager;
import app.db.QariDatabase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 13: the drop-down menu, in the drawer of both lists and under the ayah list's menu key;
 * job 15: the ads on every screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuAndAdsTest {

    /**
     * The shared application's shadow records activities started outside a particular activity;
     * the ad test reads it at the end.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The top bar's more button of the surah list (job 2) opens and closes the drawer. */
    @Test
    public void theSurahListDrawerOpensSettingsTheStoreAndThePage() throws Exception {
        // The surah list is built from the intent the splash started, so it gets the same extras
        // and the data a real start leaves.
        Activity list = Robolectric.buildActivity(QuranSurahListActivity.class, startThroughSplash()).setup().get();
        DrawerLayout drawer = list.findViewById(R.id.drawer_layout);

        list.findViewById(R.id.topbar_more_btn).performClick();
        // Without these drawn frames the drawer would not settle, and isDrawerOpen would still
        // report false.
        frames(list);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertMenuActions(list, list.findViewById(R.id.drawer_menu_frag));
        list.findViewById(R.id.topbar_more_btn).performClick();
        frames(list);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    /**
     * The splash run only seeds the stored surahs; its started intent is dropped because
     * openAyahList builds its own.
     */
    @Test
    public void theAyahListMenuKeyTogglesTheDropDownAndItsDrawerHoldsTheSameMenu() throws Exception {
        startThroughSplash();
        Activity ayahs = openAyahList();
        View dropDown = ayahs.findViewById(R.id.dropDown_frag_fram);

        // Only ACTION_DOWN is dispatched: one press shows the drop-down, and the second hides it
        // as GONE, not INVISIBLE.
        ayahs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, dropDown.getVisibility());
        assertMenuActions(ayahs, ayahs.findViewById(R.id.dropdown_frag));
        ayahs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.GONE, dropDown.getVisibility());

        // The ayah list also has the drawer, and its menu fragment must give the same four actions
        // as the drop-down.
        ayahs.findViewById(R.id.topbar_more_btn).performClick();
        frames(ayahs);
        assertTrue(((DrawerLayout) ayahs.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertMenuActions(ayahs, ayahs.findViewById(R.id.drawer_menu_frag));
    }

    /** With the ad stand-ins every load fails, so each network falls back and nothing shows. */
    @Test
    public void bannersFallBackAndStayHiddenAndNoInterstitialShowsOnAnyScreen() throws Exception {
        Activity list = Robolectric.buildActivity(QuranSurahListActivity.class, startThroughSplash()).setup().get();
        assertFellBack(list, R.id.adView, R.id.banner_container);
        assertFellBack(list, R.id.adView2, R.id.banner_container2);
        // The interstitial's failed load is detected only through the "ContentValues" log tag.
        assertTrue(ShadowLog.getLogsForTag("ContentValues").stream()
                .anyMatch(log -> log.msg.equals("Interstitial ad failed to load: No fill")));
        // Dialogs from earlier steps are cleared, so the null check below reflects only what
        // showInterstitialAd did.
        ShadowAlertDialog.reset();
        // With no interstitial loaded, this call must not start an activity, show a dialog or
        // finish the list.
        MyApp.showInterstitialAd(list);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(list.isFinishing());

        Activity ayahs = openAyahList();
        assertFellBack(ayahs, R.id.adView, R.id.banner_container);
        ayahs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ayahs.isFinishing());

        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFellBack(settings, R.id.adView, R.id.banner_container);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // After both screens are left, nothing has been started at application level and no
        // "displayed" log exists.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("ContentValues").stream()
                .noneMatch(log -> log.msg.equals("Interstitial ad displayed.")));
    }

    /** Opens the first surah's ayahs as the surah list does. */
    private Activity openAyahList() {
        // The ayah list reads the current surah from DataManager, so the first stored surah is
        // saved before it is built.
        new DataManager(app).saveCurrentSurah(new QariDatabase(app).getSurahs().get(0));
        return Robolectric.buildActivity(AyathListActivity.class, new Intent()
                .putExtra("ayah_no", "0").putExtra("basepath", "new")).setup().get();
    }

    /**
     * Starts the local server, grants storage write access, and waits until the splash has queued
     * its next activity. peek leaves the intent queued; get then removes and returns it.
     */
    private Intent startThroughSplash() throws Exception {
        AppTestSupport.server();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** A second of frames drawn as the display would: a drawer slides only as it is drawn. */
    private static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Sixty steps of 16 ms give about 960 ms of looper time, and each step is followed by a
        // draw.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(bitmap));
        }
    }

    /**
     * Clicks the four menu entries in turn. Each getNextStartedActivity call removes the intent it
     * returns, so every check reads the start made by the click just before it.
     */
    private static void assertMenuActions(Activity activity, View menu) {
        menu.findViewById(R.id.dropdown_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings intent is also built into an activity, to show it launches from the intent
        // the menu made.
        Robolectric.buildActivity(SettingActivity.class, settings).setup();
        menu.findViewById(R.id.dropdown_moreapps).performClick();
        assertEquals("market://search?q=pub:\"SampleStudio\"", shadowOf(activity).getNextStartedActivity().getDataString());
        menu.findViewById(R.id.dropdown_rateus).performClick();
        assertEquals("market://details?id=com.JaldaTix.AlQuranUrdu", shadowOf(activity).getNextStartedActivity().getDataString());
        menu.findViewById(R.id.dropdown_like).performClick();
        Intent like = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertEquals("https://www.facebook.com/examplepage", like.getDataString());
    }

    /** The AdMob view is hidden, one Audience Network view took its place, and stays hidden. */
    private static void assertFellBack(Activity activity, int adView, int container) {
        // The container must hold exactly one child, so a second fallback view added to it would
        // fail here.
        assertEquals(View.GONE, activity.findViewById(adView).getVisibility());
        LinearLayout fallback = activity.findViewById(container);
        assertEquals(1, fallback.getChildCount());
        assertTrue(fallback.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(View.GONE, fallback.getVisibility());
    }
}
