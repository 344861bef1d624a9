/*
 * Shows the surah list from QariDatabase in a ListView and passes item clicks to the host
 * activity. The host must implement both listener interfaces, because onAttach casts it.
 * DataManager keeps the list position: onCreate reads it as the initial selection, each click or
 * long click stores the new one, and onResume reads it again to restore the scroll. onStart builds
 * the adapter, and each long click rebuilds it.
 */
package com.JaldaTix.Fragments;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.data.DataManager;
import app.ui.adapter.SurahListAdapter;

import app.model.Surah;
import app.db.QariDatabase;

import com.JaldaTix.AlQuranUrdu.R;

import java.util.ArrayList;

public class SurahlistFragment extends Fragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private SurahClickListener surahClickListener;
	private SurahLongClickListener surahLongClickListener;
	private ListView surahListView;
	private ArrayList<Surah> surahs;
	private SurahListAdapter surahAdapter;
	private int selectedPosition;
	private int savedPosition;
	private DataManager readingState;
	QariDatabase database;
	TypedArray arabicImages;

	private void bindViews(View view) {
		surahListView = (ListView) view.findViewById(R.id.surah_listview);
		// The typed array of surah images is handed to the adapter alongside the surah list.
		arabicImages = getResources().obtainTypedArray(R.array.surah_arabic_images);

	}

	private void setupAdapter() {
		surahAdapter = new SurahListAdapter(getActivity(), surahs,arabicImages);
		surahListView.setAdapter(surahAdapter);

		// INVALID_POSITION means no saved position. Otherwise the list jumps to the saved row and
		// takes focus.
		if (savedPosition != ListView.INVALID_POSITION) {
			surahListView.setSelection(savedPosition);
			surahListView.requestFocus();
		}

		surahListView.setOnItemClickListener(this);
		surahListView.setOnItemLongClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		setupAdapter();
	}

	@Override
	public void onResume() {

		super.onResume();

		selectedPosition = readingState.getSurahPosition();
		if (selectedPosition != ListView.INVALID_POSITION) {
			surahListView.setSelection(selectedPosition);
			surahListView.requestFocus();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the activity lacks either interface, so the
		// listeners are null only before this runs.
		surahClickListener = (SurahClickListener) activity;
		surahLongClickListener = (SurahLongClickListener) activity;
	}

	/**
	 * Surah ListItem click listener
	 */

	public interface SurahClickListener {
		void onSurahClick(Surah item, int position);
	}

	public interface SurahLongClickListener {
		void onSurahLongClick(Surah item, int position);
	}

	/**
	 * Listview item click handler
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (surahClickListener != null) {
			readingState.saveSurahPosition(position);

			// position indexes surahs directly, which assumes the adapter's rows match surahs one
			// for one.
			Surah item = surahs.get(position);
			surahClickListener.onSurahClick(item, position);
		}

	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (surahLongClickListener != null) {

			readingState.saveSurahPosition(position);
			savedPosition = position;
			Surah item = surahs.get(position);
			surahLongClickListener.onSurahLongClick(item, position);
			// Rebuilding the adapter resets the list to savedPosition, the position just stored.
			setupAdapter();
		}
		/*
		 * prevent simple click listener
		 */
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readingState = new DataManager(getActivity());
		database = new QariDatabase(getActivity());
		// surahs and savedPosition are loaded here because setupAdapter reads both.
		surahs = database.getSurahs();
		savedPosition = readingState.getSurahPosition();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_surahlist, container, false);
		bindViews(view);
		return view;
	}
}
