/*
 * Persists three data sets in quran.db: the reciters, the surahs keyed by surah number, and the
 * ayahs of each stored surah, tagged by a surah_id column. Every accessor reaches the database
 * through getWritableDatabase, which creates the tables on first use. Each get method maps cursor
 * columns by position into model objects and returns them in a fixed order: reciters by insertion,
 * surahs by id, ayahs by number. The insert methods for reciters and ayahs only add rows, so
 * callers replacing a set call clearQaris or deleteAyahs first.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.Ayah;
import app.model.QariInfo;
import app.model.Surah;

import java.util.ArrayList;

/**
 * Stores the reciter list, the surah list and each downloaded surah's ayahs.
 */
public class QariDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "quran.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_QARIS = "qaris";
	private static final String TABLE_SURAHS = "surahs";
	private static final String TABLE_AYAHS = "ayahs";

	public QariDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// qari_key holds QariInfo's key; _id only keeps insertion order for getQaris.
		db.execSQL("CREATE TABLE " + TABLE_QARIS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, link TEXT, qari_key TEXT)");
		// surah_id is the primary key, so a second surah with the same number cannot be stored.
		db.execSQL("CREATE TABLE " + TABLE_SURAHS + " (surah_id INTEGER PRIMARY KEY, ayah_count INTEGER, name_eng TEXT, name_arabic TEXT, name_trans TEXT, audio_link TEXT, font_files INTEGER)");
		// No key or index: all surahs share this table, told apart only by surah_id, and inserting
		// the same ayahs twice stores duplicates.
		db.execSQL("CREATE TABLE " + TABLE_AYAHS + " (surah_id INTEGER, ayah_no INTEGER, arabic TEXT, translit TEXT, audio TEXT, translation TEXT, trans_audio TEXT, font_info TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Forces the first open, which runs onCreate when the file is new; every other method would do
	 * the same on its first call.
	 */
	public void open() {
		getWritableDatabase();
	}

	public ArrayList<QariInfo> getQaris() {
		ArrayList<QariInfo> qaris = new ArrayList<QariInfo>();
		// Ordering by _id gives the reciters back in the order insertQaris stored them.
		Cursor cursor = getWritableDatabase().query(TABLE_QARIS, new String[]{"name", "link", "qari_key"}, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			QariInfo q = new QariInfo();
			q.setName(cursor.getString(0));
			q.setLink(cursor.getString(1));
			q.setKey(cursor.getString(2));
			qaris.add(q);
		}
		cursor.close();
		return qaris;
	}

	public void clearQaris() {
		// A null where clause removes every reciter; call this before insertQaris to replace the
		// list.
		getWritableDatabase().delete(TABLE_QARIS, null, null);
	}

	public void insertQaris(ArrayList<QariInfo> qaris) {
		SQLiteDatabase db = getWritableDatabase();
		for (QariInfo q : qaris) {
			ContentValues values = new ContentValues();
			values.put("name", q.getName());
			values.put("link", q.getLink());
			values.put("qari_key", q.getKey());
			db.insert(TABLE_QARIS, null, values);
		}
	}

	public ArrayList<Surah> getSurahs() {
		ArrayList<Surah> surahs = new ArrayList<Surah>();
		// Sorted by surah_id whatever the insert order, e.g. 1, 2, 3. The getInt and getString
		// indexes below follow this projection.
		Cursor cursor = getWritableDatabase().query(TABLE_SURAHS, new String[]{"surah_id", "ayah_count", "name_eng", "name_arabic", "name_trans", "audio_link", "font_files"}, null, null, null, null, "surah_id");
		while (cursor.moveToNext()) {
			Surah s = new Surah();
			s.setSurahId(cursor.getInt(0));
			s.setAyahCount(cursor.getInt(1));
			s.setNameEng(cursor.getString(2));
			s.setNameArabic(cursor.getString(3));
			s.setNameTrans(cursor.getString(4));
			s.setAudioLink(cursor.getString(5));
			s.setFontFiles(cursor.getInt(6));
			surahs.add(s);
		}
		cursor.close();
		return surahs;
	}

	public void insertSurahs(ArrayList<Surah> surahs) {
		SQLiteDatabase db = getWritableDatabase();
		for (Surah s : surahs) {
			ContentValues values = new ContentValues();
			values.put("surah_id", s.getSurahId());
			values.put("ayah_count", s.getAyahCount());
			values.put("name_eng", s.getNameEng());
			values.put("name_arabic", s.getNameArabic());
			values.put("name_trans", s.getNameTrans());
			values.put("audio_link", s.getAudioLink());
			values.put("font_files", s.getFontFiles());
			// insert returns -1 for a surah_id already present instead of throwing, so
			// re-inserting the list keeps the existing rows.
			db.insert(TABLE_SURAHS, null, values);
		}
	}

	public ArrayList<Ayah> getAyahs(int surahId) {
		ArrayList<Ayah> ayahs = new ArrayList<Ayah>();
		// The surah number is bound as a string. The column's INTEGER affinity makes SQLite
		// compare it as a number, so "1" matches the rows stored with surah_id 1. Rows return
		// sorted by ayah_no.
		Cursor cursor = getWritableDatabase().query(TABLE_AYAHS, new String[]{"ayah_no", "arabic", "translit", "audio", "translation", "trans_audio", "font_info"}, "surah_id = ?", new String[]{Integer.toString(surahId)}, null, null, "ayah_no");
		while (cursor.moveToNext()) {
			Ayah a = new Ayah();
			a.setAyahNo(cursor.getInt(0));
			a.setArabic(cursor.getString(1));
			a.setTranslit(cursor.getString(2));
			a.setAudio(cursor.getString(3));
			a.setTranslation(cursor.getString(4));
			a.setTransAudio(cursor.getString(5));
			a.setFontInfo(cursor.getString(6));
			ayahs.add(a);
		}
		cursor.close();
		return ayahs;
	}

	public void insertAyahs(int surahId, ArrayList<Ayah> ayahs) {
		SQLiteDatabase db = getWritableDatabase();
		for (Ayah a : ayahs) {
			ContentValues values = new ContentValues();
			// The surah number comes from the argument because Ayah carries none.
			values.put("surah_id", surahId);
			values.put("ayah_no", a.getAyahNo());
			values.put("arabic", a.getArabic());
			values.put("translit", a.getTranslit());
			values.put("audio", a.getAudio());
			values.put("translation", a.getTranslation());
			values.put("trans_audio", a.getTransAudio());
			values.put("font_info", a.getFontInfo());
			db.insert(TABLE_AYAHS, null, values);
		}
	}

	public boolean deleteAyahs(int surahId) {
		// delete returns the number of rows removed, so false means the surah had no stored ayahs.
		return getWritableDatabase().delete(TABLE_AYAHS, "surah_id = ?", new String[]{Integer.toString(surahId)}) > 0;
	}
}
