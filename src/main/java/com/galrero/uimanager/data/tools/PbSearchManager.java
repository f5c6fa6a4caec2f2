/*
 * Searches the in-memory contract list for a typed keyword on one background worker thread and
 * hands back up to 100 ranked matches, either to a blocked caller or to a registered listener.
 * Public calls wrap the keyword in a SearchBean and enqueue it. enqueue drops older pending
 * searches and starts the worker if it is not running. The worker builds the contract list on
 * first need, from the configured market levels and then the quote market list. It scores each
 * item against the keyword into a map ordered by ascending score, publishes the first 100 items
 * and wakes the caller waiting on that keyword string. exitSearching clears running and pushes an
 * exit marker to the front of the queue so the worker leaves.
 */
package com.galrero.uimanager.data.tools;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbStockSearchDataItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingDeque;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbSearchManager {

    /**
     * Marker that exitSearching pushes to the queue front; the worker skips it, so a worker
     * blocked in takeFirst wakes up and re-checks running.
     */
    private static final String EXIT_KEY = "{--!@#--";
    /**
     * Keyword of init-only requests, and also the monitor that list building and its waiters lock
     * on. It starts with '{', so neither match method runs on it and its published result is
     * always empty.
     */
    private static final String INIT_KEY = "{--!@#!--";
    /**
     * Holds pending init requests and at most one pending search, since enqueue drops the other
     * pending requests before each put, so only the newest keyword is ever searched.
     */
    private LinkedBlockingDeque<SearchBean> requestQueue = new LinkedBlockingDeque<SearchBean>();

    /**
     * Built by processInitSearchList and assigned only once complete, so a reader sees either null
     * or the full list; volatile makes that assignment visible to callers outside the worker.
     */
    private volatile ArrayList<PbStockSearchDataItem> searchList; //合约数据
    /**
     * Futures items cached by filterByMarketType; rebuilt whenever null or empty.
     */
    private ArrayList<PbStockSearchDataItem> futureList; //期货数据
    /**
     * Spot industry items cached by filterByMarketType; rebuilt whenever null or empty.
     */
    private ArrayList<PbStockSearchDataItem> spotIndustryList; //现货行业数据
    /**
     * Score to items, ordered by ascending numeric score so collectResults emits the best scores
     * first; cleared before every request.
     */
    private TreeMap<Double, ArrayList<PbStockSearchDataItem>> sortedResults;  //匹配过程的有序结果暂存
    private ArrayList<PbStockSearchDataItem> resultList;  //返回数据暂存
    private onResultListener resultListener;
    /**
     * True while requests should be served; set by startWorker, cleared by exitSearching and read
     * by stopWorker, all under this object's lock.
     */
    private boolean running = false; //执行开关
    /**
     * Whether a worker thread exists; startWorker reuses it instead of starting a second one, and
     * stopWorker clears it as the thread leaves.
     */
    private boolean workerAlive = false;
    /**
     * Market levels read from the config file; stays null while the file is missing or empty, so
     * the read is tried again.
     */
    private ArrayList<Short> searchLevels;

    /**
     * Results go only to the listener already set. Unlike getSearchResult, the first character is
     * not checked: a keyword starting with neither a letter, dash nor digit still runs and
     * publishes an empty list.
     */
    public void getSearchResultWithCallBack(String key) throws InterruptedException {
        enqueue(new SearchBean(key, null));
    }

    /**
     * The listener is replaced before the empty check, so an empty key still sets it but queues
     * nothing and leaves pending requests in place. A non-null allData is searched instead of
     * searchList.
     */
    public void getSearchResultWithCallBack(String key, ArrayList<PbStockSearchDataItem> allData,onResultListener listener) throws InterruptedException {
        resultListener = listener;
        if (TextUtils.isEmpty(key)) return;
        enqueue(new SearchBean(key, allData));
    }

    public ArrayList<PbStockSearchDataItem> getSearchResult(String key) throws InterruptedException {
        return getSearchResult(key, null);
    }

    /**
     * Blocks until the worker finishes this request or a newer one drops it. A null allData means
     * the shared searchList is searched, and it is built first if it does not exist yet.
     */
    public ArrayList<PbStockSearchDataItem> getSearchResult(String key, ArrayList<PbStockSearchDataItem> allData) throws InterruptedException {
        if (TextUtils.isEmpty(key) || !(this.isDigit(key.charAt(0)) | this.isAlphaOrDash(key.charAt(0))))  //第一位非数字或者字母或者负号，认为是无效匹配
            return new ArrayList<>();
        SearchBean bean = new SearchBean(key, allData);
        enqueue(bean);
        if(!INIT_KEY.equals(key)){
            // The worker locks and notifies the same string object held in bean.keyword, so
            // waiting on key receives its wake-up.
            synchronized (key) {
                // The done flag covers a worker that finishes before this thread reaches wait;
                // a request dropped for a newer one is also marked done and notified.
                while (!bean.done) key.wait();
            }
        }
        // Returns the list this request published, which the next search leaves to the caller; a
        // dropped request gets an empty list.
        return bean.result != null ? bean.result : new ArrayList<PbStockSearchDataItem>();
    }

    /**
     * Single shared instance; all state in this class belongs to it.
     */
    public static PbSearchManager getInstance() {
        return INSTANCE;
    }

    private static final PbSearchManager INSTANCE = new PbSearchManager();


    private PbSearchManager() {

    }

    /**
     * 返回搜索数据列表
     */
    public ArrayList<PbStockSearchDataItem> getSearchList() throws InterruptedException {
        // An existing list is returned without queuing; otherwise an init request is queued and
        // this thread blocks until it is served.
        if (searchList == null) {
            SearchBean bean = new SearchBean(INIT_KEY, null);
            enqueue(bean);
            synchronized (INIT_KEY) {
                // Waits until this init request is done; the worker marks it done and calls
                // notifyAll inside the same lock, so the result is visible after waking.
                while (!bean.done) INIT_KEY.wait(); //等待赋值
                // Still null if the quote market list was null during init.
                return searchList;
            }
        } else {
            return searchList;
        }
    }

    /**
     * Queues list building and returns at once. enqueue keeps pending init requests, so a search
     * queued afterwards does not drop this one.
     */
    public void initSearchListAsync() throws InterruptedException {
        if (searchList  == null ) {
            enqueue(new SearchBean(INIT_KEY, null));
        }
    }

    /**
     * 根据登录方式返回数据列表.
     */
    public ArrayList<PbStockSearchDataItem> getSearchCodeArrayByLoginType(String logintype)
            throws InterruptedException {
        // Accumulator that filterByMarketType fills for types it does not serve from a cache.
        ArrayList<PbStockSearchDataItem> searchCodeArray = new ArrayList<>();
        if (searchList  == null ) {
            SearchBean bean = new SearchBean(INIT_KEY, null);
            enqueue(bean);
            synchronized (INIT_KEY) {
                while (!bean.done) INIT_KEY.wait(); //等待赋值
                // searchList is still null if the market list was null during init.
                if(searchList  == null || searchList.isEmpty()) return searchCodeArray;
                return filterByMarketType(logintype, searchCodeArray);  //筛选合约
            }
        } else {
            // An existing list is filtered directly without queuing; an empty one yields an empty
            // result.
            return filterByMarketType(logintype, searchCodeArray);  //筛选合约
        }

    }


    /**
     * One queued request. The keyword string is the monitor its waiter sleeps on, and done and
     * result are written while holding it.
     */
    private class SearchBean {
        public SearchBean(String kw, ArrayList<PbStockSearchDataItem> items) {
            keyword = kw;
            this.items = items;
        }

        public String keyword;

        /**
         * Items to search instead of searchList; null means the shared list.
         */
        public ArrayList<PbStockSearchDataItem> items;

        /**
         * List published for this request; stays null for a request dropped before it ran.
         */
        public ArrayList<PbStockSearchDataItem> result;

        /**
         * Set under the keyword lock, either by the worker or by releasePending; waiters loop on
         * it, so a wake-up that comes early is not lost.
         */
        public boolean done;
    }


    private synchronized void enqueue(SearchBean bean) throws InterruptedException {
        // Drops any search request that has not started yet and wakes its waiter; only the latest
        // keyword matters, and the match loops stop early once a new request appears.
        releasePending(true);
        // An empty keyword still clears pending requests, but queues nothing and does not start
        // the worker.
        if (!TextUtils.isEmpty(bean.keyword)) {
            requestQueue.putLast(bean);
            // running is only changed while holding this object's lock, so one worker runs at a
            // time.
            if (!running) startWorker();
        }
    }

    /**
     * Removes queued requests and wakes their waiters with done set and result left null. keepInit
     * true spares init requests; exitSearching passes false to drop those too. A false
     * removeFirstOccurrence means the worker already took that request, so it is left to finish
     * normally.
     */
    private void releasePending(boolean keepInit) {
        for (SearchBean pending : requestQueue) {
            if (keepInit && INIT_KEY.equals(pending.keyword)) continue;
            if (!requestQueue.removeFirstOccurrence(pending)) continue;
            synchronized (pending.keyword) {
                pending.done = true;
                pending.keyword.notifyAll();
            }
        }
    }

    /**
     * Called only by the worker. When running is false it marks no worker alive and returns true,
     * so the next startWorker creates a new thread. The lock keeps it from interleaving with
     * enqueue and exitSearching.
     */
    private synchronized boolean stopWorker() {
        if (running) return false;
        workerAlive = false;
        return true;
    }

    /**
     * Runs inside enqueue under this object's lock. If a worker still exists, setting running is
     * enough, because its loop keeps taking requests.
     */
    private void startWorker() {
        running = true;
        if (workerAlive) return;
        workerAlive = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends once exitSearching has cleared running; a worker blocked in
                // takeFirst is woken by the exit marker.
                while (!stopWorker()) {
                    try {
                        SearchBean searchBean = requestQueue.takeFirst();
                        if (EXIT_KEY.equals(searchBean.keyword)) continue;
                        // Builds the list for init requests, and for searches over the shared list
                        // when it is still null. A search that brings its own items skips
                        // building.
                        if (INIT_KEY.equals(searchBean.keyword) || (searchBean.items == null && searchList == null)) initSearchList();
                        resetSortedResults();
                        // Keywords starting with neither a letter, dash nor digit, the init key
                        // included, match nothing and publish an empty list.
                        char first = searchBean.keyword.charAt(0);
                        if (isAlphaOrDash(first)) matchPrefix(searchBean);  //字母开头匹配
                        else if (isDigit(first)) matchSuffix(searchBean); //数字开头匹配
                        publishResult(searchBean.keyword); //输出结果
                        synchronized (searchBean.keyword) {
                            searchBean.result = resultList;
                            searchBean.done = true;
                            searchBean.keyword.notifyAll();
                        }
                        // A worker whose last request ran after exitSearching leaves here instead
                        // of blocking on an empty queue.
                        if (stopWorker()) return;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.setName("搜索线程");
        thread.start();
    }

    /**
     * 返回数据给调用方
     */
    private void publishResult(String sourceKeyword) {
        // This notify can wake a waiter before done is set; that waiter re-checks done and sleeps
        // again until the notifyAll that follows.
        synchronized (sourceKeyword) {
            resultList = collectResults();
            sourceKeyword.notify();
        }
        // The listener runs on the worker thread. It is skipped when a newer request is already
        // queued, so only the latest result reaches it, and init requests never reach it.
        if (resultListener != null && requestQueue.isEmpty() && !INIT_KEY.equals(sourceKeyword)) resultListener.onResultOut(resultList);
    }

    /**
     * 根据优先级顺序收集输入结果
     */
    @NonNull
    private ArrayList<PbStockSearchDataItem> collectResults() {
        // Walks the buckets from the lowest score up, keeping each bucket's insertion order, and
        // stops at 100 items. Example: a -1 bucket with 2 items followed by a 0 bucket with 150
        // items yields 2 + 98 items.
        int i = 0;
        ArrayList<PbStockSearchDataItem> out = new ArrayList<PbStockSearchDataItem>();
        if (sortedResults.size() == 0) return out;
        for (Map.Entry<Double, ArrayList<PbStockSearchDataItem>> entry : sortedResults.entrySet()) {
            ArrayList<PbStockSearchDataItem> list = entry.getValue();
            for (int j = 0; j < list.size(); j++) {
                out.add(list.get(j));
                i++;
                if (i >= 100) return out;
            }
        }
        return out;
    }


    /**
     * 按规则为字母开头的关键字打分匹配
     */
    private void matchPrefix(SearchBean searchBean) {
        // Scores: exact code -1, exact jianpin -0.9, code then jianpin starting with the keyword
        // plus a digit -0.8 and -0.7. Otherwise the score is the keyword's first position in the
        // upper-cased code, or jianpin position + 0.1. Example: keyword "cu" scores -0.8 on code
        // "CU2405", and 1 on code "SCU05" when the jianpin lacks it.
        ArrayList<PbStockSearchDataItem> list = searchBean.items != null ? searchBean.items : searchList;
        String keyword = searchBean.keyword;
        double score;
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            // Any queued request, init included, stops the scan, so a superseded search publishes
            // only the items scored so far.
            if (requestQueue.size() > 0) return;
            PbStockSearchDataItem item = list.get(i);
            String keywordCapitalized = keyword.toUpperCase();
            String compareCode = item.compareCode.toUpperCase();
            String jianpin = item.jianpin.toUpperCase();
            if (matchesCode(keyword, item)) score = -1;
            else if (matchesJianpin(keyword, item)) score = -0.9;
            else if (compareCodeContains(keyword, item)) score = -0.8; //代码开头有适配
            else if (jianpinContains(keyword, item)) score = -0.7; //简拼开头有适配
            else {
                int codeIdx = compareCode.indexOf(keywordCapitalized);
                int jianpinIdx = jianpin.indexOf(keywordCapitalized);
                // Double.MAX_VALUE marks no match; such items never enter a bucket.
                score = codeIdx != -1 ? codeIdx : Double.MAX_VALUE;
                // The jianpin score replaces the code score even when larger: code index 0 with
                // jianpin index 2 gives 2.1.
                if (jianpinIdx != -1 && codeIdx != jianpinIdx)  // 只把不同match位置算作位置积分
                    score = jianpinIdx + 0.1;
            }
            if (score != Double.MAX_VALUE) addToBucket(item, score);
        }
    }


    /**
     * 数字开头的关键字按匹配位置距末尾的距离打分匹配
     */
    private void matchSuffix(SearchBean searchBean) {
        // Uses case-sensitive lastIndexOf. A code match at the end scores 0, at the start 0.2,
        // otherwise the count of characters after it. A jianpin match at another position replaces
        // that with 0.1, 0.3, or its distance + 0.1. Example: keyword "05" scores 0 on "CU2405";
        // on "A0512" lastIndexOf is 1, giving 5 - 1 - 2 = 2.
        ArrayList<PbStockSearchDataItem> list = searchBean.items != null ? searchBean.items : searchList;
        String keyword = searchBean.keyword;
        double score;
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            if (requestQueue.size() > 0) return;
            PbStockSearchDataItem item = list.get(i);
            if (matchesCode(keyword, item)) score = -1;
            else if (matchesJianpin(keyword, item)) score = -0.9;
            else {
                int codeIdx = item.compareCode.lastIndexOf(keyword);
                int jianpinIdx = item.jianpin.lastIndexOf(keyword);
                score = codeIdx != -1 ? (codeIdx == item.compareCode.length() - keyword.length()) ? 0 : (codeIdx == 0) ? 0.2 : item.compareCode.length() - codeIdx - keyword.length() : Double.MAX_VALUE;
                if (jianpinIdx != -1 && codeIdx != jianpinIdx)  // 只把不同match位置算作位置积分
                    score = jianpinIdx == item.jianpin.length() - keyword.length() ? 0.1 : jianpinIdx == 0 ? 0.3 : item.jianpin.length() - keyword.length() - jianpinIdx + 0.1;  //若在末尾得0.1分
            }
            if (score != Double.MAX_VALUE) addToBucket(item, score);
        }
    }

    /**
     * 把打分结果添加到桶中暂存，有序输出
     */
    private void addToBucket(PbStockSearchDataItem item, double score) {
        // Items with equal scores share one list, kept in the order they were scored, which is the
        // order of the searched list.
        ArrayList<PbStockSearchDataItem> indexList = sortedResults.get(score);
        if (indexList == null) {
            indexList = new ArrayList<PbStockSearchDataItem>();
            sortedResults.put(score, indexList);
        }
        indexList.add(item);
    }

    /**
     * 重置分数桶数据
     */
    private void resetSortedResults() {
        if (sortedResults == null)
            sortedResults = new TreeMap<Double, ArrayList<PbStockSearchDataItem>>(new Comparator<Double>() { //有序容器，分数从小搜索到大
                public int compare(Double o1, Double o2) {
                    return o1 - o2 > 0 ? 1 : (o1 - o2 < 0 ? -1 : 0);
                }
            });
        else sortedResults.clear();
        // Drops the list already handed to the last caller, who may still read it; publishResult
        // makes a new one.
        resultList = null;
    }

    /**
     * 代码完全匹配
     */
    private boolean matchesCode(String keyword, PbStockSearchDataItem item) {
        return keyword.equalsIgnoreCase(item.compareCode);
    }

    /**
     * 简拼完全匹配
     */
    private boolean matchesJianpin(String keyword, PbStockSearchDataItem item) {
        return keyword.equalsIgnoreCase(item.jianpin);
    }

    /**
     * 简拼以关键字开头且其后紧跟数字
     */
    private boolean jianpinContains(String keyword, PbStockSearchDataItem item) {
        // Same test as compareCodeContains, applied to the upper-cased jianpin.
        if (!isAlphaOrDash(keyword.charAt(0))) return false;
        String ssitem = item.jianpin.toUpperCase();
        String sskw = keyword.toUpperCase();
        if (!ssitem.contains(sskw)) return false;
        int idx = ssitem.indexOf(sskw) + sskw.length();
        return ssitem.startsWith(sskw) && isDigit(ssitem.charAt(idx));
    }


    /**
     * 合约代码以关键字开头且其后紧跟数字
     */
    private boolean compareCodeContains(String keyword, PbStockSearchDataItem item) {
        // Needs a keyword starting with a letter or dash, and an upper-cased code that starts with
        // the keyword followed directly by a digit. Example: "CU" against "cu2405" is true,
        // against "CUX1" false.
        if (!isAlphaOrDash(keyword.charAt(0))) return false;
        String ssitem = item.compareCode;
        String sskw = keyword.toUpperCase();
        String ssitemU = ssitem.toUpperCase();
        if (!ssitemU.contains(sskw)) return false;
        int idx = ssitemU.indexOf(sskw) + sskw.length();
        return ssitemU.startsWith(sskw) && isDigit(ssitemU.charAt(idx));
    }

    /**
     * Only ASCII letters and '-' count; letters of other scripts do not.
     */
    private boolean isAlphaOrDash(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '-';
    }

    private boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Drops every queued request, init included, and wakes their waiters with empty results. The
     * exit marker goes to the front so a blocked takeFirst returns. A busy worker leaves after its
     * current request, and the marker stays queued until the next enqueue drops it.
     */
    public synchronized void exitSearching() {
        running = false;  //停止执行
        releasePending(false);
        requestQueue.addFirst(new SearchBean(EXIT_KEY, null));  //压入退出信号
        // A later search must set the listener again, or it gets no callback.
        resultListener = null;
    }

    /**
     * 根据不同交易方式筛选数据
     */
    private ArrayList<PbStockSearchDataItem> filterByMarketType(String logintype, ArrayList<PbStockSearchDataItem> items) {
        // Futures and spot lists are cached after a non-empty build, and later calls return the
        // cache object itself instead of items. Options and stocks are filtered on every call; any
        // other login type returns items unchanged.
        if(logintype.equalsIgnoreCase(PbTradeConstants.PTK_TRADE_FUTURE)){
            if(futureList != null && !futureList.isEmpty()) {
                return futureList;
            }
            // A cache that came out empty is rebuilt on the next call.
            futureList = new ArrayList<>();
            for (PbStockSearchDataItem item : searchList) {
                if (PbDataTools.isStockQH(item.market, item.groupFlag)) {
                    items.add(item);
                }
            }
            futureList.addAll(items);
        }else if(logintype.equalsIgnoreCase(PbTradeConstants.PTK_TRADE_SPOT)){
            if(spotIndustryList != null && !spotIndustryList.isEmpty()) {
                return spotIndustryList;
            }
            spotIndustryList = new ArrayList<>();

            // For each spot industry code, only the first searchList item with the same market and
            // a case-insensitively equal code is taken, so the result follows the order of
            // getSpotHY.
            ArrayList<PbCodeInfo> list = PbGlobalData.getInstance().getSpotHY();
            if (null != list && !list.isEmpty()) {
                int nLength = list.size();
                for (int i = 0; i < nLength; i++) {
                    PbCodeInfo hyCode = list.get(i);
                    for (PbStockSearchDataItem item : searchList) {
                        if (hyCode.MarketID == item.market && hyCode.ContractID.equalsIgnoreCase(item.code)) {
                            items.add(item);
                            break;
                        }
                    }
                }
            }
            spotIndustryList.addAll(items);
        }else if(logintype.equalsIgnoreCase(PbTradeConstants.PTK_TRADE_OPTION)){
            for (PbStockSearchDataItem item : searchList) {
                if (PbDataTools.isStockQiQuan(item.market)) {
                    items.add(item);
                }
            }
        }else if(logintype.equalsIgnoreCase(PbTradeConstants.PTK_TRADE_STOCK)){
            for (PbStockSearchDataItem item : searchList) {
                if (PbDataTools.isStockZQ(item.market, item.groupFlag)) {
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * 初始化搜索列表
     */
    private void initSearchList() throws InterruptedException {
        // Runs on the worker. Waiters woken by this notifyAll still loop until their request is
        // marked done.
        synchronized (INIT_KEY) {
            processInitSearchList();
            INIT_KEY.notifyAll();
        }
    }

    /**
     * Builds searchList only while it is null. Order: per configured level and group, futures
     * items sorted by code, then that level's other items, then every item of markets the config
     * did not list. It takes no lock, so a direct call runs outside the worker.
     */
    public ArrayList<PbStockSearchDataItem> processInitSearchList() {
        if (null == searchList) {
            ArrayList<PbStockSearchDataItem> built = new ArrayList<PbStockSearchDataItem>();
            ArrayList<Short> levels = null;
            try {
                levels = getSearchLevelFromConfig();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<PbMarketBasicInfo> marketList = PbHQDataManager.getInstance().getMarketInfo().getMarketList();
            // Returns while searchList is still null, so a later call builds it again.
            if (marketList == null) return null;
            // Copy, so configured levels can be removed without touching the shared market list;
            // what remains are markets the config did not name.
            ArrayList<PbMarketBasicInfo> localMarketList = new ArrayList<PbMarketBasicInfo>(marketList.size());
            localMarketList.addAll(marketList);
            Comparator<PbStockSearchDataItem> codeComparator = new Comparator<PbStockSearchDataItem>() {
                public int compare(PbStockSearchDataItem opt1, PbStockSearchDataItem opt2)
                {
                    return opt1.code.compareTo(opt2.code);
                }
            };
            // Ordered by code and rejecting equal codes, so a repeated futures code within one
            // group keeps its first item; the set is emptied per group.
            Set<PbStockSearchDataItem> qhSet = new TreeSet<PbStockSearchDataItem>(codeComparator);
            ArrayList<PbStockSearchDataItem> list = new ArrayList<PbStockSearchDataItem>();
            boolean isOptionMarket = PbGlobalData.getInstance().isHQSupport(PbTradeConstants.PTK_TRADE_OPTION); //是否存在期权
            boolean notContainSecu = !PbGlobalData.getInstance().isHQSupport(PbTradeConstants.PTK_TRADE_STOCK); //是否不存在股票
            // False only when options are supported and stocks are not; then levels 1000 and 1001
            // are skipped in both loops.
            boolean noMarketFilterNeed = !isOptionMarket || !notContainSecu;
            int levelCount = levels != null ? levels.size() : 0;
            for (int i = 0; i < levelCount; i++) {  //按配置文件读取search_level列表
                Short normalLevel = levels.get(i);
                if (normalLevel != 1000 && normalLevel != 1001 || (noMarketFilterNeed)) { //无需过滤股票期权，或者不是股票期权类型
                    PbNameTable table = PbHQDataManager.getInstance().getNameTable(normalLevel);
                    if (table != null) {
                        ArrayList<String> groupList = table.getGroupList();
                        if (groupList == null || groupList.isEmpty()) {
                            continue;
                        }
                        for (int j = 0; j < groupList.size(); j++) {
                            ArrayList<PbNameTableItem> items = table.getDataByGroup((short) normalLevel.intValue(), groupList.get(j));
                            if (items != null) {
                                for (int k = 0; k < items.size(); k++) {
                                    PbStockSearchDataItem item = toSearchItem(items.get(k));
                                    if (PbDataTools.isStockQH(item.market, item.groupFlag)) {
                                        qhSet.add(item);
                                    } else {
                                        list.add(item);
                                    }
                                }
                                if (!qhSet.isEmpty()) {
                                    built.addAll(qhSet);
                                    qhSet.clear();
                                }
                            }
                        }
                    }
                    // The level is removed from the copy even when its name table was null, so the
                    // second loop does not load that market again.
                    ListIterator<PbMarketBasicInfo> localMarketLevels = localMarketList.listIterator();
                    while (localMarketLevels.hasNext()) {   ///记录下非本地配置级别名称表市场级别
                        if (normalLevel == localMarketLevels.next().MarketId) {
                            localMarketLevels.remove();
                            break;
                        }
                    }
                }
            }
            for (int i = 0; i < localMarketList.size(); i++) {
                short level = localMarketList.get(i).MarketId;
                if (level != 1000 && level != 1001 || (noMarketFilterNeed)) {
                    PbNameTable table = PbHQDataManager.getInstance().getNameTable(level);
                    ArrayList<PbNameTableItem> items = null;
                    if (table != null) {
                        items = table.getData(level);
                    }
                    if (items != null) {
                        for (int j = 0; j < items.size(); j++) {
                            PbStockSearchDataItem item = toSearchItem(items.get(j));
                            item.compareCode = item.extcode != null && !item.extcode.isEmpty() && (!PbDataTools.isStockQiQuan(item.market)) ? item.extcode : item.code;
                            list.add(item);
                        }
                    }
                }
            }
            built.addAll(list);
            searchList = built;
        }
        return searchList;
    }

    /**
     * Builds jianpin from the contract name: ASCII digits, letters and '-' kept as typed, '+' and
     * spaces dropped. Any other character becomes PbPinYin.pinyinFirstLetter minus 32, which turns
     * a lowercase ASCII letter into uppercase, e.g. 98 ('b') to 66 ('B').
     */
    private PbStockSearchDataItem toSearchItem(PbNameTableItem nameTableItem) {
        PbStockSearchDataItem searchDataItem = new PbStockSearchDataItem();
        String jianpin = "";
        String name = nameTableItem.ContractName;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c >= '0' && c <= '9') { //数字直接保留
                jianpin = jianpin + c;
            } else if (c >= 'a' && c <= 'z') {
                jianpin = jianpin + c;
            } else if (c >= 'A' && c <= 'Z') {
                jianpin = jianpin + c;
            } else if (c == '+' || c == ' ') ; //加号和空格跳过
            else {
                if (c == '-') { //负号也要保留
                    jianpin = jianpin + c;
                } else {
                    char C = (char) PbPinYin.pinyinFirstLetter(c);
                    C -= 32;  //大写字母
                    jianpin = jianpin + C;
                }
            }
        }
        searchDataItem.name = nameTableItem.ContractName;
        searchDataItem.code = nameTableItem.ContractID;
        searchDataItem.groupOffset = nameTableItem.GroupOffset;
        searchDataItem.market = nameTableItem.MarketID;
        searchDataItem.jianpin = jianpin;
        searchDataItem.extcode = nameTableItem.ExchContractID;
        searchDataItem.groupFlag = nameTableItem.GroupFlag;
        searchDataItem.groupCode = nameTableItem.GroupCode;

        // The exchange code is searched unless it is null, empty or in an options market, where
        // the contract ID is used.
        searchDataItem.compareCode = searchDataItem.extcode == null || searchDataItem.extcode.isEmpty()
                || PbDataTools.isStockQiQuan(searchDataItem.market) ?
                searchDataItem.code : searchDataItem.extcode;
        return searchDataItem;
    }

    /**
     * 获取所有的市场级别
     */
    public ArrayList<Short> getSearchLevelFromConfig() throws Exception {
        // Reads pbres/<jgid>/conf/PbSearchMarketLevel.json, using the public folder when the ID
        // parses to 1000. Each object's MarketId string array is flattened into shorts in file
        // order: [{"MarketId":["1","2"]},{"MarketId":["3"]}] gives [1, 2, 3].
        if (searchLevels == null) {
            String jgid = PbGlobalData.getInstance().getJGID();
            if (PbSTD.StringToInt(jgid) == 1000) jgid = "public";
            String bundleName = "pbres/" + jgid + "/conf/PbSearchMarketLevel.json";
            PbFileService fileManager = new PbFileService(PbGlobalData.getInstance().getContext());  //外部文件管理器
            String jsonStr = fileManager.readFileWithPath(bundleName);  //从文件夹中读取文件
            // A missing or empty file returns null without caching, so later calls read it again.
            if (jsonStr == null || jsonStr.isEmpty()) return null;
            JSONArray jsonList = (JSONArray) JSONValue.parse(jsonStr);
            searchLevels = new ArrayList<>();
            for (int i = 0; i < jsonList.size(); i++)
            {
                JSONObject dataitem = (JSONObject) jsonList.get(i);
                JSONArray levelArr = (JSONArray) dataitem.get("MarketId");
                for (int j = 0; j < levelArr.size(); j++) {
                    searchLevels.add((short) PbSTD.StringToInt((String) levelArr.get(j)));
                }
            }
        }
        return searchLevels;
    }


    /**
     * Replaces any listener, including one set by getSearchResultWithCallBack.
     */
    public void setOnResultListener(@NonNull onResultListener listener){
        resultListener = listener;
    }

    /**
     * Called on the search worker thread with the published list.
     */
    public interface onResultListener{
        public void onResultOut(ArrayList<PbStockSearchDataItem> result);
    }
}
