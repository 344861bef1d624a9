/*
 * Start-up screen that makes sure the local database holds the qari and surah lists before opening
 * the surah list screen. onCreate counts launches in shared preferences and sets a reading-state
 * flag by comparing the stored date with today. It then either waits two seconds and launches, or
 * downloads: a GET for qaris, then, only if no surahs are stored, a POST for the surah list. Each
 * network step sets the shared client's callback. Every path ends in the delayed launch, in an
 * error dialog whose Retry re-runs onCreate, or in finishing.
 */
package com.JaldaTix.AlQuranUrdu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import app.data.DataManager;
import app.db.QariDatabase;
import app.model.QariInfo;
import app.model.Surah;
import app.network.ApiUrl;
import app.network.NetworkChecker;
import app.network.NetworkClient;
import app.prefs.ReadingState;
import app.prefs.ReadingStateStore;

import dmax.dialog.SpotsDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;

public class SplashActivity extends Activity implements View.OnClickListener {

	private ReadingState appState;
	private ReadingStateStore stateStore;
	private DataManager dbHelper;

	private Handler handler;
	/**
	 * A single Runnable instance, so removeCallbacks can cancel exactly the launch that is
	 * pending.
	 */
	private Runnable launchRunnable = new Runnable() {
		public void run() {
			openSurahList();
		}
	};

	/**
	 * Created in downloadData and cancelled on every outcome of the qari and surah requests.
	 */
	private AlertDialog progressDialog;

	QariDatabase surahDatabase;
	/**
	 * Qari list from the database, read in onCreate and onRestart; when it is empty, a download is
	 * needed.
	 */
	private ArrayList<QariInfo> ayahList;
	private ArrayList<Surah> surahList;
	private Button facebookButton;


	private NetworkChecker networkChecker;
	private NetworkClient requestHelper;
	SharedPreferences prefs;

	private void openSurahList() {
		startActivity(new Intent(this, QuranSurahListActivity.class));
		// Finishing here means back from the surah list screen does not return to this splash
		// screen.
		finish();
	}

	private void downloadData() {
		// The dialog cannot be cancelled, so the user waits until a callback cancels it.
		SpotsDialog.Builder builder = new SpotsDialog.Builder();
		builder.setContext(this);
		builder.setMessage("Please wait, data downloading in progress");
		builder.setCancelable(false);
		progressDialog = builder.build();
		progressDialog.show();

		// The client's own progress display is turned off because the dialog above already shows
		// progress.
		requestHelper.setShowProgress(false);
		requestHelper.get(ApiUrl.getUrl(this, 5));

		requestHelper.setCallback(new NetworkClient.FetchCallback() {
			public void onError(String errorMsg) {
				// On a network error, qaris already stored are enough to continue: with at least
				// one, the app launches after the delay anyway.
				ArrayList<QariInfo> audioList = surahDatabase.getQaris();
				progressDialog.cancel();

				if (!audioList.isEmpty()){
					handler.postDelayed(launchRunnable, 2000L);
				}else {
					showErrorDialog(SplashActivity.this, "Network Connection Problem", "Problem with Internet Connection please Retry...");
				}
			}

			public void onSuccess(String response) {
				// The parsed qaris are saved through DataManager as well as into the database.
				ArrayList<QariInfo> audioList = dbHelper.parseQaris(response);
				dbHelper.saveQaris(audioList);

				// The qari table is replaced only when the response has qaris, so an empty result
				// does not wipe the stored list.
				if (!audioList.isEmpty()){
					surahDatabase.clearQaris();
					surahDatabase.insertQaris(audioList);
				}

				// The surah list is requested only when none is stored; otherwise the progress
				// dialog closes and the launch is scheduled.
				if (surahDatabase.getSurahs().isEmpty()) {

					downloadSurahList();

				} else {
					progressDialog.cancel();
					handler.postDelayed(launchRunnable, 2000L);
				}
			}
		});


	}

	/**
	 * Sends a POST with no parameters and points the shared client's callback at
	 * surahListCallback.
	 */
	private void downloadSurahList(){
		requestHelper.setShowProgress(false);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
		requestHelper.post(ApiUrl.getUrl(SplashActivity.this, 0), nameValuePairs);
		requestHelper.setCallback(surahListCallback);
	}

	NetworkClient.FetchCallback surahListCallback = new NetworkClient.FetchCallback() {
		public void onError(String errorMsg) {
			progressDialog.cancel();
			showErrorDialog(SplashActivity.this,"Error while Surah List", "Problem with Internet Connection please Retry...");
		}

		public void onSuccess(String response) {
			ArrayList<Surah> surahList = dbHelper.parseSurahs(response);
			// DataManager's cache is cleared before the new surahs are inserted into the database.
			dbHelper.clearCache();
			surahDatabase.insertSurahs(surahList);
			progressDialog.cancel();
			handler.postDelayed(launchRunnable, 2000L);
		}
	};

	@Override
	public void onBackPressed() {
		// Cancelling the pending launch keeps the surah list from opening after the user has left.
		handler.removeCallbacks(launchRunnable);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Opens a web page in a viewer and closes the splash screen without launching the surah
		// list.
		if (v == facebookButton){
			String facebookUrl = "https://www.facebook.com/examplepage";
			Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
			startActivity(facebookIntent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.screen_splash);
		dbHelper = new DataManager(this);

		ImageView imageView = findViewById(R.id.temparoryad);


		prefs = getSharedPreferences("mypref", MODE_PRIVATE);
		// Launch counter: with no stored value it starts at 0, so the first launch stores 1. Each
		// Retry re-runs onCreate and adds 1 again.
		int adlimit = prefs.getInt("adlimit", 0);
		adlimit = adlimit + 1;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("adlimit", adlimit);
		editor.apply();

		requestHelper = new NetworkClient(this);
		handler = new Handler();
		networkChecker = new NetworkChecker(this);
		surahDatabase = new QariDatabase(this);
		facebookButton = findViewById(R.id.splash_fb_btn);
		facebookButton.setOnClickListener(this);

		ayahList = surahDatabase.getQaris();
		surahList = surahDatabase.getSurahs();
		stateStore = new ReadingStateStore(this);

		appState = stateStore.loadState();
		// Formats today as year-month-day, for example 2024-03-05, to compare with the stored
		// date.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String today = format.format(new Date());

		// Sets the flag to "1" when the stored date equals today and "0" otherwise, then saves the
		// state.
		if (appState.getCurrentDate().equalsIgnoreCase(today)){
			appState.setPenQobj("1");
		}else {
			appState.setPenQobj("0");
		}
		stateStore.saveState(appState);

		// Downloads when either list is empty; with no surahs the size is 0, so the 114 check
		// always holds here.
		if (ayahList.isEmpty() || surahList.isEmpty() && surahList.size() != 114) {
			// Without a connection there is nothing to download, so the error dialog is shown
			// straight away.
			if (networkChecker.isConnected()){
				downloadData();
			}else {
				showErrorDialog(SplashActivity.this, "Network Connection Problem", "Problem with Internet Connection please Retry...");
			}
		} else {
			// Both lists are already stored, so the app only waits two seconds before opening the
			// surah list.
			handler.postDelayed(launchRunnable, 2000L);
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The lists are read again because they may have changed while the screen was stopped.
		ayahList = surahDatabase.getQaris();
		surahList = surahDatabase.getSurahs();
		if (ayahList.isEmpty() || surahList.isEmpty() && surahList.size() != 114){
			showErrorDialog(SplashActivity.this, "Network Connection Problem", "Problem with Internet Connection please Retry...");
		}else {
			// Any earlier pending launch is removed first, so only one launch stays scheduled.
			handler.removeCallbacks(launchRunnable);
			handler.postDelayed(launchRunnable, 2000L);
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled, offering Retry or Cancel. Retry calls
	 * onCreate(null) directly, which repeats the whole setup, including the counter increment and
	 * the connectivity check. Cancel finishes the screen.
	 */
	public void showErrorDialog(Context context, String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onCreate(null);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}
}
