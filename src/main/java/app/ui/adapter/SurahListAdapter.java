/*
 * Binds surahs to rows showing a numbered English name, an Arabic name image and an audio icon.
 * The icon is the enabled one only when recitation audio, translation data, font data and a
 * non-empty ayah list from QariDatabase are all present for that surah. These checks run again on
 * every bind. The Arabic image comes from a resource array indexed by surah number minus one.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.DataManager;
import app.download.FileDownloader;
import app.model.Surah;
import app.model.QariInfo;
import app.db.QariDatabase;

import com.JaldaTix.AlQuranUrdu.R;

import java.util.ArrayList;

public class SurahListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private FileDownloader audioFileChecker;
    private DataManager settingsHelper;
    private QariDatabase audioAvailability;
    private ArrayList<Surah> surahs;
    /**
     * Read once in the constructor; its name is passed as the file name to the audio check.
     */
    QariInfo audioSource;
    TypedArray iconIds;
    /**
     * Overwritten on every getView, so it holds the holder of whichever row was bound last.
     */
    public SurahViewHolder viewHolder;

    public SurahListAdapter(Context c, ArrayList<Surah> s, TypedArray iconIds) {
        context = c;
        surahs = s;
        this.iconIds=iconIds;
        inflater = LayoutInflater.from(c);
        audioFileChecker = new FileDownloader(c);
        settingsHelper = new DataManager(c);
        audioSource = settingsHelper.getQari();

        final Typeface tf = Typeface.createFromAsset(context
                .getAssets(), "me_quran_volt_newmet.ttf");

        audioAvailability=new QariDatabase(c);

    }

    /**
     * Builds the folder from the qari link fetched at call time plus the surah's audio link. It
     * checks ayahCount+1 except for surah 9, so surah 2 with 286 ayahs is checked as 287.
     */
    private boolean isAudioFileAvailable(String currentQariPath, String fileName, int Surah, int Ayah) {
        String path = settingsHelper.getQari().getLink() + "/" + currentQariPath;
        if (Surah != 9) {
            Ayah++;
        }
        return audioFileChecker.isDownloaded(path, Surah, fileName, Ayah);
    }

    /**
     * Adds one to the count except for surahs 1 and 9, which are checked with their count
     * unchanged; englishName is not used.
     */
    private boolean isVerseAvailable(int Surah, String englishName, int Ayah) {
        if (Surah != 1 && Surah != 9) {
            Ayah++;
        }
        return audioFileChecker.isTransDataDownloaded(Surah, Ayah);
    }

    @Override
    public int getCount() {
        return surahs.size();
    }

    @Override
    public Surah getItem(int position) {
        return surahs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Surah surah = getItem(position);
        if(convertView == null) {
            viewHolder = new SurahViewHolder();
            convertView = inflater.inflate(R.layout.surahlist_row, null);
            viewHolder.rowBackground = convertView.findViewById(R.id.surah_row_bg);
            viewHolder.englishNameText = (TextView) convertView.findViewById(R.id.surahnameEngtext);
            viewHolder.arabicNameIcon = (ImageView) convertView.findViewById(R.id.surahnameArabtext);
             viewHolder.audioIcon = (ImageView) convertView.findViewById(R.id.audio_icon);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (SurahViewHolder) convertView.getTag();
        }

        // The checks short-circuit left to right, so the database query runs only when the three
        // file checks pass.
        if (isAudioFileAvailable(surah.getAudioLink(), audioSource.getName(), surah.getSurahId(), surah.getAyahCount())
                && isVerseAvailable(surah.getSurahId(), surah.getNameEng(), surah.getAyahCount()) && audioFileChecker.isFontDownloaded(surah.getSurahId(), surah.getAyahCount()) && !audioAvailability.getAyahs(surah.getSurahId()).isEmpty()) {
            viewHolder.audioIcon.setImageResource(R.drawable.audio_enable_icon);
        } else
            viewHolder.audioIcon.setImageResource(R.drawable.audio_disable_icon);

        viewHolder.englishNameText.setText(surah.getSurahId() + ". " + surah.getNameEng());
        // Surah 1 uses index 0; a missing entry yields -1 as the resource id.
        viewHolder.arabicNameIcon.setImageResource(iconIds.getResourceId(surah.getSurahId() - 1,-1));
        return convertView;
    }

    public class SurahViewHolder {
         ImageView audioIcon,arabicNameIcon;
        TextView englishNameText;
        View rowBackground;

    }
}
