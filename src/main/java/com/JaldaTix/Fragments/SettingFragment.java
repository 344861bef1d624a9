/*
 * Settings screen. onCreate loads an AppSettings object through DataManager and opens QariDatabase.
 * onCreateView then binds the views, registers the listeners and copies stored values into widgets.
 * After that, every checkbox and dialog callback changes that same in-memory object. Nothing is
 * stored per change: onPause calls saveSettings, which hands the whole object to DataManager in
 * one write. A separate path lets the user pick a qari and, after confirming, delete matching
 * folders from the download folder.
 */
package com.JaldaTix.Fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.dialog.ColorDialog;
import app.dialog.FontSizeDialog;
import app.dialog.QariDialog;
import app.data.DataManager;
import app.download.FileDownloader;

import app.model.AppSettings;
import app.model.ColorItem;
import app.model.FontSizeItem;
import app.model.QariInfo;
import app.db.QariDatabase;

import com.JaldaTix.AlQuranUrdu.QuranSurahListActivity;
import com.JaldaTix.AlQuranUrdu.R;

import java.io.File;

public class SettingFragment extends Fragment implements View.OnClickListener {

	private CheckBox transliterationCheck, translationCheck,
			translationAudioCheck, arabicReverseCheck;
	private View transFontSizeButton, transFontColorButton,
			transliterationFontSizeButton, transliterationFontColorButton,
			arabicFontSizeButton, arabicFontColorButton, selectQariButton,
			removeAudioButton;
	private TextView transFontSizeText, transFontColorText,
			transliterationFontSizeText, transliterationFontColorText,
			arabicFontSizeText, arabicFontColorText, selectedQariText,
			translationStatusText, transliterationStatusText,
			audioStatusText, arabicReverseText;
	/**
	 * The single settings instance read in onCreate. Every listener here mutates it, and its
	 * changes reach storage only when saveSettings runs.
	 */
	private AppSettings settings;
	private DataManager quranData;
	private QariDatabase database;
	/**
	 * Qari name with its spaces removed. The remove-audio callback sets it just before calling
	 * deleteAudio.
	 */
	String selectedQariName;
	/**
	 * Rebuilt each time a delete is confirmed, from the app's external files directory plus the
	 * .AlQuranISnew download folder, with spaces stripped.
	 */
	private String cacheAudioPath;
	/**
	 * Shows a non-cancelable confirmation for one qari. sname is the space-free name searched for
	 * on disk, and qariDisplayName is the display name used in the title. Deletion is wired to
	 * the negative button labelled Delete; the positive button labelled Cancel only closes the
	 * dialog.
	 */
	@SuppressLint("InlinedApi")
	private void deleteAudio(final String sname, final String qariDisplayName) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(),
						android.R.style.Theme_Holo_Light_Dialog));

		alertDialogBuilder.setTitle("Delete Audio of " + qariDisplayName);
		alertDialogBuilder.setIcon(R.drawable.appicon);
		alertDialogBuilder
				.setMessage("Do you want to delete this audio?")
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
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								dialog.cancel();
								// Both branches compute the same download path, so the storage
								// state does not change which folder is scanned.
								if (isExternalStorageMounted())
								{
									cacheAudioPath = getActivity()
										.getExternalFilesDir(null).getAbsolutePath()+ "/.AlQuranISnew/";
								cacheAudioPath = cacheAudioPath.replaceAll(" ",
										"");
								}
								else
								{
								cacheAudioPath = getActivity()
										.getExternalFilesDir(null).getAbsolutePath()+ "/.AlQuranISnew/";
								cacheAudioPath = cacheAudioPath.replaceAll(" ",
										"");
								}
								File dir = new File(cacheAudioPath);
								// deleteRecursive returns true whenever the folder existed, so the
								// toast shows even if no entry matched sname. A missing folder
								// shows nothing.
								if (deleteRecursive(dir, sname)) {
									Toast.makeText(getActivity(), "Succesfully remove audio files ", Toast.LENGTH_LONG).show();
								}

							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * True only when the state string equals MEDIA_MOUNTED. Other states, such as read-only, give
	 * false.
	 */
	private boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}


	/**
	 * Fills every widget field from the inflated layout. It must run before setupClickListeners,
	 * loadSettings and the checkbox listener setups, which all dereference these fields.
	 */
	private void bindViews(View v) {
		translationCheck = (CheckBox) v.findViewById(R.id.translation_check);
		transliterationCheck = (CheckBox) v
				.findViewById(R.id.translitration_check);
		selectQariButton = v.findViewById(R.id.select_qari_btn);
		selectedQariText = (TextView) v
				.findViewById(R.id.selected_qariNametext);
		translationAudioCheck = (CheckBox) v.findViewById(R.id.trans_checkbox);
		arabicReverseCheck = (CheckBox) v
				.findViewById(R.id.arabic_fontrev_check);
		transFontSizeButton = v.findViewById(R.id.trans_font_size_button);
		transFontColorButton = v.findViewById(R.id.trans_font_color_btn);
		transliterationFontSizeButton = v
				.findViewById(R.id.transliteration_font_size_btn);
		transliterationFontColorButton = v
				.findViewById(R.id.transliteration_font_color_btn);
		arabicFontSizeButton = v.findViewById(R.id.arabic_font_size_btn);
		arabicFontColorButton = v.findViewById(R.id.arabic_font_color_btn);
		removeAudioButton = v.findViewById(R.id.remove_audio);
		transFontSizeText = (TextView) v.findViewById(R.id.trans_fontsizeText);
		transFontColorText = (TextView) v
				.findViewById(R.id.trans_fontcolorText);
		transliterationFontSizeText = (TextView) v
				.findViewById(R.id.transliteration_fontsizeText);
		transliterationFontColorText = (TextView) v
				.findViewById(R.id.transliteration_fontColorText);
		arabicFontSizeText = (TextView) v.findViewById(R.id.arabic_fontsizeText);
		arabicFontColorText = (TextView) v
				.findViewById(R.id.arabic_fontcolorText);

		translationStatusText = (TextView) v.findViewById(R.id.translation_status_text);
		transliterationStatusText = (TextView) v.findViewById(R.id.transliteration_status_text);
		audioStatusText = (TextView) v.findViewById(R.id.audio_status_text);
		arabicReverseText = (TextView) v.findViewById(R.id.arabic_fontReverseText);
}

	private void initData() {

	}

	/**
	 * Writes the whole settings object through DataManager in one call. The individual setters
	 * used elsewhere only change memory.
	 */
	public void saveSettings() {
		quranData.saveSettings(settings);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onPause() {
		// The superclass step runs first, then every change made on this screen is written in one
		// save.
		super.onPause();
		saveSettings();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		database.close();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadSettings, called from onCreateView, reads settings and quranData, so both must be set
		// here before onCreateView runs.
		quranData = new DataManager(getActivity());
		settings = quranData.getSettings();
		new FileDownloader(getActivity());
		database = new QariDatabase(getActivity());
		database.open();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// bindViews must come first. loadSettings sets the checkboxes before their change
		// listeners are attached, so restoring stored values does not fire them and rewrite
		// settings.
		View v = inflater.inflate(R.layout.frag_setting, container, false);
		bindViews(v);
		setupClickListeners();
		loadSettings();
		setupTranslationAudioListener();
		setupArabicReverseListener();
		setupTranslationListener();
		setupTransliterationListener();
		return v;
	}

	/**
	 * Each toggle updates the status label and the matching flag in settings, using the same texts
	 * loadSettings writes at start.
	 */
	private void setupTransliterationListener() {
		transliterationCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						transliterationStatusText.setText(isChecked ? "Transliteration ON" : "Transliteration OFF");
						settings.setTranslitrationCheck(isChecked);
					}
				});
	}

	private void setupTranslationListener() {
		translationCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						translationStatusText.setText(isChecked ? "Translation ON" : "Translation OFF");
						settings.setTranslationCheck(isChecked);

					}
				});
	}


	/**
	 * The label runs opposite to the flag: when checked it asks the user to turn the option off,
	 * and when unchecked to turn it on, as in loadSettings.
	 */
	private void setupArabicReverseListener() {
		arabicReverseCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						arabicReverseText.setText(isChecked ? "Having Problem with Arabic text,Please OFF this option" : "Having Problem with Arabic text,Please ON  this option");
						settings.setArabicReverse(isChecked);
					}
				});
	}

	private void setupTranslationAudioListener() {
		translationAudioCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						audioStatusText.setText(isChecked ? "Translation Audio ON" : "Translation Audio OFF");
						settings.setTransAudioEnabled(isChecked);

					}
				});
	}

	/**
	 * All eight buttons share this fragment's onClick, which tells them apart by reference
	 * comparison.
	 */
	private void setupClickListeners() {
		selectQariButton.setOnClickListener(this);
		transFontSizeButton.setOnClickListener(this);
		transFontColorButton.setOnClickListener(this);
		transliterationFontSizeButton.setOnClickListener(this);
		transliterationFontColorButton.setOnClickListener(this);
		arabicFontSizeButton.setOnClickListener(this);
		arabicFontColorButton.setOnClickListener(this);
		removeAudioButton.setOnClickListener(this);
	}

	/**
	 * Copies the stored values into the widgets. Font sizes are ints shown through
	 * Integer.toString, and colour labels show the stored colour name rather than the colour
	 * value. Status labels are set directly because the checkbox listeners are not attached yet.
	 */
	private void loadSettings() {

		translationCheck.setChecked(settings.isTranslationCheck());
		transliterationCheck.setChecked(settings.isTranslitrationCheck());

		// getName is called on the result directly, so this relies on DataManager returning a
		// qari.
		QariInfo selectedQari = quranData.getQari();
		selectedQariText.setText(selectedQari.getName());

		translationAudioCheck.setChecked(settings.getTransAudioEnabled());
		arabicReverseCheck.setChecked(settings.isArabicReverse());

		transFontSizeText.setText(Integer.toString(settings
				.getTransFontSize()));
		transFontColorText.setText(settings.getTransFontColorName());
		transliterationFontSizeText.setText(Integer.toString(settings
				.getTranslitFontSize()));
		transliterationFontColorText.setText(settings
				.getTranslitFontColorName());
		arabicFontSizeText.setText(Integer.toString(settings
				.getArabicFontSize()));
		arabicFontColorText.setText(settings.getArabicFontColorName());

		translationStatusText.setText(!settings.isTranslationCheck() ? "Translation OFF" : "Translation ON");
		transliterationStatusText.setText(!settings.isTranslitrationCheck() ? "Transliteration OFF" : "Transliteration ON");
		audioStatusText.setText(settings.getTransAudioEnabled() ? "Translation Audio ON" : "Translation Audio OFF");
		arabicReverseText.setText(settings.isArabicReverse() ? "Having Problem with Arabic text,Please OFF this option" : "Having Problem with Arabic text,Please ON  this option");
	}

	/**
	 * Builds the dialog for the clicked view, attaches a callback that updates settings and the
	 * matching label, and shows it once at the end. Any other view returns early, so dlg is never
	 * shown while null.
	 */
	@Override
	public void onClick(View v) {
		Dialog dlg = null;
		if (v == removeAudioButton) {
			// The remove-audio path opens QariDialog in "show" mode. The callback strips spaces
			// from the chosen name to get the folder name, so "Abc Def" becomes "AbcDef", and
			// passes both forms to deleteAudio.
			dlg = new QariDialog(getActivity(), "show");
			QariDialog qariDialog = (QariDialog) dlg;
			qariDialog
					.setOnQariSelectedListener(new QariDialog.OnQariSelectedListener() {
						public void onQariSelected(QariInfo qariInfo) {
							selectedQariName = qariInfo.getName();
							String qariName = selectedQariName;
							selectedQariName = qariName.replaceAll(
									" ", "");
							deleteAudio(selectedQariName,
									qariName);

						}
					});
		} else if (v == selectQariButton) {
			// Choosing a qari saves it and updates the label. It then starts
			// QuranSurahListActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes activities
			// stacked above an existing instance of it.
			dlg = new QariDialog(getActivity(), "notshow");
			QariDialog qariDialog = (QariDialog) dlg;
			qariDialog
					.setOnQariSelectedListener(new QariDialog.OnQariSelectedListener() {
						public void onQariSelected(QariInfo qariInfo) {
							qariDialog.cancel();
							qariDialog.dismiss();
							quranData.saveQari(qariInfo);
							selectedQariText.setText(qariInfo.getName());
							Intent navigate = new Intent(getActivity(),
									QuranSurahListActivity.class);
							navigate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							getActivity().startActivity(navigate);

						}
					});
		} else if (v == transFontSizeButton) {
			// Font size dialogs store the chosen int in settings and echo it as text.
			dlg = new FontSizeDialog(getActivity());
			((FontSizeDialog) dlg)
					.setListener(new FontSizeDialog.OnFontSizeSelectedListener() {
						public void onSizeSelected(FontSizeItem item) {
							transFontSizeText.setText(Integer.toString(item
									.getSize()));
							settings.setTransFontSize(item.getSize());
						}
					});
		} else if (v == transFontColorButton) {
			// Colour dialogs store both the colour value and its name. loadSettings shows only the
			// name, so the two setters must stay paired.
			dlg = new ColorDialog(getActivity());
			((ColorDialog) dlg)
					.setListener(new ColorDialog.OnColorSelectedListener() {
						public void onColorSelected(ColorItem item) {
							transFontColorText.setText(item.getName());
							settings.setTransFontColor(item.getColor());
							settings.setTransFontColorName(item.getName());
						}
					});
		} else if (v == transliterationFontSizeButton) {
			dlg = new FontSizeDialog(getActivity());
			((FontSizeDialog) dlg)
					.setListener(new FontSizeDialog.OnFontSizeSelectedListener() {
						public void onSizeSelected(FontSizeItem item) {
							transliterationFontSizeText.setText(Integer
									.toString(item.getSize()));
							settings.setTranslitFontSize(item.getSize());

						}
					});

		} else if (v == transliterationFontColorButton) {
			dlg = new ColorDialog(getActivity());
			((ColorDialog) dlg)
					.setListener(new ColorDialog.OnColorSelectedListener() {
						public void onColorSelected(ColorItem item) {
							transliterationFontColorText.setText(item.getName());
							settings.setTranslitFontColor(
									item.getColor());
							settings.setTranslitFontColorName(item.getName());
						}
					});

		} else if (v == arabicFontSizeButton) {
			dlg = new FontSizeDialog(getActivity());
			((FontSizeDialog) dlg)
					.setListener(new FontSizeDialog.OnFontSizeSelectedListener() {
						public void onSizeSelected(FontSizeItem item) {
							arabicFontSizeText.setText(Integer.toString(item
									.getSize()));
							settings.setArabicFontSize(item.getSize());
						}
					});

		} else if (v == arabicFontColorButton) {
			dlg = new ColorDialog(getActivity());
			((ColorDialog) dlg)
					.setListener(new ColorDialog.OnColorSelectedListener() {
						public void onColorSelected(ColorItem item) {
							arabicFontColorText.setText(item.getName());
							settings.setArabicFontColor(item
									.getColor());
							settings.setArabicFontColorName(item.getName());
						}
					});
		} else {
			return;
		}
		dlg.show();
	}

	// Deletes, inside the subfolders of the directory, the entries named sname, and the plain files
	// of a folder that is itself named sname
	public boolean deleteRecursive(File fileOrDirectory,String sname) {
		// flag becomes false only when the starting path does not exist, so a run that deletes
		// nothing still returns true.
		boolean flag = true;

		if (fileOrDirectory.exists()) {

			// Only two levels are scanned per call. The recursive call on a matched entry deletes
			// that entry's own plain files and its sub-entries also named sname, then tries to
			// delete the entry itself.
			File[] filelist = fileOrDirectory.listFiles();
			for (int i = 0; i < filelist.length; i++) {
				if (filelist[i].isDirectory()) {
					File[] subfidelist = filelist[i].listFiles();
					for (int j = 0; j < subfidelist.length; j++) {
						if (subfidelist[j].getName().equals(sname)) {
							deleteRecursive(subfidelist[j],sname);
						}
					}
				} else if (fileOrDirectory.getName().equals(sname)) {
					// Plain files are deleted only inside a folder named sname, the qari's own.
					filelist[i].delete();

				}
			}
			// File.delete removes a directory only when it is empty, so this succeeds only when
			// every child was removed. Its result is not checked.
			fileOrDirectory.delete();
		} else{
			flag = false;
		}
		return flag;
	}

}
