/*
 * Shows the verses of the current surah inside the drawer layout that the base activity provides,
 * and handles the top bar's buttons. onCreate reads the current surah and the stored bookmarks
 * from one DataManager and wires this activity as the top-bar fragment's listener. It then adds
 * the verse list fragment, passing the launching intent's extras on as that fragment's arguments.
 * Long-pressing a verse builds a Bookmark and appends it to the stored list unless the store
 * reports it as already bookmarked. The menu key toggles a drop-down frame, which onPause hides,
 * and back shows an interstitial ad before leaving.
 */
package com.JaldaTix.AlQuranUrdu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import app.data.DataManager;
import app.db.QariDatabase;
import app.dialog.BookmarkDialog;
import app.dialog.QariDialog;
import app.model.Ayah;
import app.model.Bookmark;
import app.model.QariInfo;
import app.model.Surah;

import com.JaldaTix.Fragments.AyahListFragment;
import com.JaldaTix.Fragments.DropDownFragment;
import com.JaldaTix.Fragments.TopBarFragment;

import java.util.ArrayList;

public class AyathListActivity extends DrawerBaseActivity implements TopBarFragment.TopBarListener,
        AyahListFragment.AyahLongClickListener , AyahListFragment.AyahSelectListener,DropDownFragment.DropDownListener{

    /**
     * Created in onCreate and used for the current surah, the bookmark list, the qari choice and
     * showing or hiding the drop-down frame.
     */
    private DataManager bookmarkStore;
    /**
     * Loaded in onCreate and read again from the store before each add, so bookmarks removed or
     * saved elsewhere meanwhile are kept as they are.
     */
    private ArrayList<Bookmark> bookmarks;
    private int surahNumber;
    /**
     * Taken from the store's current surah in onCreate.
     */
    private Surah surah;
    /**
     * Toggled by the menu key and hidden in onPause.
     */
    private FrameLayout dropDownFrame;
    private QariDatabase surahDatabase;
    /**
     * Created in onCreate; onGotoClick and onKeyDown call into it, so they rely on onCreate having
     * run.
     */
    AyahListFragment ayahListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keep the screen content out of screenshots and the recents preview
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // The screen layout is inflated without a parent and inserted at index 0, which makes it
        // the first child of the drawer layout, where the main content must sit ahead of the
        // drawer panel.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        View contentView = inflater.inflate(R.layout.screen_ayathlist, null, false);
        drawerLayout.addView(contentView, 0);

        getSharedPreferences("mypref", MODE_PRIVATE);

        bookmarkStore = new DataManager(this);

        // Requests an AdMob banner; if that fails, MyApp hides it and puts an Audience Network
        // banner into the banner container instead.
        MyApp.loadBannerAd(AyathListActivity.this, findViewById(R.id.adView), findViewById(R.id.banner_container));

        surah = bookmarkStore.getCurrentSurah();
        String surahNameEn = surah.getNameEng();
        String surahNameAr = surah.getNameArabic();
        surahNumber = surah.getSurahId();
        surahDatabase = new QariDatabase(this);

        bookmarks = bookmarkStore.getBookmarks();
        Bundle extras = getIntent().getExtras();

        TopBarFragment topBarFragment = (TopBarFragment) getSupportFragmentManager().findFragmentById(
                R.id.topbar_frag);
        if (topBarFragment != null){
            topBarFragment.setListener(this);
        }

        ayahListFragment = new AyahListFragment();
        // The intent's extras are passed through as they are, so whatever the launching screen put
        // there decides what the fragment shows.
        ayahListFragment.setArguments(extras);

        // The commit runs asynchronously, so the fragment is not yet attached when onCreate
        // returns.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.ayahList_frag_fram, ayahListFragment);
        ft.commit();

        dropDownFrame = (FrameLayout) findViewById(R.id.dropDown_frag_fram);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // The menu key is consumed here, so it never reaches the default handling.
            bookmarkStore.toggleLayout(dropDownFrame);
            return true;
        }else if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK){
            // The interstitial is shown before the activity closes, so it shows over the screen the
            // user returns to.
            MyApp.showInterstitialAd(AyathListActivity.this);
            // Returning true after finishing through onBackPressed keeps the back key from being
            // handled a second time.
            super.onBackPressed();
            return true;
        }

        // For every other key, the verse list's progress updates are stopped before the default
        // key-down handling.
        ayahListFragment.stopProgressUpdates();
        return super.onKeyDown(keyCode,keyEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding the drop-down here means it is closed whenever the user comes back to this
        // screen.
        bookmarkStore.hideLayout(dropDownFrame);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onMoreClick() {
        // Opens the drawer when closed and closes it when open.
        if (drawerLayout.isDrawerOpen(Gravity.START)){
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        else {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    public void onGotoClick() {
        ayahListFragment.showGotoDialog();
    }

    @Override
    public void onQariClick() {

        // When a qari is picked, the dialog closes, the choice is saved through the store, and the
        // surah list screen starts with CLEAR_TOP. If that screen is already in the back stack,
        // CLEAR_TOP removes this screen and any others above it.
        final QariDialog dialog = new QariDialog(AyathListActivity.this, "notshow");
        dialog.setOnQariSelectedListener(new QariDialog.OnQariSelectedListener() {
            @Override
            public void onQariSelected(QariInfo qari) {
                dialog.cancel();
                dialog.dismiss();
                bookmarkStore.saveQari(qari);
                Intent intent = new Intent(AyathListActivity.this, QuranSurahListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    public void onBookmarkClick() {
        // Reads the list from the store, not from the field, so bookmarks removed elsewhere are
        // taken into account.
        if (!bookmarkStore.getBookmarks().isEmpty()){
            new BookmarkDialog(this).show();
        }
        else{
            Toast.makeText(this, "Bookmark list is empty.", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onAyahLongClicked(Surah surah, Ayah ayath) {
        // The bookmark carries both the ids and the names, plus the full surah and verse objects.
        Bookmark newBookmark = new Bookmark();

        newBookmark.setSurahNameArabic(surah.getNameArabic());
        newBookmark.setSurahId(surah.getSurahId());
        newBookmark.setAyahId(ayath.getAyahNo());
        newBookmark.setSurahNameEng(surah.getNameEng());
        newBookmark.setAyah(ayath);
        newBookmark.setSurah(surah);

        String message;
        // Whether two bookmarks count as duplicates is decided by the store, not by this method.
        if (bookmarkStore.isBookmarked(newBookmark)){
            message = "This verse is already bookmarked.";
        }else {
            // Both branches append at the end: for a stored list of 3 bookmarks, add(3, b) puts
            // the new one at index 3, the same as add(b). The whole list is then saved back.
            bookmarks = bookmarkStore.getBookmarks();
            if (bookmarks.isEmpty()){
                bookmarks.add(newBookmark);
            }else {
                bookmarks.add(bookmarks.size(), newBookmark);
            }
            bookmarkStore.saveBookmarks(bookmarks);
            message = "Verse is added to bookmark.";
        }

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        // setFlags replaces any flags already on the intent, leaving only CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onAyahSelected(Ayah ayah, int position, String[] audioPaths) {

    }

}
