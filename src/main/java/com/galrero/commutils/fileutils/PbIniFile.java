package com.galrero.commutils.fileutils;

import android.content.Context;

import com.galrero.commutils.strbuf.PbSTD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Reads a conf file in INI form (UTF-8):
 * <pre>
 * ; comment
 * key=value        (a key before any section: ReadString(key, defValue))
 * [section]
 * key=value
 * </pre>
 * The file is read once when it is opened: from the app's assets by the constructor, or from the
 * app's files folder (where copyPbresConf puts pbres/...) by setFilePath / setFilePathAndName.
 * A missing file reads as empty, so every Read returns its default.
 */
public class PbIniFile {
    private static final String TAG = "PbIniFile";

    /**
     * Section name to its key/value map; names and keys match case-sensitively. The unnamed
     * section "" exists only after a file or asset was read.
     */
    private final HashMap<String, HashMap<String, String>> mSections = new HashMap<>();

    public PbIniFile() {
    }

    /**
     * Opens the asset named assetName.
     */
    public PbIniFile(Context context, String assetName) {
        try {
            InputStream is = context.getAssets().open(assetName);
            try {
                load(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            PbLog.e(TAG, "asset not read: " + assetName + ", " + e.getMessage());
        }
    }

    /**
     * Opens fileName in the app's files folder.
     */
    public void setFilePath(Context context, String fileName) {
        loadFile(new File(context.getFilesDir(), fileName));
    }

    /**
     * Opens pathAndName, a path under the app's files folder such as pbres/native/PbCommConfig.ini.
     */
    public void setFilePathAndName(Context context, String pathAndName) {
        loadFile(new File(context.getFilesDir(), pathAndName));
    }

    private void loadFile(File file) {
        // Cleared first so that a missing or unreadable file leaves no values of an earlier file
        // behind.
        mSections.clear();
        if (!file.isFile()) {
            PbLog.e(TAG, "file not found: " + file.getPath());
            return;
        }
        try {
            InputStream is = new FileInputStream(file);
            try {
                load(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            PbLog.e(TAG, "file not read: " + file.getPath() + ", " + e.getMessage());
        }
    }

    private void load(InputStream is) throws IOException {
        mSections.clear();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        // Keys before the first section header go to the unnamed section "".
        HashMap<String, String> section = new HashMap<>();
        mSections.put("", section);
        String line;
        boolean firstLine = true;
        while ((line = reader.readLine()) != null) {
            // A UTF-8 byte order mark reaches here as the char U+FEFF. Left in place, it would
            // make the first key or header fail to match.
            if (firstLine && line.startsWith("\uFEFF")) {
                line = line.substring(1);
            }
            firstLine = false;
            line = line.trim();
            // Only whole lines are comments. In "a=1 ;x" the value is "1 ;x".
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            // A repeated header reopens the same map, so its keys merge and the earlier value of a
            // key still wins.
            if (line.startsWith("[") && line.endsWith("]")) {
                String name = line.substring(1, line.length() - 1).trim();
                section = mSections.get(name);
                if (section == null) {
                    section = new HashMap<>();
                    mSections.put(name, section);
                }
                continue;
            }
            // Lines without '=', or starting with it, are skipped. The split is at the first '=':
            // "a=b=c" gives key "a" and value "b=c", and "a=" gives "".
            int pos = line.indexOf('=');
            if (pos <= 0) {
                continue;
            }
            String key = line.substring(0, pos).trim();
            // The first value of a key counts, as with GetPrivateProfileString.
            if (!section.containsKey(key)) {
                section.put(key, line.substring(pos + 1).trim());
            }
        }
    }

    /**
     * The value of key in section, defValue when the file, section or key is missing.
     */
    public String ReadString(String section, String key, String defValue) {
        HashMap<String, String> values = mSections.get(section);
        if (values == null) {
            return defValue;
        }
        String value = values.get(key);
        return value == null ? defValue : value;
    }

    /**
     * The value of a key that stands before any section (files of key=value lines only),
     * defValue when it is missing.
     */
    public String ReadString(String key, String defValue) {
        return ReadString("", key, defValue);
    }

    /**
     * The value of key in section as an int, defValue when it is missing or empty.
     */
    public int ReadInt(String section, String key, int defValue) {
        // A null default tells a missing key apart from one with an empty value; both give
        // defValue.
        String value = ReadString(section, key, null);
        if (value == null || value.isEmpty()) {
            return defValue;
        }
        return PbSTD.StringToInt(value);
    }
}
