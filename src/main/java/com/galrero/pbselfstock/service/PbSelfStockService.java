package com.galrero.pbselfstock.service;

import android.content.Context;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The watch-list module ("PbModuleSelfStock", module id 90005). It keeps the list of
 * {"market","code"} entries in a file in the app's files folder, so the list survives restarts;
 * after each change, and on sycSelfStock, it answers through the module callback with the whole
 * list as {"data":[...]} (the platform hands that to PbSelfStockManager.parseSelfStock).
 * There is no cloud copy of the list here: updateLocaltoCloud is refused.
 */
public class PbSelfStockService
{
    private static final String TAG = "PbSelfStockService";

    public static final int MODULE_ID = 90005;

    /** Function numbers of the answers. */
    public static final int FUNC_ADD = 1;
    public static final int FUNC_DEL = 2;
    public static final int FUNC_UPDATE = 3;
    public static final int FUNC_SYNC = 4;

    private static final String FILE_NAME = "pbselfstock.json";

    private static PbSelfStockService instance;

    private File mFile;
    private PbModuleCallbackInterface mCallback;
    /**
     * Every entry is a fresh {"market","code"} object with string values made by entry(); indexOf
     * casts to JSONObject and compares by these two fields.
     */
    private final JSONArray mStocks = new JSONArray();
    /**
     * Changed only under the lock; the first answer carries request number 1.
     */
    private int mRequestNo = 0;
    private JSONObject mParams = new JSONObject();

    public static synchronized PbSelfStockService getInstance()
    {
        if (instance == null)
        {
            instance = new PbSelfStockService();
        }
        return instance;
    }

    /**
     * Loads the stored list.
     *
     * @return 0, or -1 when the context is missing
     */
    public synchronized int Init(Context context, PbModuleCallbackInterface callback)
    {
        if (context == null)
        {
            return -1;
        }
        // A second Init replaces the file and callback and reloads the list from disk.
        mFile = new File(context.getFilesDir(), FILE_NAME);
        mCallback = callback;
        load();
        return 0;
    }

    /** Keeps the sync parameters (token, userid, localonly) as JSON text. */
    public synchronized void modifySelfStockParam(String paramString)
    {
        // Text that does not parse to a JSON object keeps the earlier parameters.
        Object parsed = JSONValue.parse(paramString == null ? "" : paramString);
        if (parsed instanceof JSONObject)
        {
            mParams = (JSONObject) parsed;
        }
    }

    /**
     * Appends the stocks of the JSON array that are not in the list yet.
     *
     * @return the request number, or -1 on a bad parameter
     */
    public int addSelfStock(int nInfoID, int nPlateID, String userID, String paramString)
    {
        // Parsed outside the lock; a single object counts as a one-element array, anything else
        // returns -1 before the list is touched.
        JSONArray add = parseArray(paramString);
        if (add == null)
        {
            return -1;
        }
        synchronized (this)
        {
            for (Object o : add)
            {
                JSONObject stock = entry(o);
                // Each entry is checked against the growing list, so duplicates inside the same
                // array are skipped too.
                if (stock != null && indexOf(stock) < 0)
                {
                    mStocks.add(stock);
                }
            }
            // The file is rewritten whole after each change; a failed write is only logged, so
            // memory and file can differ until the next save.
            save();
        }
        // Called after the lock is released; publish takes the lock again only to copy the list.
        return publish(nInfoID, nPlateID, FUNC_ADD);
    }

    /**
     * Removes the stock of the JSON object (as the detail pages send it), or the stocks of the JSON
     * array, from the list.
     *
     * @return the request number, or -1 on a bad parameter
     */
    public int delSelfStock(int nInfoID, int nPlateID, String userID, String paramString)
    {
        JSONArray del = parseArray(paramString);
        if (del == null)
        {
            return -1;
        }
        synchronized (this)
        {
            removeAll(del);
            save();
        }
        return publish(nInfoID, nPlateID, FUNC_DEL);
    }

    /**
     * Applies an edit: the add array (in its order) becomes the whole list, as the edit page sends
     * every stock it still shows, and the del array is removed. An empty string leaves that side
     * unchanged.
     */
    public int updateSelfStock(int nInfoID, int nPlateID, String userID, String addParamString, String delParamString)
    {
        // A side that does not parse also gives null, so a malformed side is ignored and the
        // answer is still sent.
        JSONArray add = (addParamString == null || addParamString.isEmpty()) ? null : parseArray(addParamString);
        JSONArray del = (delParamString == null || delParamString.isEmpty()) ? null : parseArray(delParamString);
        synchronized (this)
        {
            if (del != null)
            {
                // Removal runs first; when add is given it replaces the whole list, so del only
                // matters without add.
                removeAll(del);
            }
            if (add != null)
            {
                // Built in full before clearing; entries are filtered by entry() and kept in the
                // order given, duplicates included.
                JSONArray ordered = new JSONArray();
                for (Object o : add)
                {
                    JSONObject stock = entry(o);
                    if (stock != null)
                    {
                        ordered.add(stock);
                    }
                }
                mStocks.clear();
                mStocks.addAll(ordered);
            }
            save();
        }
        return publish(nInfoID, nPlateID, FUNC_UPDATE);
    }

    /** There is no cloud list to send the local one to. */
    public int updateLocaltoCloud(int nInfoID, int nPlateID, String userID)
    {
        PbLog.e(TAG, "updateLocaltoCloud: no cloud watch-list service");
        // No answer goes through the callback for this call.
        return -1;
    }

    /** Answers with the stored list. */
    public int sycSelfStock(int nInfoID, int nPlateID)
    {
        return publish(nInfoID, nPlateID, FUNC_SYNC);
    }

    private int publish(int owner, int recver, int functionNO)
    {
        JSONObject answer = new JSONObject();
        int requestNo;
        synchronized (this)
        {
            // The snapshot is taken under the lock; the callback runs after it is released, so a
            // slow callback does not hold up changes.
            JSONArray copy = new JSONArray();
            copy.addAll(mStocks);
            answer.put("data", copy);
            // One counter for all functions, e.g. add then sync answer with 1 then 2.
            requestNo = ++mRequestNo;
        }
        if (mCallback != null)
        {
            String data = answer.toJSONString();
            // The length passed is data.length(), counted in chars, not UTF-8 bytes.
            mCallback.DataAllReturn(MODULE_ID, 0, owner, recver, requestNo, functionNO, 0, 1, data.length(), data);
        }
        return requestNo;
    }

    private static JSONArray parseArray(String text)
    {
        // A single object becomes a one-element array; a parse result that is neither object nor
        // array gives null.
        Object parsed = JSONValue.parse(text == null ? "" : text);
        if (parsed instanceof JSONObject)
        {
            // one stock, as PbSelfStockManager.delSelfStock sends it
            JSONArray one = new JSONArray();
            one.add(parsed);
            return one;
        }
        return parsed instanceof JSONArray ? (JSONArray) parsed : null;
    }

    /** A {"market","code"} entry from o, or null. */
    private static JSONObject entry(Object o)
    {
        if (!(o instanceof JSONObject))
        {
            return null;
        }
        JSONObject in = (JSONObject) o;
        Object market = in.get("market");
        Object code = in.get("code");
        if (market == null || code == null)
        {
            return null;
        }
        JSONObject out = new JSONObject();
        // Stored as strings, so market 1 sent as a number and "1" as text count as the same stock.
        out.put("market", String.valueOf(market));
        out.put("code", String.valueOf(code));
        return out;
    }

    private int indexOf(JSONObject stock)
    {
        return indexOf(mStocks, stock);
    }

    private static int indexOf(JSONArray list, JSONObject stock)
    {
        for (int i = 0; i < list.size(); i++)
        {
            // The cast holds because every stored entry comes from entry().
            JSONObject item = (JSONObject) list.get(i);
            if (String.valueOf(item.get("market")).equals(String.valueOf(stock.get("market")))
                    && String.valueOf(item.get("code")).equals(String.valueOf(stock.get("code"))))
            {
                return i;
            }
        }
        return -1;
    }

    private void removeAll(JSONArray del)
    {
        for (Object o : del)
        {
            JSONObject stock = entry(o);
            if (stock != null)
            {
                int index = indexOf(stock);
                if (index >= 0)
                {
                    // Removes only the first match of each entry.
                    mStocks.remove(index);
                }
            }
        }
    }

    private void load()
    {
        // Cleared first, so a missing or unreadable file leaves an empty list rather than the old
        // one.
        mStocks.clear();
        if (mFile == null || !mFile.exists())
        {
            return;
        }
        try (FileInputStream in = new FileInputStream(mFile))
        {
            // The buffer is sized by the file length; the loop stops early if the file ends
            // sooner.
            byte[] bytes = new byte[(int) mFile.length()];
            int read = 0;
            while (read < bytes.length)
            {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0)
                {
                    break;
                }
                read += n;
            }
            // Text that is neither array nor object leaves the list empty; invalid entries are
            // dropped here and the file is not rewritten.
            JSONArray stored = parseArray(new String(bytes, 0, read, StandardCharsets.UTF_8));
            if (stored != null)
            {
                for (Object o : stored)
                {
                    JSONObject stock = entry(o);
                    if (stock != null)
                    {
                        mStocks.add(stock);
                    }
                }
            }
        }
        catch (IOException e)
        {
            PbLog.e(TAG, "load: " + e.getMessage());
        }
    }

    private void save()
    {
        // Before Init there is no file, so changes live only in memory.
        if (mFile == null)
        {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(mFile))
        {
            out.write(mStocks.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            PbLog.e(TAG, "save: " + e.getMessage());
        }
    }
}
