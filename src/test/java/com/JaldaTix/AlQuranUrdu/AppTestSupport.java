package com.JaldaTix.AlQuranUrdu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.db.QariDatabase;
import app.model.Ayah;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.ContentServer;

/** Starts the content server's stand-in once and waits for the app's background work. */
public final class AppTestSupport {

    private static ContentServer server;

    private AppTestSupport() {}

    /** The server on the port of R.string.api_base_url, serving the sample data. */
    public static synchronized ContentServer server() throws Exception {
        if (server == null) {
            server = ContentServer.start(8321, new File("stubs/server/data"));
        }
        server.setFailing(null);
        return server;
    }

    /** Idles the main looper (and its clock) until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** What a finished download leaves for a surah: its ayahs, recitation, translation and fonts. */
    public static void givePresentData(Context context, int surah, int ayahs, String qariFolder) throws Exception {
        String base = context.getExternalFilesDir(null) + "/.AlQuranISnew/";
        files(base + surah + "/" + qariFolder, surah == 9 ? ayahs : ayahs + 1);
        files(base + "UTransData/" + surah, surah == 1 || surah == 9 ? ayahs : ayahs + 1);
        files(base + "Fontdata/" + surah, ayahs);
        ArrayList<Ayah> stored = new ArrayList<Ayah>();
        stored.add(new Ayah());
        new QariDatabase(context).insertAyahs(surah, stored);
    }

    private static void files(String dir, int count) throws Exception {
        new File(dir).mkdirs();
        for (int i = 0; i < count; i++) {
            new File(dir, String.valueOf(i)).createNewFile();
        }
    }
}
