/*
 * Loads a per-page JSON configuration for the trade lists and exposes its dealings, entrust and
 * position arrays. Construction resolves a file named by the subclass under the app's files
 * directory, in pbres/<JGID>/conf. It then tries to read and parse that file. When the file is
 * missing, unreadable or empty, it falls back to the subclass's built-in default JSON. The parsed
 * object is kept in confJson, which every getter reads.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public abstract class BaseConfig {
    protected BaseConfig(){
        initFile();
    }

    private File configFile;
    /**
     * Runs from the superclass constructor, so getConfFileName and getDefaultConfJson are called
     * before any subclass field initializers run; their results must not depend on subclass
     * instance state.
     */
    protected void initFile(){
        File parentFile = new File(PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath() + "/" +
                "pbres" + "/" + PbGlobalData.getInstance().getJGID() + "/conf");
        configFile = new File(parentFile,getConfFileName());
        // A null result covers a missing file, a read or parse exception, and an empty file, and
        // each of these ends in the default config.
        if (parseConfig() != null)
            return;
        initDefaultConfig();
    }

    protected abstract String getConfFileName();

    private JSONObject confJson;

    public JSONArray getDealingsJson(){
        // Each getter returns null when neither the file nor the default produced an object.
        if (confJson == null)return null;
        return (JSONArray) confJson.get("dealings");
    }

    public JSONArray getEntrustJson(){
        if (confJson == null)return null;
        return (JSONArray) confJson.get("entrust");

    }

    public JSONArray getPositionJson(){
        if (confJson == null)return null;
        return (JSONArray) confJson.get("position");
    }

    protected void initDefaultConfig(){
        confJson = parseJson(getDefaultConfJson());
    }

    protected abstract String getDefaultConfJson();

    @Nullable
    protected JSONObject getConfJson(){
        return confJson;
    }

    protected JSONObject parseConfig(){
        if (configFile == null || !configFile.exists())
            return null;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(configFile));
            StringBuilder builder = new StringBuilder();
            String line = bufferedReader.readLine();
            // Lines are joined with no separator, which JSON tolerates because line breaks outside
            // strings are only whitespace.
            while (line != null){
                builder.append(line);
                line = bufferedReader.readLine();
            }
            confJson = parseJson(builder.toString());
            return confJson;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            PbH5Utils.closeStream(bufferedReader);
        }
    }

    private JSONObject parseJson(String configString){
        // Empty text yields null without parsing. A top-level value that is not an object throws
        // ClassCastException at the cast, which parseConfig catches and turns into null.
        if (TextUtils.isEmpty(configString)) return null;
        Object obj = JSONValue.parse(configString);
        JSONObject jsonObject = (JSONObject) obj;
        return jsonObject;
    }
}
