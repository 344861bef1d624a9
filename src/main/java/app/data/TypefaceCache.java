/*
 * Caches typefaces loaded from font files by path, under one lock, so each file is read once per
 * process after its first successful load.
 */
package app.data;

import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceCache {
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    /**
     * Failed loads are not cached, so a bad path is retried and returns null on every call.
     */
    public static Typeface loadTypeface(String filepath) {
        synchronized (cache) {
            if (!cache.containsKey(filepath)) {
                try {
                    Typeface typeface = Typeface.createFromFile(filepath);
                    cache.put(filepath, typeface);
                } catch (Exception e) {
                    Log.e("Typefaces", "Could not get typeface '" + filepath
                            + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(filepath);
        }
    }
}
