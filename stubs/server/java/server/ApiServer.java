/*
 * Stand-in, not the real service: a small in-memory replacement for the app's API server
 * (Networking/APIInterface), the countries service (GET /v2/all) and the places web service
 * (/maps/api/place/autocomplete|details/json), for runs and tests here. JDK HttpServer and Gson; its
 * data (trackers that exist to be added, plans, settings, countries, places, accounts made at start)
 * is stubs/server/data.json, read from the working directory. Mail it would send goes to outbox().
 * Tests: shared(), reset(), url() for the app's urfPref setting, outbox(), addAccount().
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
    /** A mail the real service would send: a sign-up verification code or a password reset code. */
    public record Mail(String to, String subject, String code) {}

    record Reply(int code, Object body) {}

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final List<String> TYPES = List.of("gps", "gsm", "wifi"); // history "types" 0, 1, 2
    final Random random = new Random();
    final List<Mail> outbox = new CopyOnWriteArrayList<>();
    final Map<String, Account> accounts = new HashMap<>(); // by lower-case e-mail
    final Map<String, Account> tokens = new HashMap<>();
    final Map<String, Tracker> trackers = new LinkedHashMap<>(); // by device id
    final Map<String, long[]> tries = new HashMap<>(); // wrong codes in a row, blocked until (ms)
    final HttpServer http;
    JsonObject data;
    long started;
    int seq;
    static ApiServer shared;

    class Account {
        final int id = ++seq;
        String email, password, phone, userToken, code, resetCode, pushToken;
        boolean verified;
        final JsonObject prefs = new JsonObject();
        final Map<Integer, JsonObject> zones = new LinkedHashMap<>(), contacts = new LinkedHashMap<>();
        final List<JsonObject> events = new ArrayList<>();
    }

    class Tracker {
        final JsonObject d;
        final JsonArray track;
        final List<JsonObject> history = new ArrayList<>();
        final Set<Integer> zones = new HashSet<>();
        Account owner;
        String name = "", iconUrl, settingsId;
        JsonObject settings;
        byte[] icon;
        int at;

        Tracker(JsonObject d) {
            this.d = d;
            track = d.getAsJsonArray("track");
            for (int i = 0; i < track.size(); i++) {
                JsonElement min = track.get(i).getAsJsonObject().get("min");
                if (min != null) report(i, started + min.getAsLong() * 60000);
            }
        }

        String id() {
            return d.get("device_id").getAsString();
        }

        /** The tracker reports position i of its track at time ms. */
        void report(int i, long ms) {
            JsonObject p = track.get(i).getAsJsonObject().deepCopy();
            p.remove("min");
            p.addProperty("time", ms / 1000);
            history.add(p);
            at = i;
        }

        JsonObject device() {
            return obj("device_id", id(), "device_name", name, "icon_url", iconUrl, "imei", d.get("imei"), "type", d.get("type"));
        }

        JsonObject location() {
            JsonObject p = history.get(history.size() - 1);
            long time = p.get("time").getAsLong();
            JsonObject l = obj("device_id", id(), "device_name", name, "device_imei", d.get("imei"), "battery", d.get("battery"),
                    "updated", time * 1000, "comm_stat", System.currentTimeMillis() / 1000 - time < 86400);
            p.entrySet().forEach(e -> l.add(e.getKey(), e.getValue()));
            return l;
        }
    }

    ApiServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with fresh state from data.json on port (0: a free one). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    /**
     * One server for the tests run in a class loader: RetrofitClient keeps the first base URL it
     * is given. A test calls reset() first.
     */
    public static synchronized ApiServer shared() throws IOException {
        if (shared == null) shared = start(0);
        return shared;
    }

    /** Back to the state that data.json gives, now; the outbox emptied. */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of("stubs/server/data.json"))).getAsJsonObject();
        started = System.currentTimeMillis();
        seq = 0;
        for (Map<?, ?> m : List.of(accounts, tokens, trackers, tries)) m.clear();
        outbox.clear();
        for (JsonElement e : data.getAsJsonArray("trackers")) {
            Tracker t = new Tracker(e.getAsJsonObject());
            trackers.put(t.id(), t);
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) addAccount(e.toString());
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in API server at " + start(Integer.parseInt(args[0])).url());
    }

    /** The value for the app's urfPref setting, such as http://127.0.0.1:8080/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public List<Mail> outbox() {
        return outbox;
    }

    /**
     * Adds a verified account, shaped like the "accounts" entries of data.json (sign-up fields,
     * and "trackers": {device id: name} that it owns), and returns its id.
     */
    public synchronized int addAccount(String json) {
        JsonObject a = JsonParser.parseString(json).getAsJsonObject();
        Account acc = account(a);
        acc.verified = true;
        if (a.has("trackers")) a.getAsJsonObject("trackers").entrySet().forEach(e -> {
            Tracker t = trackers.get(e.getKey());
            own(t, acc);
            t.name = e.getValue().getAsString();
        });
        return acc.id;
    }

    Account account(JsonObject a) {
        Account acc = new Account();
        acc.email = s(a, "username");
        acc.password = s(a, "password");
        acc.phone = s(a, "phone");
        for (String k : new String[]{"first_name", "last_name", "language", "country"}) acc.prefs.addProperty(k, s(a, k));
        acc.prefs.addProperty("email_notifications", true);
        acc.prefs.addProperty("push_notifications", true);
        accounts.put(acc.email.toLowerCase(), acc);
        return acc;
    }

    void own(Tracker t, Account a) {
        t.owner = a;
        t.name = "";
        t.settingsId = "" + ++seq;
        t.settings = data.getAsJsonObject("settings").deepCopy();
        for (JsonElement e : t.d.getAsJsonArray("events")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            v.addProperty("created", started + v.remove("min").getAsLong() * 60000);
            v.addProperty("id", ++seq);
            v.addProperty("device_id", Integer.parseInt(t.id()));
            v.addProperty("read", false);
            a.events.add(v);
        }
    }

    String mail(String to, String subject) {
        String code = String.format("%05d", random.nextInt(100000));
        outbox.add(new Mail(to, subject, code));
        System.out.println("mail to " + to + ": " + subject + " code " + code);
        return code;
    }

    /** null, or the 403 reply while key is blocked. */
    Reply blocked(String key) {
        long[] t = tries.get(key);
        long s = t == null ? 0 : (t[1] - System.currentTimeMillis() + 999) / 1000;
        return s > 0 ? r(403, obj("code", "403", "seconds_to_unblock", "" + s)) : null;
    }

    /** A wrong code: the third in a row blocks key for a minute. */
    Reply wrong(String key, int code) {
        long[] t = tries.computeIfAbsent(key, k -> new long[2]);
        if (++t[0] < 3) return msg(code, "Wrong code");
        t[0] = 0;
        t[1] = System.currentTimeMillis() + 60000;
        return blocked(key);
    }

    synchronized void handle(HttpExchange x) throws IOException {
        Reply r;
        try {
            r = route(x);
        } catch (RuntimeException e) {
            r = msg(400, e instanceof IllegalArgumentException && e.getMessage() != null ? e.getMessage() : "Invalid request");
        }
        byte[] b = r.body == null ? new byte[0] : r.body instanceof byte[] a ? a : GSON.toJson(r.body).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", r.body instanceof byte[] ? "image/jpeg" : "application/json");
        x.sendResponseHeaders(r.code, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    Reply route(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), type = x.getRequestHeaders().getFirst("Content-Type");
        List<String> ids = new ArrayList<>();
        StringBuilder k = new StringBuilder(x.getRequestMethod()).append(' ');
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (s.matches("\\d+")) {
                ids.add(s);
                s = "*";
            }
            k.append('/').append(s);
        }
        Map<String, String> q = new HashMap<>();
        String query = x.getRequestURI().getRawQuery();
        if (query != null) for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        byte[] raw = x.getRequestBody().readAllBytes();
        JsonElement b = raw.length == 0 || type != null && type.startsWith("multipart/") ? JsonNull.INSTANCE : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
        JsonObject o = b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
        String key = k.toString();

        switch (key) { // no Authorization needed
            case "GET /v2/all" -> {
                JsonArray all = data.getAsJsonArray("countries").deepCopy();
                for (JsonElement c : all) { // flags are served here too
                    JsonObject f = c.getAsJsonObject().getAsJsonObject("flags");
                    f.addProperty("svg", url() + s(f, "svg"));
                }
                return r(200, all);
            }
            // The key parameter is ignored here, and a prediction is any place whose name plus
            // formatted address contains the input as a case-insensitive substring. The real
            // Places autocomplete service ranks predictions by its own matching, and a request
            // without a valid key gets status REQUEST_DENIED.
            case "GET /maps/api/place/autocomplete/json" -> {
                String in = q.getOrDefault("input", "").trim().toLowerCase();
                JsonArray p = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("places")) {
                    String d = s(e.getAsJsonObject(), "name") + ", " + s(e.getAsJsonObject(), "formatted_address");
                    // A missing input parameter is treated as empty here, which matches nothing
                    // and ends as ZERO_RESULTS; the real service answers a request without input
                    // with INVALID_REQUEST.
                    if (!in.isEmpty() && d.toLowerCase().contains(in)) p.add(obj("description", d, "place_id", e.getAsJsonObject().get("place_id")));
                }
                return r(200, obj("predictions", p, "status", p.isEmpty() ? "ZERO_RESULTS" : "OK"));
            }
            case "GET /maps/api/place/details/json" -> {
                for (JsonElement e : data.getAsJsonArray("places")) {
                    JsonObject p = e.getAsJsonObject();
                    // The result always carries just place_id, name, formatted_address and
                    // geometry.location, whatever a fields parameter asks for; the real Places
                    // details service picks the returned fields by that parameter.
                    if (s(p, "place_id").equals(q.get("place_id"))) return r(200, obj("status", "OK", "result", obj("place_id", p.get("place_id"),
                            "name", p.get("name"), "formatted_address", p.get("formatted_address"),
                            "geometry", obj("location", obj("lat", p.get("lat"), "lng", p.get("lng"))))));
                }
                // An unknown place_id gets HTTP 404 here, while the real Places details service
                // answers HTTP 200 and reports the failure only in the status field.
                return r(404, obj("status", "NOT_FOUND"));
            }
            case "GET /flags" -> { // a plain placeholder flag: one solid shape, its colour from the country code
                String code = q.getOrDefault("code", "");
                return r(200, ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"30\" height=\"20\"><rect width=\"30\" height=\"20\" fill=\""
                        + String.format("#%06x", code.hashCode() * 2654435761L & 0xFFFFFF) + "\"/></svg>").getBytes(StandardCharsets.UTF_8));
            }
            case "GET /icons/*" -> {
                Tracker t = trackers.get(ids.get(0));
                return t == null || t.icon == null ? msg(404, "No icon") : r(200, t.icon);
            }
            case "POST /api/v3/user/signup" -> {
                String user = s(o, "username"), phone = s(o, "phone");
                if (user == null || s(o, "password") == null || phone == null || !phone.matches("\\+\\d{8,15}")) return msg(400, "Invalid phone number");
                if (accounts.containsKey(user.toLowerCase())) return msg(409, "User already exists");
                Account a = account(o);
                a.userToken = UUID.randomUUID().toString();
                a.code = mail(a.email, "Verify your account");
                return r(201, obj("user_token", a.userToken));
            }
            case "POST /api/v3/user/verify", "POST /api/v3/user/resend" -> {
                Account a = accounts.values().stream().filter(v -> v.userToken != null && v.userToken.equals(s(o, "user_token"))).findFirst().orElse(null);
                if (a == null) return msg(404, "Unknown user token");
                if (key.endsWith("resend")) a.code = mail(a.email, "Verify your account");
                else if (a.code == null || !a.code.equals(s(o, "code"))) return msg(400, "Wrong code");
                else a.verified = true;
                return r(200, null);
            }
            case "POST /api/v3/user/login" -> {
                Account a = accounts.get(String.valueOf(s(o, "username")).toLowerCase());
                if (a == null || !a.password.equals(s(o, "password"))) return msg(401, "Wrong username or password");
                if (!a.verified) return msg(403, "Account not verified");
                String token = UUID.randomUUID().toString();
                tokens.put(token, a);
                x.getResponseHeaders().add("Set-Cookie", "SESSION=" + token + "; Path=/");
                return r(200, obj("access_token", token, "token_type", "Bearer"));
            }
            case "POST /api/internal/v1/user/logout" -> {
                String c = x.getRequestHeaders().getFirst("Cookie");
                if (c != null) for (String part : c.split(";\\s*")) if (part.startsWith("SESSION=")) tokens.remove(part.substring(8));
                x.getResponseHeaders().add("Set-Cookie", "SESSION=; Path=/; Max-Age=0");
                return r(200, null);
            }
            case "POST /api/internal/v1/user/mobile/password/reset" -> {
                Account a = accounts.get(String.valueOf(s(o, "email")).toLowerCase());
                if (a != null) a.resetCode = mail(a.email, "Reset your password");
                return r(200, null);
            }
            case "POST /api/internal/v1/user/mobile/password/reset/match", "PUT /api/internal/v1/user/mobile/password/reset" -> {
                String email = String.valueOf(s(o, "email")).toLowerCase();
                Reply block = blocked("reset:" + email);
                if (block != null) return block;
                Account a = accounts.get(email);
                if (a == null || a.resetCode == null || !a.resetCode.equals(s(o, "code"))) return wrong("reset:" + email, 400);
                tries.remove("reset:" + email);
                if (key.startsWith("PUT")) {
                    if (s(o, "password") == null || s(o, "password").isEmpty()) return msg(400, "Password is required");
                    a.password = s(o, "password");
                    a.resetCode = null;
                }
                return r(200, null);
            }
        }

        String h = x.getRequestHeaders().getFirst("Authorization");
        Account me = h != null && h.startsWith("Bearer ") ? tokens.get(h.substring(7)) : null;
        if (me == null || path.contains("/accounts/") && !path.replaceAll(".*/accounts/([^/]*).*", "$1").equals("" + me.id)) return msg(401, "Unauthorized");
        Tracker t = ids.size() > 1 && key.contains("/devices/*") ? trackers.get(ids.get(1)) : null; // the account's tracker in the path
        if (t != null && t.owner != me) t = null;
        if (key.contains("/devices/*") && !key.contains("/internal/v") && t == null) return msg(404, "Tracker not found");

        switch (key) {
            case "GET /api/v3/user" -> {
                return r(200, obj("account_id", me.id, "email", me.email));
            }
            case "PUT /api/v3/user/password" -> {
                if (!me.password.equals(s(o, "current_password"))) return msg(401, "Wrong current password");
                if (s(o, "new_password") == null || s(o, "new_password").isEmpty()) return msg(400, "New password is required");
                me.password = s(o, "new_password");
                return r(200, null);
            }
            case "POST /api/v3/user/pushtoken" -> {
                me.pushToken = s(o, "token");
                return r(200, null);
            }
            case "GET /api/v3/accounts/*", "PUT /api/internal/v1/accounts/*" -> {
                if (key.startsWith("PUT")) {
                    String phone = s(o, "phone");
                    if (phone == null || !phone.matches("\\+\\d{8,15}")) return msg(400, "Invalid phone number");
                    me.phone = phone;
                    me.prefs.addProperty("language", s(o, "language"));
                    me.prefs.addProperty("country", s(o, "country"));
                }
                return r(200, obj("account_id", me.id, "email", me.email, "phone", me.phone, "preferences", me.prefs));
            }
            case "PUT /api/v3/accounts/*/preferences" -> {
                o.entrySet().forEach(e -> me.prefs.add(e.getKey(), e.getValue()));
                return r(200, null);
            }
            case "GET /api/v4/accounts/*/descendants", "GET /api/v3/accounts/*/descendants", "GET /api/v3/accounts/*/devices/details" -> {
                JsonArray a = new JsonArray();
                for (Tracker v : mine(me)) a.add(key.contains("v3/accounts/*/desc") ? obj("device_id", v.id(), "settings_id", v.settingsId) : v.device());
                return r(200, key.contains("details") ? a : obj(key.contains("v4") ? "devices" : "device_ids", a));
            }
            case "GET /api/v3/accounts/*/locations" -> { // comm_stat=1: with each tracker's comm_stat (reported in the last day)
                List<JsonObject> l = new ArrayList<>();
                for (Tracker v : mine(me)) {
                    l.add(v.location());
                    if (!"1".equals(q.get("comm_stat"))) l.get(l.size() - 1).remove("comm_stat");
                }
                return r(200, page(l, q));
            }
            case "GET /api/v3/accounts/*/devices/*/location" -> {
                return r(200, t.location());
            }
            case "POST /api/v3/accounts/*/devices/ops/getLocation" -> { // each tracker named reports its next position now
                List<Tracker> l = new ArrayList<>();
                for (JsonElement e : o.getAsJsonArray("devices")) {
                    Tracker v = trackers.get(e.getAsString());
                    if (v == null || v.owner != me) return msg(404, "Tracker not found");
                    l.add(v);
                }
                for (Tracker v : l) if (v.location().get("comm_stat").getAsBoolean()) v.report((v.at + 1) % v.track.size(), System.currentTimeMillis()); // one silent for a day is off: it doesn't answer
                return r(200, null);
            }
            case "GET /api/v3/accounts/*/devices/*/history" -> {
                long from = Long.parseLong(q.getOrDefault("from", "0")), to = Long.parseLong(q.getOrDefault("to", "" + Long.MAX_VALUE));
                if (from > to) return msg(400, "Invalid time range");
                List<String> types = q.containsKey("types") ? List.of(q.get("types").split(",")) : null;
                return r(200, page(t.history.stream().filter(p -> p.get("time").getAsLong() >= from && p.get("time").getAsLong() <= to
                        && (types == null || types.contains("" + TYPES.indexOf(s(p, "type"))))).toList(), q));
            }
            case "PUT /api/v3/accounts/*/devices/*/name" -> {
                if (s(o, "name") == null || s(o, "name").isBlank()) return msg(400, "Name is required");
                t.name = s(o, "name");
                return r(200, null);
            }
            case "POST /api/v3/accounts/*/devices/*/icon" -> {
                String s = new String(raw, StandardCharsets.ISO_8859_1);
                int part = s.indexOf("name=\"file\""), start = s.indexOf("\r\n\r\n", part) + 4;
                if (type == null || part < 0 || start < 4) return msg(400, "No file part");
                t.icon = s.substring(start, s.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start)).getBytes(StandardCharsets.ISO_8859_1);
                t.iconUrl = url() + "icons/" + t.id() + "?v=" + ++seq;
                return r(201, obj("icon_url", t.iconUrl));
            }
            case "GET /api/v3/accounts/*/devices/*/icon" -> {
                return t.icon == null ? msg(404, "No icon") : r(200, t.icon);
            }
            case "POST /api/v3/accounts/*/devices/*/share" -> {
                long until = System.currentTimeMillis() / 1000 + (o.has("duration") ? o.get("duration").getAsLong() : 3600);
                JsonArray a = new JsonArray();
                a.add(obj("token", UUID.randomUUID().toString(), "device_id", t.id(), "expires", until));
                return r(200, a);
            }
            case "GET /api/v3/accounts/*/settings/*", "PUT /api/v3/accounts/*/settings/*", "DELETE /api/v3/accounts/*/settings/*" -> {
                Tracker v = mine(me).stream().filter(e -> e.settingsId.equals(ids.get(1))).findFirst().orElse(null);
                if (v == null) return msg(404, "Settings not found");
                if (key.startsWith("GET")) return r(200, obj("id", v.settingsId, "device_id", v.id(), "preferences", v.settings));
                if (key.startsWith("PUT")) {
                    o.getAsJsonObject("preferences").entrySet().forEach(e -> v.settings.add(e.getKey(), e.getValue()));
                    return r(200, null);
                }
                v.owner = null; // the tracker leaves the account, free to be added again
                v.iconUrl = null;
                v.icon = null;
                v.zones.clear();
                me.events.removeIf(e -> e.get("device_id").getAsString().equals(v.id()));
                return r(200, new JsonObject());
            }
            case "GET /api/internal/v1/devices/*/assigned", "GET /api/internal/v1/devices/*/plans_group" -> {
                Tracker v = trackers.get(ids.get(0)); // the challenge digits are judged by the activation, with its block
                if (v == null) return msg(404, "Tracker not found");
                return r(200, key.endsWith("assigned") ? obj("assigned", v.owner != null) : obj("planDTOList", data.get("plans")));
            }
            case "PUT /api/internal/v2/accounts/*/devices/*/activate/prepaid" -> { // code: the IMEI's last four digits
                Reply block = blocked("activate:" + ids.get(1));
                if (block != null) return block;
                Tracker v = trackers.get(ids.get(1));
                if (v == null) return msg(404, "Tracker not found");
                if (v.owner != null) return msg(409, "Tracker already taken");
                String c = s(o, "code");
                if (c == null || c.length() != 4 || !s(v.d, "imei").endsWith(c)) return wrong("activate:" + ids.get(1), 412);
                tries.remove("activate:" + ids.get(1));
                own(v, me);
                return r(200, null);
            }
            case "GET /api/v3/accounts/*/contacts" -> {
                return r(200, page(me.contacts.values(), q));
            }
            case "POST /api/v3/accounts/*/contacts", "PUT /api/v3/accounts/*/contacts/*" -> {
                int id = ids.size() > 1 ? Integer.parseInt(ids.get(1)) : ++seq;
                String address = s(o, "address");
                if (ids.size() > 1 && !me.contacts.containsKey(id)) return msg(404, "Contact not found");
                if (!"Email".equals(s(o, "type"))) return msg(400, "CheckEnum_contactRequest_type");
                if (address == null || !address.contains("@")) return msg(400, "Invalid e-mail address");
                if (me.contacts.values().stream().anyMatch(e -> s(e, "address").equalsIgnoreCase(address) && e.get("id").getAsInt() != id)) return msg(409, "Contact already exists");
                JsonObject c = obj("id", id, "name", s(o, "name"), "address", address, "type", "Email");
                me.contacts.put(id, c);
                return r(ids.size() > 1 ? 200 : 201, c);
            }
            case "DELETE /api/v3/accounts/*/contacts/*" -> {
                return me.contacts.remove(Integer.parseInt(ids.get(1))) == null ? msg(404, "Contact not found") : r(200, new JsonObject());
            }
            case "GET /api/v3/accounts/*/geozones" -> {
                return r(200, page(me.zones.values(), q));
            }
            case "POST /api/v3/accounts/*/geozones", "PUT /api/v3/accounts/*/geozones/*" -> {
                if (ids.size() == 1 && me.zones.size() >= 100) return msg(509, "An account can have at most 100 zones");
                int id = ids.size() > 1 ? Integer.parseInt(ids.get(1)) : ++seq;
                if (ids.size() > 1 && !me.zones.containsKey(id)) return msg(404, "Zone not found");
                if (s(o, "name") == null || s(o, "name").isBlank()) return msg(400, "Name is required");
                JsonObject v = o.getAsJsonObject("preferences").getAsJsonObject("vertices");
                for (String c : new String[]{"northeast", "southwest"}) v.getAsJsonObject(c).get("lat").getAsDouble(); // throws: 400
                o.addProperty("id", id);
                me.zones.put(id, o);
                return r(ids.size() > 1 ? 200 : 201, o);
            }
            case "DELETE /api/v3/accounts/*/geozones/*", "GET /api/v3/accounts/*/geozones/*/devices",
                 "PUT /api/v3/accounts/*/geozones/assign/*", "DELETE /api/v3/accounts/*/geozones/assign/*" -> {
                int id = Integer.parseInt(ids.get(1));
                if (!me.zones.containsKey(id)) return msg(404, "Zone not found");
                if (key.endsWith("/devices")) {
                    List<JsonObject> l = new ArrayList<>();
                    for (Tracker v : mine(me)) if (v.zones.contains(id)) l.add(obj("device_id", Integer.parseInt(v.id())));
                    return r(200, page(l, q));
                }
                if (!key.contains("assign")) {
                    me.zones.remove(id);
                    for (Tracker v : mine(me)) v.zones.remove(id);
                    return r(200, new JsonObject());
                }
                List<Tracker> l = new ArrayList<>();
                for (JsonElement e : b.getAsJsonArray()) {
                    Tracker v = trackers.get(e.getAsString());
                    if (v == null || v.owner != me) return msg(404, "Tracker not found");
                    if (key.startsWith("PUT") && !v.zones.contains(id) && v.zones.size() >= 5) return msg(509, "A tracker can be linked to at most 5 zones");
                    l.add(v);
                }
                for (Tracker v : l) if (key.startsWith("PUT")) v.zones.add(id); else v.zones.remove(id);
                return r(200, null);
            }
            case "POST /api/v3/accounts/*/devices/assignments" -> { // each tracker named with its zones
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : b.getAsJsonArray()) {
                    Tracker v = trackers.get(e.getAsString());
                    if (v == null || v.owner != me) return msg(404, "Tracker not found");
                    JsonArray z = new JsonArray();
                    me.zones.forEach((id, zone) -> { if (v.zones.contains(id)) z.add(zone); });
                    l.add(obj("device_id", e.getAsInt(), "geozones", z));
                }
                return r(200, page(l, q));
            }
            case "GET /api/v3/accounts/*/events" -> { // newest first
                String rs = q.getOrDefault("read_status", "all");
                if (!List.of("all", "read", "unread").contains(rs)) return msg(400, "Invalid read_status");
                return r(200, page(me.events.stream().filter(e -> rs.equals("all") || e.get("read").getAsBoolean() == rs.equals("read"))
                        .sorted(Comparator.comparingLong(e -> -e.get("created").getAsLong())).map(e -> {
                            JsonObject v = e.deepCopy();
                            v.addProperty("device_name", trackers.get(v.get("device_id").getAsString()).name);
                            return v;
                        }).toList(), q));
            }
            case "PUT /api/v3/accounts/*/events" -> {
                for (JsonElement id : o.getAsJsonArray("eventIds"))
                    for (JsonObject e : me.events) if (e.get("id").equals(id)) e.add("read", o.get("read"));
                return r(200, null);
            }
            case "DELETE /api/v3/accounts/*/events/*" -> {
                return me.events.removeIf(e -> e.get("id").getAsString().equals(ids.get(1))) ? r(200, null) : msg(404, "Event not found");
            }
            case "DELETE /api/v3/accounts/*/events" -> {
                me.events.clear();
                return r(200, null);
            }
        }
        return msg(404, "Not found");
    }

    List<Tracker> mine(Account a) {
        return trackers.values().stream().filter(t -> t.owner == a).toList();
    }

    static JsonArray page(Collection<? extends JsonElement> all, Map<String, String> q) {
        int limit = Integer.parseInt(q.getOrDefault("limit", "100")), page = Integer.parseInt(q.getOrDefault("page", "1"));
        JsonArray a = new JsonArray();
        all.stream().skip((long) (page - 1) * limit).limit(limit).forEach(a::add);
        return a;
    }

    static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static Reply r(int code, Object body) {
        return new Reply(code, body);
    }

    static Reply msg(int code, String message) {
        return r(code, obj("message", message));
    }
}
