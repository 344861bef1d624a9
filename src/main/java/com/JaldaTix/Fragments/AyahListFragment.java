/*
 * Shows the ayahs of the current surah in a list and plays their audio one ayah at a time.
 * onCreate loads the qari, the surah and its ayahs, then builds per-ayah audio and translation
 * path arrays in list order and hands them to the AudioPlayer. onCreateView binds the views, and
 * onStart builds the adapter and wires the controls. playerState (0 after a pause, 1 while
 * playing, 3 at first start and after the playlist ends) and the static playingPos are shared by
 * the click handlers, the player callbacks and the lifecycle methods. The repeat mode is kept in
 * shared preferences under "repeat" and cycled by tapping its label.
 */
package com.JaldaTix.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.ui.adapter.AyahListAdapter;
import app.audio.AudioPlayer;
import app.audio.PercentCalculator;
import app.data.DataManager;
import app.data.TypefaceCache;
import app.db.QariDatabase;
import app.download.FileDownloader;
import app.model.Ayah;
import app.model.QariInfo;
import app.model.Surah;
import app.network.ApiUrl;

import com.JaldaTix.AlQuranUrdu.MyApp;
import com.JaldaTix.AlQuranUrdu.R;

import java.util.ArrayList;
import java.util.Iterator;

public class AyahListFragment extends Fragment implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        TopBarFragment.TopBarListener {

    /**
     * Used here only to check whether a surah's audio and translation files are already on the
     * device.
     */
    private FileDownloader audioChecker;
    private Surah surahInfo;
    /**
     * The 1-based surah id from settings; setupList uses surahNo - 1 as the index into
     * surahImages.
     */
    private int surahNo;
    private String surahName;
    private QariInfo qari;
    /**
     * One entry per ayah, in the same order as ayahs, so a list position is also an index into
     * this array and into the player's playlist.
     */
    private String[] audioPaths;
    private String[] transPaths;
    private QariDatabase dataLoader;
    private ArrayList<Ayah> ayahs;
    private AyahSelectListener selectListener;
    private AyahLongClickListener longClickListener;
    private ListView ayahListView;
    private AyahListAdapter adapter;
    private ImageView titleIcon;
    private View playButton;
    private ImageView playButtonIcon;
    private TextView repeatStatus;
    private SeekBar seekBar;
    /**
     * Read by the play button handler: 0 resumes, 1 pauses, 3 restarts from playingPos, and any
     * other value is ignored.
     */
    private int playerState;
    private Handler handler;
    private AudioPlayer player;
    EditText ayahNumberInput;
    /**
     * List index chosen through the goto dialog, already converted from the number the user typed.
     */
    int selectedAyah;
    private PercentCalculator progressHelper;
    private String fontPath;
    TypedArray surahImages;
    /**
     * Static, so every instance shares it and it outlives the fragment. It is set from the
     * "ayah_no" argument, saved state, item clicks and the player's progress callback.
     */
    private static int playingPos;
    private DataManager settings;
    /**
     * Static and assigned in onCreate; getRepeatMode reads it without needing an instance.
     */
    public static SharedPreferences prefs;
    private String audioBasePath;
    /**
     * Incremented each time the play button pauses playback.
     */
    int toggleCount =0;

    /**
     * Each run posts itself again after 100 ms, so the chain keeps going until removeCallbacks is
     * called with this runnable. stopPlayback, the seek touch handlers, the playlist end
     * listener and onDestroy all do that.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // progressHelper turns position and duration into the seek bar value; playAyah sets
            // the bar's max to 100.
            int duration = player.getDuration();
            int position = player.getCurrentPosition();
            int progress = progressHelper.percentage(position, duration);
            seekBar.setProgress(progress);
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Lets the host activity react to a long press with both the surah and the pressed ayah.
     */
    public interface AyahLongClickListener {
        void onAyahLongClicked(Surah surah, Ayah ayah);
    }

    /**
     * Gives the host the tapped ayah, its list position and the full audio path array.
     */
    public interface AyahSelectListener {
        void onAyahSelected(Ayah ayah, int position, String[] audioPaths);
    }

    /**
     * Needs surahImages from onCreate and the views from bindViews. Because onStart calls it, each
     * start creates a new adapter. Example: surah 1 uses image index 0, and a missing entry gives
     * resource id 0.
     */
    private void setupList() {
        titleIcon.setImageResource(surahImages.getResourceId(surahNo - 1, 0));
        titleIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        ArrayList<Typeface> faces = loadTypefaces(surahNo);
        adapter = new AyahListAdapter(getActivity(), faces, ayahs);
        ayahListView.setAdapter(adapter);
        ayahListView.setOnItemClickListener(this);
        ayahListView.setOnItemLongClickListener(this);
    }

    private void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }


    /**
     * Each path is surah number, qari name with all spaces removed, then ayah number. Example:
     * surah 2, qari "Abc Def", ayah 5 gives "2/AbcDef/5".
     */
    private String[] buildAudioPaths() {
        String qariName;
        qariName = qari.getName();
        String qariFolder = qariName.replaceAll(" ", "");
        String surahName_nospace = surahName.trim();
        String[] audioPaths = new String[ayahs.size()];
        int index = 0;
        Iterator<Ayah> iterator = this.ayahs.iterator();
        while (iterator.hasNext()) {
            Ayah ayah = iterator.next();
            audioPaths[index] = surahNo + "/" + qariFolder + "/" + ayah.getAyahNo();

            index++;
        }
        return audioPaths;
    }

    /**
     * prefs is static and is only assigned in onCreate, so this must not be called before
     * onCreate has run.
     */
    public static String getRepeatMode() {
        return prefs.getString("repeat", "0");
    }

    /**
     * Same order as the audio paths; surah 2, ayah 5 gives "UTransData/2/5".
     */
    private String[] buildTransPaths() {
        String[] temp = new String[ayahs.size()];
        int index = 0;
        for (Ayah ayah : ayahs) {
            temp[index] = "UTransData/" + surahNo + "/" + ayah.getAyahNo();
            index++;
        }
        return temp;
    }

    /**
     * Returns one typeface per ayah, in list order, so the adapter can pick a font by position.
     * Each one comes from the surah's font directory joined with that ayah's font info.
     */
    private ArrayList<Typeface> loadTypefaces(int surahNumber) {
        ArrayList<Typeface> temp = new ArrayList<Typeface>();
        // The surah number picks the font directory.
        fontPath = settings.getFontDirectory(surahNumber);
        for (Ayah ayah : ayahs) {
            temp.add(TypefaceCache.loadTypeface(fontPath + ayah.getFontInfo()));
        }
        return temp;
    }

    /**
     * The expected file count is the surah's ayah count, plus one except for surah 9. Example: an
     * ayah count of 7 passes 8 to isDownloaded. The check uses audioBasePath, so onCreate must
     * have run.
     */
    private boolean isAudioAvailable() {
        boolean decision = false;
        int ayahno;
        if (surahInfo.getSurahId() == 9) {
            ayahno = surahInfo.getAyahCount();
        } else {
            ayahno = surahInfo.getAyahCount() + 1;
        }
        if (audioChecker.isDownloaded(audioBasePath, surahInfo.getSurahId(), qari.getName(), ayahno)) {
            decision = true;
        } else {
            decision = false;
        }
        return decision;
    }

    /**
     * Same count rule as isAudioAvailable, except that surah 1 also uses the plain ayah count; the
     * result checks the translation files instead of the audio.
     */
    private boolean isAudioReady() {
        boolean decision = false;
        int ayahno;
        if (surahInfo.getSurahId() == 1 || surahInfo.getSurahId() == 9) {
            ayahno = surahInfo.getAyahCount();
        } else {
            ayahno = surahInfo.getAyahCount() + 1;
        }
        if (audioChecker.isTransDataDownloaded(surahInfo.getSurahId(), ayahno)) {
            decision = true;
        } else {
            decision = false;
        }
        return decision;
    }

    /**
     * Uses the host activity's window, so the fragment must be attached.
     */
    private void setKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Pauses rather than stops, so startPlayback can resume at the same point. Removing the
     * runnable freezes the seek bar where it is.
     */
    private void stopPlayback() {
        setKeepScreenOn(false);
        playerState = 0;
        player.pausePlayback();
        playButtonIcon.setBackgroundResource(R.drawable.play_btn);
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Resumes the paused track and restarts the 100 ms seek bar polling.
     */
    private void startPlayback() {
        setKeepScreenOn(true);
        playerState = 1;
        player.resumePlayback();
        playButtonIcon.setBackgroundResource(R.drawable.pause_btn);
        startProgressUpdates();
    }

    private void updateRepeatStatus() {
        repeatStatus.setText(getRepeatMode());
    }

    /**
     * gotoButton is needed only to attach its listener, so it stays a local variable.
     */
    private void bindViews(View view) {
        ayahListView = (ListView) view.findViewById(R.id.ayahlistview);
        titleIcon = (ImageView) view.findViewById(R.id.ayahlist_title_text);
        playButton = view.findViewById(R.id.player_play_btn);
        ImageView gotoButton = (ImageView) view.findViewById(R.id.topbar_gotoicon);
        repeatStatus = (TextView) view.findViewById(R.id.repeat_status);
        playButtonIcon = (ImageView) view.findViewById(R.id.player_play_btn_icon);
        seekBar = (SeekBar) view.findViewById(R.id.player_seekbar);
        gotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGotoDialog();
            }
        });

        repeatStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text, not the preference, decides the next mode: 0 → 1 → 2 → 3 → 5 →
                // 0. Any other text leaves the mode unchanged.
                String curRepeat = repeatStatus.getText().toString();
                if (curRepeat.equalsIgnoreCase("0")) {
                    // setRepeatMode already sets the label, so the updateRepeatStatus call that
                    // follows rereads the same value from prefs.
                    setRepeatMode("1");
                    updateRepeatStatus();
                    return;
                } else if (curRepeat.equalsIgnoreCase("1")) {
                    setRepeatMode("2");
                    return;
                } else if (curRepeat.equalsIgnoreCase("2")) {
                    setRepeatMode("3");
                    return;
                } else if (curRepeat.equalsIgnoreCase("3")) {
                    setRepeatMode("5");
                    return;
                }
                else if (curRepeat.equalsIgnoreCase("5")) {
                    setRepeatMode("0");
                    return;
                }
                return;
            }
        });
    }

    private void setListeners() {
        playButton.setOnClickListener(new  View.OnClickListener(){
            public void onClick(View arg0) {
                // Both the audio files and the translation files must be on the device before any
                // state change happens.
                if (!isAudioAvailable() || !isAudioReady()) {
                    Toast.makeText(getActivity(), "The Audio of this Surah for your selected Qari is not available please download it first!!", Toast.LENGTH_LONG).show();
                    return;
                }
                switch (playerState) {
                    case 0:
                        startPlayback();
                        return;
                    case 1:
                        ++toggleCount;
                        stopPlayback();
                        return;
                    // State 3 follows a finished playlist, where the end listener has reset
                    // playingPos to 0, so this replays from the first ayah with the player's
                    // repeat mode set to 1.
                    case 3:
                        player.setRepeatMode(1);
                         System.out.println("position_is_here"+playingPos);
                        playAyah(playingPos);
                        return;
                    default:
                        return;
                }
            }

        });

        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Stops the polling so the updater does not move the thumb while the user
                        // drags it.
                        handler.removeCallbacks(progressUpdater);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        handler.removeCallbacks(progressUpdater);
                        int totalDuration = player.getDuration();
                        // The seek bar max is set to 100 in playAyah, so the bar value is the
                        // percentage of the duration to seek to.
                        int currentPosition = seekBar.getProgress() * totalDuration / 100;
                        // Example: progress 25 and a duration of 8000 ms seek to 2000 ms;
                        // multiplying before dividing keeps the integer result exact to the
                        // millisecond.
                        player.seekTo(currentPosition);
                        startProgressUpdates();
                    }
                }
        );
    }

    /**
     * Public, so callers outside the fragment can halt the seek bar polling without pausing audio.
     */
    public void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    // Restores the highlighted ayah when the player is stopped.
    @Override
    public void onResume() {
        super.onResume();
        if (playerState == 3) {
            adapter.setSelectedPosition(playingPos);
            adapter.notifyDataSetChanged();
        }
        // Scrolls to playingPos in every state; only the highlight depends on state 3.
        ayahListView.setSelection(playingPos);
        ayahListView.requestFocus();
    }

    // Saves the playing position and player state.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onCreate reads these keys back and lets them override the ayah number passed in the
        // arguments.
        super.onSaveInstanceState(outState);
        outState.putInt("playingpos", playingPos);
        outState.putInt("playerstate", playerState);
    }

    // Builds the list, wires the player controls and scrolls to the playing ayah.
    @Override
    public void onStart() {
        super.onStart();
        setupList();
        setListeners();
        updateRepeatStatus();
        // The adapter was just recreated by setupList, so the highlight has to be applied again.
        adapter.setSelectedPosition(playingPos);
        adapter.notifyDataSetChanged();
        ayahListView.setSelection(playingPos);
        ayahListView.requestFocus();
    }

    /**
     * Surahs 1 and 9 take 1-based input, so one is subtracted. In other surahs the typed number is
     * used directly as the list index. Example: surah 1, input 3 gives index 2; surah 2, input 3
     * gives index 3.
     */
    public void gotoAyahFromInput() {
        if (ayahNumberInput.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), "Please Enter Ayah Number", Toast.LENGTH_SHORT).show();
        }
        else if (isAyahNumberInvalid()) {
            // The range shown matches isAyahNumberInvalid: 1 to size for surahs 1 and 9, otherwise
            // 0 to size - 1.
            Toast.makeText(getActivity(), "Enter ayah number in between "+(this.surahNo == 1 || this.surahNo == 9 ? "1" : "0")+" to "+(this.surahNo != 1 && this.surahNo != 9 ? this.ayahs.size()-1 : this.ayahs.size()), Toast.LENGTH_SHORT).show();
        }
        else {
            if(this.surahNo == 1 || this.surahNo == 9){
                selectedAyah = Integer.parseInt(ayahNumberInput.getText().toString())-1;
            } else {
                selectedAyah = Integer.parseInt(ayahNumberInput.getText().toString());
            }
            if (isAudioAvailable() && isAudioReady()) {
                playAyah(selectedAyah);
            } else {
                Toast.makeText(getActivity(), "The Audio of this Surah for your selected Qari is not available please download it first!!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns a Boolean object, not a primitive. Example with 7 list items in surah 1: 0 and 8 are
     * invalid and 1 to 7 are valid. For other surahs only the upper bound of size - 1 is checked
     * here.
     */
    public Boolean isAyahNumberInvalid() {
        Boolean invalidAyah = Boolean.valueOf(true);
        Boolean validAyah = Boolean.valueOf(false);
        int totalAyah = this.ayahs.size();
        int inputAyahNo = Integer.parseInt(this.ayahNumberInput.getText().toString());
        if(this.surahNo == 1 || this.surahNo == 9) {
            if(inputAyahNo > totalAyah || inputAyahNo < 1) {
                return invalidAyah;
            } else {
                return validAyah;
            }
        } if(inputAyahNo > totalAyah-1) {
            return invalidAyah;
        }  else {
            return validAyah;
        }
    }

    @Override
    public void onBookmarkClick() {

    }

    @Override
    public void onQariClick() {

    }

    /**
     * Highlights and scrolls to the ayah before starting it, then resets the seek bar to 0 of 100
     * and starts polling. Every call replaces the player's progress and playlist-end listeners
     * with new ones.
     */
    public void playAyah(final int position) {
        setKeepScreenOn(true);
        playerState = 1;
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        ayahListView.setSelection(position);
        ayahListView.requestFocus();
        player.playAyah(position, false);
        playButtonIcon.setBackgroundResource(R.drawable.pause_btn);
        seekBar.setProgress(0);
        seekBar.setMax(100);
        startProgressUpdates();
        player.setProgressListener(new AudioPlayer.OnProgressListener() {
            @Override
            public void onProgress(int currentPosition, int playlistLength) {
                // Keeps the highlighted row in step with whichever track the player moves to.
                adapter.setSelectedPosition(currentPosition);
                adapter.notifyDataSetChanged();
                ayahListView.setSelection(currentPosition);
                ayahListView.requestFocus();
                // playingPos is updated for every track except the last one. On the last ayah it
                // keeps the previous index until the end listener resets it to 0.
                if (currentPosition + 1 < playlistLength) {
                    System.out.println("total_audio"+playlistLength);
                    playingPos = currentPosition;
                }
            }
        });
        player.setPlaylistEndListener(new AudioPlayer.OnPlaylistEndListener() {
            @Override
            public void onPlaylistEnd() {
                setKeepScreenOn(false);
                // State 3 makes the next play button press restart the surah, and the stopped
                // polling leaves the bar at 0.
                playerState = 3;
                player.stop();
                playButtonIcon.setBackgroundResource(R.drawable.play_btn);
                System.out.println("here_is_a_compelete_code");
                seekBar.setProgress(0);
                playingPos=0;
                System.out.println("on_compelete_list_position"+playingPos);
                handler.removeCallbacks(progressUpdater);
                // Uses getActivity(), so the fragment is expected to still be attached when the
                // playlist ends.
                MyApp.showInterstitialAd(getActivity());
            }
        });
    }

    // The hosting activity must implement both listener interfaces.
    @Override
    public void onAttach(Activity activity) {
        // A host that does not implement both interfaces makes these casts throw
        // ClassCastException.
        super.onAttach(activity);
        this.selectListener = (AyahSelectListener) activity;
        this.longClickListener = (AyahLongClickListener) activity;
    }


    public void setRepeatMode(String mode) {
        // commit writes synchronously, so getRepeatMode sees the new value right away. The label
        // update needs repeatStatus, which bindViews sets.
        SharedPreferences.Editor e = prefs.edit();
        e.putString("repeat", mode);
        e.commit();
        repeatStatus.setText(mode);
    }

    public void showGotoDialog() {
        final Dialog gotoDialog = new Dialog(getActivity());
        gotoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gotoDialog.setCancelable(true);
        gotoDialog.setContentView(R.layout.goto_ayat_dialog);
        // The field is replaced every time the dialog opens; gotoAyahFromInput reads whichever
        // dialog was created last.
        this.ayahNumberInput = (EditText) gotoDialog.findViewById(R.id.ayat_numberinput);
        TextView ayahRange = (TextView) gotoDialog.findViewById(R.id.range_ayat);
        // Same range formula as the error message in gotoAyahFromInput.
        ayahRange.setHint("Enter a number in between "+(this.surahNo == 1 || this.surahNo == 9 ? "1" : "0")+" to "+(this.surahNo != 1 && this.surahNo != 9 ? this.ayahs.size()-1 : this.ayahs.size()));
        ((Button) gotoDialog.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gotoDialog.dismiss();
            }
        });
        ((Button) gotoDialog.findViewById(R.id.gotobtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes after the attempt whether the input was valid or not.
                gotoAyahFromInput();
                gotoDialog.dismiss();
            }
        });
        gotoDialog.show();
    }

    // Creates the helpers, loads the current surah and prepares the player.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: settings must exist before the qari and surah are read, the ayahs
        // must be loaded before the path builders run, and the player needs both path arrays.
        settings = new DataManager(getActivity());
        audioChecker = new FileDownloader(getActivity());
        handler = new Handler();
        progressHelper = new PercentCalculator();
        prefs = getActivity().getSharedPreferences("mypref", Context.MODE_PRIVATE);
        qari = settings.getQari();
        surahInfo = settings.getCurrentSurah();
        this.surahName = surahInfo.getNameEng();
        this.surahNo = surahInfo.getSurahId();
        this.dataLoader = new QariDatabase(getActivity());
        this.ayahs = dataLoader.getAyahs(surahNo);
        Bundle args = getArguments();
        if(args != null) {
            String ayahnumber = args.getString("ayah_no");
            String basePath = args.getString("basepath");

            // The argument value becomes the list position to highlight; saved state read below
            // replaces it after a recreation.
            playingPos = Integer.parseInt(ayahnumber);
        }

        audioPaths = buildAudioPaths();
        transPaths = buildTransPaths();
        player = new AudioPlayer(getActivity(), audioPaths, transPaths);

        if (savedInstanceState != null) {
            playerState = savedInstanceState.getInt("playerstate");
            playingPos = savedInstanceState.getInt("playingpos");
        } else {
            // A fresh start uses state 3, so the first play button press plays from playingPos
            // instead of resuming.
            playerState = 3;
        }
        Typeface arabicFontCommon = Typeface.createFromAsset(getActivity().getAssets(),"me_quran_volt_newmet.ttf");
        // Joins the server URL from ApiUrl, the qari link and the surah's audio link;
        // isAudioAvailable passes it to the download check.
        audioBasePath = ApiUrl.getUrl(getActivity(), 3) + qari.getLink() + "/" + surahInfo.getAudioLink();
        surahImages = getResources().obtainTypedArray(R.array.surah_arabic_images);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The host is told about the tap before the download checks, so it is told even when
        // playback is refused.
        this.selectListener.onAyahSelected(this.ayahs.get(position), position, this.audioPaths);
        playingPos = position;
        // Resets the player's repeat count so the tapped ayah starts a fresh repeat cycle.
        player.repeatCount = 0;

        if (isAudioAvailable() && isAudioReady()) {
            player.setRepeatMode(1);
            playAyah(position);
        } else {
            Toast.makeText(getActivity(), "The Audio of this Surah for your selected Qari is not available please download it first!!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            this.longClickListener.onAyahLongClicked(this.surahInfo, this.ayahs.get(position));
            // Returning true consumes the long press, so no item click follows it.
            return true;
    }

    @Override
    public void onGotoClick() {

    }

    @Override
    public void onMoreClick() {

    }

    // Inflates the ayah list layout and binds its views.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frag = inflater.inflate(R.layout.frag_ayahlist, container, false);
        bindViews(frag);
        return frag;
    }

    // Stops the progress updates and frees the title images, remembers the last played surah and
    // ayah, then stops the player.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The polling must stop before the player is stopped, or the runnable would keep posting
        // itself.
        handler.removeCallbacks(progressUpdater);
        surahImages.recycle();
        // currentIndex of -1 means nothing was played, so nothing is saved.
        if (player.currentIndex != -1) {
            SharedPreferences.Editor editor = prefs.edit();
            System.out.println("the_System_are==>"+surahNo);
            // Stored 0-based, so surah 1 is saved as 0.
            editor.putInt("surahno", surahNo -1);
            // For surahs 1 and 9 the index is turned back into the 1-based ayah number; example:
            // index 2 in surah 1 is saved as 3.
            editor.putInt("ayathno",(surahNo == 1 || surahNo == 9 ? player.currentIndex+1 : player.currentIndex));
            editor.commit();

        }

        this.player.stop();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
