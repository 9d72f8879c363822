/*
 * Keeps app settings in one private preferences file, reached through a single shared instance.
 * Every method that touches prefs or pending holds that instance's lock, directly or through the
 * method it calls. Before init attaches the file, each put goes into the pending map and each get
 * reads only that map, so values already in the file are not seen yet. attach copies pending into
 * the file in one apply, and from then on all calls go to the file. Page positions are int
 * settings under a key prefix.
 */
package com.ixteto.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's persistent settings: one SharedPreferences file ("settings") behind a singleton.
 * A missing key reads as "" (strings), 0 (numbers) or false.
 *
 * The application calls init from a background thread, so screens may get here first: until init
 * has run, writes are held in memory (and read back from there) and go to the file when init runs.
 */
public final class SettingsStore {

    private static final String PREFS_NAME = "settings";
    private static final String PAGE_KEY_PREFIX = "pdf_page_";
    private static final SettingsStore INSTANCE = new SettingsStore();

    private SharedPreferences prefs;
    /**
     * Writes made before attach, by key. A later write to the same key replaces the earlier one,
     * so only the last value reaches the file.
     */
    private final Map<String, Object> pending = new HashMap<String, Object>();

    private SettingsStore() {
    }

    public static void init(Context context) {
        INSTANCE.attach(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    private synchronized void attach(Context context) {
        // A second init keeps the file already attached and changes nothing.
        if (prefs != null) {
            return;
        }
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Only String, Boolean, Integer and Long values are copied. A null stored by putString is
        // none of these, so it is left out.
        for (Map.Entry<String, Object> e : pending.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String) {
                editor.putString(e.getKey(), (String) v);
            } else if (v instanceof Boolean) {
                editor.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                editor.putLong(e.getKey(), (Long) v);
            }
        }
        editor.apply();
        // Cleared after the copy because from now on every get and put goes to prefs, and the map
        // is not read again.
        pending.clear();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public synchronized String getString(String key, String defValue) {
        if (prefs == null) {
            Object v = pending.get(key);
            return v instanceof String ? (String) v : defValue;
        }
        return prefs.getString(key, defValue);
    }

    public synchronized void putString(String key, String value) {
        if (prefs == null) {
            pending.put(key, value);
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public synchronized boolean getBoolean(String key) {
        if (prefs == null) {
            Object v = pending.get(key);
            return v instanceof Boolean && (Boolean) v;
        }
        return prefs.getBoolean(key, false);
    }

    public synchronized void putBoolean(String key, boolean value) {
        if (prefs == null) {
            pending.put(key, value);
        } else {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public synchronized int getInt(String key) {
        if (prefs == null) {
            Object v = pending.get(key);
            return v instanceof Integer ? (Integer) v : 0;
        }
        return prefs.getInt(key, 0);
    }

    public synchronized void putInt(String key, int value) {
        if (prefs == null) {
            pending.put(key, value);
        } else {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public synchronized long getLong(String key) {
        if (prefs == null) {
            Object v = pending.get(key);
            return v instanceof Long ? (Long) v : 0L;
        }
        return prefs.getLong(key, 0L);
    }

    public synchronized void putLong(String key, long value) {
        if (prefs == null) {
            pending.put(key, value);
        } else {
            prefs.edit().putLong(key, value).apply();
        }
    }

    /** The page last shown for a document (see savePage), 0 when none is stored. */
    public int getSavedPage(String filePath) {
        // Keyed by the full path, so the same file opened under another path gets its own entry;
        // for example "/docs/a.pdf" uses the key pdf_page_/docs/a.pdf.
        return getInt(PAGE_KEY_PREFIX + filePath);
    }

    public void savePage(String filePath, int page) {
        putInt(PAGE_KEY_PREFIX + filePath, page);
    }
}
