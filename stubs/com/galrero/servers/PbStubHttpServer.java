package com.galrero.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Common part of the HTTP stand-ins for the servers behind the app shell's services (information,
 * upgrade, cloud notification, cloud certify, cloud trade): listens on 127.0.0.1 only, hands each
 * request to {@link #serve} one at a time and sends back what it answers. Helpers read the query
 * string, a form or JSON body and the data files (relative to the project folder, the working
 * folder).
 */
public abstract class PbStubHttpServer {

    private HttpServer http;

    /** One request: method, path, query parameters, headers, body text. */
    protected static class Request {
        public String method;
        public String path;
        public Map<String, String> query;
        public HttpExchange exchange;
        public String body;

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The body as form fields (key=value&amp;...). */
        public Map<String, String> form() {
            return parseQuery(body);
        }

        /** The body as a JSON object, or null. */
        public JSONObject json() {
            return parseObject(body);
        }
    }

    /** An answer: HTTP status, content type, body. */
    protected static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, Object json) {
            return new Response(status, "application/json;charset=UTF-8",
                    JSONValue.toJSONString(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(Object json) {
            return json(200, json);
        }

        public static Response status(int status) {
            return new Response(status, "text/plain;charset=UTF-8", new byte[0]);
        }
    }

    /**
     * Listens on 127.0.0.1:port (0 for any free port).
     *
     * @return the port listened on
     */
    public synchronized int start(int port) throws IOException {
        if (http != null) {
            return getPort();
        }
        onStart();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return getPort();
    }

    public synchronized int getPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Loads the server's data; runs at each start. */
    protected void onStart() throws IOException {
    }

    /** Answers one request; runs under the server's lock. */
    protected abstract Response serve(Request req) throws IOException;

    private void handle(HttpExchange ex) throws IOException {
        Response res;
        try {
            Request req = new Request();
            req.exchange = ex;
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath();
            req.query = parseQuery(ex.getRequestURI().getRawQuery());
            req.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                res = serve(req);
            }
        } catch (Exception e) {
            res = Response.status(500);
        }
        if (res == null) {
            res = Response.status(404);
        }
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** key=value pairs joined by "&amp;", URL-decoded; a key without "=" gets "". */
    public static Map<String, String> parseQuery(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // not URL-encoded (a stray %): taken as sent
            return s;
        }
    }

    public static JSONObject parseObject(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            Object o = JSONValue.parseWithException(text);
            return o instanceof JSONObject ? (JSONObject) o : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A data file of the project (relative to the working folder) as a JSON object. */
    public static JSONObject readJsonFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            Object data = JSONValue.parseWithException(new InputStreamReader(in, StandardCharsets.UTF_8));
            if (!(data instanceof JSONObject)) {
                throw new IOException("not a JSON object: " + file);
            }
            return (JSONObject) data;
        } catch (net.minidev.json.parser.ParseException e) {
            throw new IOException("bad data file " + file + ": " + e.getMessage(), e);
        }
    }

    public static File projectFile(String path) {
        return new File(System.getProperty("user.dir"), path);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Compares dotted versions number by number ("1.0.10" &gt; "1.0.9"); a missing part is 0. */
    public static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? toLong(pa[i]) : 0;
            long y = i < pb.length ? toLong(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
