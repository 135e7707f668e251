/*
 * Stand-in for DialogNet's backend servers, which can't be had here: the main data API
 * ({baseUrl}httpapirequest and {baseUrl}createEditDeleteData), the task-planner API (TaskPlanner),
 * the push-registration API ({pushUrl}/device) and the statistics service
 * (.../AWService.asmx/SetStatistic, reached by acting as the JVM's HTTP proxy), and, through that
 * proxy route, what YouTube's get_video_info and Vimeo's player config give the video processors.
 * A small working server on the JDK's com.sun.net.httpserver and Gson, for tests and by hand:
 * it keeps departments, homes, users, nodes, comments, read marks, media, tasks, templates, push
 * devices, statistics records and videos in memory, starts from backend-seed.json, and computes
 * every reply from the request and what it holds. Node JSON keys: see the README's stand-in section.
 */
package dk.daltario.stp.stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

public final class BackendStub {
    static final String NODE_DATE = "yyyy-MM-dd'T'HH:mm:ss";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A stored file: uploads, and the pictures/PDFs the seed describes. */
    static final class Media {
        final String mime, ext;
        final byte[] bytes;

        Media(String mime, String ext, byte[] bytes) {
            this.mime = mime;
            this.ext = ext;
            this.bytes = bytes;
        }
    }

    /** One HTTP answer. */
    static final class Reply {
        final int code;
        final String mime;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int code, String mime, byte[] body) {
            this.code = code;
            this.mime = mime;
            this.body = body;
        }

        static Reply json(JsonElement e) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int code, String mime, String s) {
            return new Reply(code, mime, s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    final JsonObject store;           // nodes, deleted, users, reads, devices, statistics, apiVersions, task data
    final Map<Long, Media> media = new HashMap<>();
    private final TaskPlanner taskPlanner;
    private long nextId = 60001;

    private BackendStub(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null) throw new IOException("backend-seed.json is not on the class path");
            store = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String key : new String[]{"nodes", "deleted", "users", "devices", "statistics", "apiVersions", "templates", "tasks", "videos"}) {
            if (!store.has(key)) store.add(key, new JsonArray());
        }
        for (String key : new String[]{"reads", "taskUsers"}) {
            if (!store.has(key)) store.add(key, new JsonObject());
        }
        resolveSeedDates(store);
        String monthAgo = formatNodeDate(new Date(System.currentTimeMillis() - 30L * 24 * 3600 * 1000));
        for (JsonElement e : store.getAsJsonArray("nodes")) {
            JsonObject n = e.getAsJsonObject();
            n.addProperty("pathId", pathOf(n));
            if (!n.has("createDate")) n.addProperty("createDate", monthAgo);
            if (!n.has("updateDate")) n.add("updateDate", n.get("createDate"));
        }
        for (JsonElement m : store.getAsJsonArray("media")) makeSeedMedia(m.getAsJsonObject());
        store.remove("media");
        taskPlanner = new TaskPlanner(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
    }

    /** Starts a stand-in on the loopback interface; port 0 picks a free port. */
    public static BackendStub start(int port) throws IOException {
        BackendStub stub = new BackendStub(port);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port() + "/";
    }

    public String taskPlannerUrl() {
        return baseUrl() + "taskplanner";
    }

    public String pushUrl() {
        return baseUrl() + "push";
    }

    /**
     * Points the JVM's plain-http traffic (http.proxyHost/http.proxyPort, no exceptions for
     * localhost) at this stand-in, which answers by path whatever host the URL names: the app's
     * base, task-planner, push and the constant statistics URL all reach it.
     */
    public void routeJvmHttp() {
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Stops serving; a JVM route set by routeJvmHttp stays on the closed port, so no later call leaves the machine. */
    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** A copy of everything the stand-in holds (nodes, users, reads, tasks, devices, statistics…). */
    public synchronized JsonObject state() {
        return store.deepCopy();
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("DialogNet backend stand-in on " + stub.baseUrl()
                + " (task planner " + stub.taskPlannerUrl() + ", push " + stub.pushUrl() + ")");
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            synchronized (this) {
                reply = route(r);
            }
        } catch (Exception e) {
            reply = Reply.text(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
        try {
            for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.getResponseHeaders().set("Content-Type", reply.mime);
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(Req r) throws IOException {
        String p = r.path;
        if (p.matches(".*/(httpapirequest|createEditDeleteData)/?")) return mainApi(r);
        if (p.endsWith("/AWService.asmx/SetStatistic")) return statistics(r);
        if (p.matches(".*/media/\\d+\\.\\w+")) {
            return mediaReply(Long.parseLong(p.substring(p.lastIndexOf('/') + 1, p.lastIndexOf('.'))), null);
        }
        if (p.contains("/taskplaner/") || p.contains("/users/GET/")) {
            if (!served(r)) return Reply.json(envelope("-3", versionMessage(r), new JsonArray()));
            return taskPlanner.handle(r);
        }
        if (p.endsWith("/device")) return push(r);
        if (p.endsWith("/get_video_info")) return youTubeInfo(r.get("video_id"));
        if (p.matches(".*/video/\\w+/config")) return vimeoConfig(p.replaceAll(".*/video/(\\w+)/config", "$1"));
        if (p.matches(".*/\\d+")) return microSite(Long.parseLong(p.substring(p.lastIndexOf('/') + 1)));
        return Reply.text(404, "text/plain; charset=utf-8", "No such path: " + p);
    }

    boolean served(Req r) {
        String v = r.header("stp_api_version");
        return v != null && store.getAsJsonArray("apiVersions").contains(new JsonPrimitive(v));
    }

    String versionMessage(Req r) {
        return "API version " + r.header("stp_api_version") + " is not served here (served: "
                + store.getAsJsonArray("apiVersions") + "); please update the app";
    }

    static JsonObject envelope(String status, String message, JsonArray data) {
        JsonObject resp = new JsonObject();
        resp.addProperty("status", status);
        resp.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("dataResponse", resp);
        if (data != null) o.add("data", data);
        return o;
    }

    // ---------------------------------------------------------------- main data API

    private Reply mainApi(Req r) throws IOException {
        String request = r.get("request") == null ? "" : r.get("request");
        if (request.equals("media")) {
            long id = parseLong(r.get("id"), -1);
            Media m = media.get(id);
            if (m == null || m.mime.startsWith("image/")) return mediaReply(id, r.get("width"));
            Reply moved = new Reply(302, m.mime, new byte[0]);
            moved.headers.put("Location", "media/" + id + "." + m.ext);
            return moved;
        }
        if (!served(r)) return Reply.json(envelope("-3", versionMessage(r), null));
        switch (request) {
            case "root":
                return Reply.json(envelope("1", "", nodes(n -> "docRoot".equals(str(n, "type")), null)));
            case "home":
                return home(r);
            case "data":
                return data(r);
            case "users":
                return users(r);
            case "login":
                return login(r);
            case "create":
                return create(r);
            case "edit":
                return edit(r);
            case "delete":
                return delete(r);
            case "setread":
                return setRead(r);
            default:
                return Reply.json(envelope("0", "Unknown request '" + request + "'", null));
        }
    }

    private Reply home(Req r) {
        String root = r.get("root");
        if (root == null && r.has("requestType", "visitors")) {
            return Reply.json(envelope("1", "", nodes(n -> "docHomeVisitors".equals(str(n, "type")), null)));
        }
        if (root == null || node(parseLong(root, -1)) == null) return Reply.json(envelope("0", "Unknown department " + root, null));
        return Reply.json(envelope("1", "", nodes(n -> "docHome".equals(str(n, "type")) && under(n, root)
                && !bool(n, "hide") && !bool(n, "hideMobile"), null)));
    }

    private Reply data(Req r) {
        String home = r.get("home");
        JsonObject homeNode = node(parseLong(home, -1));
        if (homeNode == null) return Reply.json(envelope("0", "Unknown home " + home, null));
        String user = r.get("fldUserWeb");
        if (user != null && !user.isEmpty()) {
            JsonObject u = user(parseLong(user, -1));
            if (u == null) return Reply.json(envelope("0", "Unknown user " + user, null));
            if (!("," + str(u, "fldUserHome").replace(" ", "") + ",").contains("," + home + ",")) {
                return Reply.json(envelope("0", str(u, "fldName") + " has no access to " + str(homeNode, "title"), null));
            }
        }
        Date since = null;
        if (r.get("dateTime") != null) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(NODE_DATE, Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                since = f.parse(r.get("dateTime"));
            } catch (ParseException ignored) {
                // an unreadable time means a full sync
            }
        }
        final Date from = since;
        JsonArray data = nodes(n -> (id(n) == id(homeNode) || under(n, home))
                && (from == null || !nodeDate(n, "updateDate").before(from)), user);
        JsonArray deleted = new JsonArray();
        if (from != null) {
            for (JsonElement e : store.getAsJsonArray("deleted")) {
                JsonObject t = e.getAsJsonObject();
                if (under(t, home) && t.get("deletedAt").getAsLong() >= from.getTime()) {
                    JsonObject d = new JsonObject();
                    for (String k : new String[]{"id", "name", "type"}) d.add(k, t.get(k));
                    deleted.add(d);
                }
            }
        }
        JsonObject o = envelope("1", "", data);
        o.add("dataDeleted", deleted);
        Reply reply = Reply.json(o);
        SimpleDateFormat h = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        h.setTimeZone(TimeZone.getTimeZone("GMT"));
        reply.headers.put("Date", h.format(new Date()));
        return reply;
    }

    private Reply users(Req r) {
        JsonArray data = new JsonArray();
        for (String id : (r.get("Ids") == null ? "" : r.get("Ids")).split(",")) {
            JsonObject u = user(parseLong(id.trim(), -1));
            if (u != null) data.add(userOut(u, r));
        }
        return Reply.json(envelope("1", "", data));
    }

    private Reply login(Req r) {
        String name = r.get("username"), password = r.get("password");
        for (JsonElement e : store.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (name != null && name.trim().equalsIgnoreCase(str(u, "fldUsername"))) {
                if (!str(u, "fldPassword").equals(password)) break;
                if (str(u, "fldUserFirstLogin").isEmpty()) u.addProperty("fldUserFirstLogin", formatNodeDate(new Date()));
                JsonArray data = new JsonArray();
                data.add(userOut(u, r));
                return Reply.json(envelope("1", "", data));
            }
        }
        return Reply.json(envelope("0", "Forkert brugernavn eller adgangskode", null));
    }

    /** The create right each content type needs; types not listed need none. */
    private static String rightFor(String type) {
        switch (type == null ? "" : type) {
            case "docMessage": return "fldCreateMessage";
            case "docEvent": return "fldCreateEvent";
            case "docArticle": return "fldCreateArticle";
            case "docArticleVideo":
            case "docVideo": return "fldCreateMedia";
            case "docComment": return "canCreateComment";
            default: return null;
        }
    }

    private Reply create(Req r) throws IOException {
        JsonObject parent = node(parseLong(r.get("parentId"), -1));
        if (parent == null) return Reply.json(envelope("0", "Unknown parent " + r.get("parentId"), null));
        JsonObject u = user(parseLong(r.get("fldUserWeb"), -1));
        if (u == null) return Reply.json(envelope("0", "Unknown user " + r.get("fldUserWeb"), null));
        String right = rightFor(r.get("type"));
        if (right != null && !bool(u, right)) {
            return Reply.json(envelope("0", str(u, "fldName") + " may not create " + r.get("type"), null));
        }
        if ("docComment".equals(r.get("type")) && !bool(parent, "fldComments")) {
            return Reply.json(envelope("0", "Comments are closed on " + str(parent, "title"), null));
        }
        if ("docSubscriber".equals(r.get("type")) && !bool(parent, "fldSubscription")) {
            return Reply.json(envelope("0", str(parent, "title") + " takes no subscribers", null));
        }
        if (right != null && !"docComment".equals(r.get("type")) && bool(parent, "readOnly")) {
            return Reply.json(envelope("0", str(parent, "title") + " is read-only", null));
        }
        JsonObject n = new JsonObject();
        n.addProperty("id", nextId++);
        n.addProperty("parentId", id(parent));
        n.addProperty("pathId", str(parent, "pathId") + id(n) + ",");
        n.addProperty("ownerId", r.get("fldUserWeb"));
        n.addProperty("createDate", formatNodeDate(new Date()));
        if (r.get("fldExtra") != null) n.addProperty("fldExtra", r.get("fldExtra"));
        applyParts(r, n, r.get("fldCalendarIcon"));
        if (str(n, "title").isEmpty()) n.addProperty("title", str(n, "name"));
        n.addProperty("nodeName", str(n, "title"));
        store.getAsJsonArray("nodes").add(n);
        JsonArray data = new JsonArray();
        data.add(nodeOut(n, r.get("fldUserWeb")));
        return Reply.json(envelope("1", "", data));
    }

    private Reply edit(Req r) throws IOException {
        JsonObject n = node(parseLong(r.get("id"), -1));
        if (n == null) return Reply.json(envelope("0", "Unknown node " + r.get("id"), null));
        String refusal = refuseChange(n, r.get("fldUserWeb"));
        if (refusal != null) return Reply.json(envelope("0", refusal, null));
        applyParts(r, n, r.get("fldIcon"));
        JsonArray data = new JsonArray();
        data.add(nodeOut(n, r.get("fldUserWeb")));
        return Reply.json(envelope("1", "", data));
    }

    private Reply delete(Req r) {
        JsonObject n = node(parseLong(r.get("id"), -1));
        if (n == null) return Reply.json(envelope("0", "Unknown node " + r.get("id"), null));
        String refusal = refuseChange(n, r.get("fldUserWeb"));
        if (refusal != null) return Reply.json(envelope("0", refusal, null));
        String id = String.valueOf(id(n));
        JsonArray kept = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("nodes")) {
            JsonObject o = e.getAsJsonObject();
            if (o == n || under(o, id)) {
                JsonObject t = new JsonObject();
                for (String k : new String[]{"id", "name", "type", "pathId"}) t.add(k, o.get(k));
                t.addProperty("deletedAt", System.currentTimeMillis());
                store.getAsJsonArray("deleted").add(t);
            } else {
                kept.add(o);
            }
        }
        store.add("nodes", kept);
        return Reply.json(envelope("1", "", new JsonArray()));
    }

    /** Only the owner may change a node, and nobody a read-only one. */
    private String refuseChange(JsonObject n, String userId) {
        if (bool(n, "readOnly")) return str(n, "title") + " is read-only";
        if (userId == null || !userId.equals(str(n, "ownerId"))) return "Only the author may change " + str(n, "title");
        return null;
    }

    private Reply setRead(Req r) {
        String user = r.get("userId");
        if (user(parseLong(user, -1)) == null) return Reply.json(envelope("0", "Unknown user " + user, null));
        JsonObject reads = store.getAsJsonObject("reads");
        if (!reads.has(user)) reads.add(user, new JsonArray());
        JsonArray marks = reads.getAsJsonArray(user);
        for (String id : (r.get("contentIds") == null ? "" : r.get("contentIds")).split(",")) {
            JsonObject n = node(parseLong(id.trim(), -1));
            if (n != null && !marks.contains(n.get("id"))) marks.add(n.get("id"));
        }
        return Reply.json(envelope("1", "", new JsonArray()));
    }

    /** Copies the create/edit parts that came onto the node; absent parts leave fields as they are. */
    private void applyParts(Req r, JsonObject n, String icon) throws IOException {
        String[][] texts = {{"name", "name"}, {"fldName", "fldName"}, {"fldTitle", "title"}, {"fldText", "fldText"},
                {"fldRepeatedness", "fldRepeatedness"}, {"fldOwner", "fldOwner"}, {"type", "type"}, {"fldColor", "fldColor"}};
        for (String[] t : texts) if (r.get(t[0]) != null) n.addProperty(t[1], r.get(t[0]));
        String[][] flags = {{"hide", "hide"}, {"fldSubscription", "fldSubscription"}, {"fldImportance", "fldImportance"},
                {"fldComments", "fldComments"}};
        for (String[] f : flags) if (r.get(f[0]) != null) n.addProperty(f[1], "1".equals(r.get(f[0])));
        if (r.get("fldTime") != null) n.addProperty("hideStartTime", "0".equals(r.get("fldTime")));
        if (r.get("fldTime1") != null) n.addProperty("hideEndTime", "0".equals(r.get("fldTime1")));
        if (icon != null) {
            n.addProperty("fldIcon", icon);
            n.addProperty("fldCalendarIcon", icon);
        }
        String[][] dates = {{"fldDate", "startDate"}, {"fldDate1", "fldDate1"}};
        for (String[] d : dates) {
            if (r.get(d[0]) == null) continue;
            try {
                n.addProperty(d[1], formatNodeDate(new SimpleDateFormat(NODE_DATE, Locale.US).parse(r.get(d[0]))));
            } catch (ParseException e) {
                throw new IOException("Bad date in " + d[0] + ": " + r.get(d[0]));
            }
        }
        for (String f : new String[]{"fldImage", "fldVideo", "fldVideoPreview"}) {
            Req.Upload up = r.files.get(f);
            if (up != null) n.addProperty(f, String.valueOf(addMedia(up.mime, extension(up.fileName), up.bytes)));
        }
        n.addProperty("updateDate", formatNodeDate(new Date()));
    }

    private Reply microSite(long id) {
        JsonObject n = node(id);
        if (n == null || !"docMicroSite".equals(str(n, "type"))) return Reply.text(404, "text/plain; charset=utf-8", "No page " + id);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(str(n, "title"))
                + "</title></head><body><h1>" + escape(str(n, "title")) + "</h1>" + str(n, "fldText") + "</body></html>";
        return Reply.text(200, "text/html; charset=utf-8", html);
    }

    // ---------------------------------------------------------------- push and statistics

    private Reply push(Req r) {
        JsonObject reply = new JsonObject();
        JsonObject body;
        try {
            body = new JsonParser().parse(r.text()).getAsJsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        String token = str(body, "token");
        JsonArray devices = store.getAsJsonArray("devices");
        JsonObject known = null;
        for (JsonElement e : devices) if (token.equals(str(e.getAsJsonObject(), "token"))) known = e.getAsJsonObject();
        if (token.isEmpty()) {
            reply.addProperty("status", "0");
            reply.addProperty("message", "No device token");
        } else if ("POST".equals(r.method)) {
            if (known != null) devices.remove(known);
            body.addProperty("registeredAt", System.currentTimeMillis());
            devices.add(body);
            reply.addProperty("status", "1");
            reply.addProperty("message", known == null ? "Device registered" : "Device updated");
        } else if ("DELETE".equals(r.method)) {
            reply.addProperty("status", known == null ? "0" : "1");
            reply.addProperty("message", known == null ? "Unknown device" : "Device removed");
            if (known != null) devices.remove(known);
        } else {
            return Reply.text(405, "text/plain; charset=utf-8", r.method + " not allowed");
        }
        return Reply.json(reply);
    }

    private Reply statistics(Req r) {
        JsonArray failed = new JsonArray();
        JsonArray elements;
        try {
            elements = new JsonParser().parse(r.text()).getAsJsonObject().getAsJsonArray("statistic");
        } catch (RuntimeException e) {
            return Reply.text(400, "text/plain; charset=utf-8", "Body is not {\"statistic\":[…]}");
        }
        JsonArray records = store.getAsJsonArray("statistics");
        for (JsonElement e : elements == null ? new JsonArray() : elements) {
            JsonObject el = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            // A record needs its key (timeStamp), the device and the event; others are refused.
            if (str(el, "timeStamp").isEmpty() || str(el, "deviceId").isEmpty() || str(el, "event").isEmpty()) {
                if (!str(el, "timeStamp").isEmpty()) failed.add(str(el, "timeStamp"));
                continue;
            }
            boolean stored = false;
            for (JsonElement x : records) {
                JsonObject o = x.getAsJsonObject();
                stored |= str(o, "timeStamp").equals(str(el, "timeStamp")) && str(o, "deviceId").equals(str(el, "deviceId"));
            }
            if (!stored) records.add(el);
        }
        JsonObject reply = new JsonObject();
        reply.add("d", failed);
        return Reply.json(reply);
    }

    // ---------------------------------------------------------------- video sites (through the proxy route)

    private JsonObject video(String site, String id) {
        for (JsonElement e : store.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (site.equals(str(v, "site")) && str(v, "id").equals(id)) return v;
        }
        return null;
    }

    /** YouTube's video info: form-encoded, the video's formats and a (signed) stream URL for each. */
    private Reply youTubeInfo(String id) throws IOException {
        JsonObject v = video("youtube", id);
        if (v == null) return Reply.text(200, "application/x-www-form-urlencoded", "status=fail&errorcode=100&reason=" + enc("No video " + id));
        StringBuilder formats = new StringBuilder(), streams = new StringBuilder();
        for (JsonElement f : v.getAsJsonArray("formats")) {
            String itag = f.getAsString().split("/")[0];
            formats.append(formats.length() == 0 ? "" : ",").append(f.getAsString()).append("/9/0/115");
            streams.append(streams.length() == 0 ? "" : ",").append("itag=").append(itag).append("&url=")
                    .append(enc("http://r1.googlevideo.example/videoplayback?id=" + id + "&itag=" + itag))
                    .append(str(v, "sig").isEmpty() ? "" : "&sig=" + enc(str(v, "sig")));
        }
        return Reply.text(200, "application/x-www-form-urlencoded", "status=ok&title=" + enc(str(v, "title"))
                + "&fmt_list=" + enc(formats.toString()) + "&url_encoded_fmt_stream_map=" + enc(streams.toString()));
    }

    /** Vimeo's player config: a progressive file for each quality and a thumbnail for each width. */
    private Reply vimeoConfig(String id) {
        JsonObject v = video("vimeo", id);
        if (v == null) return Reply.text(404, "text/plain; charset=utf-8", "No video " + id);
        JsonArray files = new JsonArray();
        for (JsonElement q : v.getAsJsonArray("qualities")) {
            JsonObject f = new JsonObject();
            f.add("quality", q);
            f.addProperty("url", "http://vod.vimeocdn.example/" + id + "/" + q.getAsString() + ".mp4");
            files.add(f);
        }
        JsonObject thumbs = new JsonObject(), progressive = new JsonObject(), request = new JsonObject(), video = new JsonObject(), o = new JsonObject();
        for (JsonElement w : v.getAsJsonArray("thumbs")) {
            thumbs.addProperty(w.getAsString(), "http://i.vimeocdn.example/video/" + id + "_" + w.getAsString() + ".jpg");
        }
        progressive.add("progressive", files);
        request.add("files", progressive);
        video.addProperty("id", id);
        video.add("title", v.get("title"));
        video.add("thumbs", thumbs);
        o.add("request", request);
        o.add("video", video);
        return Reply.json(o);
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    // ---------------------------------------------------------------- media

    long addMedia(String mime, String ext, byte[] bytes) {
        long id = nextId++;
        media.put(id, new Media(mime == null ? "application/octet-stream" : mime, ext, bytes));
        return id;
    }

    Media media(long id) {
        return media.get(id);
    }

    long newId() {
        return nextId++;
    }

    private Reply mediaReply(long id, String width) throws IOException {
        Media m = media.get(id);
        if (m == null) return Reply.text(404, "text/plain; charset=utf-8", "No media " + id);
        int w = (int) parseLong(width, 0);
        if (w > 0 && m.mime.startsWith("image/")) {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(m.bytes));
            if (img != null && img.getWidth() != w) {
                int h = Math.max(1, img.getHeight() * w / img.getWidth());
                BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = scaled.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(img, 0, 0, w, h, null);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(scaled, "png", out);
                return new Reply(200, "image/png", out.toByteArray());
            }
        }
        return new Reply(200, m.mime, m.bytes);
    }

    /** Seed media are described, not stored: a plain picture of one colour, a PDF with a line of text on each page, or another file of its text. */
    private void makeSeedMedia(JsonObject d) throws IOException {
        long id = d.get("id").getAsLong();
        if ("pdf".equals(str(d, "kind"))) {
            media.put(id, new Media("application/pdf", "pdf", pdf(str(d, "text"), d.has("pages") ? d.get("pages").getAsInt() : 1)));
        } else if (d.has("kind")) {
            media.put(id, new Media("application/octet-stream", str(d, "kind"), str(d, "text").getBytes(StandardCharsets.UTF_8)));
        } else {
            int w = d.has("width") ? d.get("width").getAsInt() : 64, h = d.has("height") ? d.get("height").getAsInt() : w;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.decode(str(d, "color").isEmpty() ? "#888888" : str(d, "color")));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            media.put(id, new Media("image/png", "png", out.toByteArray()));
        }
        nextId = Math.max(nextId, id + 1);
    }

    private static byte[] pdf(String text, int pages) {
        String content = "BT /F1 18 Tf 20 70 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String page = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 144] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>";
        String kids = "3 0 R";
        for (int i = 6; i < 5 + pages; i++) kids += " " + i + " 0 R";
        String[] objects = Arrays.copyOf(new String[]{
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>",
                page,
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"}, 4 + pages);
        Arrays.fill(objects, 5, objects.length, page);
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = b.length();
            b.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- store helpers

    JsonObject node(long id) {
        for (JsonElement e : store.getAsJsonArray("nodes")) if (id(e.getAsJsonObject()) == id) return e.getAsJsonObject();
        return null;
    }

    /** ",1001,2001,3001," for node 3001 below 2001 below 1001: the seed gives parents, the path follows and ends with the node. */
    private String pathOf(JsonObject n) {
        JsonObject parent = node(n.has("parentId") ? n.get("parentId").getAsLong() : 0);
        return (parent == null ? "," : pathOf(parent)) + id(n) + ",";
    }

    JsonObject user(long id) {
        for (JsonElement e : store.getAsJsonArray("users")) if (id(e.getAsJsonObject()) == id) return e.getAsJsonObject();
        return null;
    }

    private JsonArray nodes(Predicate<JsonObject> filter, String userId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("nodes")) {
            if (filter.test(e.getAsJsonObject())) out.add(nodeOut(e.getAsJsonObject(), userId));
        }
        return out;
    }

    /** A node as the app reads it: never-null keys filled in, the user's read mark added. */
    private JsonObject nodeOut(JsonObject n, String userId) {
        JsonObject o = n.deepCopy();
        o.addProperty("state", "synchronized");
        for (String k : new String[]{"name", "title", "fldName", "fldSourceType", "ownerId"}) if (!o.has(k)) o.addProperty(k, "");
        if (!o.has("fldRepeatedness")) o.addProperty("fldRepeatedness", "not_repeatable");
        if (!o.has("sortOrder")) o.addProperty("sortOrder", 0);
        JsonArray marks = userId == null ? null : store.getAsJsonObject("reads").getAsJsonArray(userId);
        o.addProperty("read", marks != null && marks.contains(n.get("id")));
        return o;
    }

    /** The app's base URL as this request used it, e.g. http://127.0.0.1:8765/. */
    private static String base(Req r) {
        return "http://" + r.host + r.path.replaceAll("(httpapirequest|createEditDeleteData)/?$", "");
    }

    private static JsonObject userOut(JsonObject u, Req r) {
        JsonObject o = u.deepCopy();
        o.remove("fldPassword");
        JsonElement avatar = o.remove("avatarMedia");
        if (avatar != null) o.addProperty("fldAvatar", base(r) + "httpapirequest?request=media&id=" + avatar.getAsLong());
        o.addProperty("type", "docUserWeb");
        o.addProperty("state", "synchronized");
        return o;
    }

    /** Whether a node (or tombstone) lies below the node with that id. */
    static boolean under(JsonObject n, String ancestorId) {
        return str(n, "pathId").contains("," + ancestorId + ",");
    }

    static long id(JsonObject o) {
        return o.has("id") && !o.get("id").isJsonNull() ? o.get("id").getAsLong() : -1;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "bin" : fileName.substring(dot + 1).toLowerCase();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String formatNodeDate(Date d) {
        return new SimpleDateFormat(NODE_DATE, Locale.US).format(d);
    }

    private static Date nodeDate(JsonObject n, String key) {
        try {
            return new SimpleDateFormat(NODE_DATE, Locale.US).parse(str(n, key));
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * Seed dates are given relative to now, so the content stays current: "@-2d" (two days ago,
     * this time of day), "@+1d 10:00" (tomorrow at ten). Node and user dates become
     * yyyy-MM-dd'T'HH:mm:ss in this JVM's zone; task dates (start_date, end_date, stopDate,
     * starttime) become Unix seconds of that wall-clock time read as UTC, as the task planner keeps them.
     */
    private static void resolveSeedDates(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) resolveSeedDates(x);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("@")) {
                    boolean task = en.getKey().matches("start_date|end_date|stopDate|starttime");
                    Calendar c = Calendar.getInstance();
                    String[] parts = v.getAsString().substring(1).trim().split(" ");
                    c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[0].replace("d", "").replace("+", "")));
                    if (parts.length > 1) {
                        String[] hm = parts[1].split(":");
                        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                        c.set(Calendar.SECOND, 0);
                    }
                    if (task) {
                        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        utc.clear();
                        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
                        en.setValue(new JsonPrimitive(utc.getTimeInMillis() / 1000));
                    } else {
                        en.setValue(new JsonPrimitive(formatNodeDate(c.getTime())));
                    }
                } else {
                    resolveSeedDates(v);
                }
            }
        }
    }
}
