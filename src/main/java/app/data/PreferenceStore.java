/*
 * Stores settings, bookmarks, the chosen qari, the qari list, the current surah, the surah
 * position and ayah lists in separate SharedPreferences files. Lists are flattened to keys
 * suffixed with their index plus a count key. Readers take the count first and fall back to
 * defaults for missing keys. Every write commits synchronously before returning.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.AppSettings;
import app.model.Ayah;
import app.model.Surah;
import app.model.Bookmark;
import app.model.QariInfo;

import java.util.ArrayList;

/**
 * Each record type lives in its own preference file; save methods other than saveAyahs clear that
 * file first so stale indexed keys from a longer earlier list are dropped.
 */
public class PreferenceStore {

	private Context context;
	/**
	 * prefs and editor are shared by all methods. Each call assigns them afresh, and most null
	 * them when done, but readSurahPosition and readUpdateNumber leave prefs set.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public PreferenceStore(Context context) {
		this.context = context;
	}


	/**
	 * Returns a new editor each call; nothing it holds is written until commit is called on that
	 * same editor.
	 */
	private SharedPreferences.Editor getEditor(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
	}

	private SharedPreferences getPrefs(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void clearSurahAndAyahPrefs() {
		String[] prefNames = {"surah_pref","ayath_pref"};
		for(int i = 0 ; i < prefNames.length ; i++) {
			String name = prefNames[i];
			editor = getEditor(name);
			editor.clear();
			editor.commit();
			editor = null;
		}
	}

	/**
	 * Missing keys give defaults: translation audio on, Arabic size 28, transliteration and
	 * translation size 16, Arabic reverse off, and both text checks on.
	 */
	public AppSettings readSettings() {
		AppSettings settings = new AppSettings();

		String[] keys = PrefKeys.getSettingsKeys();

		prefs = getPrefs(keys[0]);
		settings.setTransAudioEnabled(prefs.getBoolean(keys[1], true));

		settings.setArabicFontStyle(prefs.getString(keys[11],"MQ1"));
		settings.setArabicFontStyleName(prefs.getString(keys[12],"MQ1"));

		settings.setArabicFontSize(prefs.getInt(keys[6],28));
		settings.setArabicFontColor(prefs.getString(keys[7],"#0b7906"));
		settings.setArabicFontColorName(prefs.getString(keys[10],"Dark Green"));

		settings.setTranslitFontSize(prefs.getInt(keys[4],16));
		settings.setTranslitFontColor(prefs.getString(keys[5],"#0084ff"));
		settings.setTranslitFontColorName(prefs.getString(keys[9],"Light Blue"));

		settings.setTransFontSize(prefs.getInt(keys[2],16));
		settings.setTransFontColor(prefs.getString(keys[3],"#000000"));
		settings.setTransFontColorName(prefs.getString(keys[8],"Black"));

		settings.setArabicReverse(prefs.getBoolean(keys[13],false));
		settings.setTranslationCheck(prefs.getBoolean(keys[14],true));
		settings.setTranslitrationCheck(prefs.getBoolean(keys[15],true));

		prefs = null;

		return settings;
	}

	/**
	 * Reads the "bookmarksize" count first, then indexed keys for each slot. A count of 2 reads
	 * "surahid0" and "surahid1", and absent fields come back as 0 or an empty string.
	 */
	public ArrayList<Bookmark> readBookmarks() {
		ArrayList<Bookmark> bookmarks = new ArrayList<>();
		prefs = getPrefs("BookMarkList");
		int size = prefs.getInt("bookmarksize", 0);
		for (int i = 0; i < size; i++) {
			Bookmark b = new Bookmark();
			b.setSurahId(prefs.getInt("surahid" + i, 0));
			b.setAyahId(prefs.getInt("ayahid" + i, 0));
			b.setSurahNameEng(prefs.getString("surahNameEng" + i, ""));
			b.setSurahNameArabic(prefs.getString("surahNameArabic" + i, ""));

			Ayah a = new Ayah();
			a.setAyahNo(prefs.getInt("ayahNo" + i, 0));
			a.setArabic(prefs.getString("ayaharabic" + i, ""));
			a.setTranslit(prefs.getString("ayahtranslit" + i, ""));
			a.setAudio(prefs.getString("ayaharabicaudio" + i, ""));
			a.setTranslation(prefs.getString("ayahtrans" + i, ""));
			a.setTransAudio(prefs.getString("ayathtransAudio" + i, ""));
			a.setFontInfo(prefs.getString("ayahfont" + i, ""));
			b.setAyah(a);

			Surah s = new Surah();
			s.setSurahId(prefs.getInt("SID" + i, 0));
			s.setAyahCount(prefs.getInt("SAyahno" + i, 0));
			s.setNameEng(prefs.getString("suraheng" + i, ""));
			s.setNameArabic(prefs.getString("surahArabic" + i, ""));
			s.setNameTrans(prefs.getString("surahtrans" + i, ""));
			s.setAudioLink(prefs.getString("surahaudiolink" + i, ""));
			s.setFontFiles(prefs.getInt("fontinfo" + i, 0));
			b.setSurah(s);

			bookmarks.add(b);
		}

		prefs = null;

		return bookmarks;
	}

	/**
	 * With nothing saved, the defaults name "Saad Al-Ghamdi" with link "ghamdi" and key "Free".
	 */
	public QariInfo readQari() {
		QariInfo qari = new QariInfo();
		prefs = getPrefs("Quari_pref");

		qari.setName(prefs.getString("QariName", "Saad Al-Ghamdi"));
		qari.setLink(prefs.getString("Qarilink", "ghamdi"));
		qari.setKey(prefs.getString("QariKey", "Free"));

		prefs = null;

		return qari;
	}

	public int readSurahPosition() {
		prefs = getPrefs("surahpos_pref");
		// -1 signals that no position has been saved.
		return prefs.getInt("surahpos",-1);
	}

	/**
	 * Uses the same key names as the bookmark slots, but without an index suffix, in the separate
	 * "tempsurah" file.
	 */
	public Surah readCurrentSurah() {
		prefs = getPrefs("tempsurah");

		Surah surah = new Surah();
		surah.setSurahId(prefs.getInt("SID",0));
		surah.setAyahCount(prefs.getInt("SAyahno",0));
		surah.setNameEng(prefs.getString("suraheng",""));
		surah.setNameArabic(prefs.getString("surahArabic",""));
		surah.setNameTrans(prefs.getString("surahtrans",""));
		surah.setAudioLink(prefs.getString("surahaudiolink",""));
		surah.setFontFiles(prefs.getInt("fontinfo", 0));

		prefs = null;

		return surah;
	}

	public String readUpdateNumber() {
		prefs = getPrefs("updatenumber");
		return prefs.getString("updatenumber","");
	}

	/**
	 * Clear and puts sit in one editor, so commit replaces the old surah in a single write.
	 */
	public void saveCurrentSurah(Surah surah) {
		editor = getEditor("tempsurah");

		editor.clear();
		editor.putInt("SID",surah.getSurahId());
		editor.putInt("SAyahno",surah.getAyahCount());
		editor.putString("suraheng",surah.getNameEng());
		editor.putString("surahArabic",surah.getNameArabic());
		editor.putString("surahtrans",surah.getNameTrans());
		editor.putString("surahaudiolink",surah.getAudioLink());
		editor.putInt("fontinfo",surah.getFontFiles());
		editor.commit();

		editor = null;
	}

	public void saveSurahPosition(int position) {
		editor = getEditor("surahpos_pref");

		editor.clear();
		editor.putInt("surahpos",position);
		editor.commit();

		editor = null;
	}

	public void saveSettings(AppSettings settings) {
		String[] keys = PrefKeys.getSettingsKeys();

		editor = getEditor(keys[0]);

		editor.clear();
		editor.putBoolean(keys[1], settings.getTransAudioEnabled());

		editor.putString(keys[11], settings.getArabicFontStyle());
		editor.putString(keys[12], settings.getArabicFontStyleName());

		editor.putInt(keys[6], settings.getArabicFontSize());
		editor.putString(keys[7], settings.getArabicFontColor());
		editor.putString(keys[10], settings.getArabicFontColorName());

		editor.putInt(keys[4], settings.getTranslitFontSize());
		editor.putString(keys[5], settings.getTranslitFontColor());
		editor.putString(keys[9], settings.getTranslitFontColorName());

		editor.putInt(keys[2], settings.getTransFontSize());
		editor.putString(keys[3], settings.getTransFontColor());
		editor.putString(keys[8], settings.getTransFontColorName());

		editor.putBoolean(keys[13], settings.isArabicReverse());
		editor.putBoolean(keys[14], settings.isTranslationCheck());
		editor.putBoolean(keys[15], settings.isTranslitrationCheck());

		editor.commit();

		editor = null;
	}

	/**
	 * The file name is prefName plus "ayath_pref" and no clear is done. Saving 5 ayahs then 3
	 * leaves keys for slots 3 and 4 behind, but the stored size of 3 bounds any reader.
	 */
	public void saveAyahs(String prefName, ArrayList<Ayah> ayahs) {
		String[] ayathKeys = PrefKeys.getAyahKeys();
		editor = getEditor(prefName + ayathKeys[0]);

		for(int i = 0 ; i < ayahs.size() ; i++) {
			Ayah a = ayahs.get(i);
			editor.putInt((ayathKeys[1]+i),a.getAyahNo());
			editor.putString((ayathKeys[2]+i), a.getArabic());
			editor.putString((ayathKeys[5]+i), a.getTranslation());
			editor.putString((ayathKeys[4]+i), a.getAudio());
			editor.putString((ayathKeys[3]+i), a.getTranslit());
			editor.putString((ayathKeys[6]+i), a.getTransAudio());
			editor.putString((ayathKeys[7]+i), a.getFontInfo());
		}
		editor.putInt(ayathKeys[8],ayahs.size());
		editor.commit();
		editor = null;
	}

	/**
	 * Each bookmark must carry a non-null Ayah and Surah, since their getters are called without
	 * checks. The key names must match readBookmarks exactly.
	 */
	public void saveBookmarks(ArrayList<Bookmark> bookmarks) {
		editor = getEditor("BookMarkList");
		editor.clear();
		for (int i = 0; i < bookmarks.size(); i++) {
			Bookmark b = bookmarks.get(i);
			editor.putInt("surahid" + i, b.getSurahId());
			editor.putInt("ayahid" + i, b.getAyahId());
			editor.putString("surahNameEng" + i, b.getSurahNameEng());
			editor.putString("surahNameArabic" + i, b.getSurahNameArabic());

			Ayah a = b.getAyah();
			editor.putInt("ayahNo" + i, a.getAyahNo());
			editor.putString("ayaharabic" + i, a.getArabic());
			editor.putString("ayahtranslit" + i, a.getTranslit());
			editor.putString("ayaharabicaudio" + i, a.getAudio());
			editor.putString("ayahtrans" + i, a.getTranslation());
			editor.putString("ayathtransAudio" + i, a.getTransAudio());
			editor.putString("ayahfont" + i, a.getFontInfo());

			Surah s = b.getSurah();
			editor.putInt("SID" + i, s.getSurahId());
			editor.putInt("SAyahno" + i, s.getAyahCount());
			editor.putString("suraheng" + i, s.getNameEng());
			editor.putString("surahArabic" + i, s.getNameArabic());
			editor.putString("surahtrans" + i, s.getNameTrans());
			editor.putString("surahaudiolink" + i, s.getAudioLink());
			editor.putInt("fontinfo" + i, s.getFontFiles());
		}
		// The count is what readBookmarks trusts to decide how many indexed slots to read.
		editor.putInt("bookmarksize", bookmarks.size());
		editor.commit();
		editor = null;
	}

	public void saveQari(QariInfo qari) {
		editor = getEditor("Quari_pref");
		editor.clear();
		editor.putString("QariName",qari.getName());
		editor.putString("Qarilink",qari.getLink());
		editor.putString("QariKey",qari.getKey());
		editor.commit();
		editor = null;
	}

	/**
	 * Stores names, links and keys under "QName", "Qlink" and "QKey" plus an index, with the count
	 * under "Qlistsize".
	 */
	public void saveQaris(ArrayList<QariInfo> qaris) {
		editor = getEditor("qariinfo_list");
		editor.clear();
		for(int i = 0 ; i < qaris.size() ; i++) {
			QariInfo q = qaris.get(i);
			editor.putString("QName"+i,q.getName());
			editor.putString("Qlink" + i, q.getLink());
			editor.putString("QKey" + i, q.getKey());
		}
		editor.putInt("Qlistsize", qaris.size());
		editor.commit();
		editor = null;
	}

}
