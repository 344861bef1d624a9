/*
 * Tests the settings screen: its four check boxes and six size and colour dialogs change the
 * labels. The values are saved on back press or on pause, then read by a new settings screen and
 * by the ayah list. Its remove-audio dialog deletes one qari's folders in every surah, or the
 * translation audio folder. firstStart fills the database through the splash, then fetches surah
 * 103's ayahs from the service and saves it as the current surah. The labels() and checks()
 * helpers read the screen back as single strings in a fixed field order, so one assertion covers
 * many fields.
 */
package com.JaldaTix.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.data.DataManager;
import app.db.QariDatabase;
import app.dialog.FontSizeDialog;
import app.dialog.QariDialog;
import app.model.Surah;
import app.network.ApiUrl;
import app.network.ServiceHandler;

import com.JaldaTix.AlQuranUrdu.AppTestSupport;
import com.JaldaTix.AlQuranUrdu.AyathListActivity;
import com.JaldaTix.AlQuranUrdu.R;
import com.JaldaTix.AlQuranUrdu.SettingActivity;
import com.JaldaTix.AlQuranUrdu.SplashActivity;

import java.io.File;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11 (settings) and job 12 (removing a qari's audio, and the translation audio). */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * The four check boxes, in the order checks() prints them and the first test clicks them.
     */
    private static final int[] SWITCHES = {R.id.translation_check, R.id.translitration_check, R.id.trans_checkbox, R.id.arabic_fontrev_check};
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void switchesAndDialogsChangeTheLabelsAreSavedOnBackAndTheAyahListUsesThem() throws Exception {
        firstStart();
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One click each flips every box from its default: three turn off, and the Arabic reverse
        // option turns on.
        for (int box : SWITCHES) {
            screen.findViewById(box).performClick();
        }
        assertEquals("Translation OFF/Transliteration OFF/Translation Audio OFF/Having Problem with Arabic text,Please OFF this option",
                text(screen, R.id.translation_status_text) + "/" + text(screen, R.id.transliteration_status_text) + "/"
                + text(screen, R.id.audio_status_text) + "/" + text(screen, R.id.arabic_fontReverseText));
        // Each row index picks one entry of the dialog's list; the trailing comments give the
        // label it should produce.
        choose(screen, R.id.trans_font_size_button, 1);          // 18
        choose(screen, R.id.trans_font_color_btn, 0);            // Red
        choose(screen, R.id.transliteration_font_size_btn, 2);   // 20
        choose(screen, R.id.transliteration_font_color_btn, 10); // Gray
        choose(screen, R.id.arabic_font_size_btn, 3);            // 22
        choose(screen, R.id.arabic_font_color_btn, 6);           // Yellow
        // The qari label keeps its default, since no qari dialog is used.
        assertEquals("18 Red 20 Gray 22 Yellow Saad Al-Ghamdi", labels(screen));

        // Back press saves here, so a fresh screen built afterwards must show the same labels and
        // boxes.
        screen.onBackPressed();
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("18 Red 20 Gray 22 Yellow Saad Al-Ghamdi", labels(again));
        assertEquals("false false false true", checks(again));

        // Built without extras, the ayah list shows the current surah that firstStart saved, surah
        // 103.
        AyathListActivity list = Robolectric.buildActivity(AyathListActivity.class).setup().get();
        ListView ayahs = list.findViewById(R.id.ayahlistview);
        View row = ayahs.getAdapter().getView(1, null, ayahs);
        TextView arabic = row.findViewById(R.id.ayath_arabic), translit = row.findViewById(R.id.ayath_translatration),
                translation = row.findViewById(R.id.ayath_translation);
        assertEquals(View.GONE, translation.getVisibility());
        assertEquals(View.GONE, translit.getVisibility());
        // With the reverse option on, the Arabic line is expected reversed character by character,
        // so the expected text is built with StringBuilder.reverse.
        assertEquals(new StringBuilder("وَالْعَصْرِ").reverse().toString(), arabic.getText().toString());
        // getTextSize returns pixels, so dividing by scaledDensity gives back the sp values 22, 18
        // and 20 chosen above.
        float sp = app.getResources().getDisplayMetrics().scaledDensity;
        assertEquals("22.0 18.0 20.0", arabic.getTextSize() / sp + " " + translation.getTextSize() / sp + " " + translit.getTextSize() / sp);
        // The Yellow and Gray picks must appear as these exact colours.
        assertEquals(Color.parseColor("#fffc00"), arabic.getCurrentTextColor());
        assertEquals(Color.parseColor("#6f6f6f"), translit.getCurrentTextColor());
    }

    @Test
    public void aFreshInstallShowsTheDefaultsAndPauseSavesWhatReopens() {
        // The controller is kept so the same activity can be paused instead of backed out of.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity screen = controller.get();
        // Fresh-install defaults: translation, transliteration and translation audio on, and
        // Arabic reverse off.
        assertEquals("true true true false", checks(screen));
        assertEquals("16 Black 16 Light Blue 28 Dark Green Saad Al-Ghamdi", labels(screen));

        // Row 10 of the size dialog sets the Arabic size to 36.
        choose(screen, R.id.arabic_font_size_btn, 10); // 36
        screen.findViewById(R.id.translation_check).performClick();
        // Pausing alone must save both the new size and the unchecked translation box.
        controller.pause();
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("16 Black 16 Light Blue 36 Dark Green Saad Al-Ghamdi", labels(again));
        assertEquals("false true true false", checks(again));
        assertEquals("Translation OFF", text(again, R.id.translation_status_text));
    }

    @Test
    public void removeAudioDeletesThatQarisFoldersFromEverySurahAndTheFooterTheTranslation() throws Exception {
        firstStart();
        // Under this root each surah folder holds one folder per qari, beside the UTransData and
        // Fontdata folders.
        String base = app.getExternalFilesDir(null) + "/.AlQuranISnew/"; // laid out as FileDownloader does
        for (String dir : new String[]{"1/SaadAl-Ghamdi", "1/MisharyAlafasy", "103/SaadAl-Ghamdi", "103/MisharyAlafasy",
                "UTransData/1", "UTransData/103", "Fontdata/103"}) {
            new File(base + dir).mkdirs();
            new File(base + dir, "1").createNewFile();
        }
        // A loose file at the root must survive both deletions.
        new File(base, "notes").createNewFile(); // a file of no qari's
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.remove_audio).performClick();
        QariDialog dialog = (QariDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete Audio", ((TextView) dialog.findViewById(R.id.qariDialog_title)).getText().toString());
        ListView rows = dialog.findViewById(R.id.qariDialog_listview);

        // Row 0 is the first qari, and clicking it opens a confirm dialog titled with its name.
        rows.performItemClick(null, 0, 0);
        confirm("Delete Audio of Saad Al-Ghamdi");
        assertEquals("Succesfully remove audio files ", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(base + "1/SaadAl-Ghamdi").exists());
        assertFalse(new File(base + "103/SaadAl-Ghamdi").exists());
        // Only the chosen qari's folders go; the other qari, translation data, font data and loose
        // file remain.
        for (String kept : new String[]{"1/MisharyAlafasy/1", "103/MisharyAlafasy/1", "UTransData/1/1", "Fontdata/103/1", "notes"}) {
            assertTrue(kept, new File(base + kept).exists());
        }
        // Deleting audio does not change the selected qari.
        assertEquals("Saad Al-Ghamdi", new DataManager(app).getQari().getName());

        // Position 3 is the footer after three qari rows, and it removes the whole UTransData
        // folder.
        rows.performItemClick(null, 3, 3); // the footer, below the three qaris
        confirm("Delete translation");
        assertEquals("Audio deleted successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(base + "UTransData").exists());
        assertTrue(new File(base + "103/MisharyAlafasy/1").exists());
        assertTrue(new File(base + "Fontdata/103/1").exists());
    }

    private static void confirm(String title) {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Delete"
        // Idling runs what the click queued on the main looper, so the deletion and its toast are
        // done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the qaris and surahs (SplashActivity), then surah 103's ayahs as a download does, as the current surah. */
    private void firstStart() throws Exception {
        AppTestSupport.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This poll uses getNextStartedActivity, which also removes the intent; nothing later
        // needs it.
        AppTestSupport.waitFor(() -> shadowOf(splash).getNextStartedActivity() != null);
        DataManager data = new DataManager(app);
        QariDatabase db = new QariDatabase(app);
        // Asks the service for surah 103 from table quranurdutrans, then stores the parsed "data"
        // field as that surah's ayahs.
        String answer = new ServiceHandler(app).makeServiceCall(ApiUrl.getUrl(app, 1), ServiceHandler.POST,
                Arrays.<NameValuePair>asList(new BasicNameValuePair("sid", "103"),
                        new BasicNameValuePair("db_table", "quranurdutrans")));
        db.insertAyahs(103, data.parseAyahs(new JSONObject(answer).getString("data")));
        // The current surah is saved as the stored Surah object whose id is 103, looked up from
        // the database list.
        for (Surah s : db.getSurahs()) {
            if (s.getSurahId() == 103) data.saveCurrentSurah(s);
        }
    }

    /** Taps a button of the settings screen and picks the row of the size or colour dialog it opens. */
    private static void choose(SettingActivity screen, int button, int row) {
        screen.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(dialog instanceof FontSizeDialog ? R.id.fontsizedialog_listview : R.id.colordialog_listview))
                .performItemClick(null, row, row);
        // Picking a row must close the dialog.
        assertFalse(dialog.isShowing());
    }

    private static String labels(SettingActivity screen) {
        return text(screen, R.id.trans_fontsizeText) + " " + text(screen, R.id.trans_fontcolorText) + " "
                + text(screen, R.id.transliteration_fontsizeText) + " " + text(screen, R.id.transliteration_fontColorText) + " "
                + text(screen, R.id.arabic_fontsizeText) + " " + text(screen, R.id.arabic_fontcolorText) + " "
                + text(screen, R.id.selected_qariNametext);
    }

    private static String checks(SettingActivity screen) {
        // Joins the four isChecked values with single spaces in SWITCHES order, for example "true
        // true true false" on a fresh install.
        String all = "";
        for (int box : SWITCHES) {
            all += (all.isEmpty() ? "" : " ") + ((CheckBox) screen.findViewById(box)).isChecked();
        }
        return all;
    }

    private static String text(SettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
