/*
 * Saves and restores a ReadingState in one private SharedPreferences file. loadState builds a
 * fresh ReadingState from three string keys, falling back to fixed defaults when a key is missing.
 * saveState writes the same three keys back. Each method opens the preferences from the stored
 * Context on its own, so neither depends on the other having run first.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReadingStateStore  {
	private static final String PREFS = "Appsetting_pref";

	
	
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;
	private Context context;
	
	
	public ReadingStateStore(Context context) {
		
		this.context = context;

		
	}
	private SharedPreferences openPrefs(String strSharePrefName) {
		return context.getSharedPreferences(strSharePrefName, Context.MODE_PRIVATE);
	}
	
	private SharedPreferences.Editor openEditor(String strSharePrefName) {
		return context.getSharedPreferences(strSharePrefName, Context.MODE_PRIVATE).edit();
	}

	
	public ReadingState loadState() {
		ReadingState readingState = new ReadingState();
		 prefs = openPrefs(PREFS);

		
		
		readingState.setPenQobj(prefs.getString("penqobj", "0"));
		readingState.setPen(prefs.getString("pen", "show"));

		String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		readingState.setCurrentDate(prefs.getString("currentdate", "124"));

		prefs = null;

		return readingState;
	}


	public void saveState(ReadingState readingState) {
		editor = openEditor(PREFS);
		// clear() runs before the three puts are committed, so any other key kept in this file is
		// removed on every save; commit() writes synchronously.
		editor.clear();

		
		editor.putString("penqobj", readingState.getPenQobj());
		editor.putString("currentdate", readingState.getCurrentDate());
		editor.putString("pen", readingState.getPen());
		editor.commit();
		editor = null;

	}

	}
