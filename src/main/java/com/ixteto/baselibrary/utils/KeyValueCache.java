package com.ixteto.baselibrary.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide in-memory string cache (kept until the process ends), e.g. online VIN-decode
 * results keyed by what was decoded.
 */
public final class KeyValueCache {

    private static final KeyValueCache INSTANCE = new KeyValueCache();

    private final Map<String, String> values = new HashMap<String, String>();

    private KeyValueCache() {
    }

    public static KeyValueCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    /** The stored value, or null when none is stored under key. */
    public synchronized String get(String key) {
        return values.get(key);
    }
}
