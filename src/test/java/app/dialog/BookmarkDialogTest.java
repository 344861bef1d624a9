/*
 * Drives bookmarking end to end under Robolectric. Each test fetches a surah's ayahs from the
 * server, stores them and opens AyathListActivity on that surah. It then long-clicks rows to add
 * bookmarks and works the BookmarkDialog through row views and the confirmation alert. Setup waits
 * until SplashActivity has started its next activity, so its state exists before any test runs.
 * DataManager and QariDatabase are read directly to check what the UI stored. After each confirm
 * click, the main looper is idled so that the deletion has run before the asserts.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.data.DataManager;
import app.db.QariDatabase;
import app.model.Ayah;
import app.model.Bookmark;
import app.model.Surah;
import app.network.ApiUrl;
import app.network.ServiceHandler;

import com.JaldaTix.AlQuranUrdu.AppTestSupport;
import com.JaldaTix.AlQuranUrdu.AyathListActivity;
import com.JaldaTix.AlQuranUrdu.R;
import com.JaldaTix.AlQuranUrdu.SplashActivity;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: bookmarks, from the ayah list's long click to BookmarkDialog's rows. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkDialogTest {

    private Application app;
    private DataManager data;
    private QariDatabase db;

    @Before
    public void firstStart() throws Exception {
        AppTestSupport.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Tests start only once the splash has handed off to its next activity.
        AppTestSupport.waitFor(() -> shadowOf(splash).getNextStartedActivity() != null);
        app = RuntimeEnvironment.getApplication();
        data = new DataManager(app);
        db = new QariDatabase(app);
    }

    @Test
    public void longClickAddsTheListOpensItsAyahAndTheDeleteIconRemovesIt() throws Exception {
        AyathListActivity list = ayahList(103);
        // Tapping the bookmark button before any bookmark exists gives the empty-list toast.
        list.findViewById(R.id.topbar_bookmark_btn).performClick();
        assertEquals("Bookmark list is empty.", ShadowToast.getTextOfLatestToast());

        // Row 2 of surah 103 becomes the bookmark titled Ayah 2 below.
        longClick(list, 2);
        assertEquals("Verse is added to bookmark.", ShadowToast.getTextOfLatestToast());

        BookmarkDialog dialog = openDialog(list);
        View row = row(dialog, 0);
        assertEquals("Al-Asr, Ayah 2", ((TextView) row.findViewById(R.id.bookmarkSurahName)).getText().toString());
        // Tapping the row must start AyathListActivity with the ayah number as a string extra and
        // close the dialog.
        list(dialog).performItemClick(row, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(AyathListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("ayah_no"));
        assertFalse(dialog.isShowing());

        dialog = openDialog(list);
        row(dialog, 0).findViewById(R.id.del_bookmark).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove BookMark", shadowOf(confirm).getTitle().toString());
        // Confirming the Remove BookMark alert triggers the deletion; the looper idle lets queued
        // main-thread work finish before the checks.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(data.getBookmarks().isEmpty());
        assertFalse(dialog.isShowing());

        longClick(list, 3); // on the same screen: the removed bookmark stays gone
        assertEquals(1, data.getBookmarks().size());
        assertEquals(3, data.getBookmarks().get(0).getAyahId());
    }

    @Test
    public void aSurahWithoutStoredAyahsIsFetchedIntoTheDatabaseAndOpensAtItsAyah() throws Exception {
        AyathListActivity list = ayahList(1);
        longClick(list, 2); // surah 1 numbers its ayahs from 1: the third row is ayah 3
        // With the surah's ayahs gone from the database, opening its bookmark must fetch and store
        // them before the activity starts.
        db.deleteAyahs(1);

        BookmarkDialog dialog = openDialog(list);
        list(dialog).performItemClick(row(dialog, 0), 0, 0);
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        AppTestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);

        // Seven stored rows show that the refetch wrote all of surah 1 back to QariDatabase.
        assertEquals(7, db.getAyahs(1).size());
        Intent open = shadowOf(list).getNextStartedActivity();
        AyathListActivity opened = Robolectric.buildActivity(AyathListActivity.class, open).setup().get();
        ListView ayahs = opened.findViewById(R.id.ayahlistview);
        // The ayah_no extra acts as a list position. Here it points at the row whose Ayah number
        // is 3, and that row carries the highlight colour.
        int position = Integer.parseInt(open.getStringExtra("ayah_no"));
        assertEquals(3, ((Ayah) ayahs.getAdapter().getItem(position)).getAyahNo());
        View row = ayahs.getAdapter().getView(position, null, ayahs).findViewById(R.id.ayatlist_rowBg);
        assertEquals(Color.parseColor("#c0dff7"), ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void anAyahIsBookmarkedOnceAndRemovalTakesTheRowTapped() throws Exception {
        AyathListActivity asr = ayahList(103);
        longClick(asr, 1);
        // A second long click on the same row must be refused with the already-bookmarked toast.
        longClick(asr, 1);
        assertEquals("This verse is already bookmarked.", ShadowToast.getTextOfLatestToast());
        AyathListActivity kawthar = ayahList(108);
        longClick(kawthar, 1); // ayah 1 again, of another surah
        assertEquals("Verse is added to bookmark.", ShadowToast.getTextOfLatestToast());
        Bookmark second = data.getBookmarks().get(1);
        // Bookmarks keep insertion order, so surah 108's entry is second, at index 1.
        assertEquals(1, data.indexOfBookmark(second));

        BookmarkDialog dialog = openDialog(kawthar);
        // Deleting row 1 must remove that row's bookmark, surah 108's, not the first. The dialog
        // stays open with one row left.
        row(dialog, 1).findViewById(R.id.del_bookmark).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, data.getBookmarks().size());
        assertEquals(103, data.getBookmarks().get(0).getSurahId());
        assertEquals(1, list(dialog).getAdapter().getCount());
        assertTrue(dialog.isShowing());
    }

    /** Stores the surah's ayahs as a download does (server answer, parseAyahs, QariDatabase) and opens it. */
    private AyathListActivity ayahList(int surahId) throws Exception {
        // Posts sid and db_table to ApiUrl entry 1. The JSON answer's data string is parsed into
        // Ayah objects and stored under this surah.
        String answer = new ServiceHandler(app).makeServiceCall(ApiUrl.getUrl(app, 1), ServiceHandler.POST,
                Arrays.<NameValuePair>asList(new BasicNameValuePair("sid", "" + surahId),
                        new BasicNameValuePair("db_table", "quranurdutrans")));
        db.insertAyahs(surahId, data.parseAyahs(new JSONObject(answer).getString("data")));
        for (Surah s : db.getSurahs()) {
            // The matching stored surah becomes the current one, which the activity built next
            // with no intent then opens.
            if (s.getSurahId() == surahId) data.saveCurrentSurah(s);
        }
        return Robolectric.buildActivity(AyathListActivity.class).setup().get();
    }

    private static void longClick(AyathListActivity activity, int position) {
        ListView ayahs = activity.findViewById(R.id.ayahlistview);
        // Calls the listener directly instead of simulating a touch. The row view passed is null,
        // so the listener must work from the position alone.
        ayahs.getOnItemLongClickListener().onItemLongClick(ayahs, null, position, position);
    }

    private static BookmarkDialog openDialog(AyathListActivity activity) {
        activity.findViewById(R.id.topbar_bookmark_btn).performClick();
        // Takes the latest dialog shown, so the cast fails if the button opened anything but a
        // BookmarkDialog.
        BookmarkDialog dialog = (BookmarkDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static ListView list(BookmarkDialog dialog) {
        return dialog.findViewById(R.id.bookmarkListview);
    }

    private static View row(BookmarkDialog dialog, int position) {
        // Builds the row fresh from the adapter rather than from the laid-out list, so each call
        // returns a new view for that position.
        return list(dialog).getAdapter().getView(position, null, list(dialog));
    }
}
