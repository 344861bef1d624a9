/*
 * Downloads a zip archive from a URL into a per-surah folder under the app's external files
 * directory, shows a progress dialog with a Cancel button while the bytes stream in, then extracts
 * the archive in place and reports the outcome through Callback. download and downloadFont set the
 * shared url, unzipDir and zipPath fields and then start a DownloadTask, whose onPostExecute
 * starts an UnzipTask that reads those same fields; a new call overwrites them, so callers should
 * wait for the callback before starting another download. The three is…Downloaded checks treat a
 * folder as complete when its file count equals the expected ayat count.
 */
package app.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.JaldaTix.AlQuranUrdu.QuranSurahListActivity;
import com.JaldaTix.AlQuranUrdu.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileDownloader {
    private Context context;
    private String url, baseDir, unzipDir, zipPath;
    private Callback callback;
    private DownloadTask downloadTask;
    private UnzipTask unzipTask;
    public String loadingMessage;
    public AlertDialog progressDialog;
    public ProgressBar progressBar;

    public FileDownloader(Context context) {
        this.context = context;
        // Every path built below is relative to this base, which ends in a slash, so a
        // concatenation like baseDir + surahNo + "/" gives, for surah 5, <files
        // dir>/.AlQuranISnew/5/.
        this.baseDir = (isExternalStorageMounted() ?
                context.getExternalFilesDir(null) : context.getExternalFilesDir(null))
                + "/.AlQuranISnew/";
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSuccess();

        void onError(String errorMsg);
    }

    public void setLoadingMessage(String loadingMessage) {
        this.loadingMessage = loadingMessage;
    }

    /**
     * Spaces are stripped from the reciter name and then from the whole path, the same way
     * download strips unzipDir; surah 2 with reciter "Abdul Basit" looks in baseDir +
     * "2/AbdulBasit/". A missing folder makes listFiles return null and the result false, as does
     * any count other than noOfAyats, including extra files.
     */
    public boolean isDownloaded(String url, int surahNo, String reciterName, int noOfAyats) {
        String folderName = reciterName.replaceAll(" ", "");
        String filePath = baseDir + surahNo + "/" + folderName + "/";
        filePath = filePath.replaceAll(" ", "");
        File folder = new File(filePath);
        File[] listOfFiles = folder.listFiles();
        if (listOfFiles != null && listOfFiles.length == noOfAyats) {
            System.out.println("hang g found");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike the other two checks, no spaces are removed here; the path matches the
     * Fontdata/<surah>/ folder that downloadFont extracts into.
     */
    public boolean isFontDownloaded(int surahNo, int noOfAyats) {
        String filePath = baseDir + "Fontdata/" + surahNo + "/";
        File folder = new File(filePath);
        File[] listOfFiles = folder.listFiles();
        if (listOfFiles != null && listOfFiles.length == noOfAyats) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isTransDataDownloaded(int surahNo, int noOfAyat) {
        String filePath = baseDir + "UTransData/" + surahNo + "/";
        filePath = filePath.replaceAll(" ", "");
        File folder = new File(filePath);
        File[] listOfFiles = folder.listFiles();
        return listOfFiles != null && listOfFiles.length == noOfAyat;
    }

    /**
     * The zip is written inside the folder it extracts into, as temp.zip, and UnzipTask deletes it
     * afterwards, so the file count isFontDownloaded checks is the number of archive entries.
     */
    public void downloadFont(String url, int surahNo, boolean isFont, boolean isStartDownload, boolean text_color_set, boolean text_setup, int progressBarCount) {
        this.url = url;
        this.unzipDir = baseDir + "Fontdata/" + surahNo + "/";
        this.zipPath = baseDir + "Fontdata/" + surahNo + "/temp.zip";
        ensureDir(unzipDir);

        downloadTask = new DownloadTask(isFont,isStartDownload,text_color_set,text_setup,progressBarCount);
        downloadTask.execute();
    }

    /**
     * With isTransData false the archive goes to <surahNo>/<folderName>/, otherwise to
     * UTransData/<surahNo>/ and folderName is not used. The four boolean flags only choose how
     * DownloadTask scales the progress bar.
     */
    public void download(String url, int surahNo, String folderName, boolean isTransData, boolean isFont, boolean isStartDownload, boolean text_color_set, boolean text_setup, int progressBarCount) {
        this.url = url;

        if (!isTransData) {
            getFolderName(url);
            this.unzipDir = baseDir + surahNo + "/" + folderName + "/";
            this.zipPath = baseDir + surahNo + "/" + folderName + "/" + "temp.zip";

        } else {
            this.unzipDir = baseDir + "UTransData/" + surahNo + "/";
            this.zipPath = baseDir + "UTransData/" + surahNo + "/" + "temp.zip";
        }

        // Stripping spaces keeps these paths in step with isDownloaded and isTransDataDownloaded,
        // which strip them the same way when checking.
        unzipDir = unzipDir.replaceAll(" ", "");
        zipPath = zipPath.replaceAll(" ", "");
        // The folder must exist before DownloadTask opens a FileOutputStream on zipPath inside it.
        ensureDir(unzipDir);

        downloadTask = new DownloadTask(isFont,isStartDownload,text_color_set,text_setup,progressBarCount);
        downloadTask.execute();
    }

    /**
     * The archive at zipPath is opened by the field initializer when the task is constructed, not
     * when it executes, so the constructor throws FileNotFoundException if no file is there.
     */
    private class UnzipTask extends AsyncTask<Void, String, Boolean> {
        final boolean[] isZipExtracted = {false};
        final ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(new File(zipPath))));
        int mode;
        Boolean isStartDownload;
        File unzipDirectory;

        UnzipTask(Boolean text_color_set, Boolean text_setup, Boolean startDownload, int mode, File unzipDir) throws FileNotFoundException {
            isStartDownload = startDownload;
            this.mode = mode;
            unzipDirectory = unzipDir;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                byte[] buffer = new byte[8 * 1024];
                ZipEntry zipEntry;
                while ((zipEntry = zipIn.getNextEntry()) != null) {
                    // Each entry name is resolved against unzipDirectory; for a file entry the
                    // parent folder is the one created, so nested entry paths work.
                    File unzipFile = new File(unzipDirectory, zipEntry.getName());
                    File dir = zipEntry.isDirectory() ? unzipFile : unzipFile.getParentFile();

                    String canonicalPath = unzipFile.getCanonicalPath();
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        if (!canonicalPath.startsWith(dir.getName())) {
                            try {
                                throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reject entries that would be written outside the target directory
                    if (!canonicalPath.startsWith(unzipDirectory.getCanonicalPath() + File.separator)) {
                        // This exception is caught by the outer catch, which stops extraction and
                        // returns false, so onError is reported; entries written before it stay on
                        // disk.
                        throw new SecurityException("Entry is outside of the target directory: " + zipEntry.getName());
                    }
                    // Directory entries need no writing because their folder was made above.
                    if (zipEntry.isDirectory())
                        continue;

                    FileOutputStream fos = new FileOutputStream(unzipFile);
                    int n;
                    try {
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so each file receives only its own bytes.
                        while ((n = zipIn.read(buffer)) != -1) {
                            fos.write(buffer, 0, n);
                        }
                    } finally {
                        fos.close();
                    }
                }
                // Reached only if every entry was processed without an exception; any failure
                // leaves the flag false.
                isZipExtracted[0] = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    zipIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return isZipExtracted[0];
        }

        @Override
        protected void onPostExecute(Boolean unzipping) {
            // DownloadTask always builds this task with startDownload false and mode 1, so on that
            // path the dialog is left open here and closing it is up to the caller.
            if (isStartDownload && !(mode == 1))
                dismissDialog();

            // The archive is deleted whether or not extraction succeeded.
            deleteFile(zipPath);
            if (callback != null) {
                if (unzipping)
                    callback.onSuccess();
                else
                    callback.onError("Unziping Error!");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressBar.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private class DownloadTask extends AsyncTask<String, String, String> {
        int progressBarCount;
        Boolean isFont = false;
        Boolean isStartDownload = false;
        Boolean text_color_set = false;
        Boolean text_setup = false;

        public DownloadTask(Boolean isFont, Boolean isStartDownload, Boolean text_color_set, Boolean text_setup, int progressBarCount) {
            this.isFont = isFont;
            this.isStartDownload = isStartDownload;
            this.text_setup = text_setup;
            this.progressBarCount = progressBarCount;
            this.text_color_set = text_color_set;
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // The address comes from the outer url field; execute() is called with no
                // arguments, so f_url is empty.
                URL url = new URL(FileDownloader.this.url);
                URLConnection conection = url.openConnection();
                conection.connect();
                // The byte count from the response headers; every progress value below is a
                // percentage of it.
                int lenghtOfFile = conection.getContentLength();
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(zipPath)) {

                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        int progress = 0;
                        // Progress is fitted into bands of one shared bar, with the percentage
                        // computed by long integer division before scaling. Here text_setup gives
                        // 30% plus 10, otherwise 30%, and text_color_set overrides both with 15%;
                        // at 500 of 1000 bytes the base is 50, giving 25, 15 or 7 (7.5 cast down).
                        // With none of the three flags the band is 60%, giving 30.
                        if (isFont || isStartDownload || text_color_set) {
                            if (text_setup) {
                                progress = (int) ((total * 100 / lenghtOfFile) * 0.3) + 10;
                            } else if (isFont || isStartDownload) {
                                progress = (int) (((total * 100 / lenghtOfFile)) * 0.3);
                            }

                            if (text_color_set)
                                progress = (int) (((total * 100 / lenghtOfFile)) * 0.15);

                        } else {
                            progress = (int) (((total * 100 / lenghtOfFile)) * 0.6);
                        }
                        // Start downloads are shifted up by 40.
                        if (!isFont && isStartDownload) {
                            progress += 40;
                        }

                        // A colour-only download is moved to the top band: at 100% it reads 15 +
                        // 80 = 95, while a plain start download at 100% reads 30 + 40 = 70.
                        if (!isFont && !isStartDownload && text_color_set) {
                            progress += 80;
                        }
                        // Sent as a string and parsed back to an int in onProgressUpdate on the UI
                        // thread.
                        publishProgress("" + progress);
                        System.out.println("count_$-->" + progress);
                        output.write(data, 0, count);
                    }
                }
                // "done" is the success marker onPostExecute checks; on any exception the
                // exception's toString is returned instead and becomes the onError message.
                return "done";
            } catch (Exception e) {
                return e.toString();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null || !result.equalsIgnoreCase("done")) {
                if (callback != null) {
                    callback.onError(result);
                }
                return;
            }
            try {
                // Extraction starts only after a complete download, as a separate AsyncTask.
                unzipTask = new UnzipTask(false, false, false, 1,
                        new File(unzipDir));
                // A FileNotFoundException thrown by the UnzipTask constructor lands in the catch
                // below.
                unzipTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // progressBar is whichever bar the most recent showProgressDialog call inflated.
            progressBar.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onCancelled() {
            // Removes the partly written archive when the Cancel button cancels this task.
            deleteFile(zipPath);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A downloader that has shown no dialog yet shows one here.
            if (progressDialog == null || !progressDialog.isShowing()) {
                // canCancel is passed as true, so this dialog always has a Cancel button.
                showProgressDialog(FileDownloader.this.loadingMessage, true, progressBarCount);
            }
        }
    }

    /**
     * Each call inflates a new layout and replaces both progressBar and progressDialog, so
     * progress from a running task goes to the newest bar. setCancelable(false) blocks back-button
     * and outside-touch dismissal, leaving the Cancel button as the user's way to close it.
     */
    public void showProgressDialog(String message, boolean canCancel, int progbarcount) {
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_loading_dialog, null);
        progressBar = layout.findViewById(R.id.progressBar);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        progressDialog = builder.create();
        progressDialog.setView(layout);

        progressDialog.setCancelable(false);
        progressDialog.setTitle("Downloading in Progress");
        progressDialog.setMessage(message);
        if (canCancel)
            progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", (dialog, which) -> {
                if (downloadTask != null) {
                    // cancel(true) interrupts the transfer and makes onCancelled delete the
                    // partial zip.
                    downloadTask.cancel(true);
                }
                dialog.cancel();
                dialog.dismiss();
                Intent intent = new Intent(context, QuranSurahListActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above the surah list if it is
                // already on the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            });

        progressDialog.show();
    }


    /**
     * Requires showProgressDialog to have run first, since progressDialog starts null.
     */
    public void updateDialogMessage(String message) {
        this.progressDialog.setMessage(message);
    }


    /**
     * Like updateDialogMessage, this needs a dialog to have been shown already.
     */
    public boolean isDialogShowing() {
        if (progressDialog.isShowing()) {
            return true;
        }
        return false;
    }

    public void dismissDialog() {
        // The null and showing checks let callers call this before any dialog exists or more than
        // once.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }


    private boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists())
            //noinspection ResultOfMethodCallIgnored
            file.delete();
    }


    /**
     * Returns the second-to-last '/'-separated segment, so "a/b/Reciter/001.mp3" gives "Reciter";
     * a string without any '/' makes the index -1 and throws ArrayIndexOutOfBoundsException.
     */
    public String getFolderName(String mp3url) {
        String[] substr = mp3url.split("/");
        return substr[substr.length - 2];
    }

    /**
     * mkdirs also creates missing parent folders; its result is ignored, so a failure only shows
     * later when a file inside is opened.
     */
    private void ensureDir(String directory) {
        File file = new File(directory);
        if (!file.exists())
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
    }
}
