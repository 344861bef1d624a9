/*
 * Exercises the ayah list screen end to end under Robolectric. Each test starts the splash screen,
 * taps a surah in the surah list, accepts the Download Required dialog and waits for the ayah list
 * that the download opens, so everything on screen arrived through the app's own download path.
 * Tests then check how rows are rendered from the settings, and how the MediaPlayer moves through
 * recitation and translation sounds with repeat, pause, seeking and goto. They also check how
 * missing or broken files are reported. The decoder hook gives every sound a length of 10 s and
 * logs which sound it is, so idling the main looper for 10 s ends exactly one sound.
 */
package com.JaldaTix.AlQuranUrdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.audio.AudioPlayer;
import app.data.DataManager;
import app.data.TypefaceCache;
import app.db.QariDatabase;
import app.model.AppSettings;
import app.model.Surah;

/** Jobs 5, 6 and 7: read a downloaded surah, listen to it, go to an ayah. */
@RunWith(RobolectricTestRunner.class)
public class AyahListTest {

    /**
     * Background colour of the row whose ayah is currently playing.
     */
    private static final int SELECTED = Color.parseColor("#c0dff7");
    /**
     * Toast shown whenever a recitation or translation file needed for playback is absent.
     */
    private static final String NOT_AVAILABLE =
            "The Audio of this Surah for your selected Qari is not available please download it first!!";

    /** What the media player was handed, by tone: "R3" = recitation of ayah 3, "T3" = its translation. */
    private final List<String> played = new ArrayList<>();

    /**
     * JUnit makes a new instance for each test, so the played log starts empty every time while
     * the provider is installed again.
     */
    @Before
    public void decoder() {
        // The host's decoder: each sound lasts 10 s; the stand-in's tone names the file it came from.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The provider is called as each source is prepared, so the log records the order in
            // which sounds were loaded, not the order in which they ended.
            played.add(playedSound());
            // The 10000 ms duration is what lets finishSound, which idles 10 s, end one sound per
            // call.
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
    }

    @Test
    public void readShowsEveryAyahWithItsFontTitleAndTexts() throws Exception {
        AyathListActivity activity = openDownloaded(103);
        ListView list = activity.findViewById(R.id.ayahlistview);

        ImageView title = activity.findViewById(R.id.ayahlist_title_text);
        assertEquals(R.drawable.surah_103, shadowOf(title.getDrawable()).getCreatedFromResId());
        // Surah 103 has three ayahs plus the opening entry at position 0, so the adapter holds
        // four rows.
        assertEquals(4, list.getAdapter().getCount());
        View row = row(list, 2);
        TextView arabic = row.findViewById(R.id.ayath_arabic);
        assertEquals("إِنَّ الْإِنسَانَ لَفِي خُسْرٍ", arabic.getText().toString());
        String font = activity.getExternalFilesDir(null) + "/.AlQuranISnew/Fontdata/103/103_2.ttf";
        assertNotNull(arabic.getTypeface());
        // The row's typeface is the same instance TypefaceCache returns for that ayah's font file,
        // 103_2.ttf, so the font is loaded through the cache keyed by its path.
        assertSame(TypefaceCache.loadTypeface(font), arabic.getTypeface());
        // With no saved settings, the Arabic text has size 28 and is dark green.
        assertEquals(28f, arabic.getTextSize(), 0.01f);
        assertEquals(Color.parseColor("#0b7906"), arabic.getCurrentTextColor());
        TextView translit = row.findViewById(R.id.ayath_translatration);
        assertEquals("Innal insaana lafee khusr", translit.getText().toString());
        assertEquals(View.VISIBLE, translit.getVisibility());
        TextView translation = row.findViewById(R.id.ayath_translation);
        assertEquals("بے شک انسان خسارے میں ہے", translation.getText().toString());
        assertEquals(View.VISIBLE, translation.getVisibility());
        assertEquals("2", ((TextView) row.findViewById(R.id.ayah_no_text)).getText().toString());
        // Passing the ayah-2 row as convertView checks that a recycled view is reset: ayah 0 must
        // show an empty number, not the "2" left from the previous bind.
        View opening = list.getAdapter().getView(0, row, list); // ayah 0 scrolled into a recycled row
        assertEquals("", ((TextView) opening.findViewById(R.id.ayah_no_text)).getText().toString());
    }

    @Test
    public void readAppliesTheSettingsSizesColoursVisibilityAndReverse() throws Exception {
        // The settings are saved before the activity opens, so the adapter reads them when it
        // binds rows.
        AppSettings settings = new DataManager(RuntimeEnvironment.getApplication()).getSettings();
        settings.setArabicReverse(true);
        settings.setArabicFontSize(40);
        settings.setArabicFontColor("#ff0000");
        settings.setTranslitFontSize(20);
        settings.setTranslitrationCheck(false);
        settings.setTransFontSize(24);
        settings.setTransFontColor("#0000ff");
        settings.setTranslationCheck(false);
        new DataManager(RuntimeEnvironment.getApplication()).saveSettings(settings);
        View row = row(openDownloaded(103).findViewById(R.id.ayahlistview), 1);

        TextView arabic = row.findViewById(R.id.ayath_arabic);
        // With reverse on, the Arabic string is shown with its characters in reverse order.
        assertEquals(new StringBuilder("وَالْعَصْرِ").reverse().toString(), arabic.getText().toString());
        assertEquals(40f, arabic.getTextSize(), 0.01f);
        assertEquals(Color.RED, arabic.getCurrentTextColor());
        TextView translit = row.findViewById(R.id.ayath_translatration);
        // Unchecking a line hides it with GONE, but its size and colour are still applied.
        assertEquals(View.GONE, translit.getVisibility());
        assertEquals(20f, translit.getTextSize(), 0.01f);
        TextView translation = row.findViewById(R.id.ayath_translation);
        assertEquals(View.GONE, translation.getVisibility());
        assertEquals(24f, translation.getTextSize(), 0.01f);
        assertEquals(Color.BLUE, translation.getCurrentTextColor());
    }

    @Test
    public void listenPlaysTheAyahItsTranslationThenTheNextToTheEndAndRemembersIt() throws Exception {
        ActivityController<AyathListActivity> controller = openController(103);
        ListView list = controller.get().findViewById(R.id.ayahlistview);

        tap(list, 2);
        assertEquals(List.of("R2"), played);
        assertEquals(SELECTED, ((ColorDrawable) row(list, 2).getBackground()).getColor());
        SharedPreferences prefs = controller.get().getSharedPreferences("mypref", 0);
        // For surah 103 the stored surah number is 102, one lower than the id, while the ayah
        // number is stored as it is.
        assertEquals(102, prefs.getInt("surahno", -1));
        assertEquals(2, prefs.getInt("ayathno", -1));
        // Each finishSound ends the sound now playing: a recitation is followed by the same ayah's
        // translation, and then by the next ayah's recitation.
        finishSound();
        assertEquals(List.of("R2", "T2"), played);
        finishSound();
        assertEquals(List.of("R2", "T2", "R3"), played);
        assertEquals(SELECTED, ((ColorDrawable) row(list, 3).getBackground()).getColor());
        assertEquals(3, prefs.getInt("ayathno", -1));
        finishSound();
        // R3 is followed by T3, and since 103 has no ayah 4, nothing starts after it and the
        // button goes back to the play icon.
        finishSound();
        assertEquals(List.of("R2", "T2", "R3", "T3"), played);
        assertEquals(R.drawable.play_btn, playIcon(controller.get()));

        // The last played position is still stored after the activity is destroyed.
        controller.pause().stop().destroy();
        assertEquals(102, prefs.getInt("surahno", -1));
        assertEquals(3, prefs.getInt("ayathno", -1));
    }

    @Test
    public void repeatControlCyclesAndRepeatsEachAyahWithItsTranslation() throws Exception {
        AyathListActivity activity = openDownloaded(103);
        TextView repeat = activity.findViewById(R.id.repeat_status);
        SharedPreferences prefs = activity.getSharedPreferences("mypref", 0);
        // Collects the repeat label's text before the clicks and after each of the five clicks.
        StringBuilder cycle = new StringBuilder(repeat.getText());
        for (int i = 0; i < 5; i++) {
            repeat.performClick();
            cycle.append(repeat.getText());
            assertEquals(repeat.getText().toString(), prefs.getString("repeat", null));
        }
        // The repeat count cycles 0, 1, 2, 3, 5 and back to 0, and each value is saved under
        // "repeat" in mypref.
        assertEquals("012350", cycle.toString());
        // A sixth click leaves repeat at 1, which plays each ayah together with its translation
        // twice before moving on.
        repeat.performClick();

        tap(activity.findViewById(R.id.ayahlistview), 2);
        // Nine ends is one more than the eight sounds, which shows that no further sound starts
        // after ayah 3's second pass.
        for (int i = 0; i < 9; i++) finishSound();
        assertEquals(List.of("R2", "T2", "R2", "T2", "R3", "T3", "R3", "T3"), played);
        assertEquals(R.drawable.play_btn, playIcon(activity));
    }

    @Test
    public void translationAudioOffRepeatsAndAdvancesOnRecitationsOnly() throws Exception {
        AppSettings settings = new DataManager(RuntimeEnvironment.getApplication()).getSettings();
        settings.setTransAudioEnabled(false);
        new DataManager(RuntimeEnvironment.getApplication()).saveSettings(settings);
        AyathListActivity activity = openDownloaded(103);
        // One click sets repeat to 1, and with translation audio off this gives R2, R2, R3, R3;
        // the fifth end starts nothing.
        activity.findViewById(R.id.repeat_status).performClick();

        tap(activity.findViewById(R.id.ayahlistview), 2);
        for (int i = 0; i < 5; i++) finishSound();
        assertEquals(List.of("R2", "R2", "R3", "R3"), played);
    }

    @Test
    public void playButtonPausesResumesRestartsAfterTheEndAndTheSeekBarFollowsAndSeeks() throws Exception {
        // The one-cell array lets the create listener, a lambda, hand back the MediaPlayer the app
        // created most recently.
        MediaPlayer[] current = {null};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> current[0] = player);
        ActivityController<AyathListActivity> controller = openController(103);
        AyathListActivity activity = controller.get();
        View play = activity.findViewById(R.id.player_play_btn);
        SeekBar seekBar = activity.findViewById(R.id.player_seekbar);

        tap(activity.findViewById(R.id.ayahlistview), 3);
        idle(5000);
        // Five seconds into a 10 s sound the bar shows 50, so progress is a percentage of the
        // duration.
        assertEquals(50, seekBar.getProgress());
        seekBar.setProgress(80);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        // Releasing the bar at 80 seeks to 80 percent of 10000 ms, which is 8000 ms.
        assertEquals(8000, current[0].getCurrentPosition());
        play.performClick();
        assertFalse(current[0].isPlaying());
        assertEquals(R.drawable.play_btn, playIcon(activity));
        idle(5000);
        // While paused, five seconds of idling prepares no new sound.
        assertEquals(List.of("R3"), played);
        play.performClick();
        assertTrue(current[0].isPlaying());
        assertEquals(R.drawable.pause_btn, playIcon(activity));
        finishSound();
        // After resuming at 8000 ms, the first end finishes R3 and the second finishes T3, the
        // last sound of the surah.
        finishSound();
        assertEquals(List.of("R3", "T3"), played);
        assertEquals(R.drawable.play_btn, playIcon(activity));

        play.performClick();
        // Pressing play after the end starts again at ayah 0, the surah's first row.
        assertEquals(List.of("R3", "T3", "R0"), played);
        assertEquals(R.drawable.pause_btn, playIcon(activity));

        controller.pause().stop().destroy(); // while playing: the seek bar's updates stop too
        idle(1000);
        // A zero next-task time means nothing is left queued on the main looper after the activity
        // is destroyed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void missingRecitationOrTranslationFileGivesTheNotAvailableToast() throws Exception {
        AyathListActivity activity = openDownloaded(103);
        File base = new File(activity.getExternalFilesDir(null), ".AlQuranISnew");
        File aside = new File(base, "aside");
        // Each pass moves one needed file aside, either recitation 3 or translation 0, yet tapping
        // row 1, pressing play and going to ayah 1 all show the toast. Availability is therefore
        // judged over the surah's files as a whole, not just the tapped ayah's.
        for (String name : new String[] {"103/SaadAl-Ghamdi/3", "UTransData/103/0"}) {
            File file = new File(base, name);
            // Both passes use the same spare name, and the file is moved back at the end of each
            // pass, so the second pass starts with every file present again.
            assertTrue(file.renameTo(aside));
            tap(activity.findViewById(R.id.ayahlistview), 1);
            assertEquals(NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            activity.findViewById(R.id.player_play_btn).performClick();
            assertEquals(NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            go(gotoDialog(activity), "1");
            assertEquals(NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
            assertTrue(aside.renameTo(file));
        }
        // None of the attempts reached the media player.
        assertEquals(List.of(), played);
    }

    @Test
    public void aRecitationThatCannotBeDecryptedOrPlayedIsReportedWithoutACrash() throws Exception {
        AyathListActivity activity = openDownloaded(103);
        File base = new File(activity.getExternalFilesDir(null), ".AlQuranISnew");
        // Five zero bytes replace ayah 1's recitation, and tapping that row must prepare nothing
        // and must not crash.
        Files.write(new File(base, "103/SaadAl-Ghamdi/1").toPath(), new byte[5]); // a broken download
        tap(activity.findViewById(R.id.ayahlistview), 1);
        assertEquals(List.of(), played);

        // the device's decoder rejects the decrypted sound
        DataSource.setFileDescriptorTransform((fd, offset) -> "sound");
        // Every file descriptor handed to the player is mapped to the key "sound", and that key is
        // set to fail on prepare, so AudioPlayer goes down its failure branch.
        ShadowMediaPlayer.addException(DataSource.toDataSource("sound"), new IOException("Prepare failed"));
        String[] names = {"103/SaadAl-Ghamdi/2"};
        // playAyah reports the prepare failure by returning "Error" rather than throwing.
        assertEquals("Error", new AudioPlayer(activity, names, names).playAyah(0, false));
    }

    @Test
    public void gotoPlaysTheTypedAyahOfSurahOneCountingFromOne() throws Exception {
        AyathListActivity activity = openDownloaded(1);

        Dialog dialog = gotoDialog(activity);
        // Surah 1 counts its ayahs from 1, so the hint gives the range 1 to 7.
        assertEquals("Enter a number in between 1 to 7",
                ((TextView) dialog.findViewById(R.id.range_ayat)).getHint().toString());
        go(dialog, "7");
        assertEquals(List.of("R7"), played);
        assertFalse(dialog.isShowing());
        // Ayah 7 sits in row 6, because surah 1's list has no opening row at position 0.
        assertEquals(SELECTED, ((ColorDrawable) row(activity.findViewById(R.id.ayahlistview), 6).getBackground()).getColor());
        // The saved ayah number is the typed 7, not the row index.
        assertEquals(7, activity.getSharedPreferences("mypref", 0).getInt("ayathno", -1));

        // Empty input, and 0 or 8 outside 1..7, only show toasts, so the log still holds the
        // single R7.
        go(gotoDialog(activity), "");
        assertEquals("Please Enter Ayah Number", ShadowToast.getTextOfLatestToast());
        for (String outside : new String[] {"0", "8"}) {
            ShadowToast.reset();
            go(gotoDialog(activity), outside);
            assertEquals("Enter ayah number in between 1 to 7", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(List.of("R7"), played);
    }

    @Test
    public void gotoCountsFromZeroInOtherSurahs() throws Exception {
        AyathListActivity activity = openDownloaded(113);

        // The dialog is opened here through the topbar_frag fragment, while gotoDialog reaches it
        // through ayahList_frag_fram.
        activity.getSupportFragmentManager().findFragmentById(R.id.topbar_frag).getView()
                .findViewById(R.id.topbar_gotoicon).performClick(); // the top bar's goto button
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        go(dialog, "6");
        // Surah 113 counts from 0, so with five ayahs the valid range is 0 to 5 and 6 is refused.
        assertEquals("Enter ayah number in between 0 to 5", ShadowToast.getTextOfLatestToast());
        go(gotoDialog(activity), "0");
        assertEquals(List.of("R0"), played);
        assertEquals(0, activity.getSharedPreferences("mypref", 0).getInt("ayathno", -1));
    }

    // ---- setup through the app's own code ----

    private static AyathListActivity openDownloaded(int surahId) throws Exception {
        return openController(surahId).get();
    }

    /** Starts the app, downloads the surah through the surah list and opens the ayah list it starts. */
    private static ActivityController<AyathListActivity> openController(int surahId) throws Exception {
        // Starts or reuses the content server and clears any failing path left by an earlier test.
        AppTestSupport.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toList = started(splash, QuranSurahListActivity.class);
        // Without this permission the tap asks for it instead of offering the download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QuranSurahListActivity surahList = Robolectric.buildActivity(QuranSurahListActivity.class, toList).setup().get();
        ListView surahs = (ListView) surahList.getSupportFragmentManager().findFragmentById(R.id.surahlist_frag).getView();
        int position = 0;
        // The row position is the surah's index in QariDatabase.getSurahs(); if the id is absent,
        // the position ends one past the last surah.
        for (Surah s : new QariDatabase(surahList).getSurahs()) {
            if (s.getSurahId() == surahId) break;
            position++;
        }
        surahs.performItemClick(row(surahs, position), position, position);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download Required", shadowOf(choice).getTitle().toString());
        // Pressing the positive button without choosing the full-Quran item downloads only this
        // surah.
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download opens the ayah list when it finishes, so this waits for that intent.
        Intent toAyahs = started(surahList, AyathListActivity.class);
        // Returns the controller after setup, so tests can drive the rest of the lifecycle
        // themselves.
        return Robolectric.buildActivity(AyathListActivity.class, toAyahs).setup();
    }

    /**
     * Each poll pops all pending started intents and drops those for other classes, so an earlier
     * intent cannot hide the wanted one; the poll fails through waitFor after 20 s.
     */
    private static Intent started(android.app.Activity from, Class<?> target) throws Exception {
        Intent[] found = {null};
        AppTestSupport.waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (target.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void tap(ListView list, int position) {
        // Passes a freshly inflated row as the clicked view, together with the position the item
        // listener acts on.
        list.performItemClick(row(list, position), position, position);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the sound playing now run to its end. */
    private static void finishSound() {
        // Ten seconds equals the duration that every sound gets in decoder(), so one call ends one
        // sound and lets the next one be prepared.
        idle(10000);
    }

    private static int playIcon(AyathListActivity activity) {
        // The play button's icon is its background, read back as the resource it was created from.
        return shadowOf(activity.findViewById(R.id.player_play_btn_icon).getBackground()).getCreatedFromResId();
    }

    /** Taps the goto icon of the ayah list. */
    private static Dialog gotoDialog(AyathListActivity activity) {
        activity.getSupportFragmentManager().findFragmentById(R.id.ayahList_frag_fram).getView()
                .findViewById(R.id.topbar_gotoicon).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void go(Dialog dialog, String input) {
        ((EditText) dialog.findViewById(R.id.ayat_numberinput)).setText(input);
        // The dialog checks the input only when go is clicked, so the text is set first.
        dialog.findViewById(R.id.gotobtn).performClick();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The decrypted sound AudioPlayer hands over: its tone is 400 Hz + 40 per ayah, 900 Hz + 40 for translations. */
    private static String playedSound() {
        try {
            // The same path is overwritten for each sound, so it has to be read inside the prepare
            // callback, before the next sound replaces it.
            byte[] wav = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                    ".AlQuranISnew/xyz/xyz.mp3").toPath());
            int crossings = 0;
            for (int i = 45; i < wav.length; i++) {
                // Counts sign changes of unsigned 8-bit samples, where 128 is the midpoint.
                if ((wav[i] & 0xff) >= 128 != (wav[i - 1] & 0xff) >= 128) crossings++;
            }
            float hz = crossings / 0.6f;
            // Tones above 880 Hz are translations. For example, 480 Hz gives R2 because (480 -
            // 400) / 40 = 2, and 1020 Hz gives T3 because (1020 - 900) / 40 = 3.
            return hz > 880 ? "T" + Math.round((hz - 900) / 40) : "R" + Math.round((hz - 400) / 40);
        } catch (Exception e) {
            // A read failure fails the test at the prepare that triggered it.
            throw new AssertionError(e);
        }
    }
}
