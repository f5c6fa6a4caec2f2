package com.galrero.servers.upgrade;

import com.galrero.servers.PbStubHttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the upgrade server that the upgrade module (com.galrero.updatemodule.PbUpdateService,
 * pbres/native/UpdServer.cfg) talks to.
 * <p>
 * The latest versions come from PbUpgradeData.json next to this file, per application (AppID,
 * PlatID).
 * <ul>
 * <li>GET /upgrade/check?AppID&amp;PlatID&amp;AppVersion&amp;ResVersion&amp;CompanyID&amp;ChannelID&amp;ResOwner&amp;PriCompanyID
 * compares the versions sent with the latest ones and answers {"ResOwner","PriCompanyID","VerList"}:
 * VerList is empty when both are up to date ("no upgrade"); it holds a Type 0 entry when the
 * program is older ("upgrade available": Method 1 when older than minVersion, else 0; Info the
 * download page) and a Type 1 entry when the resource version is older (Info the package's
 * address). Each entry: Type, Method, RemoteVer, VerDate, VersionNote, Info. A missing AppID,
 * PlatID or AppVersion is HTTP 400; an unknown application 404.</li>
 * <li>GET /upgrade/res/{AppID}-{PlatID}-{version}.zip the resource package (a zip of the files
 * listed in the data, built on request); another version 404.</li>
 * <li>GET /upgrade/app/{AppID}-{PlatID} the program's download page (text: version and notes).</li>
 * <li>POST /upgrade/feedback {"AppID","CompanyID","User","LocalVer"} records the version a user
 * now has and answers {"code":0}; without AppID or User HTTP 400.</li>
 * </ul>
 * Start: {@code new PbUpgradeServer().start(18084)} (port 0: any free port).
 */
public class PbUpgradeServer extends PbStubHttpServer {

    public static final String DATA_FILE = "stubs/com/galrero/servers/upgrade/PbUpgradeData.json";

    private final File dataFile;
    private List<JSONObject> apps;
    /** The feedback received, in order. */
    private final List<JSONObject> feedback = new ArrayList<>();

    public PbUpgradeServer() {
        this(projectFile(DATA_FILE));
    }

    public PbUpgradeServer(File dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    protected void onStart() throws IOException {
        apps = new ArrayList<>();
        for (Object o : (JSONArray) readJsonFile(dataFile).get("apps")) {
            apps.add((JSONObject) o);
        }
    }

    /** The feedback received so far (AppID, CompanyID, User, LocalVer), oldest first. */
    public synchronized List<JSONObject> getFeedback() {
        return new ArrayList<>(feedback);
    }

    @Override
    protected Response serve(Request req) throws IOException {
        if ("GET".equals(req.method) && "/upgrade/check".equals(req.path)) {
            return check(req.query, "http://" + req.header("Host"));
        }
        if ("GET".equals(req.method) && req.path.startsWith("/upgrade/res/")) {
            return resourcePackage(req.path.substring("/upgrade/res/".length()));
        }
        if ("GET".equals(req.method) && req.path.startsWith("/upgrade/app/")) {
            return downloadPage(req.path.substring("/upgrade/app/".length()));
        }
        if ("POST".equals(req.method) && "/upgrade/feedback".equals(req.path)) {
            JSONObject body = req.json();
            if (body == null || isEmpty(body.getAsString("AppID")) || isEmpty(body.getAsString("User"))) {
                return Response.status(400);
            }
            feedback.add(body);
            JSONObject answer = new JSONObject();
            answer.put("code", 0);
            return Response.json(answer);
        }
        return null;
    }

    private JSONObject findApp(String appId, String platId) {
        for (JSONObject app : apps) {
            if (app.getAsString("AppID").equals(appId) && app.getAsString("PlatID").equals(platId)) {
                return app;
            }
        }
        return null;
    }

    private Response check(Map<String, String> q, String base) {
        String appId = q.get("AppID");
        String platId = q.get("PlatID");
        String appVersion = q.get("AppVersion");
        if (isEmpty(appId) || isEmpty(platId) || isEmpty(appVersion)) {
            return Response.status(400);
        }
        JSONObject app = findApp(appId, platId);
        if (app == null) {
            return Response.status(404);
        }
        JSONArray verList = new JSONArray();
        JSONObject program = (JSONObject) app.get("program");
        if (program != null && compareVersions(appVersion, program.getAsString("version")) < 0) {
            boolean forced = compareVersions(appVersion, program.getAsString("minVersion")) < 0;
            verList.add(entry(0, forced ? "1" : "0", program,
                    base + "/upgrade/app/" + appId + "-" + platId));
        }
        JSONObject resource = (JSONObject) app.get("resource");
        if (resource != null && compareVersions(q.get("ResVersion"), resource.getAsString("version")) < 0) {
            verList.add(entry(1, "0", resource,
                    base + "/upgrade/res/" + appId + "-" + platId + "-" + resource.getAsString("version") + ".zip"));
        }
        JSONObject answer = new JSONObject();
        String owner = resource == null ? q.get("ResOwner") : resource.getAsString("owner");
        answer.put("ResOwner", owner == null ? "" : owner);
        String priCompany = q.get("PriCompanyID");
        answer.put("PriCompanyID", isEmpty(priCompany) ? q.getOrDefault("CompanyID", "") : priCompany);
        answer.put("VerList", verList);
        return Response.json(answer);
    }

    private static JSONObject entry(int type, String method, JSONObject latest, String info) {
        JSONObject e = new JSONObject();
        e.put("Type", String.valueOf(type));
        e.put("Method", method);
        e.put("RemoteVer", latest.getAsString("version"));
        e.put("VerDate", latest.getAsString("date"));
        e.put("VersionNote", latest.getAsString("note"));
        e.put("Info", info);
        return e;
    }

    private Response resourcePackage(String name) throws IOException {
        for (JSONObject app : apps) {
            JSONObject resource = (JSONObject) app.get("resource");
            if (resource == null) {
                continue;
            }
            String expected = app.getAsString("AppID") + "-" + app.getAsString("PlatID") + "-"
                    + resource.getAsString("version") + ".zip";
            if (!expected.equals(name)) {
                continue;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                JSONObject files = (JSONObject) resource.get("files");
                for (Map.Entry<String, Object> f : files.entrySet()) {
                    zip.putNextEntry(new ZipEntry(f.getKey()));
                    zip.write(String.valueOf(f.getValue()).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            return new Response(200, "application/zip", bytes.toByteArray());
        }
        return Response.status(404);
    }

    private Response downloadPage(String name) {
        for (JSONObject app : apps) {
            JSONObject program = (JSONObject) app.get("program");
            if (program != null && name.equals(app.getAsString("AppID") + "-" + app.getAsString("PlatID"))) {
                String text = "version " + program.getAsString("version") + " (" + program.getAsString("date") + ")\n"
                        + program.getAsString("note") + "\n";
                return new Response(200, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
            }
        }
        return Response.status(404);
    }
}
