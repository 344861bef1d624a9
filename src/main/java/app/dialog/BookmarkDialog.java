/*
 * Shows the saved bookmarks in a list, opens a tapped one in AyathListActivity, and lets each
 * row's delete icon remove its bookmark after a confirmation. The constructor loads the list from
 * DataManager, opens QariDatabase and binds BookmarkAdapter to that same list. Deleting from the
 * list and notifying the adapter therefore refreshes the rows. On a row click, the surah's ayahs
 * are looked up locally. If they are found, the surah is saved as current and the activity starts
 * at once; otherwise fetchAyah downloads and stores them first. The database is closed again in
 * onStop.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Ayah;
import app.model.Bookmark;
import app.model.Surah;
import app.network.ApiUrl;
import app.network.NetworkClient;
import app.db.QariDatabase;

import app.data.DataManager;

import com.JaldaTix.AlQuranUrdu.AyathListActivity;
import com.JaldaTix.AlQuranUrdu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BookmarkDialog extends Dialog implements AdapterView.OnItemClickListener {

	private TextView titleView;
	private ListView listView;
	private NetworkClient networkClient;

    private BookmarkAdapter adapter;
    /**
     * One list object shared by this dialog and BookmarkAdapter. Click handling, the delete icons
     * and confirmRemove all index into it by list position.
     */
    private ArrayList<Bookmark> bookmarks;
    private QariDatabase quranDb;
	
    private Context context;

	/**
	 * Source of the bookmark list and of the current-surah setting, and the store that
	 * confirmRemove writes the edited list back to.
	 */
	private DataManager bookmarkManager;

	public BookmarkDialog(Context context) {
         
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before setContentView, and the layout has to be set
		// before the findViewById calls below, or they return null.
		setContentView(R.layout.bookmarkdialog_layout);
		
		this.context = context;
		// The database is opened in the constructor and kept open until the dialog is dismissed,
		// because every row click queries it.
		this.quranDb= new QariDatabase(context);
		
		bookmarkManager = new DataManager(context);
		// The settings are loaded before the bookmarks are read.
		bookmarkManager.getSettings();
		bookmarks = bookmarkManager.getBookmarks();
		// Opened before any row can be clicked, because onItemClick and fetchAyah query and write
		// through quranDb.
		quranDb.open();

		titleView = (TextView) findViewById(R.id.bookmarkdialog_title);
		listView = (ListView) findViewById(R.id.bookmarkListview);
		networkClient = new NetworkClient(this.context);

        titleView.setText("Bookmark list");
		System.out.println("book marklist data="+bookmarks.get (0).getSurahNameEng ());
        // The adapter keeps a reference to the same bookmarks list rather than its own copy, so
        // confirmRemove's edits show up after notifyDataSetChanged.
        adapter = new BookmarkAdapter(this.context, bookmarks);
        for(int i = 0; i <bookmarks.size(); i ++) {
            System.out.println("at " + i + "=" +  bookmarks.get(i).getSurahNameEng());
            System.out.println("at " + i + "=" + bookmarks.get(i).getAyahId());
        }

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Dialog.onStop runs when the dialog is dismissed, so the database opened in the constructor
	 * is closed along with the dialog.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		quranDb.close();
	}



    /**
     * Caches a row's child views in its tag, so a recycled row skips the findViewById lookups.
     */
    private class BookmarkHolder {
		TextView surahNameView, ayahNoView;
		ImageView deleteButton;
	}

	private class BookmarkAdapter extends BaseAdapter {
        
		private ArrayList<Bookmark> items;
		private LayoutInflater inflater;

		
		public BookmarkAdapter(Context context, ArrayList<Bookmark> data) {
			items = data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public Bookmark getItem(int item) {
			return items.get(item);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int item) {
			return item;
		}

				@Override
		public View getView(final int position, View view,ViewGroup viewGroup) {
			BookmarkHolder holder;
			Bookmark bookmark = items.get(position);
			// A row is inflated only when the list offers no recycled view; a recycled view gets
			// its holder back from the tag.
			if (view == null) {
				holder = new BookmarkHolder();
				view = inflater.inflate(R.layout.bookmarklist_row, null);
				holder.surahNameView = (TextView) view
						.findViewById(R.id.bookmarkSurahName);
				holder.ayahNoView = (TextView) view
						.findViewById(R.id.bookmarkAyahNo);
				holder.deleteButton = (ImageView) view
						.findViewById(R.id.del_bookmark);
				view.setTag(holder);
			} else {
				holder = (BookmarkHolder) view.getTag();
			}
			
			// With an ayah id of 3, the first line reads "<surah name>, Ayah 3" and the second
			// reads just "3". onItemClick parses that second text.
			holder.surahNameView.setText(bookmark.getSurahNameEng() + ", Ayah "
					+ bookmark.getAyahId());
			holder.ayahNoView.setText(bookmark.getAyahId() + "");
			// The listener is reset on every bind because a recycled row may still carry a
			// listener that captured a different position.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					confirmRemove(bookmarks.get(position));
				}
			});
			System.out.println("val of convertview==" + view);
			
			return view;
		}
	}

    /**
     * Passes the ayah number as a string extra "ayah_no" along with a "BookMarkDialog" marker
     * extra. FLAG_ACTIVITY_CLEAR_TOP makes an existing AyathListActivity in the task come to the
     * front, and the activities above it are closed.
     */
    private void openAyah(int ayah_no) {
        Intent intent = new Intent (context, AyathListActivity.class);
        intent.putExtra ("BookMarkDialog", "BookMarkDialog");
        intent.putExtra("ayah_no", ""+ayah_no);
        System.out.println("ayah_no in bookmark="+ayah_no);
        intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity (intent);



    }
	@Override
	public void onItemClick(AdapterView<?> adapter ,View view, int position, long id) 
	{


		// The ayah number is read back from the row's text view, which getView filled from
		// getAyahId, so it parses as an int.
		String  ayahNoText=((TextView)view.findViewById (R.id.bookmarkAyahNo)).getText ().toString ();
        System.out.println("this_ayah_info==>"+bookmarks.get (position).getSurahId());
        int ayah_no_from_database=Integer.parseInt (ayahNoText);



        ArrayList<Ayah> all_ayah=new ArrayList<Ayah>();


        // Only the surah id is used for this lookup; an empty result sends the click down the
        // download path.
        all_ayah=this.quranDb.getAyahs(bookmarks.get (position).getSurahId());


        // ayahs stored locally open directly, otherwise the surah is downloaded first
        if(!all_ayah.isEmpty ())
        {

            bookmarkManager.saveCurrentSurah (bookmarks.get (position).getSurah ());

            int surahId=bookmarks.get (position).getSurahId ();

            // surahs 1 and 9 open at one position before the ayah number
            if(surahId==1||surahId==9)
            {
                // For example, a bookmark on ayah 5 of surah 9 starts the activity with ayah_no
                // "4".
                ayah_no_from_database=ayah_no_from_database-1;
            }
            openAyah (ayah_no_from_database);
            // Dismissing runs onStop, which closes quranDb, so all database use in this branch
            // happens before this line.
            this.dismiss();
        }
        else {
            // The dialog stays open while the request runs and is dismissed only on a successful
            // parse.
            fetchAyah (bookmarks.get (position).getSurah (), ayah_no_from_database);
        }


    }

	/**
	 * Posts the surah id to the API, then stores the parsed ayahs and opens the bookmark. The
	 * callback is set after post is called, so it relies on the response arriving asynchronously.
	 * As in the local path, surahs 1 and 9 open one position before the ayah number and the dialog
	 * closes.
	 */
	private void fetchAyah(final Surah surah,final int ayah_no_from_database) {
		networkClient.setShowProgress(true);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The request body carries the surah id as "sid" together with a fixed table name.
		params.add(new BasicNameValuePair("sid", Integer.toString(surah.getSurahId())));
		params.add(new BasicNameValuePair("db_table", "quranurdutrans"));
		String apiUrl = ApiUrl.getUrl(context, 1);
		networkClient.post(apiUrl, params);

		networkClient.setCallback(new NetworkClient.FetchCallback() {

			public void onError(String error) {
				Toast.makeText(context, "Network error: " + error,
						Toast.LENGTH_LONG).show();
			}

			public void onSuccess(String response) {
				String info = null;
				try {
					JSONObject jsonObj = new JSONObject(response);
					// The "data" value is a string that parseAyahs turns into Ayah objects. A
					// missing key throws and ends in the catch below.
					info = jsonObj.getString("data");
					ArrayList<Ayah> ayahs = bookmarkManager.parseAyahs(info);
					if (ayahs != null) {
						
						// Stored where the ayah list reads them.
						quranDb.insertAyahs(surah.getSurahId(), ayahs);
						// The ayahs are inserted before dismiss, because dismissing closes quranDb
						// through onStop.
						bookmarkManager.saveCurrentSurah(surah);
                        openAyah (surah.getSurahId()==1||surah.getSurahId()==9 ? ayah_no_from_database-1 : ayah_no_from_database);
                        dismiss();
					} else {
						Toast.makeText(
								context,
								"Network connectivity error. Check your network connection and try again. ",
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					// JSON or parsing failures get the same message as a null parse result; nothing
					// opens.
					Log.d("TAG", "Error in json: " + e.toString());
					Toast.makeText(context, "Network connectivity error. Check your network connection and try again. ",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Asks for confirmation before deleting. setCancelable(false) means only the two buttons can
	 * close the prompt.
	 */
	private void confirmRemove(final Bookmark bookmarkItem) {
        
		AlertDialog.Builder confirmBuilder=new AlertDialog.Builder(new ContextThemeWrapper(context,android.R.style.Theme_Holo_Light_Dialog));
		confirmBuilder.setTitle("Remove BookMark");
        confirmBuilder.setMessage("Are you sure to remove this Ayah from bookmark.").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The position comes from DataManager's own lookup of the bookmark, not from the
				// row that was tapped.
				int index = bookmarkManager.indexOfBookmark(bookmarkItem);
				bookmarks.remove(index);
				adapter.notifyDataSetChanged();
				// The whole remaining list is saved back, not just the removed item.
				bookmarkManager.saveBookmarks(bookmarks);
				// Removing the last bookmark closes the bookmark dialog as well as the prompt.
				if (bookmarks.isEmpty()) {
					cancel();
					dismiss();
				}
				dialog.cancel();
				dialog.dismiss();
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
				
			}
		});
		
		AlertDialog alert=confirmBuilder.create();
	    alert.show();

	}
}
