/*
 * Caches strings on disk with an expiry, one file per key under the cache directory's ACache
 * folder. get hands out one shared instance per directory path. put writes the expiry and then the
 * value. getAsString reads the first line as the expiry and deletes the file when that line is
 * unparsable or the time has passed. All three public methods are synchronized on the instance, so
 * calls through one instance do not interleave.
 */
package cn.obranor.app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * String cache on disk, one file per key in the app's cache directory. Each file holds the expiry
 * time in milliseconds on its first line and the value after it.
 */
public class ACache {
    /**
     * Keyed by absolute path, so every Context resolving the same cache dir shares one instance
     * and its lock.
     */
    private static final Map<String, ACache> instances = new HashMap<>();
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    /**
     * @param saveTime seconds the value stays valid
     */
    public synchronized void put(String key, String value, int saveTime) {
        // saveTime 60 gives now + 60000 ms; the 1000L factor keeps the product in long arithmetic.
        long expiry = System.currentTimeMillis() + saveTime * 1000L;
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(newFile(key)), StandardCharsets.UTF_8)) {
            writer.write(expiry + "\n" + value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the value, or null when the key is missing or expired
     */
    public synchronized String getAsString(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        StringBuilder value = new StringBuilder();
        long expiry;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            // An empty file makes readLine return null, and parseLong(null) throws
            // NumberFormatException, which is caught below like a corrupt file.
            expiry = Long.parseLong(reader.readLine());
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                value.append(buffer, 0, read);
            }
        } catch (IOException | NumberFormatException e) {
            file.delete();
            return null;
        }
        // Checked only after the full read; an expiry equal to the current time still counts as
        // valid.
        if (System.currentTimeMillis() > expiry) {
            file.delete();
            return null;
        }
        return value.toString();
    }

    public synchronized boolean remove(String key) {
        return newFile(key).delete();
    }

    private File newFile(String key) {
        // Named by the key's hashCode, so two keys with the same hash map to the same file.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }
}
