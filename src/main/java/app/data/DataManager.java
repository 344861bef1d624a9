/*
 * Parses server JSON into model lists, forwards every read and save to one PreferenceStore, and
 * offers small view helpers for folding a layout in and out with a scale animation. Data flows in
 * as raw strings to the parse methods, which return null on any error. Callers then hand the lists
 * to the save methods, which write them through the store. Bookmark lookups re-read the stored
 * list on each call, so they always see the last saved state.
 */
package app.data;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import app.model.Ayah;
import app.model.Surah;
import app.model.AppSettings;
import app.model.Bookmark;
import app.model.QariInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager {

	private Context context;
	private PreferenceStore prefStore;
	/**
	 * Filled from the "data" array by parseQaris before its loop runs, so it keeps the last array
	 * even when a later element fails to parse.
	 */
	JSONArray qariArray = null;
	
	public DataManager(Context context) {
		this.context = context;
		prefStore = new PreferenceStore(context);
	}

	public void clearCache() {
		prefStore.clearSurahAndAyahPrefs();
	}

	/**
	 * Only hides; nothing else changes the layout, and no animation is attached here.
	 */
	public void hideLayout(FrameLayout layout) {
		if(layout.getVisibility() == View.VISIBLE) {
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * With the four-argument constructor the pivot is the view's top-left corner, so height grows
	 * from 0 to full downward over 500 ms while width stays at scale 1.
	 */
	public ScaleAnimation createExpandAnimation() {
		ScaleAnimation animation = new ScaleAnimation(1f, 1f,0f, 1f);
		animation.setDuration(500);

		return animation;
	}

	public ScaleAnimation createCollapseAnimation() {
		ScaleAnimation animation = new ScaleAnimation(1f, 1f,1f, 0f);
		animation.setDuration(500);

		return animation;
	}

	public void saveAyahs(String prefName, ArrayList<Ayah> ayahs) {
		prefStore.saveAyahs(prefName, ayahs);
	}

	/**
	 * Matches on surah id and ayah id only. A miss returns 0, the same value as a match in the
	 * first slot, and isBookmarked is what tells the two apart.
	 */
	public int indexOfBookmark(Bookmark bookmark) {
		// Each call reads the whole list back from preferences, so the scan costs a full load.
		ArrayList<Bookmark> bookmarks = getBookmarks();
		for(int loc = 0 ; loc < bookmarks.size() ; loc++) {
			Bookmark tempB = bookmarks.get(loc);
			if((tempB.getSurahId() ==  bookmark.getSurahId()) && (tempB.getAyahId() == bookmark.getAyahId())) {
				return loc;
			}
		}
		return 0;
	}

	public ArrayList<Bookmark> getBookmarks() {
		return prefStore.readBookmarks();
	}

	/**
	 * Both branches build the same string: files dir + "/.AlQuranISnew/Fontdata/" + number + "/".
	 * For example, surah 2 gives ".../.AlQuranISnew/Fontdata/2/". A null files dir is appended as
	 * the text "null".
	 */
	public String getFontDirectory(int surahNumber) {
		String ayathFontDirectory;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ayathFontDirectory = new StringBuilder().append(context.getExternalFilesDir(null)).append("/.AlQuranISnew/Fontdata/").append(surahNumber).append("/").toString();
		} else {
			ayathFontDirectory = new StringBuilder().append(context.getExternalFilesDir(null)).append("/.AlQuranISnew/Fontdata/").append(surahNumber).append("/").toString();
		}
		return ayathFontDirectory;
	}

	public QariInfo getQari() {
		return prefStore.readQari();
	}

	public AppSettings getSettings() {
		return prefStore.readSettings();
	}

	public Surah getCurrentSurah() {
		return prefStore.readCurrentSurah();
	}

	public int getSurahPosition() {
		return prefStore.readSurahPosition();
	}

	public String getUpdateNumber() {
		return prefStore.readUpdateNumber();
	}

	/**
	 * Same id test as indexOfBookmark, but it returns a boolean, so a match at slot 0 can be told
	 * apart from a miss.
	 */
	public boolean isBookmarked(Bookmark bookmark) {
		ArrayList<Bookmark> bookmarks = getBookmarks();
		for(Bookmark b : bookmarks) {
			if((b.getSurahId() ==  bookmark.getSurahId()) && (b.getAyahId() == bookmark.getAyahId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Expects a top-level JSON array. A single missing key or wrong type in any element drops the
	 * whole result to null instead of a partial list.
	 */
	public ArrayList<Ayah> parseAyahs(String source) {
		ArrayList<Ayah> ayahList = new ArrayList<Ayah>();
		try {
			JSONArray ayahArray = new JSONArray(source);

			for (int i = 0; i < ayahArray.length(); i++) {
				JSONObject temp = ayahArray.getJSONObject(i);
				Ayah ayah = new Ayah();
				ayah.setAyahNo(temp.getInt("AyatNo"));
				ayah.setArabic(temp.getString("ArabicText"));
				ayah.setTranslit(temp.getString("TransliterationText"));
				ayah.setAudio(temp.getString("Audio"));
				ayah.setTranslation(temp.getString("TranslationText"));
				ayah.setFontInfo(temp.getString("FontInfo"));
				// The source carries no translation audio, so the field is set empty rather than
				// left unset.
				ayah.setTransAudio("");
				ayahList.add(ayah);
			}
		} catch (Exception e) {
			ayahList = null;
		}
		return ayahList;
	}

	/**
	 * Expects an object with a "data" array of entries that each have QariName, QariLink and
	 * QariKey. On any failure it logs the error and returns null.
	 */
	public ArrayList<QariInfo> parseQaris(String source) {
		ArrayList<QariInfo> qariList = new ArrayList<QariInfo>();
		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject(source);
			qariArray = jsonobj.getJSONArray("data");
			for ( int i = 0; i < qariArray.length(); i++) {
				JSONObject j = qariArray.getJSONObject(i);

				QariInfo q = new QariInfo();
				q.setName(j.getString("QariName"));
				q.setLink(j.getString("QariLink"));
				q.setKey(j.getString("QariKey"));
				qariList.add(q);
			}
		} catch (Exception e ){
			qariList = null;
			Log.d("TAG","JSON PARSING ERROR! " + e.toString());
		}

		return qariList;
	}

	/**
	 * Same all-or-nothing rule as parseAyahs: one bad element makes the result null.
	 */
	public ArrayList<Surah> parseSurahs(String source) {
		ArrayList<Surah> surahList = new ArrayList<Surah>();
		try {
			JSONArray surahArray = new JSONArray(source);

			for(int i = 0; i < surahArray.length(); i++) {
				JSONObject temp = surahArray.getJSONObject(i);
				Surah surah = new Surah();
				surah.setSurahId(temp.getInt("S_Id"));
				surah.setAyahCount(temp.getInt("Ayats"));
				surah.setNameEng(temp.getString("SurahNameEng"));
				surah.setNameArabic(temp.getString("SurahNameArab"));
				surah.setNameTrans(temp.getString("SurahNameTrans"));
				surah.setAudioLink(temp.getString("AudioLink"));
				surah.setFontFiles(temp.getInt("FontFiles"));
				surahList.add(surah);
			}
		} catch (Exception e) {
			surahList = null;
		}
		return surahList;
	}

	public void saveCurrentSurah(Surah surah) {
		prefStore.saveCurrentSurah(surah);
	}

	public void saveSurahPosition(int position) {
		prefStore.saveSurahPosition(position);
	}

	/**
	 * Flips visibility and attaches the matching animation. A visible layout is set GONE with the
	 * collapse animation; any other state becomes VISIBLE with the expand animation.
	 */
	public void toggleLayout(FrameLayout layout) {
		ScaleAnimation animation;
		if(layout.getVisibility() == View.VISIBLE) {
			layout.setVisibility(View.GONE);
			animation = createCollapseAnimation();
		} else {
			layout.setVisibility(View.VISIBLE);
			animation = createExpandAnimation();
		}

		layout.setAnimation(animation);
	}

	public void saveBookmarks(ArrayList<Bookmark> bookmarks) {
		prefStore.saveBookmarks(bookmarks);
	}

	public void saveQari(QariInfo qari) {
		prefStore.saveQari(qari);
	}

	public void saveQaris(ArrayList<QariInfo> qaris) {
		prefStore.saveQaris(qaris);
	}

	public void saveSettings(AppSettings settings) {
		prefStore.saveSettings(settings);
	}
}
