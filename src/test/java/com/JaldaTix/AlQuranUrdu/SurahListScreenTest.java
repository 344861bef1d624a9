/*
 * Runs the surah list after a splash start and checks its rows, the kept scroll position, the
 * back-press exit panel and the rate dialog. The rate dialog is driven by the "adlimit"
 * preference. startThroughSplash sets that counter before the splash runs and returns the intent
 * the splash starts, and every list in a test is rebuilt from it. rateOnce rebuilds the list,
 * presses one rate-dialog button and returns the stored counter, so the rate test reads as a
 * sequence of counter values.
 */
package com.JaldaTix.AlQuranUrdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: the surah list screen. */
@RunWith(RobolectricTestRunner.class)
public class SurahListScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A short screen, so that the five sample surahs scroll as the whole list does on a phone. */
    @Test
    @Config(qualifiers = "h200dp")
    public void listsEveryStoredSurahKeepsItsPositionAndOffersTheExitPanel() throws Exception {
        // A counter of 0 becomes 1 after the splash, far from the count that shows the rate
        // dialog.
        Intent next = startThroughSplash(0);
        // Only surah 112 gets present data here, so only its row should show the enabled audio
        // icon.
        AppTestSupport.givePresentData(app, 112, 4, "SaadAl-Ghamdi");
        QuranSurahListActivity list = Robolectric.buildActivity(QuranSurahListActivity.class, next).setup().get();
        // Storage is not granted yet, so creating the list requests write access.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);

        ListView surahs = list.findViewById(R.id.surahlist_frag);
        String[] names = {"1. Al-Fatiha", "103. Al-Asr", "108. Al-Kawthar", "112. Al-Ikhlas", "113. Al-Falaq", "114. An-Nas"};
        assertEquals(names.length, surahs.getAdapter().getCount());
        TypedArray images = list.getResources().obtainTypedArray(R.array.surah_arabic_images);
        for (int i = 0; i < names.length; i++) {
            View row = surahs.getAdapter().getView(i, null, surahs);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.surahnameEngtext)).getText().toString());
            // For example, "103. Al-Asr" splits to 103, and since the image array is zero-based it
            // is read at index 102.
            int surah = Integer.parseInt(names[i].split("\\.")[0]);
            assertEquals(images.getResourceId(surah - 1, 0), image(row, R.id.surahnameArabtext));
            assertEquals(surah == 112 ? R.drawable.audio_enable_icon : R.drawable.audio_disable_icon,
                    image(row, R.id.audio_icon));
        }

        View panel = list.findViewById(R.id.backpress_linear);
        // The first back press shows the exit panel instead of finishing.
        list.onBackPressed();
        assertEquals(View.VISIBLE, panel.getVisibility());
        list.findViewById(R.id.more_btn).performClick();
        assertEquals("market://search?q=pub:\"SampleStudio\"", shadowOf(list).getNextStartedActivity().getDataString());
        list.findViewById(R.id.cancel_btn).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // With storage granted, tapping row 2 (surah 108, with no present data) asks for a
        // download rather than opening the surah.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(surahs).performItemClick(2);
        assertEquals("Download Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A new list built from the same intent must come back at the last tapped position. It is
        // checked after the main looper idles, so anything queued there has run.
        ListView reopened = Robolectric.buildActivity(QuranSurahListActivity.class, next).setup().get()
                .findViewById(R.id.surahlist_frag);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reopened.getFirstVisiblePosition());

        // A second back press shows the panel again, and its exit button finishes the screen.
        list.onBackPressed();
        list.findViewById(R.id.exit_btn).performClick();
        assertTrue(list.isFinishing());
    }

    /** "adlimit" is counted by SplashActivity; the dialog shows at exactly 4. */
    @Test
    public void theRateDialogShowsOnTheFourthStartAndItsButtonsStoreTheCount() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The splash raises 3 to 4, the count at which the list shows the rate dialog.
        Intent next = startThroughSplash(3);
        // The positive button opens the store page and stores 5, one past the showing count.
        assertEquals(5, rateOnce(next, null, AlertDialog.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.JaldaTix.AlQuranUrdu",
                shadowOf(app).getNextStartedActivity().getDataString());
        // Resetting to 4 shows the dialog again; the neutral button starts nothing but also stores
        // 5.
        assertEquals(5, rateOnce(next, 4, AlertDialog.BUTTON_NEUTRAL));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The negative button stores 0, restarting the count.
        assertEquals(0, rateOnce(next, 4, AlertDialog.BUTTON_NEGATIVE));

        ShadowAlertDialog.reset();
        // At 5 the list shows no rate dialog.
        app.getSharedPreferences("mypref", 0).edit().putInt("adlimit", 5).commit();
        Robolectric.buildActivity(QuranSurahListActivity.class, next).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Opens the list with "adlimit" at the given value (unchanged when null), presses a button. */
    private int rateOnce(Intent next, Integer adlimit, int button) {
        if (adlimit != null) {
            app.getSharedPreferences("mypref", 0).edit().putInt("adlimit", adlimit).commit();
        }
        Robolectric.buildActivity(QuranSurahListActivity.class, next).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate App", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Idling runs what the button click queued before the counter is read; -1 is returned only
        // if the key is missing.
        shadowOf(Looper.getMainLooper()).idle();
        return app.getSharedPreferences("mypref", 0).getInt("adlimit", -1);
    }

    /** Runs the splash with "adlimit" at the given count; returns its intent for the surah list. */
    private Intent startThroughSplash(int adlimit) throws Exception {
        AppTestSupport.server();
        app.getSharedPreferences("mypref", 0).edit().putInt("adlimit", adlimit).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static int image(View row, int id) {
        // Compares the resource id the drawable was created from, not its pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
