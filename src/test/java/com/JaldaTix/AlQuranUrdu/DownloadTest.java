/*
 * Drives downloads and deletion from the surah list under Robolectric against the local content
 * server. Downloads run on real threads, so most steps poll through await. Each test first runs
 * the splash screen to fill the list, then clicks a row and answers the Download Required dialog,
 * either for that surah alone or, by choosing item 1, for the whole Quran. Results are read from
 * the file counts under .AlQuranISnew for recitation, translation and fonts, from the ayahs in
 * QariDatabase, from the notification with id 0, and from the reminder alarm and any error dialog.
 * Failures are made by telling the server to fail one path.
 */
package com.JaldaTix.AlQuranUrdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.QariDatabase;
import app.model.Surah;
import com.JaldaTix.ReminderNotification.ReminderService;

/**
 * Jobs 3, 4 and 10: downloading one surah, the full Quran, and deleting a surah's audio, from the
 * surah list against the content server's stand-in. Positions in the list: 0 Al-Fatiha (1),
 * 1 Al-Asr (103), 2 Al-Kawthar (108), 3 Al-Ikhlas (112), 4 Al-Falaq (113), 5 An-Nas (114).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Folder that recitation files are written to, inside each surah number's folder.
     */
    private static final String QARI = "SaadAl-Ghamdi";
    /**
     * The current surah list, replaced whenever a test rebuilds the activity and read by every
     * helper.
     */
    private QuranSurahListActivity list;

    @Test
    public void downloadThisSurahStoresItsFilesNotifiesAndOpensTheAyahList() throws Exception {
        openList();
        // No reminder alarm is set before any download.
        assertNull(reminderAlarm());

        downloadSurah(1);

        assertNotNull(shown("Downloading in Progress"));
        // Four ayahs: Al-Asr's three plus its opening entry.
        assertEquals(4, new QariDatabase(list).getAyahs(103).size());
        // the stand-in's zips: recitation 0..3, translation 0..3, one font per distinct FontInfo (3)
        assertEquals(4, files(103 + "/" + QARI));
        assertEquals(4, files("UTransData/103"));
        assertEquals(3, files("Fontdata/103"));
        // notification() joins the title and the text with a bar.
        assertEquals("Saad Al-Ghamdi Audio|Al-Asr downloaded Successfully", notification());
        // A finished download schedules the ReminderService alarm.
        assertNotNull(reminderAlarm());

        // Clicking the surah once it is downloaded opens the ayah list directly, with no download
        // dialog.
        click(1);
        assertEquals(AyathListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void downloadFullQuranFromNothingFetchesEverySurahThroughTheLastAndNotifiesTheCount() throws Exception {
        openList();

        // The row clicked is Al-Kawthar, but choosing the full-Quran item fetches every surah in
        // the list.
        startDownload(2, true);
        await(() -> notification() != null);

        // The count 6 covers every surah in the server's list, none of which were present before.
        assertEquals("Saad Al-Ghamdi Audio|6 New Surah's Downloaded", notification());
        assertFalse(shown("Downloading in Progress").isShowing());
        assertNotNull(reminderAlarm());
        // Each entry is {id, recitation files, translation files, fonts}. Surah 1 has no opening
        // entry, so its ayah count equals its fonts (7) while recitation holds 8. The others store
        // one ayah row more than their font count, hence the subtraction.
        int[][] surahs = {{1, 8, 7, 7}, {103, 4, 4, 3}, {108, 4, 4, 3}, {112, 5, 5, 4}, {113, 6, 6, 5}, {114, 7, 7, 6}};
        for (int[] s : surahs) {
            assertEquals(s[3], new QariDatabase(list).getAyahs(s[0]).size() - (s[0] == 1 ? 0 : 1));
            assertEquals(s[1], files(s[0] + "/" + QARI));
            assertEquals(s[2], files("UTransData/" + s[0]));
            assertEquals(s[3], files("Fontdata/" + s[0]));
        }
    }

    @Test
    public void fullQuranOverAWhole114SurahListSkipsWhatIsPresentAndNotifiesAtTheEnd() throws Exception {
        openList();
        QariDatabase db = new QariDatabase(list);
        ArrayList<Surah> others = new ArrayList<Surah>();
        // Adds ids 2 to 113 as one-ayah surahs, so the list reaches 114 entries, and every one
        // below 114 then gets files on disk.
        for (int id = 2; id < 114; id++) {
            Surah surah = new Surah();
            surah.setSurahId(id);
            surah.setAyahCount(1);
            others.add(surah);
        }
        db.insertSurahs(others);
        for (Surah surah : db.getSurahs()) {
            if (surah.getSurahId() < 114) {
                // givePresentData writes the files a finished download leaves, so the full run
                // should skip these surahs.
                AppTestSupport.givePresentData(list, surah.getSurahId(), surah.getAyahCount(), QARI);
            }
        }
        assertEquals(114, db.getSurahs().size());

        // Only surah 114 lacks files, so the count is 1 and only its seven recitation files and
        // six fonts are fetched.
        startDownload(5, true);
        await(() -> notification() != null);

        assertEquals("Saad Al-Ghamdi Audio|1 New Surah's Downloaded", notification());
        assertNotNull(reminderAlarm());
        assertEquals(7, files(114 + "/" + QARI));
        assertEquals(6, files("Fontdata/114"));
    }

    @Test
    public void deleteRemovesTheAudioAndAyahsOrSaysNothingIsPresent() throws Exception {
        openList();
        downloadSurah(1);
        // A fresh activity, built without an intent, rebuilds the list so its icons reflect the
        // new files.
        list = Robolectric.buildActivity(QuranSurahListActivity.class).setup().get();
        assertEquals(R.drawable.audio_enable_icon, audioIcon(1));

        // A long press asks for confirmation, and the negative button is the one that deletes.
        longClick(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Al-Asr", shadowOf(confirm).getTitle().toString());
        press(confirm, AlertDialog.BUTTON_NEGATIVE);

        assertEquals("Delete Surah Audio Sucessfully!", ShadowToast.getTextOfLatestToast());
        // Deleting removes the qari's recitation folder and the surah's stored ayahs, then
        // restarts the list.
        assertFalse(new File(base(), 103 + "/" + QARI).exists());
        assertTrue(new QariDatabase(list).getAyahs(103).isEmpty());
        Intent restart = nextStarted();
        assertEquals(QuranSurahListActivity.class.getName(), restart.getComponent().getClassName());
        list = Robolectric.buildActivity(QuranSurahListActivity.class, restart).setup().get();
        assertEquals(R.drawable.audio_disable_icon, audioIcon(1));

        // Al-Kawthar at position 2 was never downloaded, so deleting it reports that nothing is
        // present.
        longClick(2);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Audio Files not present", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutStoragePermissionTheTapAsksForIt() throws Exception {
        AppTestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startList();
        // Drops the intents queued so far, so the final check sees only what the tap starts.
        shadowOf(list).clearNextStartedActivities();
        click(1);
        assertEquals("Permission Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void failedTranslationStepReportsAndTheRetryFetchesOnlyWhatIsMissing() throws Exception {
        openList();
        // With /translation failing, Al-Fatiha's single download stops after its recitation step.
        AppTestSupport.server().setFailing("/translation");
        startDownload(0, false);
        await(() -> notification() != null);

        assertEquals("Connection Error|Al-Fatiha Intrupted while downloading", notification());
        assertEquals("Network Connection Problem", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNotNull(reminderAlarm());
        // All eight recitation files survive the failure, so the recitation step had finished
        // before translation failed.
        assertEquals(8, files(1 + "/" + QARI));

        // the recitation is stored: a retry with the audio path failing still completes
        AppTestSupport.server().setFailing("/audio");
        // Now /audio fails, so success shows the retry skips the stored recitation and fetches
        // only what is missing.
        startDownload(0, false);
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals("Saad Al-Ghamdi Audio|Al-Fatiha downloaded Successfully", notification());

        // surah 9 counts its translation 1..Ayats like surah 1: stored, it is not fetched again
        Surah nine = new QariDatabase(list).getSurahs().get(1); // Al-Asr's files under the number 9
        // Relabelled as 9, so the download takes surah 9's path with Al-Asr's ayah count.
        nine.setSurahId(9);
        AppTestSupport.givePresentData(list, 9, nine.getAyahCount(), QARI);
        // Deleting recitation file 0 makes a download necessary, while the translation files are
        // complete, so the failing /translation path must not be requested.
        new File(base(), "9/" + QARI + "/0").delete();
        AppTestSupport.server().setFailing("/translation");
        // Calls the click handler directly, because no row of the list has surah 9.
        list.onSurahClick(nine, 1);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Waits until the notification changes from the earlier Al-Fatiha one.
        await(() -> notification().contains("Al-Asr"));
        assertEquals("Saad Al-Ghamdi Audio|Al-Asr downloaded Successfully", notification());
    }

    @Test
    public void fullQuranFailingAtTheFontsReportsTheInterruptedSurah() throws Exception {
        openList();
        // Failing /fonts breaks the first surah of the full run.
        AppTestSupport.server().setFailing("/fonts");
        startDownload(3, true);
        await(() -> notification() != null);

        // The notification names Al-Fatiha, the first surah in the list, and the progress dialog
        // must be closed.
        assertEquals("Connection Error|Al-Fatiha Intrupted while downloading", notification());
        assertEquals("Network Connection Problem", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(shown("Downloading in Progress").isShowing());
        assertNotNull(reminderAlarm());
    }

    @Test
    public void fullQuranGivenAnAyahAnswerThatIsNotJsonShowsTheNetworkDialog() throws Exception {
        openList();
        // /ayahs answers with status 200 but a body that is not JSON, and the parse failure must
        // lead to the network dialog.
        AppTestSupport.server().setFailing("/ayahs", 200);
        startDownload(3, true);
        await(() -> "Network Connection Problem".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

        assertFalse(shown("Downloading in Progress").isShowing());
    }

    private void openList() throws Exception {
        AppTestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startList();
    }

    /** The app's start: SplashActivity stores the server's surahs and opens the list. */
    private void startList() throws Exception {
        // Builds the list from the intent the splash screen starts once its background work is
        // done.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        list = Robolectric.buildActivity(QuranSurahListActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    private void startDownload(int position, boolean fullQuran) {
        // Opens the Download Required dialog for that row; choosing item 1 selects the full Quran,
        // while otherwise only that surah is downloaded.
        click(position);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download Required", shadowOf(choice).getTitle().toString());
        if (fullQuran) {
            shadowOf(choice).clickOnItem(1);
        }
        press(choice, AlertDialog.BUTTON_POSITIVE);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work that the button posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void downloadSurah(int position) throws Exception {
        startDownload(position, false);
        // A single-surah download ends by starting the ayah list.
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent next = nextStarted();
        assertEquals(AyathListActivity.class.getName(), next.getComponent().getClassName());
    }

    /** AppTestSupport.waitFor with three times its time: the downloads run on real threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Calls waitFor up to three times, 60 s in all, and rethrows the third timeout.
        for (int i = 0; ; i++) {
            try {
                AppTestSupport.waitFor(condition);
                return;
            } catch (AssertionError e) {
                if (i == 2) {
                    throw e;
                }
            }
        }
    }

    private ListView listView() {
        return (ListView) list.getSupportFragmentManager().findFragmentById(R.id.surahlist_frag).getView();
    }

    private void click(int position) {
        ListView view = listView();
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void longClick(int position) {
        ListView view = listView();
        // Calls the long-click listener directly with the child view at that position, which must
        // already be laid out.
        view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int audioIcon(int position) {
        // Reads the laid-out child rather than a newly inflated row, so it reflects what the built
        // activity shows.
        ImageView icon = listView().getChildAt(position).findViewById(R.id.audio_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private Dialog shown(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing title into "null", so untitled dialogs never match.
            if (title.equals(String.valueOf(shadowOf(d).getTitle()))) {
                return d;
            }
        }
        return null;
    }

    private Intent nextStarted() {
        return shadowOf(list).getNextStartedActivity();
    }

    private File base() {
        return new File(list.getExternalFilesDir(null), ".AlQuranISnew");
    }

    private int files(String folder) {
        String[] names = new File(base(), folder).list();
        // Returns -1 when the folder does not exist, which tells it apart from an empty folder.
        return names == null ? -1 : names.length;
    }

    private String notification() {
        NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download notifications share id 0, so this reads whichever was posted last.
        Notification n = shadowOf(nm).getNotification(0);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|"
                + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The alarm ReminderNotifyBroadCast sets for ReminderService, if any. */
    private ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        AlarmManager alarms = (AlarmManager) list.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Matches on the component of the intent saved in the alarm's PendingIntent.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (ReminderService.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
