/*
 * Checks three SplashActivity start paths. A first start fetches qaris and surahs and opens the
 * surah list. A restart with qaris but no surahs still fetches the surahs. With no active network
 * a dialog shows and nothing starts. The first two use the local server from AppTestSupport and
 * wait until the splash queues its next activity.
 */
package com.JaldaTix.AlQuranUrdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import app.db.QariDatabase;
import app.model.QariInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartFetchesQarisAndSurahsThenOpensTheSurahList() throws Exception {
        AppTestSupport.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Waits until a started activity is queued; peek leaves it there for the get below.
        AppTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(QuranSurahListActivity.class.getName(), next.getComponent().getClassName());
        QariDatabase db = new QariDatabase(splash);
        assertEquals("Saad Al-Ghamdi", db.getQaris().get(0).getName());
        assertEquals(6, db.getSurahs().size());
        // One start raises the "mypref" counter "adlimit" from its default 0 to 1.
        assertEquals(1, splash.getSharedPreferences("mypref", 0).getInt("adlimit", 0));
    }

    @Test
    public void storedQarisWithoutSurahsStillFetchTheSurahs() throws Exception {
        AppTestSupport.server();
        QariDatabase db = new QariDatabase(RuntimeEnvironment.getApplication());
        // A single empty QariInfo makes the qari table non-empty while the surah table stays
        // empty.
        db.insertQaris(new ArrayList<QariInfo>(List.of(new QariInfo()))); // an earlier start stopped after the qaris
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        AppTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(6, db.getSurahs().size());
    }

    @Test
    public void noNetworkShowsTheConnectionProblemDialog() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadowed ConnectivityManager reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Network Connection Problem", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
        // No started activity shows that the splash stops at the dialog.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
