/*
 * Shows the surah list and, when a surah is tapped, opens its ayah list once four things are
 * stored: font files, the chosen reciter's audio, translation files and ayah rows in the local
 * database. If anything is missing and the device is online, the user chooses between this surah
 * and the full Quran. The single-surah path runs fetchAyahs, then SaveAyahsTask, then
 * ensureAyahsDownloaded, downloadTranslation and downloadSurahData; each stage skips ahead when
 * its data is already there. All stages share one FileDownloader, its progress dialog and a
 * callback that each stage replaces. onSurahClick and onSurahLongClick must set selectedSurah, and
 * onSurahClick also sets basePath, before the presence checks that read them.
 */
package com.JaldaTix.AlQuranUrdu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.data.DataManager;
import app.db.QariDatabase;
import app.dialog.BookmarkDialog;
import app.dialog.QariDialog;
import app.download.FileDownloader;
import app.download.SurahDownloader;
import app.model.Ayah;
import app.model.QariInfo;
import app.model.Surah;
import app.network.ApiUrl;
import app.network.NetworkClient;
import app.prefs.ReadingStateStore;
import app.receiver.DownloadCompleteReceiver;

import com.JaldaTix.Fragments.DropDownFragment;
import com.JaldaTix.Fragments.SurahlistFragment;
import com.JaldaTix.Fragments.TopBarFragment;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as the listener for the surah list (tap and long press), the top bar and the drop-down
 * fragment, so all user actions from those fragments arrive here.
 */
public class QuranSurahListActivity extends DrawerBaseActivity implements SurahlistFragment.SurahClickListener,
		TopBarFragment.TopBarListener, DropDownFragment.DropDownListener,
		SurahlistFragment.SurahLongClickListener {

	/**
	 * Hidden through DataManager.hideLayout whenever the activity pauses.
	 */
	private FrameLayout dropDownContainer;
	/**
	 * Shared by every download stage: its progressDialog, progressBar, loadingMessage and callback
	 * are read and replaced across methods, so a stage's callback stays in force only until the
	 * next stage sets its own.
	 */
	private FileDownloader surahDownloader;
	/**
	 * Set by onSurahClick and onSurahLongClick; isSurahAudioPresent, isTranslationPresent and
	 * SaveAyahsTask read this field rather than a surah argument.
	 */
	private Surah selectedSurah;
	/**
	 * basePath is the reciter's audio URL for the tapped surah, built in onSurahClick; audioPath
	 * is the local folder built while deleting audio.
	 */
	private String basePath, audioPath;
	/**
	 * Opened in onCreate; an empty result from getAyahs for a surah means its translation rows are
	 * not stored yet.
	 */
	private QariDatabase ayahDb;
	private DataManager bookmarks;
	/**
	 * Loaded once in onCreate; its name is part of the local audio folder path and of the success
	 * notification title.
	 */
	private QariInfo reciter;
	private ReadingStateStore readingStateStore;
	/**
	 * Private "mypref" store that holds "adlimit"; a value of exactly 4 shows the rate dialog in
	 * onCreate.
	 */
	SharedPreferences prefs2;
	/**
	 * Tracks the radio choice in showDownloadChoice; it starts false to match the preselected
	 * first item and is reset to false after every "Yes".
	 */
	private boolean fullQuranSelected = false;
	private NetworkClient ayahDownloader;
	private ConsentInformation consentInformation;
	/**
	 * Set to 1 for a full Quran download and 2 for a single surah, then back to 0 when a
	 * single-surah download stage succeeds.
	 */
	int downloadMode;
	/**
	 * A new SurahDownloader is created for each full Quran request.
	 */
	public SurahDownloader surahAdapter;

	/**
	 * The argument is sent under the "basepath" key and "ayah_no" is always "0"; AyathListActivity
	 * hands the extras to AyahListFragment, which reads them under those keys.
	 */
	private void openAyahList(String basepath) {
		// With CLEAR_TOP, an ayah list activity already in the task brings that instance forward
		// and closes the activities stacked above it.
		Intent i = new Intent(this, AyathListActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("ayah_no", "0");
		i.putExtra("basepath", basepath);
		startActivity(i);
	}

	/**
	 * Posts the surah id to the translation endpoint and parses the "data" field into ayahs. The
	 * ayahs are only saved when the local table for this surah is still empty and the progress
	 * dialog is still showing. When they are already stored, the activity jumps straight to the
	 * ayah list. Any exception while parsing is handled as a failed request: the network error
	 * shows and the progress dialog closes.
	 */
	private void fetchAyahs(final Surah surah, final int position) {
		// The client's own progress is turned off because showDownloadChoice has already shown
		// surahDownloader's dialog before this call.
		ayahDownloader.setShowProgress(false);
		final List<NameValuePair> paramms = new ArrayList<NameValuePair>();
		paramms.add(new BasicNameValuePair("sid", surah.getSurahId() + ""));
		paramms.add(new BasicNameValuePair("db_table", "quranurdutrans"));
		System.out.println("params==" + surah.getSurahId() + " ");
		ayahDownloader.post(ApiUrl.getUrl(this, 1), paramms);
		ayahDownloader.setCallback(new NetworkClient.FetchCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					System.out.println("hoa" + response);
					JSONObject json = new JSONObject(response);
					String dt = json.getString("data");
					ArrayList<Ayah> ayahs = bookmarks.parseAyahs(dt);
					if (ayahs != null) {
						// Rows are inserted only when none exist for this surah, so a repeated
						// fetch cannot add the same ayahs twice.
						if (ayahDb.getAyahs(surah.getSurahId()).isEmpty()) {
							if (surahDownloader != null) {
								// A closed dialog stops the chain: the task built in the else
								// branch is cancelled before it ever runs, so nothing is saved and
								// no later stage starts.
								if (surahDownloader.isDialogShowing()) {
									System.out.println("DailogShowing true");
									// Progress moves to 5 here and to 10 after SaveAyahsTask has
									// inserted the rows.
									surahDownloader.progressBar.setProgress(5);
									new SaveAyahsTask(ayahs, surah, position)
											.execute();
								} else {
									System.out.println("DailogShowing false");
									new SaveAyahsTask(ayahs, surah, position)
											.cancel(true);
								}
							}
						} else {
							// The rows are already stored, so the dialog is closed and the surah
							// opens without running SaveAyahsTask.
							if (surahDownloader.progressDialog.isShowing()) {
								surahDownloader.progressDialog.cancel();
							}
							bookmarks.saveCurrentSurah(surah);
							openAyahList("new");
						}
					} else {
						showNetworkError(
								QuranSurahListActivity.this,
								"Network Connection Problem",
								"Problem with Internet Connection please Retry...");
					}
				} catch (Exception e) {
					// A parse failure is passed to the same onError as a network failure, so the
					// user sees the same dialog either way.
					onError(e.toString());
				}
			}

			@Override
			public void onError(String error) {
				showNetworkError(QuranSurahListActivity.this,
						"Network Connection Problem",
						"Problem with Internet Connection please Retry...");
				surahDownloader.progressDialog.cancel();
			}
		});
	}

	/**
	 * Shows a non-cancelable prompt; the positive button is labelled "Cancel" and the negative
	 * button "Delete", so the deleting work sits in the negative listener.
	 */
	@SuppressLint("InlinedApi")
	private void confirmDeleteAudio(final Context context, Surah surah) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this,
						android.R.style.Theme_Holo_Light_Dialog));
		final Surah selectedTempSurah = surah;
		builder.setTitle("Delete " + selectedTempSurah.getNameEng());
		builder.setIcon(R.drawable.appicon);
		builder.setMessage(
				"Do you want to delete audio of "
						+ selectedTempSurah.getNameEng() + "?")
				.setCancelable(false)
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								dialog.dismiss();
							}
						})
				.setNegativeButton("Delete",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								dialog.cancel();
								boolean isFontPresent = surahDownloader
										.isFontDownloaded(
												selectedTempSurah.getSurahId(),
												selectedTempSurah
														.getAyahCount());
								// Deletion goes ahead only when font files, audio and translation
								// files are all complete; a partial download gives the "not
								// present" toast. The audio check uses basePath as set by
								// onSurahClick.
								if (isFontPresent && isSurahAudioPresent()
										&& isTranslationPresent()) {
									// The path is external files dir, then ".AlQuranISnew", then
									// surah id, then reciter name. All spaces in the whole path
									// are then removed: for surah 2 and a reciter named "Abc Def"
									// the folder ends in ".AlQuranISnew/2/AbcDef/".
									audioPath = getExternalFilesDir(null)
											+ "/"
											+ ".AlQuranISnew"
											+ "/";
									audioPath = audioPath
											+ selectedTempSurah.getSurahId()
											+ "/"
											+ reciter.getName() + "/";
									audioPath = audioPath.replaceAll(
											" ", "");
									File data = new File(audioPath);
									// deleteRecursively returns true whenever the folder existed,
									// so the success toast shows even if single files failed to
									// delete.
									if (deleteRecursively(data)) {
										Toast.makeText(
												QuranSurahListActivity.this,
												"Delete Surah Audio Sucessfully!",
												Toast.LENGTH_LONG)
												.show();
										// Translation rows are removed only after the audio. The
										// list restarts with CLEAR_TOP only when the database
										// reports the rows as deleted.
										boolean isTransDeleted = ayahDb
												.deleteAyahs(selectedTempSurah
														.getSurahId());
										if (isTransDeleted) {
											Intent i = new Intent(
													QuranSurahListActivity.this,
													QuranSurahListActivity.class);
											i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(i);
										}
									}
								} else {
									Toast.makeText(QuranSurahListActivity.this,
											"Audio Files not present",
											Toast.LENGTH_LONG).show();
								}

							}
						});
		builder.create().show();
	}

	/**
	 * Audio stage of the chain. basepath, URL index 4 plus the surah's audio link, is the
	 * translation source handed to downloadTranslation; the audio itself downloads from basePath.
	 */
	private void ensureAyahsDownloaded(final Surah surah, final int position) {
		String basepath = ApiUrl.getUrl(getApplicationContext(), 4)
				+ surah.getAudioLink();
		// Expected number of translation files: the ayah count for surahs 1 and 9, one more for
		// every other surah, as in isTranslationPresent. downloadTranslation recomputes the same
		// count, so the two must stay in step.
		int startIndex = surah.getSurahId() == 1 || surah.getSurahId() == 9 ? surah.getAyahCount() : surah
				.getAyahCount() + 1;
		// When the audio is already complete, the chain moves straight on to the translation
		// stage.
		if (!isSurahAudioPresent()) {
			System.out.println("ni mili yaraaaaaa");
			surahDownloader
					.setLoadingMessage("Please wait data for "
							+ surah.getNameEng()
							+ " downlaoding is in progress");
			surahDownloader.download(basePath, surah.getSurahId(),
					reciter.getName(), false, true, false, false, true,
					2);
			surahDownloader.setCallback(new FileDownloader.Callback() {
				@Override
				public void onSuccess() {
					// After the audio succeeds, the translation is checked, then the font; the
					// first one missing starts its stage, and when both exist the chain finishes
					// here.
					downloadMode = 0;
					if (!surahDownloader.isTransDataDownloaded(surah.getSurahId(),
							startIndex)) {
						downloadTranslation(surah, basepath, position);
					} else {
						if (!surahDownloader.isFontDownloaded(surah.getSurahId(),
								surah.getAyahCount())) {
							downloadSurahData(surah);
						} else {
							// A DownloadCompleteReceiver is registered for the same action string
							// that sendBroadcast uses just below, so that receiver gets the
							// completion broadcast.
							DownloadCompleteReceiver download = new DownloadCompleteReceiver(
									getApplicationContext());
							QuranSurahListActivity.this
									.registerReceiver(
											download.receiver,
											new IntentFilter(
													"com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
							Intent broadcastIntent = new Intent(
									"com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
							sendBroadcast(broadcastIntent);
							showNotification(reciter.getName() + " Audio",
									surah.getNameEng()
											+ " downloaded Successfully");
							if (surahDownloader.progressDialog.isShowing()) {
								surahDownloader.progressDialog.cancel();
							}
							// The surah is stored as current before the ayah list opens.
							bookmarks.saveCurrentSurah(surah);
							openAyahList("new");
						}
					}
				}

				@Override
				public void onError(String message) {
					showNetworkError(QuranSurahListActivity.this,
							"Network Connection Problem",
							"Problem with Internet Connection please Retry...");
					// The error path also sends the completion broadcast and a notification, then
					// closes the dialog, so the user is not left behind a spinning dialog.
					DownloadCompleteReceiver download = new DownloadCompleteReceiver(
							getApplicationContext());
					QuranSurahListActivity.this
							.registerReceiver(
									download.receiver,
									new IntentFilter(
											"com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
					Intent broadcastIntent = new Intent(
							"com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
					sendBroadcast(broadcastIntent);
					showNotification("Connection Error",
							surah.getNameEng() + " Intrupted while downloading");
					surahDownloader.progressDialog.cancel();
				}
			});
		} else {
			downloadTranslation(surah, basepath, position);
		}
	}

	/**
	 * Final stage: it downloads the surah's font files from URL index 6 plus the audio link. On
	 * success, or when the files are already present, it stores the current surah and opens the
	 * ayah list.
	 */
	private void downloadSurahData(final Surah surah) {
		String basepath = ApiUrl.getUrl(this, 6) + surah.getAudioLink();
		if (!surahDownloader.isFontDownloaded(surah.getSurahId(),
				surah.getAyahCount())) {
			surahDownloader
					.setLoadingMessage("Please wait data for "
							+ surah.getNameEng()
							+ " downlaoding is in progress");
			// Unlike the other stages, this calls downloadFont, which takes no reciter name, so
			// these files are the same for every reciter.
			surahDownloader.downloadFont(basepath, surah.getSurahId(), false, false,
					true, false, 2);
			surahDownloader.setCallback(new FileDownloader.Callback() {
				@Override
				public void onSuccess() {
					downloadMode = 0;
					DownloadCompleteReceiver download = new DownloadCompleteReceiver(
							getApplicationContext());
					QuranSurahListActivity.this
							.registerReceiver(
									download.receiver,
									new IntentFilter(
											"com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
					Intent broadcastIntent = new Intent(
							"com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
					sendBroadcast(broadcastIntent);
					showNotification(reciter.getName() + " Audio", surah
							.getNameEng() + " downloaded Successfully");
					if (surahDownloader.progressDialog.isShowing()) {
						surahDownloader.progressDialog.cancel();
					}
					bookmarks.saveCurrentSurah(surah);
					openAyahList("new");
				}

				@Override
				public void onError(String message) {
					showNetworkError(QuranSurahListActivity.this,
							"Network Connection Problem",
							"Problem with Internet Connection please Retry...");
					DownloadCompleteReceiver download = new DownloadCompleteReceiver(
							getApplicationContext());
					QuranSurahListActivity.this
							.registerReceiver(
									download.receiver,
									new IntentFilter(
											"com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
					Intent broadcastIntent = new Intent(
							"com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
					sendBroadcast(broadcastIntent);
					showNotification("Connection Error",
							surah.getNameEng() + " Intrupted while downloading");
					surahDownloader.progressDialog.cancel();
				}
			});
		} else {
			// Nothing left to download, so the chain ends here as if the font download had just
			// succeeded.
			if (surahDownloader.progressDialog.isShowing()) {
				surahDownloader.progressDialog.cancel();
			}
			bookmarks.saveCurrentSurah(surah);
			openAyahList("new");
			System.out.println("yaha ha");
		}
	}

	/**
	 * Translation stage: it downloads into the surah's translation data from the basepath given by
	 * ensureAyahsDownloaded, then passes control to downloadSurahData when the font is missing.
	 */
	private void downloadTranslation(final Surah surah, String basepath,
			final int position) {
		System.out.println("downloadtrans");
		// Same count rule as in ensureAyahsDownloaded: surahs 1 and 9 expect their ayah count of
		// files, others one more.
		int startIndex = surah.getSurahId() == 1 || surah.getSurahId() == 9 ? surah.getAyahCount() : surah
				.getAyahCount() + 1;
		if (!surahDownloader.isTransDataDownloaded(surah.getSurahId(), startIndex)) {

			surahDownloader
					.setLoadingMessage("Please wait data for "
							+ surah.getNameEng()
							+ " downlaoding is in progress");
			surahDownloader.download(basepath, surah.getSurahId(),
					reciter.getName(), true, false, true, false, true,
					2);
			surahDownloader.setCallback(new FileDownloader.Callback() {
				@Override
				public void onSuccess() {
					downloadMode = 0;
					if (!surahDownloader.isFontDownloaded(surah.getSurahId(),
							surah.getAyahCount())) {
						downloadSurahData(surah);
					} else {
						DownloadCompleteReceiver download = new DownloadCompleteReceiver(
								getApplicationContext());
						QuranSurahListActivity.this
								.registerReceiver(
										download.receiver,
										new IntentFilter(
												"com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
						Intent broadcastIntent = new Intent(
								"com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
						sendBroadcast(broadcastIntent);
						showNotification(reciter.getName() + " Audio", surah
								.getNameEng() + " downloaded Successfully");
						// Here the ayah list opens only if the progress dialog is still showing,
						// so a dialog closed during the download ends the chain without
						// navigation.
						if (surahDownloader.progressDialog.isShowing()) {
							surahDownloader.progressBar.setProgress(100);
							surahDownloader.progressDialog.cancel();
							bookmarks.saveCurrentSurah(surah);
							openAyahList("new");
						}
					}
				}

				@Override
				public void onError(String message) {
					showNetworkError(QuranSurahListActivity.this,
							"Network Connection Problem",
							"Problem with Internet Connection please Retry...");
					DownloadCompleteReceiver download = new DownloadCompleteReceiver(
							getApplicationContext());
					QuranSurahListActivity.this
							.registerReceiver(
									download.receiver,
									new IntentFilter(
											"com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
					Intent broadcastIntent = new Intent(
							"com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
					sendBroadcast(broadcastIntent);
					showNotification("Connection Error",
							surah.getNameEng() + " Intrupted while downloading");
					surahDownloader.progressDialog.cancel();
				}
			});
		} else {
			// Translation already complete, so control goes straight on to the font stage.
			downloadSurahData(surah);
		}
	}

	/**
	 * Unlike isTranslationPresent, surah 1 takes the extra file here: a surah of 7 ayahs with id 1
	 * needs 8 audio files but only 7 translation files.
	 */
	private boolean isSurahAudioPresent() {
		// Surah 9 expects its ayah count of audio files, every other surah one more; isDownloaded
		// counts the files in the surah's audio folder, so this must match what the download
		// unpacks.
		int startIndex = selectedSurah.getSurahId() == 9 ? selectedSurah
				.getAyahCount() : selectedSurah.getAyahCount() + 1;
		// basePath and reciter must already be set; basePath is set only in onSurahClick.
		if (surahDownloader.isDownloaded(basePath, selectedSurah.getSurahId(),
				reciter.getName(), startIndex)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isTranslationPresent() {
		// Surahs 1 and 9 expect their ayah count of translation files; all others one more. For
		// example, a surah of 7 ayahs is complete with 8 files.
		int startIndex = selectedSurah.getSurahId() == 1 || selectedSurah.getSurahId() == 9 ? selectedSurah
				.getAyahCount() : selectedSurah.getAyahCount() + 1;
		if (surahDownloader.isTransDataDownloaded(selectedSurah.getSurahId(),
				startIndex)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Created in registerPushReceiver during onCreate, registered with LocalBroadcastManager in
	 * onResume and removed in onPause; it only logs the two actions it receives.
	 */
	private BroadcastReceiver pushReceiver;

	/**
	 * Runs after a consent info update succeeds; the form shows only if the consent state requires
	 * it, and an error is logged without stopping the activity.
	 */
	private void loadAndShowConsentForm() {
		UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, error -> {
			if (error != null) {
				Log.w("TAG", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen hides the status bar; FLAG_SECURE stops screenshots and hides the window
		// content in the recent apps view.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate (R.layout.screen_surahlist, null, false);
		// The list layout is added at index 0 of the drawer layout, beneath the drawer, and must
		// be added before the findViewById calls below can find the ad views, the drop-down
		// container and the top bar.
		drawerLayout.addView(contentView, 0);
		// Asks for storage permission first; the consent flow starts here only when the permission
		// is already granted.
		requestStorageAndConsent();
		readingStateStore = new ReadingStateStore(this);
		bookmarks = new DataManager(this);
		readingStateStore.loadState();
		ayahDb = new QariDatabase(this);
		prefs2 = getSharedPreferences("mypref", MODE_PRIVATE);
		registerPushReceiver();
		PreferenceManager.getDefaultSharedPreferences(this);
		// The database must be open before any surah click queries or inserts ayahs.
		ayahDb.open();
		MyApp.loadAdmobInterstitial(this);
		MyApp.loadBannerAd(QuranSurahListActivity.this, (AdView) findViewById(R.id.adView),
				(LinearLayout) findViewById(R.id.banner_container));
		MyApp.loadMediumBannerAd(QuranSurahListActivity.this, (AdView) findViewById(R.id.adView2),
				(LinearLayout) findViewById(R.id.banner_container2));

		// The downloader, network client and reciter must exist before the first tap, since
		// onSurahClick uses all three.
		surahDownloader = new FileDownloader(this);
		ayahDownloader = new NetworkClient(this);
		reciter = bookmarks.getQari();
		dropDownContainer = (FrameLayout) findViewById(R.id.dropDown_frag_fram);
		TopBarFragment topbar = ((TopBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.topbar_frag));
		topbar.setListener(this);
		// Only an exact value of 4 shows the dialog; after "Rate" or "Never" the stored 5 keeps it
		// from showing again from here.
		int allowAdCount = prefs2.getInt("adlimit", 0);
		if (allowAdCount == 4) {
			showRateDialog();
		}

	}

	/**
	 * Non-cancelable dialog with three answers, each writing "adlimit" at once with commit: "Rate"
	 * and "Never" store 5, "Later" stores 0.
	 */
	public void showRateDialog() {
		AlertDialog.Builder rateDialog = new AlertDialog.Builder(
				QuranSurahListActivity.this);
		rateDialog.setTitle("Rate App");
		rateDialog
				.setMessage("\u0627\u06af\u0631 \u0622\u067e \u06a9\u0648 \u06c1\u0645\u0627\u0631\u06cc \u06cc\u06c1 \u06a9\u0627\u0648\u0634 \u067e\u0633\u0646\u062f \u0622\u0626\u06d2 \u062a\u0648 \u067e\u0644\u06d2 \u0633\u0679\u0648\u0631 \u067e\u0631 \u0627\u0633 \u0627\u06cc\u067e \u06a9\u0648 \u0631\u06cc\u0679 \u06a9\u0631 \u06a9\u06d2 \u0627\u067e\u0646\u06cc \u0631\u0627\u0626\u06d2 \u06a9\u0627 \u0627\u0638\u06c1\u0627\u0631 \u06a9\u0631\u06cc\u06ba\u060c \u0634\u06a9\u0631\u06cc\u06c1");
		rateDialog.setCancelable(false);

		rateDialog.setPositiveButton("Rate",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onRateUs();
						SharedPreferences.Editor editor = prefs2.edit();
						editor.putInt("adlimit", 5);
						editor.commit();
					}
				});
		rateDialog.setNeutralButton("Never",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = prefs2.edit();
						editor.putInt("adlimit", 5);
						editor.commit();
					}
				});

		rateDialog.setNegativeButton("Later",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = prefs2.edit();
						// Resetting to 0 lets the count climb back toward 4 before the dialog
						// returns.
						editor.putInt("adlimit", 0);
						editor.commit();
					}
				});

		AlertDialog rateAlert = rateDialog.create();
		rateAlert.show();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; only when the drawer is closed does it toggle the exit
		// panel.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			toggleBackPanel();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		bookmarks.hideLayout(dropDownContainer);
		// Unregistering once removes this receiver from both filters it was registered with in
		// onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				pushReceiver);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// One receiver is registered for two actions; onReceive tells them apart by the intent
		// action.
		LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
				new IntentFilter("registrationComplete"));
		LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
				new IntentFilter("pushNotification"));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBookmarkClick() {
		// The dialog opens only when at least one bookmark is saved; otherwise a toast explains
		// why nothing opens.
		if (!bookmarks.getBookmarks().isEmpty()) {
			new BookmarkDialog(this).show();
		} else {
			Toast.makeText(this, "Bookmark list is empty.", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onQariClick() {
		// After a reciter is picked it is saved and this activity restarts with CLEAR_TOP;
		// onCreate then runs again and reloads reciter, so later paths and checks use the new
		// name.
		final QariDialog dialog = new QariDialog(this, "notshow");
		dialog.setOnQariSelectedListener(new QariDialog.OnQariSelectedListener() {
			@Override
			public void onQariSelected(QariInfo qari) {
				dialog.cancel();
				dialog.dismiss();
				bookmarks.saveQari(qari);
				// change qari instantly here//
				Intent intent = new Intent(QuranSurahListActivity.this,
						QuranSurahListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		dialog.show();

	}

	/**
	 * Each press flips the exit panel between shown and hidden and reattaches the button
	 * listeners; "Exit" finishes this activity, "More" calls onMoreApps and "Cancel" hides the
	 * panel.
	 */
	private void toggleBackPanel() {
		final LinearLayout backpress_linear = (LinearLayout) findViewById(R.id.backpress_linear);
		backpress_linear.setClickable(true);
		if (backpress_linear.getVisibility() == LinearLayout.GONE) {
			backpress_linear.setVisibility(LinearLayout.VISIBLE);
		} else {
			backpress_linear.setVisibility(LinearLayout.GONE);
		}

		Button exit_btn = (Button) findViewById(R.id.exit_btn);
		Button more_btn = (Button) findViewById(R.id.more_btn);
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		exit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		more_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onMoreApps();
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				backpress_linear.setVisibility(LinearLayout.GONE);
			}
		});

	}

	@Override
	public void onGotoClick() {
		Toast.makeText(this, "Bookmark list is empty.",
				Toast.LENGTH_LONG).show();

	}

	@Override
	public void onMoreClick() {
		// The top bar's more button toggles the drawer open or closed.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			drawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	/**
	 * Saves the fetched ayahs and then continues the single-surah chain. The surah argument is not
	 * kept; doInBackground and onPostExecute use selectedSurah.
	 */
	private class SaveAyahsTask extends AsyncTask<String, Void, String> {
		ArrayList<Ayah> ayahs;
		int position;

		public SaveAyahsTask(ArrayList<Ayah> ayahs, Surah surah, int position) {
			this.ayahs = ayahs;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// Rows are inserted only while the dialog is open, but onPostExecute still moves on to
			// ensureAyahsDownloaded either way.
			if (surahDownloader.progressDialog.isShowing()) {
				ayahDb.insertAyahs(selectedSurah.getSurahId(), ayahs);
				surahDownloader.progressBar.setProgress(10);
			}
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the main thread, so the next stage starts its downloads and
			// dialogs from there.
			ensureAyahsDownloaded(selectedSurah, position);

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

	}

	/**
	 * Every call posts with id 0, so each notification replaces the one before it. Tapping it
	 * reopens this activity with CLEAR_TOP and SINGLE_TOP, which reuses an existing instance on
	 * top rather than creating another; the notification clears itself when tapped and vibrates by
	 * default.
	 */
	public  void showNotification(String title, String text) {
		long time = System.currentTimeMillis();
		Notification n;

		// Invoking the default notification service
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, QuranSurahListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon (R.drawable.appicon)
				.setContentTitle(title)
				.setWhen(time)
				.setContentText(text)
				.setContentIntent(contentIntent);

		n = builder.getNotification();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults |= Notification.DEFAULT_VIBRATE;
		mNotificationManager.notify(0, n);

	}

	/**
	 * "Setting" opens this app's system details page, where the user can turn on storage
	 * permission; "Cancel" only closes the dialog.
	 */
	public void showPermissionDialog()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(this,
						android.R.style.Theme_Holo_Light_Dialog));
		alertDialogBuilder.setTitle("Permission Required");
		alertDialogBuilder.setMessage("You must have to allow this permission to download Audios. To Allow this Permission press Setting Button then Permissions and then Turn on Storage Permission.");

		alertDialogBuilder.setPositiveButton("Setting",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
						// Open Setting Activity
						Intent intent = new Intent(
								android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.parse("package:" + getPackageName()));
						startActivity(intent);
					}
				});
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
						arg0.dismiss();
					}
				});
		alertDialogBuilder.show();

	}

	/**
	 * Below API 23 nothing happens. On 23 and above, a missing storage permission is requested
	 * with request code 45; when it is already granted, the consent info is refreshed and the
	 * consent form may follow.
	 */
	public void requestStorageAndConsent() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 45);
			} else {
				ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
				builder.setTagForUnderAgeOfConsent(false);
				ConsentRequestParameters request = builder.build();
				consentInformation = UserMessagingPlatform.getConsentInformation(QuranSurahListActivity.this);
				// A successful update calls loadAndShowConsentForm; a failed update is only
				// logged.
				consentInformation.requestConsentInfoUpdate(QuranSurahListActivity.this, request, () -> loadAndShowConsentForm(),error -> {
					Log.w("TAG", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
				} );
			}
		}
	}

	@Override
	public void onSettings() {
		Intent i=new Intent(QuranSurahListActivity.this,SettingActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * Without storage permission only the permission dialog shows. With it, selectedSurah and
	 * basePath are set first, because the presence checks below read them.
	 */
	@Override
	public void onSurahClick(Surah surah, int position) {

		int perm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (perm== PackageManager.PERMISSION_GRANTED) {
			this.selectedSurah = surah;
			basePath = ApiUrl.getUrl(this.getApplicationContext(), 3)
					+ reciter.getLink() + "/" + surah.getAudioLink();
			// All four must hold, including stored ayah rows, to skip downloading; if any fails
			// and the device is online, the download choice appears.
			if (surahDownloader.isFontDownloaded(surah.getSurahId(),
					surah.getAyahCount())
					&& isSurahAudioPresent() && isTranslationPresent()
					&& !ayahDb.getAyahs(surah.getSurahId()).isEmpty()) {
				bookmarks.saveCurrentSurah(surah);
				openAyahList("new");
			} else {
				if (isOnline()) {
					showDownloadChoice(surah, position);
				} else {
					showNetworkError(
							QuranSurahListActivity.this,
							"Network Connection Problem",
							"Problem with Internet Connection please Retry...");
				}
			}
		} else {
			showPermissionDialog();
		}

	}

	/**
	 * The first item, this surah, is preselected, which matches fullQuranSelected starting as
	 * false.
	 */
	private void showDownloadChoice(final Surah surah, final int position) {

		final CharSequence[] items = { "Download this Surah","Download Full Quran " };
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(this,
						android.R.style.Theme_Holo_Light_Dialog));
		alertDialogBuilder.setTitle("Download Required");

		alertDialogBuilder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					fullQuranSelected = false;
				}
				if (item == 1) {
					fullQuranSelected = true;
				}
			}
		});

		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
                        if (fullQuranSelected) {
                            // Handle full Quran download
                            downloadMode = 1;
                            surahAdapter = new SurahDownloader(QuranSurahListActivity.this);
                             surahAdapter.startDownload(surah);
                        }
						else if(fullQuranSelected==false){
							// Handle single Surah download
							downloadMode = 2;
							// The single-surah path shows the shared progress dialog before any
							// stage runs; later stages close it, and fetchAyahs and SaveAyahsTask
							// check it to decide whether to go on.
							surahDownloader.setLoadingMessage("Please wait data for "
									+ surah.getNameEng()
									+ " downlaoding is in progress");
							surahDownloader.showProgressDialog(surahDownloader.loadingMessage,
									true, 2);
							// Without stored rows the chain starts at fetchAyahs; with them it
							// skips to the audio stage.
							if (ayahDb.getAyahs(surah.getSurahId()).isEmpty()) {
								System.out.println("loadayath");
								fetchAyahs(surah, position);
							} else {
								System.out.println("loadayath false");
								ensureAyahsDownloaded(surah, position);
							}
						}
						// Reset so the next dialog starts from the single-surah choice.
						fullQuranSelected=false;
					}
				});

		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
						arg0.dismiss();
					}
				});
		alertDialogBuilder.show();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline, the same as a network that is present but not
		// connected.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	public void onSurahLongClick(Surah surah, int position) {

		selectedSurah = surah;
		confirmDeleteAudio(QuranSurahListActivity.this, selectedSurah);

	}

	/**
	 * Error dialog used by every failure path; "Retry" does not repeat the request but opens the
	 * Wi-Fi settings screen.
	 */
	public void showNetworkError(Context context, String titleMessage,
								 String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(this,
						android.R.style.Theme_Holo_Light_Dialog));
		alertDialogBuilder.setTitle(titleMessage);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();

				// Open Wi-Fi settings
				Intent intent = new Intent(
						android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});
		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.cancel();
				arg0.dismiss();
			}
		});
		alertDialogBuilder.show();

	}
	/**
	 * Depth-first delete: files and subfolders go first, then the folder itself. The result is
	 * true whenever the path existed, whatever the single delete calls returned, and false only
	 * when it did not exist.
	 */
	public boolean deleteRecursively(File file) {
		if (file.exists()) {
			File[] fileandPath = file.listFiles();
			int i = 0;
			while (i < fileandPath.length) {
				if (fileandPath[i].isDirectory()) {
					deleteRecursively(fileandPath[i]);
				} else {
					fileandPath[i].delete();
				}
				i++;
			}
			file.delete();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only builds the receiver; onResume registers it and onPause removes it.
	 */
	public void registerPushReceiver() {

		pushReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals("registrationComplete")) {

					System.out.println("DEVCHECKregistration complete");
				} else if (intent.getAction().equals("pushNotification")) {

					System.out.println("DEVCHECKmessage comes");
				}
			}
		};
	}



}
