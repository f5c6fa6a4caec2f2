package com.galrero.servers.info;

import com.galrero.servers.PbStubHttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the information (news) server that the information module
 * (com.galrero.informationservice.PbInformationService) and the news pages reach through the H5
 * INFO bridge: GET /info/list? and GET /info/detail? (PbInfoConstant, pbres/native/infoservie.json).
 * <p>
 * The news comes from PbInfoNews.json next to this file. The list takes the parameters the module
 * builds from the page's JSON: gcount and group1..groupN (the categories, none: all), pageNo
 * (from 1, default 1), pageSize (default 10, at most 50), keyword (in the title or the body) and
 * market with code (one instrument's news, as the detail screens' news tab asks: the items whose
 * "instruments" hold [market, code], or [market] for all of that market's instruments);
 * it answers the matching news, newest first, one page:
 * {"code":0,"msg":"","total":n,"pageNo":p,"pageSize":s,"list":[{"id","groupID","groupName",
 * "title","time","source","summary"}]}. The detail takes id and answers
 * {"code":0,"msg":"","news":{... ,"content"}}. A request it refuses (bad page, unknown category,
 * no id, unknown id) is answered {"code":-1|-2,"msg":...} (HTTP 200: the module passes only 2xx
 * bodies on to the page).
 * <p>
 * GET /info/newsdetail?newsid= answers the page of one news item (title, time, source, body) that
 * a detail screen's news tab opens in its web view (stockdetail.PbNewsDetailActivity, newsDetailUrl
 * of infoservie.json); an unknown or missing newsid is answered 404 with a page saying so.
 * <p>
 * GET /info/help answers the help page that the about page (805009) opens in the browser
 * (IDS_BangZhuXinXi_Url), from PbInfoHelp.html next to this file.
 * <p>
 * Start: {@code new PbInfoServer().start(18081)} (port 0: any free port).
 */
public class PbInfoServer extends PbStubHttpServer {

    public static final String DATA_FILE = "stubs/com/galrero/servers/info/PbInfoNews.json";
    public static final String HELP_FILE = "stubs/com/galrero/servers/info/PbInfoHelp.html";

    private static final int ERR_BAD_REQUEST = -1;
    private static final int ERR_NOT_FOUND = -2;
    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final int MAX_PAGE_SIZE = 50;

    private final File dataFile;
    private JSONObject groupNames;
    private List<JSONObject> news;

    public PbInfoServer() {
        this(projectFile(DATA_FILE));
    }

    public PbInfoServer(File dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    protected void onStart() throws IOException {
        JSONObject data = readJsonFile(dataFile);
        groupNames = new JSONObject();
        for (Object o : (JSONArray) data.get("groups")) {
            JSONObject g = (JSONObject) o;
            groupNames.put(g.getAsString("groupID"), g.getAsString("name"));
        }
        news = new ArrayList<>();
        for (Object o : (JSONArray) data.get("news")) {
            news.add((JSONObject) o);
        }
        // newest first; the times are yyyy-MM-dd HH:mm:ss, so text order is time order
        news.sort((a, b) -> b.getAsString("time").compareTo(a.getAsString("time")));
    }

    @Override
    protected Response serve(Request req) throws IOException {
        if (!"GET".equals(req.method)) {
            return Response.status(405);
        }
        if ("/info/help".equals(req.path)) {
            return new Response(200, "text/html;charset=UTF-8", Files.readAllBytes(projectFile(HELP_FILE).toPath()));
        }
        if ("/info/list".equals(req.path)) {
            return Response.json(list(req.query));
        }
        if ("/info/detail".equals(req.path)) {
            return Response.json(detail(req.query));
        }
        if ("/info/newsdetail".equals(req.path)) {
            return newsPage(req.query.get("newsid"));
        }
        return null;
    }

    private JSONObject list(Map<String, String> q) {
        Set<String> groups = new HashSet<>();
        if (q.containsKey("gcount")) {
            int count = toInt(q.get("gcount"), -1);
            if (count < 0) {
                return error(ERR_BAD_REQUEST, "gcount错误");
            }
            for (int i = 1; i <= count; i++) {
                String g = q.get("group" + i);
                if (isEmpty(g)) {
                    return error(ERR_BAD_REQUEST, "缺少group" + i);
                }
                if (!groupNames.containsKey(g)) {
                    return error(ERR_NOT_FOUND, "没有该资讯栏目: " + g);
                }
                groups.add(g);
            }
        }
        int pageNo = toInt(q.getOrDefault("pageNo", "1"), 0);
        int pageSize = toInt(q.getOrDefault("pageSize", String.valueOf(DEFAULT_PAGE_SIZE)), 0);
        if (pageNo < 1 || pageSize < 1 || pageSize > MAX_PAGE_SIZE) {
            return error(ERR_BAD_REQUEST, "分页参数错误");
        }
        String keyword = q.get("keyword");
        String market = q.get("market");
        if (market != null && (toInt(market, -1) < 0 || isEmpty(q.get("code")))) {
            return error(ERR_BAD_REQUEST, "合约参数错误");
        }

        List<JSONObject> matched = new ArrayList<>();
        for (JSONObject item : news) {
            if (!groups.isEmpty() && !groups.contains(item.getAsString("groupID"))) {
                continue;
            }
            if (!isEmpty(keyword) && !item.getAsString("title").contains(keyword)
                    && !item.getAsString("content").contains(keyword)) {
                continue;
            }
            if (market != null && !isAbout(item, toInt(market, -1), q.get("code"))) {
                continue;
            }
            matched.add(item);
        }
        JSONArray page = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < matched.size() && page.size() < pageSize; i++) {
            JSONObject item = matched.get(i);
            JSONObject row = new JSONObject();
            row.put("id", item.getAsString("id"));
            row.put("groupID", item.getAsString("groupID"));
            row.put("groupName", groupNames.getAsString(item.getAsString("groupID")));
            row.put("title", item.getAsString("title"));
            row.put("time", item.getAsString("time"));
            row.put("source", item.getAsString("source"));
            row.put("summary", item.getAsString("summary"));
            page.add(row);
        }
        JSONObject answer = error(0, "");
        answer.put("total", matched.size());
        answer.put("pageNo", pageNo);
        answer.put("pageSize", pageSize);
        answer.put("list", page);
        return answer;
    }

    private JSONObject detail(Map<String, String> q) {
        String id = q.get("id");
        if (isEmpty(id)) {
            return error(ERR_BAD_REQUEST, "缺少资讯id");
        }
        JSONObject item = find(id);
        if (item == null) {
            return error(ERR_NOT_FOUND, "资讯不存在: " + id);
        }
        JSONObject found = new JSONObject(item);
        found.put("groupName", groupNames.getAsString(item.getAsString("groupID")));
        JSONObject answer = error(0, "");
        answer.put("news", found);
        return answer;
    }

    private Response newsPage(String id) {
        JSONObject item = find(id);
        if (item == null) {
            return page(404, "资讯不存在", "<p>资讯不存在: " + html(String.valueOf(id)) + "</p>");
        }
        StringBuilder body = new StringBuilder("<h2>").append(html(item.getAsString("title"))).append("</h2><p>")
                .append(html(item.getAsString("time"))).append(' ').append(html(item.getAsString("source"))).append("</p>");
        for (String line : item.getAsString("content").split("\n")) {
            body.append("<p>").append(html(line)).append("</p>");
        }
        return page(200, item.getAsString("title"), body.toString());
    }

    /** The news item of this id, or null. */
    private JSONObject find(String id) {
        for (JSONObject item : news) {
            if (item.getAsString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static Response page(int status, String title, String body) {
        String text = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"><title>" + html(title) + "</title></head><body>"
                + body + "</body></html>";
        return new Response(status, "text/html;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Whether the news item is about the instrument (market, code), or about its whole market. */
    private static boolean isAbout(JSONObject item, int market, String code) {
        JSONArray instruments = (JSONArray) item.get("instruments");
        if (instruments == null) {
            return false;
        }
        for (Object o : instruments) {
            JSONArray instrument = (JSONArray) o;
            if (((Number) instrument.get(0)).intValue() == market
                    && (instrument.size() == 1 || code.equals(instrument.get(1)))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject error(int code, String msg) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    private static int toInt(String s, int bad) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return bad;
        }
    }
}
