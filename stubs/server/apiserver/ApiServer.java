// Stands in for the app's API server: a small HTTP server on 127.0.0.1 that answers every call of
// rests.ApiInterface from the data in /api-data.json. Each start loads fresh data; changes live in memory.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class ApiServer {

    private static final String[] CHANNEL_STRINGS = {"channel_name", "channel_description", "channel_image",
            "channel_url", "channel_url_two", "link1_label", "link2_label", "channel_type", "channel_video_id",
            "youtube_image", "channel_user_agent"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final JsonObject settings;
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> categories = new ArrayList<>();
    private final List<JsonObject> channels = new ArrayList<>();

    private ApiServer(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/api-data.json")) {
            if (in == null) throw new IOException("api-data.json not on the class path");
            JsonObject data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            settings = data.getAsJsonObject("settings");
            data.getAsJsonArray("users").forEach(e -> users.add(e.getAsJsonObject()));
            data.getAsJsonArray("categories").forEach(e -> categories.add(e.getAsJsonObject()));
            data.getAsJsonArray("channels").forEach(e -> channels.add(e.getAsJsonObject()));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static ApiServer start(int port) {
        try {
            ApiServer s = new ApiServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        // login, register and changePassword send their fields as a form body
        q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        JsonObject answer = path.startsWith("api/") ? answer(path.substring(4), q) : null;
        int code = 200;
        if (answer == null) {
            code = 404;
            answer = fail("Not found");
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String name, Map<String, String> q) {
        switch (name) {
            case "login": return login(q);
            case "register": return register(q);
            case "changePassword": return changePassword(q);
            case "getAllCategories": return allCategories();
            case "getRecentChannels":
                return page(c -> true, Comparator.comparingInt((JsonObject c) -> num(c, "id")).reversed(), q);
            case "getPopularChannels":
                return page(c -> true, Comparator.comparingInt((JsonObject c) -> total(c)).reversed()
                        .thenComparingInt(c -> num(c, "id")), q);
            case "getCategoryDetailsByPage": {
                int cid = intParam(q, "id", -1);
                return page(c -> num(c, "category_id") == cid, Comparator.comparingInt(c -> num(c, "id")), q);
            }
            case "getSearchByChannel": {
                String s = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
                return page(c -> str(c, "channel_name").toLowerCase(Locale.ROOT).contains(s),
                        Comparator.comparingInt(c -> num(c, "id")), q);
            }
            case "updateLink1Count": return updateCount(q, "link1_count");
            case "updateLink2Count": return updateCount(q, "link2_count");
            case "getAppSettings": {
                JsonObject o = ok();
                o.add("data", settings.deepCopy());
                return o;
            }
            default: return null;
        }
    }

    private JsonObject login(Map<String, String> q) {
        JsonObject u = findUser(q.get("username"));
        if (u == null || !str(u, "password").equals(q.get("password"))) return fail("Invalid username or password");
        return userAnswer(u, "Login successful");
    }

    private JsonObject register(Map<String, String> q) {
        String name = q.getOrDefault("username", "").trim();
        String pass = q.getOrDefault("password", "");
        String email = q.getOrDefault("email", "").trim();
        if (name.isEmpty() || pass.isEmpty() || email.isEmpty()) return fail("Username, password and e-mail are required");
        for (JsonObject u : users) {
            if (str(u, "username").equalsIgnoreCase(name)) return fail("Username " + name + " is already taken");
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", users.stream().mapToInt(x -> num(x, "id")).max().orElse(0) + 1);
        u.addProperty("username", name);
        u.addProperty("password", pass);
        u.addProperty("email", email);
        u.addProperty("user_role", "user");
        u.addProperty("total_count", 0);
        u.addProperty("link1_count", 0);
        u.addProperty("link2_count", 0);
        users.add(u);
        return userAnswer(u, "Registration successful");
    }

    private JsonObject changePassword(Map<String, String> q) {
        JsonObject u = findUser(q.get("username"));
        if (u == null || !str(u, "email").equalsIgnoreCase(q.getOrDefault("email", ""))
                || !str(u, "password").equals(q.get("old_password"))) {
            return fail("Invalid username, e-mail or old password");
        }
        String pass = q.getOrDefault("new_password", "");
        if (pass.isEmpty()) return fail("New password is required");
        u.addProperty("password", pass);
        return userAnswer(u, "Password changed");
    }

    private JsonObject allCategories() {
        JsonArray list = new JsonArray();
        for (JsonObject cat : categories) {
            JsonObject o = cat.deepCopy();
            int cid = num(cat, "cid");
            o.addProperty("item_count", String.valueOf(channels.stream().filter(c -> num(c, "category_id") == cid).count()));
            list.add(o);
        }
        JsonObject o = ok();
        o.add("categories", list);
        return o;
    }

    private JsonObject page(Predicate<JsonObject> filter, Comparator<JsonObject> order, Map<String, String> q) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : channels) if (filter.test(c)) found.add(c);
        found.sort(order);
        int count = Math.max(1, intParam(q, "count", 15));
        int from = (Math.max(1, intParam(q, "page", 1)) - 1) * count;
        JsonArray posts = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + count); i++) posts.add(channelJson(found.get(i)));
        JsonObject o = ok();
        o.addProperty("count_total", found.size());
        o.add("posts", posts);
        return o;
    }

    private JsonObject updateCount(Map<String, String> q, String field) {
        int id = intParam(q, "channel_id", -1);
        for (JsonObject c : channels) {
            if (num(c, "id") != id) continue;
            c.addProperty(field, num(c, field) + 1);
            JsonObject data = new JsonObject();
            data.addProperty("link1_count", num(c, "link1_count"));
            data.addProperty("link2_count", num(c, "link2_count"));
            data.addProperty("total_count", total(c));
            JsonObject o = ok();
            o.add("data", data);
            return o;
        }
        return fail("Channel not found");
    }

    private JsonObject channelJson(JsonObject c) {
        JsonObject o = new JsonObject();
        int cid = num(c, "category_id");
        o.addProperty("channel_id", String.valueOf(num(c, "id")));
        o.addProperty("category_id", cid);
        String catName = "";
        for (JsonObject cat : categories) if (num(cat, "cid") == cid) catName = str(cat, "category_name");
        o.addProperty("category_name", catName);
        for (String key : CHANNEL_STRINGS) o.addProperty(key, str(c, key).replace("{base}", baseUrl()));
        o.addProperty("total_count", total(c));
        o.addProperty("link1_count", num(c, "link1_count"));
        o.addProperty("link2_count", num(c, "link2_count"));
        return o;
    }

    private JsonObject userAnswer(JsonObject u, String message) {
        JsonObject data = u.deepCopy();
        data.remove("password");
        JsonObject o = ok();
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    private JsonObject findUser(String name) {
        for (JsonObject u : users) if (str(u, "username").equals(name)) return u;
        return null;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("message", message);
        return o;
    }

    private static int total(JsonObject c) {
        return num(c, "link1_count") + num(c, "link2_count");
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }
}
