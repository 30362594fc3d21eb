package com.linkface.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the linkface OCR SDK's result hand-over store (SDK not served by any registry):
 * the scan screens put results here under a key, and the caller reads and removes them.
 */
public class LFIntentTransportData {

    private static final LFIntentTransportData INSTANCE = new LFIntentTransportData();

    private final Map<String, Object> data = new HashMap<String, Object>();

    public static LFIntentTransportData getInstance() {
        return INSTANCE;
    }

    public synchronized void putData(String key, Object value) {
        data.put(key, value);
    }

    public synchronized Object getData(String key) {
        return data.get(key);
    }

    public synchronized void removeData(String key) {
        data.remove(key);
    }
}
