/*
 * Walks the surah list one index at a time. For each surah that lacks stored ayahs, audio,
 * translation text or a font file, it fetches the ayahs from the server and then downloads the
 * missing files through FileDownloader. Control enters through startDownload and moves into
 * downloadNextSurah; each finished step calls downloadNextSurah again from a success callback, so
 * the loop advances asynchronously instead of in a for loop. The shared surahIndex, the audioUrl
 * and textUrl fields and the undownloadedSurahs list carry progress between callbacks. Completion
 * and each download failure register a DownloadCompleteReceiver, send the same broadcast and
 * cancel the progress dialog; failures also show a retry dialog.
 */
package app.download;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.provider.Settings;

import app.data.DataManager;
import app.db.QariDatabase;
import app.model.Ayah;
import app.model.Surah;
import app.model.QariInfo;
import app.network.ApiUrl;
import app.network.NetworkClient;
import app.receiver.DownloadCompleteReceiver;

import com.JaldaTix.AlQuranUrdu.AyathListActivity;
import com.JaldaTix.AlQuranUrdu.QuranSurahListActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * All progress lives in instance fields that the nested callbacks and SaveSurahTask read and
 * change, so one run is tied to one instance and its surahIndex.
 */
@SuppressLint("NewApi")
public class SurahDownloader {
    /**
     * surahList comes from QariDatabase and is indexed by surahIndex; undownloadedSurahs holds the
     * subset the constructor found incomplete, and emptying it is what ends a run with the
     * completion broadcast.
     */
    private ArrayList<Surah> surahList, undownloadedSurahs;
    private Context context;
    /**
     * dialogHelper both performs the downloads and owns the progress dialog and bar; whether that
     * dialog is showing also decides whether fetched ayahs get saved.
     */
    private FileDownloader dialogHelper;
    private NetworkClient networkClient;
    private DataManager store;
    private QariDatabase contentStore;
    private QariInfo readerConfig;
    /**
     * Surah numbers are added only when an audio download is started; the list size goes into the
     * completion message, and the list is cleared after that message.
     */
    private ArrayList<Integer> downloadedSurahs;

    /**
     * Index into surahList of the surah being processed; it is only ever incremented, in success
     * and skip paths, and the checks against 114 stop the walk.
     */
    private int surahIndex = 0;
    /**
     * Set by downloadNextSurah for the surah it is handling; isAudioComplete and
     * downloadTranslation read them, so they always refer to whichever surah downloadNextSurah
     * handled last.
     */
    String audioUrl, textUrl;

    /**
     * Loads the surah list and the selected reader up front, then works out which surahs still
     * need work; no download starts until startDownload is called.
     */
    public SurahDownloader(Context ctx) {
        this.context = ctx;
        this.dialogHelper = new FileDownloader(context);
        this.store = new DataManager(context);
        this.contentStore = new QariDatabase(ctx);
        this.surahList = contentStore.getSurahs();
        this.readerConfig = store.getQari();
        new NetworkClient(context);

        // Initialize lists for undownloaded and downloaded surahs
        this.undownloadedSurahs = new ArrayList<>();
        this.downloadedSurahs = new ArrayList<>();

        // Check for undownloaded surahs
        for (int i = 0; i < surahList.size(); i++) {
            // A surah counts as incomplete if any one of the four checks fails; for example, a
            // surah with stored ayahs, audio and text but no font is still added.
            if (!isAudioComplete(surahList.get(i)) || !isTextComplete(surahList.get(i))
                    || !dialogHelper.isFontDownloaded(surahList.get(i).getSurahId(), surahList.get(i).getAyahCount())
                    || contentStore.getAyahs(surahList.get(i).getSurahId()).isEmpty()) {
                // The same Surah objects from surahList are added, so the later remove(surah)
                // calls find them by equals on those instances.
                undownloadedSurahs.add(surahList.get(i));
            }
        }
    }

    // Method to open Ayat list activity
    private void openAyathList() {
        // Closes the progress dialog if it is still open, then opens AyathListActivity with an
        // ayah_no extra of "0".
        if (dialogHelper.progressDialog.isShowing()) {
            dialogHelper.progressDialog.cancel();
        }
        Intent intent = new Intent(context, AyathListActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes Android finish any activities above an existing
        // AyathListActivity in the task instead of stacking a new copy over them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ayah_no", "0");
        context.startActivity(intent);
    }

    // Method to download the next surah in the list
    private void downloadNextSurah(boolean isFetch) {
        // Reads the entry at surahIndex and rebuilds audioUrl and textUrl for it before any check
        // runs, because isAudioComplete and downloadTranslation depend on those fields.
        final Surah surah = surahList.get(surahIndex);
        // The audio URL is the ApiUrl base for 3, then the reader's folder, a slash and the surah
        // file name; textUrl is the ApiUrl base for 4 plus the same file name.
        audioUrl = ApiUrl.getUrl(context, 3) + readerConfig.getLink() + "/" + surah.getAudioLink();
        textUrl = ApiUrl.getUrl(context, 4) + surah.getAudioLink();
        System.out.print("size of surah list==>" + (surah.getSurahId()));

        // Check if surah is already downloaded or available
        if ((!isAudioComplete(surah)) || (!isTextComplete(surah)) || (!dialogHelper.isFontDownloaded(surah.getSurahId(), surah.getAyahCount()))
                || (contentStore.getAyahs(surah.getSurahId()).isEmpty())) {
            // Surah is not available then give call to the first download
            dialogHelper.updateDialogMessage("Please wait data for " + surah.getNameEng() + " downlaoding is in progress");


            // If ayahs are not present, fetch data normally
            if (contentStore.getAyahs(surah.getSurahId()).isEmpty()) {
                // With no ayahs stored, only the server fetch runs here. SaveSurahTask later calls
                // downloadNextSurah again at the same surahIndex, so this surah is re-checked and
                // its audio, text and font are handled on that second pass.
                fetchSurahData(surah);

            } else {
                // Check audio download status
                if (!isAudioComplete(surah)) {
                    // If audio download is not complete, download audio
                    dialogHelper.download(audioUrl, surah.getSurahId(), readerConfig.getName(), false, true, false, false, true, 1);
                    // Recorded as soon as the audio download is started, before its result is
                    // known.
                    downloadedSurahs.add(surah.getSurahId());
                    System.out.println("surah_history after adding=" + (downloadedSurahs.size()));
                    // handle downloading audio result
                    dialogHelper.setCallback(new FileDownloader.Callback() {
                        // Runs after audio succeeds and continues the chain: translation, then
                        // font, then the next index. Each stage installs a new callback on
                        // dialogHelper right after starting its download.
                        @Override
                        public void onSuccess() {
                            // If audio download successful, check trans data download status
                            if (!isTextComplete(surah)) {
                                // If trans data download is not complete, download trans data

                                // Call the method to update the dialog with the message
                                dialogHelper.updateDialogMessage("Please wait data for " + surah.getNameEng() + " downlaoding is in progress");

                                // Same download flags that downloadTranslation uses for text, with
                                // textUrl as built for this surah.
                                dialogHelper.download(textUrl, surah.getSurahId(), readerConfig.getName(), true, false, true, false, true, 1);

                                // handle downloading trans data result
                                dialogHelper.setCallback(new FileDownloader.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // The font URL is the ApiUrl base for 6 plus the surah
                                        // file name.
                                        final String fontUrl = ApiUrl.getUrl(context, 6) + surah.getAudioLink();
                                        // If trans data download successful, check font download status
                                        if (!dialogHelper.isFontDownloaded(surah.getSurahId(), surah.getAyahCount())) {
                                            // If font download is not complete, download font

                                            // Call the method to update the dialog with the message
                                            dialogHelper.updateDialogMessage("Please wait data for " + surah.getNameEng() + " downlaoding is in progress");

                                            // Fonts go through downloadFont, which takes no reader
                                            // name, unlike the audio and text downloads.
                                            dialogHelper.downloadFont(fontUrl, surah.getSurahId(), false, false, true, false, 1);
                                            // handle downloading font result
                                            dialogHelper.setCallback(new FileDownloader.Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    // If font download successful, move to next surah
                                                    surahIndex++;
                                                    // surahIndex has already moved past this surah;
                                                    // at 114 there is no next surah, so the run can
                                                    // only end here.
                                                    undownloadedSurahs.remove(surah); // Remove downloaded surah from the list
                                                    System.out.println("size undownloaded=" + (undownloadedSurahs.size()));
                                                    // An empty list means every surah the constructor
                                                    // flagged has been handled, so the run ends here
                                                    // instead of recursing.
                                                    if (undownloadedSurahs.size() == 0) {
                                                        final DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(context);
                                                        // The receiver is registered just before the
                                                        // broadcast is sent, so this new receiver is among
                                                        // those that receive the action.
                                                        context.registerReceiver(receiver.receiver, new IntentFilter("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
                                                        Intent broadcastIntent = new Intent("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
                                                        context.sendBroadcast(broadcastIntent);

                                                        // The count is the number of audio downloads started
                                                        // during this run.
                                                        notifyDownloadDone(readerConfig.getName() + " Audio", downloadedSurahs.size() + " New Surah's Downloaded");

                                                        // A later completion on this instance therefore
                                                        // starts its count from zero.
                                                        downloadedSurahs.clear(); // Clear the downloaded surahs list
                                                    } else if (surahIndex < 114) {

                                                        // Flagged surahs remain, so the next index is
                                                        // processed; surahs that are already complete are
                                                        // skipped there without downloading anything.
                                                        downloadNextSurah(false);

                                                    }

                                                }

                                                // Any failure in the chain ends the run: the retry
                                                // dialog is shown, the broadcast still goes out and
                                                // the progress dialog is cancelled. Nothing here
                                                // calls downloadNextSurah, so surahIndex stays on
                                                // the failed surah.
                                                @Override
                                                public void onError(String errorMessage) {
                                                    // If font download fails, display error dialog
                                                    showNetworkErrorDialog(context, "Network Connection Problem", "Problem with Internet Connection please Retry...");
                                                    // Success and failure use the same broadcast action;
                                                    // only the title and message passed to
                                                    // notifyDownloadDone differ.
                                                    final DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(context);
                                                    context.registerReceiver(receiver.receiver, new IntentFilter("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
                                                    Intent broadcastIntent = new Intent("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
                                                    context.sendBroadcast(broadcastIntent);
                                                    notifyDownloadDone("Connection Error", surah.getNameEng() + " Intrupted while downloading");
                                                }
                                            });
                                        } else {
                                            // If both audio and trans data download complete, move to next surah
                                            surahIndex++;
                                            // Translation just finished and the font was already
                                            // present, so the surah is done; the same
                                            // advance-and-check pattern follows.
                                            System.out.println("surah index in trans check=" + surahIndex);
                                            System.out.println("size undownloaded in translation check before=" + (undownloadedSurahs.size()));
                                            undownloadedSurahs.remove(surah); // Remove downloaded surah from the list
                                            System.out.println("size undownloaded in translation check after=" + (undownloadedSurahs.size()));
                                            if (undownloadedSurahs.size() == 0) {
                                                final DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(context);
                                                context.registerReceiver(receiver.receiver, new IntentFilter("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
                                                Intent broadcastIntent = new Intent("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
                                                context.sendBroadcast(broadcastIntent);

                                                notifyDownloadDone(readerConfig.getName() + " Audio", downloadedSurahs.size() + " New trans Surah's Downloaded");

                                                downloadedSurahs.clear(); // Clear the downloaded surahs list
                                            } else if (surahIndex < 114) {
                                                // Recursing from inside the callback keeps the walk
                                                // going one surah at a time.
                                                downloadNextSurah(false);

                                            }
                                        }
                                    }

                                    // Stops the run at the translation step, after audio
                                    // succeeded, leaving surahIndex on this surah.
                                    @Override
                                    public void onError(String errorMessage) {
                                        // If trans data download fails, display error dialog
                                        showNetworkErrorDialog(context, "Network Connection Problem", "Problem with Internet Connection please Retry...");
                                        final DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(context);
                                        context.registerReceiver(receiver.receiver, new IntentFilter("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
                                        Intent broadcastIntent = new Intent("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
                                        context.sendBroadcast(broadcastIntent);
                                        notifyDownloadDone("Connection Error", surah.getNameEng() + " Intrupted while downloading");
                                    }
                                });
                            } else {
                                // Trans data is present; download the font file if it is missing
                                final String fontUrl = ApiUrl.getUrl(context, 6) + surah.getAudioLink();

                                // Reached when audio succeeded and the translation was already
                                // present; only the font may still be missing.
                                if (!dialogHelper.isFontDownloaded(surah.getSurahId(), surah.getAyahCount())) {
                                    // Call the method to update the dialog with the message
                                    dialogHelper.updateDialogMessage("Please wait data for " + surah.getNameEng() + " downlaoding is in progress");

                                    dialogHelper.downloadFont(fontUrl, surah.getSurahId(), false, false, true, false, 1);
                                    // handle downloading font result
                                    dialogHelper.setCallback(new FileDownloader.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            // If font download successful, move to next surah
                                            surahIndex++;
                                            // Font done: advance, drop the surah from
                                            // undownloadedSurahs, then either end the run or
                                            // continue with the next index.
                                            undownloadedSurahs.remove(surah); // Remove downloaded surah from the list
                                            if (undownloadedSurahs.size() == 0) {
                                                final DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(context);
                                                context.registerReceiver(receiver.receiver, new IntentFilter("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
                                                Intent broadcastIntent = new Intent("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
                                                context.sendBroadcast(broadcastIntent);

                                                notifyDownloadDone(readerConfig.getName() + " Audio", downloadedSurahs.size() + " New Surah's Downloaded");

                                                downloadedSurahs.clear(); // Clear the downloaded surahs list
                                            } else if (surahIndex < 114) {
                                                downloadNextSurah(false);
                                            }
                                        }

                                        // Font failure after a successful audio step; handled like
                                        // every other error path.
                                        @Override
                                        public void onError(String errorMessage) {
                                            // If font download fails, display error dialog
                                            showNetworkErrorDialog(context, "Network Connection Problem", "Problem with Internet Connection please Retry...");
                                            final DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(context);
                                            context.registerReceiver(receiver.receiver, new IntentFilter("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
                                            Intent broadcastIntent = new Intent("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
                                            context.sendBroadcast(broadcastIntent);
                                            notifyDownloadDone("Connection Error", surah.getNameEng() + " Intrupted while downloading");
                                        }
                                    });
                                } else {
                                    // If audio, trans data and font are complete, move to next surah
                                    surahIndex++;
                                    // Audio was the only missing piece, so the surah is finished
                                    // right away.
                                    undownloadedSurahs.remove(surah); // Remove downloaded surah from the list
                                    if (undownloadedSurahs.size() == 0) {
                                        final DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(context);
                                        context.registerReceiver(receiver.receiver, new IntentFilter("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
                                        Intent broadcastIntent = new Intent("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
                                        context.sendBroadcast(broadcastIntent);

                                        notifyDownloadDone(readerConfig.getName() + " Audio", downloadedSurahs.size() + " New Surah's Downloaded");

                                        downloadedSurahs.clear(); // Clear the downloaded surahs list
                                    } else if (surahIndex < 114) {

                                        // Continue with the next index.
                                        downloadNextSurah(false);

                                    }

                                }
                            }
                        }

                        // The first step of the chain failed, so neither translation nor font is
                        // tried for this surah.
                        @Override
                        public void onError(String errorMessage) {
                            // If audio download fails, display error dialog
                            showNetworkErrorDialog(context, "Network Connection Problem", "Problem with Internet Connection please Retry...");
                            final DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(context);
                            context.registerReceiver(receiver.receiver, new IntentFilter("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
                            Intent broadcastIntent = new Intent("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
                            context.sendBroadcast(broadcastIntent);
                            notifyDownloadDone("Connection Error", surah.getNameEng() + " Intrupted while downloading");
                        }
                    });
                } else if (!isTextComplete(surah)) { // If audio download is complete but trans data is not
                    // If audio download is complete but trans data is not, download trans data
                    downloadTranslation(surah);
                } else if (!dialogHelper.isFontDownloaded(surah.getSurahId(), surah.getAyahCount())) {
                    // If both audio and trans data download are complete but font is not present, download font
                    downloadSurahFiles(surah);
                }
            }
        } else {

            // The surah is already complete: advance without touching undownloadedSurahs or
            // downloadedSurahs.
            surahIndex++;
            if (surahIndex < 114) {
                System.out.println("outside " + surahIndex);
                // Skipping complete surahs tops up the bar: a value of 10 left by SaveSurahTask
                // becomes 100, while 0 or 1 are left as they are.
                if ((dialogHelper.progressDialog.isShowing()) && (dialogHelper.progressBar.getProgress() < 100)) {

                    // Check if progress bar progress value is greater than 1, set it to 100
                    if (dialogHelper.progressBar.getProgress() > 1) {
                        dialogHelper.progressBar.setProgress(100);
                    }
                }
                // Recursive call to download next surah
                downloadNextSurah(false);
                // Printed only after the recursive call returns; for a run of complete surahs,
                // that comes after every nested skip.
                System.out.println("outside after download" + surahIndex);
            } else {
                // All surahs downloaded
                store.saveCurrentSurah(surah);
                // Index 114 was reached through the skip path, so the last surah is saved as
                // current and the ayah list opens. The callback paths end the run at 114 without
                // opening it.
                openAyathList();
            }
        }
    }

    // Method to download surah files
    private void downloadSurahFiles(final Surah surah) {
        // Font-only path for a surah whose ayahs, audio and text are present; the URL and dialog
        // message are built the same way as in the nested chain.
        String fontUrl = ApiUrl.getUrl(context, 6) + surah.getAudioLink();
        dialogHelper.updateDialogMessage("Please wait data for " + surah.getNameEng() + " downlaoding is in progress");

        dialogHelper.downloadFont(fontUrl, surah.getSurahId(), false, false, true, false, 1);

        // Same completion handling as the other font callbacks: advance, remove the surah, then
        // either finish or recurse.
        dialogHelper.setCallback(new FileDownloader.Callback() {
            @Override
            public void onSuccess() {
                surahIndex++;
                undownloadedSurahs.remove(surah);
                System.out.println("size undownloaded=" + (undownloadedSurahs.size()));
                if (undownloadedSurahs.size() == 0) {
                    final DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(context);
                    context.registerReceiver(receiver.receiver, new IntentFilter("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
                    Intent broadcastIntent = new Intent("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
                    context.sendBroadcast(broadcastIntent);

                    notifyDownloadDone(readerConfig.getName() + " Audio", downloadedSurahs.size() + " New Surah's Downloaded");

                    downloadedSurahs.clear();
                } else if (surahIndex < 114) {

                    downloadNextSurah(false);

                }
            }

            // A font failure ends the run without advancing surahIndex.
            @Override
            public void onError(String errorMessage) {
                showNetworkErrorDialog(context, "Network Connection Problem", "Problem with Internet Connection please Retry...");
                final DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(context);
                context.registerReceiver(receiver.receiver, new IntentFilter("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
                Intent broadcastIntent = new Intent("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
                context.sendBroadcast(broadcastIntent);
                notifyDownloadDone("Connection Error", surah.getNameEng() + " Intrupted while downloading");
            }
        });
    }

    // Method to download trans data
    private void downloadTranslation(final Surah surah) {
        // Download translation data from the given URL
        dialogHelper.download(textUrl, surah.getSurahId(), readerConfig.getName(), true, false, true, false, true, 1);

        // Set up callback for translation download result
        dialogHelper.setCallback(new FileDownloader.Callback() {
            // The text download above uses textUrl from the latest downloadNextSurah call, so this
            // path must only be reached from there. After the text succeeds, this checks the font
            // and finishes the surah in the same way as the nested chain.
            @Override
            public void onSuccess() {
                // If translation download successful, check font download status
                String fontUrl = ApiUrl.getUrl(context, 6) + surah.getAudioLink();
                // The font is fetched only if it is missing; otherwise the surah is done right
                // away.
                if (!dialogHelper.isFontDownloaded(surah.getSurahId(), surah.getAyahCount())) {
                    // If font download is not complete, download font

                    // Call the method to update the dialog with the message
                    dialogHelper.updateDialogMessage("Please wait data for " + surah.getNameEng() + " downlaoding is in progress");

                    dialogHelper.downloadFont(fontUrl, surah.getSurahId(), false, false, true, false, 1);
                    // Set up callback for font download result
                    dialogHelper.setCallback(new FileDownloader.Callback() {
                        @Override
                        public void onSuccess() {
                            // If font download successful, move to next surah
                            surahIndex++;
                            // Advance; once the index reaches 114 there is no next surah to
                            // call.
                            undownloadedSurahs.remove(surah); // Remove downloaded surah from the list
                            System.out.println("size undownloaded=" + (undownloadedSurahs.size()));
                            if (undownloadedSurahs.size() == 0) {
                                final DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(context);
                                context.registerReceiver(receiver.receiver, new IntentFilter("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
                                Intent broadcastIntent = new Intent("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
                                context.sendBroadcast(broadcastIntent);

                                notifyDownloadDone(readerConfig.getName() + " Audio", downloadedSurahs.size() + " New Surah's Downloaded");

                                downloadedSurahs.clear(); // Clear the downloaded surahs list
                            } else if (surahIndex < 114) {
                                downloadNextSurah(false);
                            }
                        }

                        // Font failure after the text succeeded; handled like the other error
                        // paths.
                        @Override
                        public void onError(String errorMessage) {
                            // If font download fails, display error dialog
                            showNetworkErrorDialog(context, "Network Connection Problem", "Problem with Internet Connection please Retry...");
                            final DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(context);
                            context.registerReceiver(receiver.receiver, new IntentFilter("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
                            Intent broadcastIntent = new Intent("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
                            context.sendBroadcast(broadcastIntent);
                            notifyDownloadDone("Connection Error", surah.getNameEng() + " Intrupted while downloading");
                        }
                    });
                } else {
                    // If both trans and font download are complete, move to next surah
                    surahIndex++;
                    // The translation was the only missing file for this surah.
                    System.out.println("surah index in trans check=" + surahIndex);
                    System.out.println("size undownloaded in translation check before=" + (undownloadedSurahs.size()));
                    undownloadedSurahs.remove(surah); // Remove downloaded surah from the list
                    System.out.println("size undownloaded in translation check after=" + (undownloadedSurahs.size()));
                    if (undownloadedSurahs.size() == 0) {
                        final DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(context);
                        context.registerReceiver(receiver.receiver, new IntentFilter("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
                        Intent broadcastIntent = new Intent("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
                        context.sendBroadcast(broadcastIntent);

                        notifyDownloadDone(readerConfig.getName() + " Audio", downloadedSurahs.size() + " New trans Surah's Downloaded");

                        downloadedSurahs.clear(); // Clear the downloaded surahs list
                    } else if (surahIndex < 114) {
                        downloadNextSurah(false);
                    }
                }
            }

            // A translation failure stops the run, and the font is not tried.
            @Override
            public void onError(String errorMessage) {
                showNetworkErrorDialog(context, "Network Connection Problem", "Problem with Internet Connection please Retry...");
                final DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(context);
                context.registerReceiver(receiver.receiver, new IntentFilter("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast"));
                Intent broadcastIntent = new Intent("com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast");
                context.sendBroadcast(broadcastIntent);
                notifyDownloadDone("Connection Error", surah.getNameEng() + " Intrupted while downloading");
            }
        });
    }
    // Check if audio download is complete for a surah
    private boolean isAudioComplete(final Surah surah) {
        // Expected number of audio files: the ayah count, plus one for every surah except 9.
        final int expectedFileCount = (surah.getSurahId() == 9) ? surah.getAyahCount() : surah.getAyahCount() + 1;

        // Passes the audioUrl field and the reader name; isDownloaded counts the files in the
        // surah's folder for that reader.
        return dialogHelper.isDownloaded(audioUrl, surah.getSurahId(), readerConfig.getName(), expectedFileCount);
    }

    // Check if trans data download is complete for a surah
    private boolean isTextComplete(final Surah surah) {
        // Expected number of translation files: the ayah count for surahs 1 and 9, the ayah count
        // plus one for the others.
        final int expectedFileCount = (surah.getSurahId() == 1 || surah.getSurahId() == 9) ? surah.getAyahCount() : surah.getAyahCount() + 1;

        // Only the surah number and expected file count are passed, with no URL or reader name,
        // unlike the audio check.
        return dialogHelper.isTransDataDownloaded(surah.getSurahId(), expectedFileCount);
    }
    // Method to notify the completion of downloads
    public void notifyDownloadDone(String title, String message) {
        ((QuranSurahListActivity) context).showNotification(title, message);
        // Every finished or failed run ends here, and the progress dialog closes with it.
        // Cancelled after the error dialog is created, so
        // only the retry dialog stays on screen.
        dialogHelper.progressDialog.cancel();
    }


    // Method to start download
    public void startDownload(final Surah surah) {
        // Entry point: shows the progress dialog with the given surah's name, then starts the walk
        // at the current surahIndex, which is 0 on a new instance. The surah passed in only
        // supplies the dialog text.
        dialogHelper.setLoadingMessage("Please wait data for " + surah.getNameEng() + " downlaoding is in progress");
        dialogHelper.showProgressDialog(dialogHelper.loadingMessage, true, 1);
        dialogHelper.updateDialogMessage("Please wait data for " + surah.getNameEng() + " downlaoding is in progress");
        // From here on, control is carried entirely by downloadNextSurah and the callbacks it
        // installs.
        downloadNextSurah(true);
    }

    // Method to fetch data for a surah
    private void fetchSurahData(final Surah surah) {
        // A new NetworkClient is made for each fetch and set as non-cancelable before the request.
        networkClient = new NetworkClient(context);
        networkClient.setCancelable(false);
        final List<NameValuePair> values = new ArrayList<NameValuePair>();
        // The request carries the surah number as sid and the table name quranurdutrans as
        // db_table.
        values.add(new BasicNameValuePair("sid", Integer.toString(surah.getSurahId())));
        values.add(new BasicNameValuePair("db_table", "quranurdutrans"));
        final String url = ApiUrl.getUrl(context, 1);
        // post() is given the ApiUrl base for 1 and the values first; the result arrives through
        // the callback set below with setCallback.
        networkClient.post(url, values);
        System.out.println("outer_method==>");
        networkClient.setCallback(new NetworkClient.FetchCallback() {
            @Override
            public void onError(String errorMessage) {
                // A failed fetch shows the retry dialog and cancels the progress dialog; unlike
                // the download failures, no broadcast is sent.
                showNetworkErrorDialog(context, "Network Connection Problem", "Problem with Internet Connection please Retry...");
                dialogHelper.progressDialog.cancel();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    System.out.println("response_sucess");
                    final JSONObject jsonObject = new JSONObject(response);
                    // The response must be a JSON object with a string data field;
                    // store.parseAyahs turns that string into Ayah objects.
                    final String entries = jsonObject.getString("data");
                    final ArrayList<Ayah> ayahs = store.parseAyahs(entries);
                    if (ayahs != null) {
                        // Saves only when this surah still has no ayahs in the database.
                        if (contentStore.getAyahs(surah.getSurahId()).isEmpty()) {
                            if (dialogHelper != null) {
                                // Saving runs only while the progress dialog is up; the bar is set
                                // to 5 before the background task starts and to 10 after it ends.
                                if (dialogHelper.progressDialog.isShowing()) {
                                    dialogHelper.progressBar.setProgress(5);
                                    new SaveSurahTask(ayahs, surah).execute();
                                } else {
                                    new SaveSurahTask(ayahs, surah).cancel(true);
                                }
                            }
                        }
                        // The surah is saved as current whether or not the save task was started.
                        store.saveCurrentSurah(surah);
                    } else {
                        // A null result from parseAyahs is treated as a network problem and shows
                        // the retry dialog.
                        showNetworkErrorDialog(context, "Network Connection Problem", "Problem with Internet Connection please Retry...");
                    }
                } catch (Exception e) {
                    onError(e.toString());
                }
            }
        });
    }

    // Custom AsyncTask to save surah data
    private class SaveSurahTask extends AsyncTask<String, Void, String> {
        /**
         * The parsed ayahs and the surah they belong to, passed in from the fetch callback.
         */
        ArrayList<Ayah> entries;
        Surah surah;

        public SaveSurahTask(ArrayList<Ayah> entries, Surah surah) {
            this.entries = entries;
            this.surah = surah;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The insert is skipped if the progress dialog has closed by the time the task runs,
            // which leaves the surah without stored ayahs.
            if (dialogHelper.progressDialog.isShowing()) {
                contentStore.insertAyahs(surah.getSurahId(), entries);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String params) {
            // onPostExecute runs on the UI thread once the background insert is over.
            dialogHelper.progressBar.setProgress(10);
            // Continues only if at least one ayah is now stored; otherwise the walk stops here
            // with the dialog still open.
            if (contentStore.getAyahs(surah.getSurahId()).size() != 0) {
                // Re-enters downloadNextSurah at the same index to fetch the surah's files.
                downloadNextSurah(false);
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Builds an AlertDialog on the given context with two buttons and shows it at once; it is used
     * for every fetch and download failure.
     */
    public void showNetworkErrorDialog(final Context context, String title, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);
        // Retry closes the dialog and opens the system Wi-Fi settings; it does not restart the
        // download.
        alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
                alertDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent);
            }

        });
        // Exit only closes the dialog; the calling path has already stopped the run.
        alertDialog.setButton2("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
                alertDialog.dismiss();

            }

        });

        // The dialog is shown without waiting for a choice, so the error path that called this
        // goes on right away.
        alertDialog.show();
    }

}
