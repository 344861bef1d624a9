/*
 * Binds a list of ayahs to rows showing the number, Arabic text, transliteration and translation,
 * styled from display settings read once when the adapter is built. getView reuses recycled rows
 * through a view holder kept in each row's tag. It reapplies every font, colour, visibility, text
 * and background on each bind. setSelectedPosition picks one row for the highlight colour.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.DataManager;
import app.model.Ayah;
import app.model.AppSettings;

import com.JaldaTix.AlQuranUrdu.R;

import java.util.ArrayList;

public class AyahListAdapter extends BaseAdapter {
    private static final String SELECTED_BACKGROUND_COLOR = "#c0dff7";
    private static final String UNSELECTED_BACKGROUND_COLOR = "#ffffff";

    private Context context;
    private LayoutInflater inflater;
    private DataManager settingsHelper;
    private AppSettings displaySettings;
    private ArrayList<Ayah> ayahs;
    /**
     * Indexed by row position, so it must hold at least one typeface per ayah.
     */
    private ArrayList<Typeface> typefaces;
    /**
     * -1 highlights no row; a new value shows only on rows bound after the change, because setting
     * it does not redraw the list.
     */
    private int selectedPosition = -1;

    public AyahListAdapter(Context context, ArrayList<Typeface> typefaces, ArrayList<Ayah> ayahs) {
        this.context = context;
        this.ayahs = ayahs;
        this.typefaces = typefaces;
        inflater = LayoutInflater.from(context);
        settingsHelper = new DataManager(context);
        // Read only here, so later settings changes appear only in a newly built adapter.
        displaySettings = settingsHelper.getSettings();
    }

    @Override
    public int getCount() {
        return ayahs.size();
    }

    @Override
    public Ayah getItem(int position) {
        return ayahs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AyahViewHolder viewHolder;
        View view;
        final Ayah ayah = getItem(position);

        // A new row stores its holder as the tag, and a recycled row reuses it. Every property
        // below is therefore set in both branches, or a recycled row would keep its old state.
        if (convertView == null) {
            viewHolder = new AyahViewHolder();
            view = inflater.inflate(R.layout.ayahlist_row, null);
            LinearLayout numberBackground = (LinearLayout) view.findViewById(R.id.ayano_bg);
            viewHolder.ayahNumberText = (TextView) view.findViewById(R.id.ayah_no_text);
            viewHolder.arabicText = (TextView) view.findViewById(R.id.ayath_arabic);
            viewHolder.transliterationText = (TextView) view.findViewById(R.id.ayath_translatration);
            viewHolder.translationText = (TextView) view.findViewById(R.id.ayath_translation);
            viewHolder.rowBackground = (LinearLayout) view.findViewById(R.id.ayatlist_rowBg);
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (AyahViewHolder)convertView.getTag();
            view = convertView;
        }

        viewHolder.arabicText.setTypeface(typefaces.get(position));
        viewHolder.arabicText.setTextSize(displaySettings.getArabicFontSize());
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so the
        // stored colours must be in a form it accepts.
        viewHolder.arabicText.setTextColor(Color.parseColor(displaySettings.getArabicFontColor()));
        viewHolder.translationText.setTextSize(displaySettings.getTransFontSize());
        viewHolder.translationText.setTextColor(Color.parseColor(displaySettings.getTransFontColor()));
        viewHolder.transliterationText.setTextSize(displaySettings.getTranslitFontSize());
        viewHolder.transliterationText.setTextColor(Color.parseColor(displaySettings.getTranslitFontColor()));

        // Ayah number 0 shows an empty label rather than "0".
        if (ayah.getAyahNo() != 0) {
            viewHolder.ayahNumberText.setText(Integer.toString(ayah.getAyahNo()));
        } else {
            viewHolder.ayahNumberText.setText("");
        }

        StringBuilder textBuilder;

        // Reversal flips the character order of the whole text, so "abc" is shown as "cba".
        if (displaySettings.isArabicReverse()) {
            textBuilder = new StringBuilder(ayah.getArabic()).reverse();
        } else {
            textBuilder = new StringBuilder(ayah.getArabic());
        }

        if (displaySettings.isTranslationCheck()) {
            viewHolder.translationText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.translationText.setVisibility(View.GONE);
        }
        if (displaySettings.isTranslitrationCheck()) {
            viewHolder.transliterationText.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.transliterationText.setVisibility(View.GONE);
        }

        viewHolder.arabicText.setText(textBuilder.toString());
        viewHolder.transliterationText.setText(ayah.getTranslit());
        viewHolder.translationText.setText(ayah.getTranslation());

        // Both colours are set on every bind so that a recycled row loses an old highlight.
        if (selectedPosition == position) {
            viewHolder.rowBackground.setBackgroundColor(Color.parseColor(SELECTED_BACKGROUND_COLOR));
        } else {
            viewHolder.rowBackground.setBackgroundColor(Color.parseColor(UNSELECTED_BACKGROUND_COLOR));
        }

        return view;
    }

    private class AyahViewHolder {
        TextView ayahNumberText;
        TextView arabicText;
        TextView transliterationText;
        TextView translationText;
        LinearLayout rowBackground;
    }
}
