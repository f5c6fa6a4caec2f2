package com.galrero.pbmobile.stockdetail;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking calls to the news server for the detail screens; run them off the main thread.
 */
public class PbHttpUtil
{
    private static final String TAG = "PbHttpUtil";

    /**
     * News list of one contract, asked of the news service's list address (listUrl in the conf
     * file infoservie.json); the answer is {"code":0,"list":[{"id","title","time"}, ...]}.
     */
    private static final String NEWS_SERVICE_CONF = "infoservie.json";
    private static final String NEWS_LIST_PARAMS = "market=%d&code=%s";

    private static final int TIMEOUT_MS = 10000;

    /**
     * Fetches the news of a contract and appends them to out, newest first as the server sends
     * them. On a network or format error out is left as it was.
     */
    public static void getQQNews(String contractID, short marketID, List<PbNews> out)
    {
        // Nothing is requested for a missing contract or a null list.
        if (contractID == null || contractID.isEmpty() || out == null)
        {
            return;
        }
        HttpURLConnection conn = null;
        try
        {
            JSONObject conf = (JSONObject) JSONValue.parse(PbLocalDataAccess.getInstance().readConfig(
                    PbGlobalData.getInstance().getPbresConfPathWithFileName(NEWS_SERVICE_CONF)));
            // listUrl is joined as is with the parameters, so it must already end in "?" or "&".
            // Market 1 and code "A B" add "market=1&code=A+B".
            String url = conf.getAsString("listUrl")
                    + String.format(NEWS_LIST_PARAMS, (int) marketID, URLEncoder.encode(contractID, "UTF-8"));
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 10 s. The timeout surfaces as an exception and
            // is only logged.
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Non-200 answers leave out unchanged, and finally still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0)
            {
                bytes.write(buf, 0, n);
            }
            in.close();

            // The body is decoded only after it has all been read, so a UTF-8 character split
            // across two reads stays whole.
            Object parsed = JSONValue.parse(bytes.toString("UTF-8"));
            if (!(parsed instanceof JSONObject))
            {
                return;
            }
            Object list = ((JSONObject) parsed).get("list");
            if (!(list instanceof JSONArray))
            {
                return;
            }
            // Entries that are not objects are skipped. The answer's "code" is not checked, only
            // the shape of "list".
            for (Object item : (JSONArray) list)
            {
                if (!(item instanceof JSONObject))
                {
                    continue;
                }
                JSONObject object = (JSONObject) item;
                PbNews news = new PbNews();
                news.setNewsID(String.valueOf(object.get("id")));
                news.setTitle(String.valueOf(object.get("title")));
                news.setPubTime(String.valueOf(object.get("time")));
                // the news tab's first kind (新闻公告)
                news.Type = 1;
                out.add(news);
            }
        }
        catch (Exception e)
        {
            PbLog.e(TAG, "getQQNews: " + e.getMessage());
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
}
