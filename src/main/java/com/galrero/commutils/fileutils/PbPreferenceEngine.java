/*
 * Keeps one shared instance that holds a Context and turns each call with a file name and key into
 * a lookup in the private SharedPreferences file of that name. Reads pass their default straight
 * through to SharedPreferences. Each write opens its own editor and commits it with apply, which
 * updates the in-memory values at once and writes to disk in the background.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes SharedPreferences by file name and key. init must be called once with the
 * application context (PbGlobal.init does) before any read or write.
 */
public class PbPreferenceEngine {
    /**
     * Created lazily by getInstance; the lock on the class makes concurrent first calls share one
     * instance.
     */
    private static PbPreferenceEngine instance;

    private Context mContext;

    private PbPreferenceEngine() {
    }

    public static synchronized PbPreferenceEngine getInstance() {
        if (instance == null) {
            instance = new PbPreferenceEngine();
        }
        return instance;
    }

    public void init(Context context) {
        // Holding the application context lets the long-lived singleton keep it without tying it
        // to one screen; when getApplicationContext returns null, the given context is kept as it
        // is.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private SharedPreferences getPreferences(String fileName) {
        // MODE_PRIVATE limits the file to this app; each distinct fileName is a separate
        // preferences file.
        return mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public int getInt(String fileName, String key, int defValue) {
        return getPreferences(fileName).getInt(key, defValue);
    }

    public boolean getBoolean(String fileName, String key, boolean defValue) {
        return getPreferences(fileName).getBoolean(key, defValue);
    }

    public String getString(String fileName, String key, String defValue) {
        return getPreferences(fileName).getString(key, defValue);
    }

    public void saveInt(String fileName, String key, int value) {
        // Two saves in a row are two separate editors and two apply calls, not one batch; apply
        // returns before the disk write ends.
        getPreferences(fileName).edit().putInt(key, value).apply();
    }

    public void saveBoolean(String fileName, String key, boolean value) {
        getPreferences(fileName).edit().putBoolean(key, value).apply();
    }

    public void saveString(String fileName, String key, String value) {
        getPreferences(fileName).edit().putString(key, value).apply();
    }
}
