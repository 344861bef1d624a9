/*
 * Stand-in for the app's content server (the real one can't be had); not part of the app.
 * It serves the sample data in stubs/server/data (qaris.json, surahs.json, ayahs/<S_Id>.json,
 * feed.json: JSON files of sample data, each saying so in its "_comment") on 127.0.0.1 and computes
 * every answer from that data and the request:
 *   GET  /qaris                          {"data":[{"QariName","QariLink","QariKey"}]}
 *   POST /surahs                         [{"S_Id","Ayats","SurahNameEng",...}]
 *   POST /ayahs  (sid, db_table)         {"data":[{"AyatNo","ArabicText",...}]} ({"data":[]} if unknown)
 *   GET  /audio/<QariLink>/<AudioLink>   zip of recitation files "0".."Ayats" (surah 9: "1".."Ayats")
 *   GET  /translation/<AudioLink>        zip of translation files "0".."Ayats" (surahs 1, 9: "1".."Ayats")
 *   GET  /fonts/<AudioLink>              zip with one copy of the app's font per distinct FontInfo
 *   POST /feed                           RSS 2.0 of feed.json's items
 * Audio files are what AudioPlayer.decryptFile reads: AES (key "KEY_PLACEHOLDER!") over 8 leading
 * bytes and a short WAV tone made here.
 * Run: java stubs/server/java/stubserver/ContentServer.java [port (8321)] [dataDir (stubs/server/data)]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ContentServer {
    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"([^\"]*)\"|(-?\\d+))");
    private static final String KEY = "KEY_PLACEHOLDER!";

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private volatile String failing;
    private volatile int failingStatus;

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8321;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, dataDir);
        System.out.println("Content server stand-in on http://127.0.0.1:" + port + "/ serving " + dataDir);
    }

    public static ContentServer start(int port, File dataDir) {
        try {
            return new ContentServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ContentServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Threads of their own: the app's downloader opens a zip twice and reads only the second.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", e.toString().getBytes(UTF_8));
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Requests whose path starts with pathPrefix answer HTTP 500; null clears it. */
    public void setFailing(String pathPrefix) {
        setFailing(pathPrefix, 500);
    }

    /** The same with another status; with 200 the body "failing" is not the JSON asked for. */
    public void setFailing(String pathPrefix, int status) {
        failingStatus = status;
        failing = pathPrefix;
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String[] p = path.substring(1).split("/");
        String fail = failing;
        if (fail != null && path.startsWith(fail)) {
            send(ex, failingStatus, "text/plain", "failing".getBytes(UTF_8));
            return;
        }
        String json = "application/json; charset=utf-8";
        byte[] body = null;
        String type = "application/zip";
        Map<String, String> surah = p.length > 1 ? surah(p[p.length - 1]) : null;
        if (p.length == 1 && p[0].equals("qaris")) {
            body = ("{\"data\":" + array(new File(dataDir, "qaris.json")) + "}").getBytes(UTF_8);
            type = json;
        } else if (p.length == 1 && p[0].equals("surahs")) {
            body = array(new File(dataDir, "surahs.json")).getBytes(UTF_8);
            type = json;
        } else if (p.length == 1 && p[0].equals("ayahs")) {
            File file = new File(dataDir, "ayahs/" + form(ex).get("sid") + ".json");
            body = ("{\"data\":" + (file.isFile() ? array(file) : "[]") + "}").getBytes(UTF_8);
            type = json;
        } else if (p.length == 1 && p[0].equals("feed")) {
            body = feed().getBytes(UTF_8);
            type = "application/rss+xml; charset=utf-8";
        } else if (surah != null && p.length == 3 && p[0].equals("audio") && isQari(p[1])) {
            body = audioZip(surah, Integer.parseInt(surah.get("S_Id")) == 9 ? 1 : 0, 400);
        } else if (surah != null && p.length == 2 && p[0].equals("translation")) {
            int id = Integer.parseInt(surah.get("S_Id"));
            body = audioZip(surah, id == 1 || id == 9 ? 1 : 0, 900);
        } else if (surah != null && p.length == 2 && p[0].equals("fonts")) {
            body = fontZip(surah);
        }
        if (body == null) {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(UTF_8));
        } else {
            send(ex, 200, type, body);
        }
    }

    /** Zip of the surah's audio files, named first..Ayats; each a tone of baseHz + 40 Hz per ayah. */
    private byte[] audioZip(Map<String, String> surah, int first, int baseHz) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        int ayats = Integer.parseInt(surah.get("Ayats"));
        for (int i = first; i <= ayats; i++) {
            entries.put(Integer.toString(i), encryptedWav(baseHz + 40 * i));
        }
        return zip(entries);
    }

    /** Zip holding the app's font once per distinct FontInfo of the surah's ayahs. */
    private byte[] fontZip(Map<String, String> surah) throws IOException {
        File ayahs = new File(dataDir, "ayahs/" + surah.get("S_Id") + ".json");
        if (!ayahs.isFile()) {
            return null;
        }
        byte[] font = Files.readAllBytes(new File(dataDir,
                "../../../src/main/assets/me_quran_volt_newmet.ttf").toPath());
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (Map<String, String> ayah : objects(array(ayahs))) {
            entries.put(ayah.get("FontInfo"), font);
        }
        return zip(entries);
    }

    /** 8 leading bytes and a 0.3 s 8 kHz mono 8-bit WAV tone, AES-encrypted as AudioPlayer expects. */
    private static byte[] encryptedWav(int hz) throws Exception {
        int n = 2400;
        ByteBuffer b = ByteBuffer.allocate(8 + 44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("STUBHEAD".getBytes(UTF_8));
        b.put("RIFF".getBytes(UTF_8)).putInt(36 + n).put("WAVEfmt ".getBytes(UTF_8));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000);
        b.putShort((short) 1).putShort((short) 8).put("data".getBytes(UTF_8)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (int) (128 + 100 * Math.sin(2 * Math.PI * hz * i / 8000)));
        }
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
        return cipher.doFinal(b.array());
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private String feed() throws IOException {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>Notifications</title><link>http://127.0.0.1/</link><description>Sample feed</description>\n");
        for (Map<String, String> item : objects(array(new File(dataDir, "feed.json")))) {
            rss.append("<item><guid>").append(xml(item.get("guid"))).append("</guid><title>")
                    .append(xml(item.get("title"))).append("</title><description>")
                    .append(xml(item.get("description"))).append("</description></item>\n");
        }
        return rss.append("</channel></rss>\n").toString();
    }

    private boolean isQari(String link) throws IOException {
        for (Map<String, String> qari : objects(array(new File(dataDir, "qaris.json")))) {
            if (link.equals(qari.get("QariLink"))) {
                return true;
            }
        }
        return false;
    }

    private Map<String, String> surah(String audioLink) throws IOException {
        for (Map<String, String> surah : objects(array(new File(dataDir, "surahs.json")))) {
            if (audioLink.equals(surah.get("AudioLink"))) {
                return surah;
            }
        }
        return null;
    }

    /** The text of the "data" array of a data file. */
    private static String array(File file) throws IOException {
        String s = new String(Files.readAllBytes(file.toPath()), UTF_8);
        return s.substring(s.indexOf('[', s.indexOf("\"data\"")), s.lastIndexOf(']') + 1);
    }

    /** The flat objects of an array's text, as field name -> value (strings without escapes, numbers). */
    private static List<Map<String, String>> objects(String array) {
        List<Map<String, String>> list = new ArrayList<>();
        Matcher o = OBJECT.matcher(array);
        while (o.find()) {
            Map<String, String> fields = new HashMap<>();
            Matcher f = FIELD.matcher(o.group());
            while (f.find()) {
                fields.put(f.group(1), f.group(2) != null ? f.group(2) : f.group(3));
            }
            list.add(fields);
        }
        return list;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return form;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
