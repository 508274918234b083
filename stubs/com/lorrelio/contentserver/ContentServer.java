package com.lorrelio.contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's content server (it can't be had): a small HTTP server on 127.0.0.1 that
 * answers every path of DataService, MaterialUsageService and PushApi from the data folder beside
 * it (types, subtypes, materials, banners, home configuration and their files), pages for real,
 * serves the files, and records the usage and push reports it receives (GET /api/reports reads
 * them back). The app is pointed at it by the system property manly.api.base (see baseUrl).
 * Standalone: java com.lorrelio.contentserver.ContentServer [dataDir] [port].
 */
public class ContentServer {
    public static final String DEFAULT_DATA = "stubs/com/lorrelio/contentserver/data";

    private final HttpServer server;
    private final File data;
    private final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<JsonObject>());

    private ContentServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
    }

    /** Starts on a free port (port 0) or the given one and points the app at it. */
    public static ContentServer start(File data, int port) throws IOException {
        ContentServer s = new ContentServer(data, port);
        System.setProperty("manly.api.base", s.baseUrl());
        return s;
    }

    public static void main(String[] args) throws IOException {
        ContentServer s = start(new File(args.length > 0 ? args[0] : DEFAULT_DATA), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("content server at " + s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** The usage and push reports received so far, oldest first. */
    public List<JsonObject> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            q.putAll(query(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        if (path.startsWith("files/")) {
            File file = new File(data, path);
            if (path.contains("..") || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
            return;
        }
        JsonElement reply;
        switch (path) {
            case "getTypes":
                reply = table("types");
                break;
            case "getSubTypes":
                reply = page(filter(table("subtypes"), "type", q.get("type")), q).get("list");
                break;
            case "manly/getMaterials":
                reply = page(filter(filter(table("materials"), "type", q.get("type")), "subType", q.get("subtype")), q);
                break;
            case "getHomeList":
                reply = read("home.json");
                break;
            case "manly/getHomeListNew":
                reply = absolute(table("banners"));
                break;
            case "manly/materialUsed":
            case "user/statistic":
            case "user/getPush":
                JsonObject report = new Gson().toJsonTree(q).getAsJsonObject();
                report.addProperty("path", path);
                reports.add(report);
                reply = report;
                break;
            case "reports":
                reply = new Gson().toJsonTree(reports());
                break;
            case "manly/plusDesc":
                send(exchange, 200, "text/html", Files.readAllBytes(new File(data, "plusDesc.html").toPath()));
                return;
            default:
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        if (path.equals("manly/getMaterials")) absolute(reply.getAsJsonObject().getAsJsonArray("list"));
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", 0);
        envelope.addProperty("message", "ok");
        envelope.add("data", reply);
        send(exchange, 200, "application/json", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    private JsonArray table(String name) throws IOException {
        return read(name + ".json").getAsJsonArray();
    }

    /** A missing or empty value filters nothing. */
    private static JsonArray filter(JsonArray rows, String field, String value) {
        if (value == null || value.isEmpty()) return rows;
        JsonArray result = new JsonArray();
        for (JsonElement row : rows) {
            JsonElement v = row.getAsJsonObject().get(field);
            if (v != null && value.equals(v.getAsString())) result.add(row);
        }
        return result;
    }

    /** {lastPage, list}: the page'th pageSize rows (all rows without paging). */
    private static JsonObject page(JsonArray rows, Map<String, String> q) {
        int size = q.containsKey("pageSize") ? Math.max(1, Integer.parseInt(q.get("pageSize"))) : Math.max(1, rows.size());
        int page = q.containsKey("page") ? Math.max(1, Integer.parseInt(q.get("page"))) : 1;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) list.add(rows.get(i));
        JsonObject result = new JsonObject();
        result.addProperty("lastPage", Math.max(1, (rows.size() + size - 1) / size));
        result.add("list", list);
        return result;
    }

    /** Turns the data folder's relative file paths into urls of this server. */
    private JsonArray absolute(JsonArray rows) {
        for (JsonElement row : rows) {
            for (Map.Entry<String, JsonElement> e : row.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().startsWith("files/")) {
                    e.setValue(new com.google.gson.JsonPrimitive(baseUrl() + e.getValue().getAsString()));
                }
            }
        }
        return rows;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
