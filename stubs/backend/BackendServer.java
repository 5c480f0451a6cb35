// Stand-in for the app's backend (Mobile Services tables and custom APIs, blob storage): serves AuthService's calls from seed.json plus what the app sends.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvotra.fixi_handler.helpers.Commons;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {
    private static final String KEY = System.getProperty("fixi.application_key", "fixi-handler-key");
    private static final String SHARED = "fixi.backend.server";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private final HttpServer server;
    private final JsonObject db;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, byte[]> blobs = new HashMap<>();
    private final Map<String, String> uploads = new HashMap<>();

    private BackendServer(HttpServer server) {
        this.server = server;
        db = JsonParser.parseReader(new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        byte[] image = Base64.getDecoder().decode(db.get("seedImage").getAsString());
        for (JsonElement name : db.getAsJsonArray("seedBlobs")) {
            blobs.put(name.getAsString(), image);
        }
    }

    /** Starts a server with fresh seed data on the port (0: a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(HttpServer.create(new InetSocketAddress(port), 0));
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    /** For tests: one server per JVM at the app's base URL (the setting fixi.base_url, set here to a free port if unset), with fresh seed data on each call. */
    public static synchronized BackendServer shared() throws IOException {
        HttpServer running = (HttpServer) System.getProperties().get(SHARED);
        if (running == null) {
            if (System.getProperty("fixi.base_url") == null) {
                try (ServerSocket free = new ServerSocket(0)) {
                    System.setProperty("fixi.base_url", "http://127.0.0.1:" + free.getLocalPort() + "/");
                }
            }
            BackendServer backend = start(URI.create(Commons.UrlClass.BASE_URL).getPort());
            System.getProperties().put(SHARED, backend.server);
            return backend;
        }
        BackendServer backend = new BackendServer(running);
        running.removeContext("/");
        running.createContext("/", backend::handle);
        return backend;
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend serving at " + backend.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The stored data (users, issues, comments, images, settings, passwordLinks). */
    public JsonObject data() {
        return db;
    }

    public void stop() {
        server.stop(0);
    }

    private static class Fault extends RuntimeException {
        final int code;

        Fault(int code, String text) {
            super(code + "~" + text);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/blob/")) {
                blob(ex, path.substring(6), q);
                return;
            }
            JsonElement parsed = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
            JsonObject in = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            JsonObject me = find("users", "id", tokens.get(ex.getRequestHeaders().getFirst("X-ZUMO-AUTH")));
            boolean open = path.equals("/tables/user") && "true".equals(q.get("login")) || path.equals("/api/emailpasswordlink");
            if (!KEY.equals(ex.getRequestHeaders().getFirst("X-ZUMO-APPLICATION")) || (me == null && !open)) {
                throw new Fault(401, "Unauthorized");
            }
            body = route(method + " " + path, q, in, me, "http://" + ex.getRequestHeaders().getFirst("Host") + "/").toString();
        } catch (Fault f) {
            code = f.code;
            body = new Gson().toJson(f.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            body = new Gson().toJson("500~" + e);
        }
        send(ex, code, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement route(String call, Map<String, String> q, JsonObject in, JsonObject me, String base) {
        if (call.startsWith("PATCH /tables/user/")) {
            return changePassword(find("users", "id", call.substring(19)), in);
        }
        switch (call) {
            case "POST /tables/user":
                return login(in);
            case "GET /tables/user":
                return "get".equals(q.get("action")) ? owner(q.get("id")) : handlers(q);
            case "GET /tables/image":
                return rows("images", "issueID", q.get("issueID"));
            case "POST /tables/image":
                in.addProperty("handlerID", q.get("handlerID"));
                return insert("images", in);
            case "POST /tables/issue":
                return createIssue(in, me);
            case "POST /tables/comment":
                return comment(insert("comments", in));
            case "GET /tables/setting":
                return rows("settings", "userID", q.get("userID"));
            case "POST /api/setusersetting":
                db.getAsJsonArray("settings").remove(find("settings", "userID", str(in, "userID")));
                db.getAsJsonArray("settings").add(in);
                return status("status", true);
            case "POST /api/emailpasswordlink":
                return passwordLink(q);
            case "GET /api/handler/getIssues":
                return issues(q);
            case "PUT /api/handler/pickOrDropIssue":
                return pickOrDrop(issue(q.get("issueID")), q.get("handlerID"), q.get("operation"));
            case "POST /api/updateissuestatus":
                issue(q.get("id")).addProperty("status", Integer.parseInt(q.get("status")));
                return status("status", true);
            case "GET /api/handler/getIssueComments":
                return comments(q.get("issueID"));
            case "GET /api/sasurlgenerator":
                return sasUrl(q.get("containerType") + "/" + q.get("blobName"), base);
            case "GET /api/municipality/getMunicipality":
                return municipality(q);
            default:
                throw new Fault(404, "No such call: " + call);
        }
    }

    private JsonElement login(JsonObject in) {
        JsonObject user = null;
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "email").equalsIgnoreCase(str(in, "email")) && str(u, "password").equals(str(in, "password"))
                    && str(u, "loginType").equals(str(in, "loginType"))) {
                user = u;
            }
        }
        if (user == null) {
            throw new Fault(401, "Incorrect e-mail or password");
        }
        user.add("gsmRegistrationID", in.get("gsmRegistrationID"));
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsInt());
        JsonObject out = new JsonObject();
        out.addProperty("userID", "custom:" + user.get("id").getAsInt());
        out.addProperty("token", token);
        for (String k : new String[]{"isPasswordChanged", "name", "neighbourhoodID", "mobileNumber", "pincode", "municipalityID", "departmentID", "imageURL"}) {
            out.add(k, user.get(k));
        }
        JsonObject department = department(str(user, "municipalityID"), str(user, "departmentID"));
        out.add("departmentName", department == null ? JsonNull.INSTANCE : department.get("name"));
        return out;
    }

    private JsonElement changePassword(JsonObject user, JsonObject in) {
        if (user == null || !str(user, "password").equals(str(in, "password"))) {
            throw new Fault(400, "The old password is not correct");
        }
        user.addProperty("password", str(in, "newPassword"));
        user.addProperty("isPasswordChanged", true);
        JsonObject out = new JsonObject();
        out.add("id", user.get("id"));
        out.addProperty("isPasswordChanged", true);
        return out;
    }

    private JsonElement owner(String id) {
        JsonArray out = new JsonArray();
        JsonObject user = find("users", "id", id);
        if (user != null) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"name", "sysGeneratedUser", "email", "mobileNumber", "address", "imageURL"}) {
                o.add(k, user.get(k));
            }
            out.add(o);
        }
        return out;
    }

    private JsonElement handlers(Map<String, String> q) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "loginType").equals(q.get("loginType")) && str(u, "municipalityID").equals(q.get("municipalityID"))
                    && str(u, "departmentID").equals(q.get("departmentID"))) {
                JsonObject o = new JsonObject();
                o.add("id", u.get("id"));
                o.add("name", u.get("name"));
                out.add(o);
            }
        }
        return out;
    }

    private JsonElement passwordLink(Map<String, String> q) {
        JsonObject user = find("users", "email", q.get("email"));
        boolean known = user != null && "1".equals(q.get("userType")) && "handler".equals(str(user, "loginType"));
        if (known) {
            JsonObject link = new JsonObject();
            link.addProperty("email", q.get("email"));
            link.addProperty("language", q.get("language"));
            link.addProperty("createdDate", DATE.format(Instant.now()));
            db.getAsJsonArray("passwordLinks").add(link);
        }
        return status("status", known);
    }

    /** The issue as the lists read it: the stored row plus its category, department, handler and comment count. */
    private JsonObject issueJson(JsonObject issue) {
        JsonObject out = issue.deepCopy();
        JsonObject category = null, municipality = find("municipalities", "id", str(issue, "municipalityID"));
        for (JsonElement c : municipality.getAsJsonArray("categories")) {
            if (str(c.getAsJsonObject(), "id").equals(str(issue, "categoryID"))) {
                category = c.getAsJsonObject();
            }
        }
        JsonObject handler = find("users", "id", str(issue, "handlerID"));
        out.add("Category", category.get("title"));
        out.add("CategoryInternalName", category.get("internalName"));
        out.add("departmentID", category.get("departmentID"));
        out.add("DepartmentName", department(str(issue, "municipalityID"), str(category, "departmentID")).get("name"));
        out.add("handlerName", handler == null ? JsonNull.INSTANCE : handler.get("name"));
        out.add("handlerEmail", handler == null ? JsonNull.INSTANCE : handler.get("email"));
        out.addProperty("totalComment", rows("comments", "issueID", str(issue, "id")).size());
        return out;
    }

    private JsonElement issues(Map<String, String> q) {
        String search = q.getOrDefault("searchText", "").toLowerCase();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("issues")) {
            JsonObject i = issueJson(e.getAsJsonObject());
            boolean mine = "0".equals(q.get("issueType")) && str(i, "handlerID").equals(q.get("handlerID"));
            boolean department = "1".equals(q.get("issueType")) && str(i, "municipalityID").equals(q.get("municipalityID"))
                    && str(i, "departmentID").equals(q.get("departmentID"));
            if ((mine || department) && (number(q, "issueStatus") == 0 || i.get("status").getAsInt() == number(q, "issueStatus"))
                    && (number(q, "categoryId") == 0 || i.get("categoryID").getAsInt() == number(q, "categoryId"))
                    && (str(i, "title") + " " + str(i, "description") + " " + str(i, "address")).toLowerCase().contains(search)) {
                list.add(i);
            }
        }
        boolean byLocation = "location".equals(q.get("sortOn"));
        double lat = Double.parseDouble(q.getOrDefault("latitude", "0")), lon = Double.parseDouble(q.getOrDefault("longitude", "0"));
        Comparator<JsonObject> order = byLocation
                ? Comparator.comparingDouble(i -> Math.hypot(i.get("latitude").getAsDouble() - lat, (i.get("longitude").getAsDouble() - lon) * Math.cos(Math.toRadians(lat))))
                : Comparator.comparing(i -> str(i, "createdDate"));
        list.sort("desc".equals(q.get("sortOrder")) || (q.get("sortOrder") == null && !byLocation) ? order.reversed() : order);
        JsonArray out = new JsonArray();
        list.stream().skip(number(q, "skipRows")).limit(q.containsKey("takeRows") ? number(q, "takeRows") : Long.MAX_VALUE).forEach(out::add);
        return out;
    }

    private JsonElement pickOrDrop(JsonObject issue, String handlerID, String operation) {
        JsonObject out = status("Status", true);
        out.add("ErrorMessage", JsonNull.INSTANCE);
        String held = str(issue, "handlerID");
        if ("pick".equals(operation) && !held.isEmpty() && !held.equals(handlerID)) {
            out.addProperty("Status", false);
            out.addProperty("ErrorMessage", "This issue has already been picked by another handler.");
        } else if ("drop".equals(operation)) {
            issue.add("handlerID", JsonNull.INSTANCE);
            issue.addProperty("status", 1);
        } else if ("pick".equals(operation) || "reassign".equals(operation)) {
            issue.addProperty("handlerID", Integer.parseInt(handlerID));
            issue.addProperty("status", 2);
            if (str(issue, "acknowledgedDate").isEmpty()) {
                issue.addProperty("acknowledgedDate", DATE.format(Instant.now()));
            }
        } else {
            throw new Fault(400, "Unknown operation " + operation);
        }
        return out;
    }

    private JsonElement createIssue(JsonObject in, JsonObject me) {
        JsonObject municipality = null;
        for (JsonElement m : db.getAsJsonArray("municipalities")) {
            for (JsonElement c : m.getAsJsonObject().getAsJsonArray("categories")) {
                if (str(c.getAsJsonObject(), "id").equals(str(in, "categoryID"))) {
                    municipality = m.getAsJsonObject();
                }
            }
        }
        if (municipality == null) {
            throw new Fault(400, "Please choose an issue type");
        }
        in.add("municipalityID", municipality.get("id"));
        in.addProperty("status", 1);
        in.add("handlerID", JsonNull.INSTANCE);
        in.add("userID", me.get("id"));
        in.addProperty("totalSupport", 0);
        in.add("acknowledgedDate", JsonNull.INSTANCE);
        in.add("resolvedDate", JsonNull.INSTANCE);
        return issueJson(insert("issues", in));
    }

    private JsonElement comment(JsonObject comment) {
        JsonObject out = comment.deepCopy();
        JsonObject author = find("users", "id", str(comment, "userID"));
        out.add("name", author == null ? JsonNull.INSTANCE : author.get("name"));
        out.add("imageURL", author == null ? JsonNull.INSTANCE : author.get("imageURL"));
        return out;
    }

    private JsonElement comments(String issueID) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement c : rows("comments", "issueID", issueID)) {
            list.add(comment(c.getAsJsonObject()).getAsJsonObject());
        }
        list.sort(Comparator.comparing(c -> str(c, "createdDate")));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private JsonElement sasUrl(String blob, String base) {
        String signature = UUID.randomUUID().toString();
        uploads.put(blob, signature);
        JsonObject out = new JsonObject();
        // Unlike an Azure Storage SAS URL, which carries a signed token good for any number of
        // requests until it expires, this URL points back at this server, and its sig is a random
        // value that blob() accepts for one PUT only.
        out.addProperty("sasUrl", base + "blob/" + blob + "?sig=" + signature);
        return out;
    }

    private JsonElement municipality(Map<String, String> q) {
        double lat = Double.parseDouble(q.get("latitude")), lon = Double.parseDouble(q.get("longitude"));
        for (JsonElement e : db.getAsJsonArray("municipalities")) {
            JsonObject m = e.getAsJsonObject();
            boolean near = Math.abs(m.get("latitude").getAsDouble() - lat) < 0.2 && Math.abs(m.get("longitude").getAsDouble() - lon) < 0.2;
            if (near || str(m, "city").equalsIgnoreCase(q.get("city")) && str(m, "country").equalsIgnoreCase(q.get("country"))) {
                JsonObject out = new JsonObject();
                out.add("id", m.get("id"));
                out.add("allowAnonymous", m.get("allowAnonymous"));
                out.add("categories", m.get("categories"));
                return out;
            }
        }
        throw new Fault(404, "No municipality serves this place yet");
    }

    private void blob(HttpExchange ex, String name, Map<String, String> q) throws IOException {
        // Azure's Put Blob requires an x-ms-blob-type header and keeps the Content-Type it is
        // sent; this stub ignores all headers and stores only the bytes, and it removes the sig on
        // first use, so a repeated PUT gets 403.
        if ("PUT".equals(ex.getRequestMethod()) && q.get("sig") != null && q.get("sig").equals(uploads.remove(name))) {
            blobs.put(name, ex.getRequestBody().readAllBytes());
            send(ex, 201, "text/plain", new byte[0]);
        } else if ("GET".equals(ex.getRequestMethod()) && blobs.containsKey(name)) {
            // Every blob is served as image/png, whereas Azure answers with the content type
            // stored for the blob.
            send(ex, 200, "image/png", blobs.get(name));
        } else {
            send(ex, "PUT".equals(ex.getRequestMethod()) ? 403 : 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject insert(String table, JsonObject row) {
        int id = 0;
        for (JsonElement e : db.getAsJsonArray(table)) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        row.addProperty("id", id + 1);
        row.addProperty("createdDate", DATE.format(Instant.now()));
        db.getAsJsonArray(table).add(row);
        return row;
    }

    private JsonObject issue(String id) {
        JsonObject issue = find("issues", "id", id);
        if (issue == null) {
            throw new Fault(404, "No issue " + id);
        }
        return issue;
    }

    private JsonObject department(String municipalityID, String departmentID) {
        JsonObject municipality = find("municipalities", "id", municipalityID);
        for (JsonElement d : municipality == null ? new JsonArray() : municipality.getAsJsonArray("departments")) {
            if (str(d.getAsJsonObject(), "id").equals(departmentID)) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject find(String table, String field, Object value) {
        JsonArray found = rows(table, field, value == null ? null : value.toString());
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    private JsonArray rows(String table, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray(table)) {
            if (value != null && str(e.getAsJsonObject(), field).equalsIgnoreCase(value)) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonObject status(String key, boolean value) {
        JsonObject out = new JsonObject();
        out.addProperty(key, value);
        return out;
    }

    /** A field as text, "" when absent or null. */
    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static int number(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null || v.isEmpty() || v.equals("null") ? 0 : Integer.parseInt(v);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
