/*
 * Offers eleven font sizes, each row showing sample text drawn at that size next to the number.
 * The tapped FontSizeItem goes to the registered listener and the dialog closes. The constructor
 * builds the list and binds the adapter to it, and click handling reads from that same list by
 * position.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.model.FontSizeItem;

import com.JaldaTix.AlQuranUrdu.R;

import java.util.ArrayList;

public class FontSizeDialog extends Dialog implements AdapterView.OnItemClickListener {
	
	private ListView listView;
	private TextView titleView;

	private ArrayList<FontSizeItem> sizes;
	private FontSizeAdapter adapter;

	private Context context;
	private OnFontSizeSelectedListener listener;

	public FontSizeDialog(Context ctx) {
		super(ctx);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fontsizedialog_layout);
		context = ctx;

		titleView = (TextView) findViewById(R.id.fontsize_dialog_title);
		titleView.setText("Select Font Size");
		listView = (ListView) findViewById(R.id.fontsizedialog_listview);
		sizes = buildSizeList();
		adapter = new FontSizeAdapter(context, sizes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	// 11 sizes from 16 upwards in steps of 2
	private ArrayList<FontSizeItem> buildSizeList() {
		ArrayList<FontSizeItem> sizes = new ArrayList<FontSizeItem>();
		int size = 16;
		// With i running from 0 to 10, the sizes are 16, 18, and so on up to 16 + 2*10 = 36.
		for (int i = 0; i < 11; i++) {
			FontSizeItem item = new FontSizeItem();
			item.setText("Welcome");
			item.setSize(size);
			sizes.add(item);
			size += 2;
		}
		return sizes;
	}

	public interface OnFontSizeSelectedListener {
		public void onSizeSelected(FontSizeItem item);
	}

	public void setListener(OnFontSizeSelectedListener callback) {
		listener = callback;
	}

	/**
	 * Caches the sample and size views of a recycled row in its tag.
	 */
	private class FontSizeHolder {
		TextView sampleView;
		TextView sizeView;
	}

	private class FontSizeAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<FontSizeItem> items;
		private LayoutInflater inflater;

		public FontSizeAdapter(Context ctx, ArrayList<FontSizeItem> data) {
			context = ctx;
			items = data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public FontSizeItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			FontSizeHolder holder;
			FontSizeItem item = getItem(position);

			if (view == null) {
				holder = new FontSizeHolder();
				view = inflater.inflate(R.layout.fontsize_dialoglist_row, null);
				holder.sampleView = (TextView) view
						.findViewById(R.id.fontsize_dialog_sampleText);
				holder.sizeView = (TextView) view
						.findViewById(R.id.fontsize_dialog_sizeText);
				view.setTag(holder);
			} else {
				holder = (FontSizeHolder) view.getTag();
			}
			holder.sampleView.setText(item.getText());
			// TextView.setTextSize with a single argument treats the value as scaled pixels, so a
			// size of 20 draws the sample at 20sp.
			holder.sampleView.setTextSize(item.getSize());
			holder.sizeView.setText(Integer.toString(item.getSize()));

			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// Without a listener, the click is ignored and the dialog remains showing.
		if (listener != null) {
			listener.onSizeSelected(sizes.get(index));
			dismiss();
			cancel();
		}
		
	}
}
