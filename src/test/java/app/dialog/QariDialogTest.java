/*
 * Drives the qari picker from the surah list's top bar under Robolectric. After the splash screen
 * has started the list, the test picks a different qari and checks three things: the choice is
 * saved in DataManager and in preferences, the surah list restarts with CLEAR_TOP, and the
 * restarted list marks the surah that has files for that qari as having audio. It then cuts the
 * stored qari list down to one entry and checks that the dialog's update button brings back the
 * server's three qaris, both in the adapter and in QariDatabase. The two helpers inflate a fresh
 * row from an adapter, so assertions read what getView produces for the current data.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.data.DataManager;
import app.db.QariDatabase;
import app.model.QariInfo;

import com.JaldaTix.AlQuranUrdu.AppTestSupport;
import com.JaldaTix.AlQuranUrdu.QuranSurahListActivity;
import com.JaldaTix.AlQuranUrdu.R;
import com.JaldaTix.AlQuranUrdu.SplashActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: choosing a qari from the top bar, and refetching the qari list. */
@RunWith(RobolectricTestRunner.class)
public class QariDialogTest {

    @Test
    public void theChosenQariIsSavedTheSurahListReloadsWithItsAudioAndUpdateRefetches() throws Exception {
        AppTestSupport.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash work finishes in the background, so this polls until it has started the next
        // activity; the surah list is then built from that same intent.
        AppTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent start = shadowOf(splash).getNextStartedActivity();
        Application app = RuntimeEnvironment.getApplication();
        // Surah 103 (3 ayahs) fully downloaded for Mishary Alafasy only.
        AppTestSupport.givePresentData(app, 103, 3, "MisharyAlafasy");

        QuranSurahListActivity list = Robolectric.buildActivity(QuranSurahListActivity.class, start).setup().get();
        // Row 1 is the surah that was just given files, but those files sit only in the other
        // qari's folder, so with the current qari the row still shows the disabled icon.
        assertEquals(R.drawable.audio_disable_icon, audioIcon(list, 1));
        list.findViewById(R.id.qari_icon).performClick();
        QariDialog dialog = (QariDialog) ShadowDialog.getLatestDialog();
        ListView rows = dialog.findViewById(R.id.qariDialog_listview);
        // The server's list holds three qaris, and the currently selected one is drawn white while
        // the others are black.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals(Color.WHITE, name(rows, 0).getCurrentTextColor()); // the current qari
        assertEquals("Mishary Alafasy", name(rows, 1).getText().toString());
        assertEquals(Color.BLACK, name(rows, 1).getCurrentTextColor());

        // Clicking position 1 picks the qari whose folder received the files. The dialog must
        // close, and the choice must be kept both in DataManager and under "Qariname" in the
        // "My_Data" preferences.
        rows.performItemClick(null, 1, 1);
        assertFalse(dialog.isShowing());
        QariInfo saved = new DataManager(app).getQari();
        assertEquals("Mishary Alafasy", saved.getName());
        assertEquals("alafasy", saved.getLink());
        assertEquals("Mishary Alafasy", app.getSharedPreferences("My_Data", 0).getString("Qariname", null));
        // Choosing a qari restarts the surah list rather than refreshing it in place, so the new
        // audio state only shows on the activity built from this intent.
        Intent reload = shadowOf(list).getNextStartedActivity();
        assertEquals(QuranSurahListActivity.class.getName(), reload.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, reload.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        QuranSurahListActivity reloaded = Robolectric.buildActivity(QuranSurahListActivity.class, reload).setup().get();
        assertEquals(R.drawable.audio_enable_icon, audioIcon(reloaded, 1));

        // A stale stored list: the update button replaces it with the server's.
        QariDatabase db = new QariDatabase(app);
        // Leaving a single qari in the database makes an outdated local list, which the next
        // dialog must show as one row.
        db.clearQaris();
        db.insertQaris(new ArrayList<>(Arrays.asList(saved)));
        reloaded.findViewById(R.id.qari_icon).performClick();
        QariDialog second = (QariDialog) ShadowDialog.getLatestDialog();
        ListView secondRows = second.findViewById(R.id.qariDialog_listview);
        assertEquals(1, secondRows.getAdapter().getCount());
        second.findViewById(R.id.updateqarilist).performClick();
        // The update finishes in the background and the adapter refills afterwards, so this polls
        // until the count reaches 3.
        AppTestSupport.waitFor(() -> secondRows.getAdapter().getCount() == 3);
        assertEquals("Abdul Basit", name(secondRows, 2).getText().toString());
        // After the refetch, row 1 is still drawn white, so the selection highlight survives the
        // list being replaced.
        assertEquals(Color.WHITE, name(secondRows, 1).getCurrentTextColor());
        assertEquals(3, db.getQaris().size());
    }

    private static TextView name(ListView rows, int position) {
        // Passes no convertView, so a new row is inflated and bound, and its name TextView shows
        // the adapter's current text and colour.
        return rows.getAdapter().getView(position, null, rows).findViewById(R.id.qaridialog_qariName);
    }

    private static int audioIcon(QuranSurahListActivity activity, int position) {
        ListView surahs = activity.findViewById(R.id.surahlist_frag); // the list is the fragment's view
        ImageView icon = surahs.getAdapter().getView(position, null, surahs).findViewById(R.id.audio_icon);
        // Returns the drawable resource the icon was created from, which tells audio_enable_icon
        // apart from audio_disable_icon.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
