/*
 * Plays a surah's ayah recitations one after another, optionally following each with its
 * translation audio and repeating it. playAyah picks a file name by index and decrypts that file
 * with AES into a single shared output file. It then starts a fresh MediaPlayer on that file and
 * saves the surah and ayah position to preferences. onCompletion chooses the next playAyah call
 * from repeatMode and repeatCount, alternating recitation and translation, and finally advances
 * the index or tells the end listener. The three-argument constructor must run before any
 * playback.
 */
package app.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import app.data.DataManager;
import app.model.AppSettings;

import com.JaldaTix.Fragments.AyahListFragment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Called after every completion, whatever the next step was, with the current index and the
     * number of recitation files.
     */
    public interface OnProgressListener {
        void onProgress(int currentIndex, int totalPlaylistSize);
    }

    /**
     * Called when the last recitation has used up its repeats, in place of advancing the index.
     */
    public interface OnPlaylistEndListener {
        void onPlaylistEnd();
    }

    public AppSettings playbackSettings;
    /**
     * Index into both file-name arrays; -1 until playAyah first runs.
     */
    public int currentIndex = -1;
    /**
     * Counts the extra plays the current ayah has had; it is reset to 0 when playback moves on or
     * ends.
     */
    public int repeatCount = 0;
    SharedPreferences prefs;
    private MediaPlayer mediaPlayer;
    private String[] ayahFileNames;
    private String[] transFileNames;
    private OnProgressListener progressListener;
    private OnPlaylistEndListener playlistEndListener;
    /**
     * 1 means the next completion plays the current ayah's translation; 0 means the next
     * completion handles repeats and advancing.
     */
    private int repeatMode;
    private DataManager settingsHelper;
    private int surahNumber;
    private String basePath;

    /**
     * Leaves the file arrays, base path, settings helper and preferences unset, so playAyah,
     * setRepeatMode and onCompletion need the other constructor.
     */
    public AudioPlayer(Context context) {}

    public AudioPlayer(Context context, String[] fileNames, String[] transFileNames) {
        settingsHelper = new DataManager(context);
        // The surah is captured once here and later written to preferences by every successful
        // playAyah.
        surahNumber = settingsHelper.getCurrentSurah().getSurahId();
        ayahFileNames = fileNames;
        this.transFileNames = transFileNames;
        prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        if (isExternalStorageMounted()) {

            // Both the encrypted audio names and the decrypted output are resolved against this
            // app-specific directory.
            basePath = context.getExternalFilesDir(null) + "/.AlQuranISnew/";
            String path1 = Environment.getExternalStorageDirectory().getPath() + "/.AlQuranIS/";
        } else {
            basePath = context.getExternalFilesDir(null) + "/.AlQuranISnew/";
            String path2=context.getCacheDir().getAbsolutePath()+"/.AlQuranIS/";
        }

        // Starting at 1 makes the first completion after playAyah play that ayah's translation.
        repeatMode = 1;

    }
    private boolean isExternalStorageMounted(){
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }
    /**
     * Returns "Error" if the file cannot be decrypted or played, otherwise "Done" once playback
     * has started; currentIndex is updated even when it fails.
     */
    public String playAyah(int ayahNumber, boolean isTranslation) {
        currentIndex = ayahNumber;

        String fileExtension;

        if (!isTranslation) {
            fileExtension = ayahFileNames[ayahNumber];
            System.out.println("sdcardpath=="+this.basePath+ayahFileNames[ayahNumber]);
        } else {
            fileExtension = transFileNames[ayahNumber];
        }
        // Spaces are stripped from the whole path, the base directory included.
        String filePath = (this.basePath + fileExtension).replaceAll(" ", "");

        // Every call decrypts into the same output file, so the previous player is released before
        // that file is rewritten.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

        }

        mediaPlayer = new MediaPlayer();
        System.out.println("filepahtisequlato"+ filePath);
        File pf = getPlayableFile(filePath);
        if (pf == null)
            return "Error";
        System.out.println("filepahtisequlato"+ pf.getAbsolutePath());
        try (FileInputStream fs = new FileInputStream(pf)) {
            FileDescriptor fd = fs.getFD();
            mediaPlayer.setDataSource(fd);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.start();
            SharedPreferences.Editor editor = prefs.edit();
            // The surah is stored zero-based; for surahs 1 and 9 the ayah is stored one higher, so
            // index 4 is saved as 5 there and as 4 elsewhere.
            editor.putInt("surahno", surahNumber - 1);
            if (surahNumber == 1 || surahNumber == 9)
                editor.putInt("ayathno", currentIndex + 1);
            else
                editor.putInt("ayathno", currentIndex);
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
            return "Error";
        }
        return "Done";
    }


    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }

    /**
     * Decrypts into the fixed directory basePath/xyz under the name xyz.mp3, returning null when
     * any decryption step throws.
     */
    public File getPlayableFile(String ayaAudio) {
        File pf = null;
        String outName = this.basePath+"/xyz";

        try {
            pf = decryptFile(ayaAudio, outName, "xyz.mp3");

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        System.out.println("palyablefile==>" + pf);

        return pf;
    }


    /**
     * Decrypts ayaPath with AES, using the bytes of a fixed string as the key, and writes the
     * result to parentPath/outName, replacing earlier content. Only the last directory level is
     * created here. Closing the cipher stream also closes the file input stream.
     */
    public File decryptFile(String ayaPath, String parentPath, String outName)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException {
        File fEnc = new File(ayaPath);
        System.out.println("the_name_==>"+ayaPath);

        FileInputStream fis = new FileInputStream(fEnc);
        String password = "KEY_PLACEHOLDER!";
        SecretKeySpec skeySpec = new SecretKeySpec(password.getBytes(), "AES");
        Cipher cipher_in = Cipher.getInstance("AES");
        cipher_in.init(Cipher.DECRYPT_MODE, skeySpec);
        try (CipherInputStream cis = new CipherInputStream(fis, cipher_in)) {
            byte[] d = new byte[8];
            // The first 8 decrypted bytes are skipped and not written out
            cis.read(d);

            File f2 = new File(parentPath);
            if (!f2.isDirectory())
                f2.mkdir();


            File file3 = new File(parentPath + "/" + outName);
            System.out.println("the_name==>"+parentPath + "/" + outName);

            try (FileOutputStream outputStream3 = new FileOutputStream(file3)) {
                int read = 0;
                while ((read = cis.read(d)) != -1) {
                    outputStream3.write(d, 0, read);
                }

                outputStream3.flush();
            }
            return file3;
        }
    }

    /**
     * This and getDuration return 0 while no player exists, that is before playAyah or after stop.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public void pausePlayback() {
        if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
            mediaPlayer.pause();
        }
    }

    /**
     * Calls start on the existing player whether or not it is paused; it does nothing when there
     * is no player.
     */
    public void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void seekTo(int milliseconds) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(milliseconds);
        }
    }

    public void setPlaylistEndListener(OnPlaylistEndListener listener) {
        playlistEndListener = listener;
    }

    /**
     * Settings are reloaded here; with translation audio off the mode is forced to 0, so
     * completions never queue a translation.
     */
    public void setRepeatMode(int repeatMode) {
        playbackSettings = settingsHelper.getSettings();
        if (!playbackSettings.getTransAudioEnabled())
            repeatMode = 0;
        this.repeatMode = repeatMode;
    }

    public void setProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }


    @Override
    public void onCompletion(MediaPlayer player) {
        // With translation on and a repeat text of "2x", the order is ayah, translation, ayah,
        // translation, ayah, translation, then the next ayah, so each ayah plays N+1 times.
        switch (repeatMode) {
            case 0:
                // Re-arms translation playback for the next completion whenever translation audio
                // is enabled now.
                playbackSettings = settingsHelper.getSettings();
                if (playbackSettings.getTransAudioEnabled())
                    repeatMode = 1;

                // Only the digits of the fragment's repeat text are kept, giving the repeat limit.
                String saveRepeatValue = AyahListFragment.getRepeatMode().replaceAll("[^0-9]", "");
                System.out.println("saverepeatvalue" + saveRepeatValue);
                if (repeatCount < Integer.parseInt(saveRepeatValue)) {
                    repeatCount++;
                    playAyah(currentIndex, false);

                } else {
                    repeatCount = 0;
                    // At the last index the end listener is told instead of advancing, and
                    // currentIndex stays on the last ayah.
                    if (currentIndex >= ayahFileNames.length - 1) {
                        if (playlistEndListener != null) {
                            playlistEndListener.onPlaylistEnd();
                        }
                    } else {
                        currentIndex++;
                        playAyah(currentIndex, false);
                    }
                }
                break;
            case 1:

                // Switching to 0 before playing makes the translation's own completion a
                // repeat-or-advance step.
                repeatMode = 0;
                playAyah(currentIndex, true);

                break;

        }
        if (progressListener != null) {
            progressListener.onProgress(currentIndex, ayahFileNames.length);
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {

        // Only the I/O extra code is logged; returning true reports the error as handled.
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                Log.d(AudioPlayer.class.getSimpleName(), "i/o error");
                break;
        }
        return true;
    }
}
