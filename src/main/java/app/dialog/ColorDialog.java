/*
 * Lists eleven fixed colours, each with its name and a swatch. Tapping one hands the ColorItem to
 * the registered listener and closes the dialog. The constructor sets the layout, looks up the
 * views, sets the title and then binds the adapter. Colour items are built by pairing colorNames
 * with colorHexCodes by index.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.model.ColorItem;

import com.JaldaTix.AlQuranUrdu.R;

import java.util.ArrayList;

public class ColorDialog extends Dialog implements
		AdapterView.OnItemClickListener {

	/**
	 * Paired by index with colorHexCodes. buildColorList loops over this array's length, so the
	 * hex array must be at least as long.
	 */
	private String colorNames[] = { "Red", "Pink", "Purple", "dark blue", "Light Blue","Dark Green",
			 "Yellow","Golden", "Orange", "Black","Gray" };

	private String colorHexCodes[] = { "#fd0000", "#fd0089", "#be00fd", "#060057","#0084ff","#0b7906",
			 "#fffc00","#ffd200", "#ff9000","#000000","#6f6f6f" };

	private ListView listView;
	private TextView titleView;

	private ColorAdapter adapter;
	private ArrayList<ColorItem> colors;

	private OnColorSelectedListener listener;

	private Context context;

	public ColorDialog(Context context) {

		super(context);
		this.context = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.colordialog_layout);

		// initViews has to run first, because setTitle and setupAdapter use the views it finds.
		initViews();
		setTitle();
		setupAdapter();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.colordialog_title);
		listView = (ListView) findViewById(R.id.colordialog_listview);
	}

	private ArrayList<ColorItem> buildColorList() {
		ArrayList<ColorItem> colorList = new ArrayList<ColorItem>();
		for (int i = 0; i < colorNames.length; i++) {
			ColorItem c = new ColorItem(colorNames[i], colorHexCodes[i]);
			colorList.add(c);
		}
		return colorList;
	}

	private void setupAdapter() {
		colors = buildColorList();
		adapter = new ColorAdapter(context, colors);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void setTitle() {
		titleView.setText("Select Font Color");
	}

	public interface OnColorSelectedListener {
		public void onColorSelected(ColorItem color);
	}

	public void setListener(OnColorSelectedListener callback) {
		this.listener = callback;
	}

	/**
	 * Caches the name view and swatch of a recycled row in its tag.
	 */
	private class ColorHolder {
		TextView nameView;
		Button swatch;
	}

	private class ColorAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ColorItem> items;
		private LayoutInflater inflater;

		public ColorAdapter(Context context, ArrayList<ColorItem> items) {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public ColorItem getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ColorHolder holder;
			ColorItem item = getItem(position);
			if (view == null) {
				holder = new ColorHolder();
				view = inflater.inflate(R.layout.colordialog_list_row, null);
				holder.nameView = (TextView) view
						.findViewById(R.id.colordialog_Colorname);
				holder.swatch = (Button) view.findViewById(R.id.color_shape);
				view.setTag(holder);
			} else {
				holder = (ColorHolder) view.getTag();
			}

			holder.nameView.setText(item.getName());
			// Color.parseColor accepts these "#rrggbb" strings; a malformed one throws
			// IllegalArgumentException while the row is drawn.
			holder.swatch.setBackgroundColor(Color.parseColor(item.getColor()));
			return view;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// With no listener set, a tap does nothing and the dialog stays open.
		if (listener != null) {
			listener.onColorSelected(colors.get(index));
			dismiss();
			cancel();
		}

	}
}
