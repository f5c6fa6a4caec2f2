/*
 * Looks up display strings in ini files, caching one PbIniFile per file name after resolving its
 * path through PbGlobalData. The cash helpers read sections "ming_xi", "pan_kou" or "trade" of
 * PbCashHQMingXi.ini, passing the key itself as the default.
 */
package com.galrero.uimanager.data;

import android.util.Log;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;

import java.util.HashMap;
import java.util.Map;

public class PbWordsMapper
{
    /**
     * Created on first use and keyed by the name passed in, not by the resolved path.
     */
    private Map<String,PbIniFile> fileMap;

    private static PbWordsMapper instance = null;
    public final static synchronized PbWordsMapper share()
    {
        if(instance == null)
        {
            instance = new PbWordsMapper();
        }

        return instance;
    }

    public void test(){
        String value = valueForCashMingXi("ming_xi","手数");
        Log.d("pbwordsmapper",value);
    }

    /**
     * Takes the key first and the table second; the table is used as the ini section.
     */
    public String ss_cash(String key,String table)
    {
        return share().valueForCashMingXi(table,key);
    }

    public String ss_cash_showshu(String key){

        return ss_cash(key,"ming_xi");
    }

    public String ss_cash_pankou(String key){

        return ss_cash(key,"pan_kou");
    }

    public String ss_cash_trade(String key){

        return ss_cash(key,"trade");
    }

    /**
     * The first call for a file builds and caches a PbIniFile; later calls reuse it.
     */
    public String valueForKey(String iniPath,String section,String key,String defVal)
    {
        if(fileMap == null)
        {
            fileMap = new HashMap<String, PbIniFile>();
        }
        PbIniFile iniFile  = fileMap.get(iniPath);

        if(iniFile == null)
        {
            iniFile = new PbIniFile();
            String newPath = PbGlobalData.getInstance().getPbresConfPathWithFileName(iniPath);
            iniFile.setFilePathAndName(PbGlobalData.getInstance().getContext(),newPath);
            fileMap.put(iniPath,iniFile);
        }

        String value = iniFile.ReadString(section, key, defVal);

        return value;
    }

    public String valueForCashMingXi(String section,String key,String defVal){

        String iniPath = "PbCashHQMingXi.ini";
        // An empty default is replaced by the key, so for example key "手数" is passed as its own
        // default.
        if(defVal.length() == 0 )
            defVal = key;
        String retstr = valueForKey(iniPath,section,key,defVal);
        // A null result is logged but still returned to the caller.
        if(retstr == null)
        {
            PbLog.e("str is null!");
        }
        return retstr;
    }

    public String valueForCashMingXi(String section,String key){

        return valueForCashMingXi(section,key,"");
    }
}
