/*
 * Shows the qari list from the local database in a dialog and reports a tapped qari to a listener.
 * In "Select Qari" mode it also records the choice under "Qariname" in "My_Data", and the adapter
 * reads that to highlight the chosen row. In "show" mode a footer row opens a confirm dialog that
 * deletes the translation audio folder. The update button fetches a new list, parses it, saves it
 * to preferences and the database, and rebinds the list view.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.JaldaTix.AlQuranUrdu.R;

import dmax.dialog.SpotsDialog;

import app.data.DataManager;

import app.model.QariInfo;
import app.network.ApiUrl;
import app.network.NetworkClient;
import app.db.QariDatabase;

import java.io.File;
import java.util.ArrayList;

public class QariDialog extends Dialog implements AdapterView.OnItemClickListener {

	private QariDatabase qariDatabase;
	private TextView titleView;
	private ListView qariListView;
	private QariAdapter adapter;
	/**
	 * The "My_Data" file whose "Qariname" entry decides which row is highlighted.
	 */
	private SharedPreferences prefs;
	private String prefsName,audioPath;
	private NetworkClient qariFetcher;
	private Button updateButton;
	private DataManager dataManager;

	private OnQariSelectedListener qariSelectedListener;
	/**
	 * Must stay the same list the adapter shows, because click positions index into it.
	 */
	private ArrayList<QariInfo> qariList;

	Context context;
	
	/**
	 * A type of "show" (any case) gives delete mode with the footer row; any other value gives
	 * selection mode.
	 */
	public QariDialog(Context context, String type) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qarilist_dialog_layout);

		qariDatabase = new QariDatabase(context);
		prefsName = "My_Data";
		qariFetcher = new NetworkClient(context);
		
		this.context = context;

		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		dataManager = new DataManager(context);

		titleView = (TextView) findViewById(R.id.qariDialog_title);
		qariListView = (ListView) findViewById(R.id.qariDialog_listview);
		updateButton = (Button) findViewById(R.id.updateqarilist);
		if(type.equalsIgnoreCase("show")) {
			titleView.setText("Delete Audio");
			// the extra footer row opens the delete dialog when clicked
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.qaridialog_list_row,null);
			qariListView.addFooterView(view);

		}else{
			titleView.setText("Select Qari");
		}
		qariList = qariDatabase.getQaris();
		adapter = new QariAdapter(context, qariList);

		qariListView.setAdapter(adapter);
		qariListView.setOnItemClickListener(this);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateQariList();
			}
		});
	}

	/**
	 * The positive button is labelled Cancel and the negative one is labelled Delete, so deletion
	 * runs from the negative callback.
	 */
	@SuppressLint("InlinedApi")
	private void showDeleteDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("Delete translation");
		dialog.setIcon(R.drawable.appicon);
		dialog.setMessage("Do you want to delete this translation audio?").setCancelable(false)
				.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
				}).setNegativeButton("Delete", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				dialog.cancel();
				// Both branches build the same download path, so the storage state does not change
				// which folder is removed.
				if (isStorageMounted()) {
					audioPath = new StringBuilder().append(context.getExternalFilesDir(null).
							getAbsolutePath()).append("/.AlQuranISnew//UTransData/").toString();
				} else {
					audioPath = new StringBuilder().append(context.getExternalFilesDir(null).
							getAbsolutePath()).append("/.AlQuranISnew//UTransData/").toString();
				}
				// Spaces are stripped from the whole path, including the files directory part.
				audioPath = audioPath.replaceAll(" ","");
				File file = new File(audioPath);
				deleteRecursive(file);
				Toast.makeText(context,"Audio deleted successfully",Toast.LENGTH_LONG).show();
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
	}

	private boolean isStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Shows a non-cancellable progress dialog while the list downloads. On success it saves the
	 * parsed list to preferences, replaces the database rows only when the list is non-empty, and
	 * rebinds the adapter. A parse failure or a network error closes the progress dialog and
	 * leaves the shown list as it was.
	 */
	public void updateQariList() {
		SpotsDialog.Builder builder = new SpotsDialog.Builder();
		builder.setContext(context);
		builder.setMessage("Please wait, Updating Qari List");
		builder.setCancelable(false);
		final AlertDialog progress = builder.build();
		progress.show();
		qariFetcher.setShowProgress(false);
		qariFetcher.get(ApiUrl.getUrl(context, 5));
		qariFetcher.setCallback(new NetworkClient.FetchCallback() {

			@Override
			public void onSuccess(String source) {
				ArrayList<QariInfo> newQariList = dataManager.parseQaris(source);
				if (newQariList == null) {
					progress.cancel();
					return;
				}
				dataManager.saveQaris(newQariList);
				if(!newQariList.isEmpty()) {
					qariDatabase.clearQaris();
					qariDatabase.insertQaris(newQariList);
				}
				qariList = newQariList;
				adapter = new QariAdapter(context, newQariList);
				qariListView.setAdapter(adapter);
				progress.cancel();
			}

			@Override
			public void onError(String msg) {
				qariDatabase.getQaris();
				progress.cancel();
			}
		});

	}

	/**
	 * Deletes children before their parent, since a directory must be empty to be deleted. Returns
	 * false only when the path does not exist.
	 */
	public boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.exists()) {
			for (File child : fileOrDirectory.listFiles()) {
				if (child.isDirectory())
					deleteRecursive(child);
				else
					child.delete();
			}
			fileOrDirectory.delete();
			return true;
		}else {
			return false;
		}
	}

	public void setOnQariSelectedListener(OnQariSelectedListener listener) {
		this.qariSelectedListener = listener;
	}

	/**
	 * Does nothing without a listener, and that includes footer taps. With 3 qaris, positions 0 to
	 * 2 select, and position 3 is the footer in delete mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if (qariSelectedListener != null) {
			if(qariList.size() -1 >= position) {
				qariSelectedListener.onQariSelected(qariList.get(position));
				// Only selection mode stores the choice; apply writes it in the background.
				if (titleView.getText().equals("Select Qari")) {
					SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("Qariname", qariList.get(position).getName());
					editor.apply();
				}
			}
			else{
				// a position past the list is the footer row
				showDeleteDialog();
			}
		}
	}

	/**
	 * Holds its own reference to the list it was built with, so a new list needs a new adapter.
	 */
	private class QariAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<QariInfo> qariList;
		private Context context;

		public QariAdapter(Context context, ArrayList<QariInfo> qariList) {
			this.context = context;
			this.qariList = qariList;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public QariInfo getItem(int i) {
			return qariList.get(i);
		}

		@Override
		public int getCount() {
			return qariList.size();
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Rows are recycled through the holder, so both branches set every color; otherwise a
		 * reused row would keep the previous row's highlight.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QariInfo qari = getItem(position);
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.qaridialog_list_row,
						null);

				holder.nameView = (TextView) convertView.findViewById(
						R.id.qaridialog_qariName);
				holder.nameBackground = (LinearLayout) convertView.findViewById(
						R.id.qariname_back);
				holder.backendLayout = (LinearLayout) convertView.findViewById(
						R.id.backend);

				holder.purchaseButton = (Button) convertView.findViewById(
						R.id.qaridialog_purchasebtn);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameView.setText(qari.getName());

			// The purchase button is hidden on every row.
			holder.purchaseButton.setVisibility(View.GONE);

			// highlight the currently selected qari
			if (holder.nameView.getText().equals(prefs.getString("Qariname","Saad Al-Ghamdi"))) {

				holder.nameView.setTextColor(Color.parseColor("#ffffff"));
				holder.nameBackground.setBackgroundColor(Color.parseColor("#ff00243b"));
				holder.backendLayout.setBackgroundColor(Color.parseColor("#4b8af2"));
			} else {
				holder.nameBackground.setBackgroundColor(Color.parseColor("#ffffff"));
				holder.backendLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				holder.nameView.setTextColor(Color.parseColor("#000000"));
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's views so recycled rows skip findViewById.
	 */
	private class ViewHolder {

		public TextView nameView;
		public Button purchaseButton;
		public LinearLayout nameBackground,backendLayout;
	}

	public interface OnQariSelectedListener {
		public void onQariSelected(QariInfo qari);
	}
}
