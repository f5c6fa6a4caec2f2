/*
 * Serves news list and detail queries to a host module: each query raises a shared request
 * counter, turns a JSON parameter string or a ready URL into a request URL, and reports results
 * through the callback stored by init. List queries first deliver any cached copy for that URL,
 * looked up in memory and then in local storage. The plain list variants then fetch over HTTP,
 * store a non-empty response in both caches and deliver it again. The "Re" variants deliver only
 * the cached copy, and detail queries fetch without touching the caches. The callback and context
 * come from init, so init has to run before the first query.
 */
package com.galrero.informationservice;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.informationmodule.PbInformationModule;
import com.galrero.informationservice.interf.PbInformationModuleServiceInterface;
import com.galrero.informationutils.PbInfoConstant;
import com.galrero.informationutils.PbLocalCacheUtils;
import com.galrero.informationutils.PbMemoryCacheUtils;

import java.util.Iterator;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbInformationService implements PbInformationModuleServiceInterface {
    private static PbInformationService instance = null;
    private PbModuleCallbackInterface callback = null;
    private Context context;
    /**
     * Starts at 1 and is raised before each accepted query, so the first id handed out is 2; HTTP
     * handlers copy it at dispatch time.
     */
    private int requestCount = 1;
    private int moduleId = 0;

    /**
     * Returns "" for a null or empty tag, otherwise the memory entry, falling back to local
     * storage only when memory returns null; both caches are created here on demand, as init does.
     */
    private String getCachedNews(String tag) {
        String cache = "";
        if (tag != null && tag.length() != 0) {
            if (memoryCache == null)
                memoryCache = new PbMemoryCacheUtils();
            if (localCache == null)
                localCache = new PbLocalCacheUtils(context);
            cache = memoryCache.getNewsFromMem(tag);
            if (cache == null) {
                cache = localCache.getNewsFromLocal(tag);
            }
        }
        return cache;
    }

    private PbLocalCacheUtils localCache;
    private PbMemoryCacheUtils memoryCache;

    /**
     * Parameters are appended right after rootUrl with no separator, so rootUrl must already end
     * where parameters begin; for null or empty json, rootUrl comes back unchanged. Example:
     * {"groupIDs":["a","b"],"n":5} gives rootUrl + "gcount=2&group1=a&group2=b&n=5". The JSON must
     * parse to an object, and group entries must be strings, or the casts throw.
     */
    private String buildRequestUrl(String rootUrl, String json) {
        StringBuilder resultU = new StringBuilder(rootUrl);
        if (json != null && json.length() != 0) {
            JSONObject jsonObject = (JSONObject) JSONValue.parse(json);
            boolean first = true;
            JSONArray groupTag = (JSONArray) jsonObject.get("groupIDs");
            if (groupTag != null) {
                int groupSize = groupTag.size();
                resultU.append("gcount=" + groupSize);
                for (int i = 0; i < groupSize; ++i) {
                    resultU.append("&group" + (i + 1) + "=" + (String) groupTag.get(i));
                }
                // Clearing the flag makes the next key start with "&".
                first = false;
            }
            Iterator iterator = jsonObject.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                // groupIDs was already written as gcount and group entries, so it is skipped here;
                // other keys follow the map's iteration order.
                if (!"groupIDs".equals(key)) {
                    Object rawValue = entry.getValue();
                    String value = rawValue.toString();
                    StringBuilder part = (first ? new StringBuilder() : new StringBuilder().append("&"));
                    resultU.append(part.append(key).append("=").append(value).toString());
                    first = false;
                }
            }
            PbLog.i("===InforUrl===", resultU.toString());
        }
        return resultU.toString();
    }

    /**
     * Delivers only on a non-empty cache hit; on a miss the caller gets nothing from this step.
     */
    private void deliverCachedNews(int requestType, int type, String url) {
        if (url != null && url.length() != 0) {
            String newsCacheData = getCachedNews(url);
            if (!TextUtils.isEmpty(newsCacheData)) {
                // The request id passed is the counter's current value, which is the id of the
                // query in progress because this delivery happens before the query returns.
                callback.DataAllReturn(moduleId, 0, requestType, type, requestCount, 0, 0, 0, newsCacheData.length(), newsCacheData);
            }
        }
    }

    private void fetchAndCacheList(int requestType, int type, String url) {
        if (url != null && url.length() != 0) {
            if (httpClient == null) {
                httpClient = new PbAsyncHttpClient();
            }
            // Captured now because later queries raise the counter before this response arrives,
            // so the callback still carries the id of the query that sent it.
            final int reqId = requestCount;
            httpClient.get(url, new PbAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String cacheData) {
                    super.onSuccess(cacheData);
                    // Empty responses are neither cached nor delivered.
                    if (!TextUtils.isEmpty(cacheData)) {
                        if (memoryCache == null)
                            memoryCache = new PbMemoryCacheUtils();
                        if (localCache == null)
                            localCache = new PbLocalCacheUtils(context);
                        // Stored under the URL, the same key deliverCachedNews reads, so the next
                        // query for this URL gets this response from cache first.
                        localCache.putNewsToLocal(url, cacheData);
                        memoryCache.putNewsToMem(url, cacheData);
                        callback.DataAllReturn(moduleId, 0, requestType, type, reqId, 0, 0, 0, cacheData.length(), cacheData);
                    }
                }
            });
        }
    }

    /**
     * Like fetchAndCacheList but without caching, so every detail query goes to the network.
     */
    private void fetchDetail(int requestType, int type, String url) {
        if (url != null && url.length() != 0) {
            if (httpClient == null) {
                httpClient = new PbAsyncHttpClient();
            }
            final int reqId = requestCount;
            httpClient.get(url, new PbAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    if (!TextUtils.isEmpty(response)) {
                        callback.DataAllReturn(moduleId, 0, requestType, type, reqId, 0, 0, 0, response.length(), response);
                    }
                }
            });
        }
    }

    /**
     * Creates the single instance on first call, locking on the class so concurrent first callers
     * end up with one object.
     */
    public static PbInformationService getInstance() {
        if (instance == null) {
            synchronized (PbInformationService.class) {
                if (instance == null) {
                    instance = new PbInformationService();
                }
            }
        }
        return instance;
    }

    @Override
    public String getInformationModuleName() {
        return "PbModuleInformation";
    }

    @Override
    public String getInformationRunStatus() {
        // The information module's state number is returned as its string form.
        int status = PbInformationModule.getInstance().getModuleState();
        return PbSTD.IntToString(status);
    }

    @Override
    public String getInformationVersion() {
        return " ";
    }


    @Override
    public int inforQueryDetailWithJson(int requestType, int type, String para) {
        ++this.requestCount;
        fetchDetail(requestType, type, buildRequestUrl(PbInfoConstant.DETAIL_ROOT_URL, para));
        return this.requestCount;
    }

    @Override
    public int inforQueryDetailWithUrl(int requestType, int type, String url) {
        // An empty URL returns -1 without using up a request id.
        if (url == null || url.length() == 0) {
            return -1;
        }
        ++this.requestCount;
        fetchDetail(requestType, type, url);
        return this.requestCount;
    }

    @Override
    public int inforQueryListWithJson(int requestType, int type, String para) {
        ++this.requestCount;
        String url = buildRequestUrl(PbInfoConstant.LIST_ROOT_URL, para);
        // Cache is delivered before the fetch starts, so one query can produce two callbacks with
        // the same id: the cached copy, then the fresh response.
        deliverCachedNews(requestType, type, url);
        fetchAndCacheList(requestType, type, url);
        return this.requestCount;
    }

    @Override
    public int inforQueryListWithJsonRe(int requestType, int type, String para) {
        ++this.requestCount;
        String url = buildRequestUrl(PbInfoConstant.LIST_ROOT_URL, para);
        // Only the cache is consulted; on a miss the id is still returned but no callback follows.
        deliverCachedNews(requestType, type, url);
        return this.requestCount;
    }

    @Override
    public int inforQueryListWithUrl(int requestType, int type, String url) {
        if (url == null || url.length() == 0) {
            return -1;
        }
        ++this.requestCount;
        deliverCachedNews(requestType, type, url);
        fetchAndCacheList(requestType, type, url);
        return this.requestCount;
    }

    @Override
    public int inforQueryListWithUrlRe(int requestType, int type, String url) {
        if (url == null || url.length() == 0) {
            return -1;
        }
        ++this.requestCount;
        deliverCachedNews(requestType, type, url);
        return this.requestCount;
    }

    /**
     * Context, module id and callback are replaced on every call, while the HTTP client and caches
     * are created only if absent, so the caches keep the first context they were built with.
     */
    public void init(Context context, int aModuleId, PbModuleCallbackInterface aCallback) {
        this.context = context;
        this.callback = aCallback;
        this.moduleId = aModuleId;

        if (httpClient == null) {
            httpClient = new PbAsyncHttpClient();
        }

        if (memoryCache == null)
            memoryCache = new PbMemoryCacheUtils();
        if (localCache == null)
            localCache = new PbLocalCacheUtils(context);

    }

    private PbAsyncHttpClient httpClient = null;

}
