// Stand-in for the app's account server (see the class comment below).
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's account server, which can't be had: the JDK's HTTP server speaking the
 * protocol of ApiClient over a JSON data file (config, users with their devices, sessions, nodes,
 * announcements, app versions), read at start and written back after every call. It also serves
 * each version's update file, whose bytes it generates from the version record.
 * Alone: java -cp target/classes:ANDROID_ALL_JAR accountserver.AccountServer [port] [dataFile]
 */
public final class AccountServer {
    public static final int DEFAULT_PORT = 8047;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final Path dataFile;
    private final JSONObject data;

    /** A reply with a code other than 0. */
    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private AccountServer(HttpServer http, Path dataFile) throws IOException, JSONException {
        this.http = http;
        this.dataFile = dataFile;
        this.data = new JSONObject(Files.readString(dataFile));
    }

    /** Port 0 takes a free port; the server reads and writes dataFile. */
    public static AccountServer start(int port, Path dataFile) throws IOException, JSONException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AccountServer server = new AccountServer(http, dataFile);
        http.createContext("/index.php", server::api);
        http.createContext("/download/", server::download);
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/index.php";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/accountserver/data.json");
        System.out.println("Account server at " + start(port, file).baseUrl() + ", data " + file.toAbsolutePath());
    }

    private void api(HttpExchange ex) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            String query = ex.getRequestURI().getQuery();
            String action = query != null && query.startsWith("action=") ? query.substring(7) : "";
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object result = handle(action, text.isBlank() ? new JSONObject() : new JSONObject(text), ex);
            Files.writeString(dataFile, data.toString(2));
            reply.put("code", 0).put("msg", "ok").put("data", result);
        } catch (Failure f) {
            reply = error(f.code, f.getMessage());
        } catch (JSONException e) {
            reply = error(1001, "请求格式错误");
        } catch (RuntimeException e) {
            reply = error(1000, "服务器内部错误：" + e);
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object handle(String action, JSONObject body, HttpExchange ex) throws Failure, JSONException {
        JSONObject config = data.getJSONObject("config");
        JSONArray sessions = data.getJSONArray("sessions");
        String now = LocalDateTime.now().format(TIME);
        for (int i = sessions.length() - 1; i >= 0; i--) {
            if (sessions.getJSONObject(i).getString("expires_at").compareTo(now) <= 0) sessions.remove(i);
        }
        switch (action) {
            case "config":
                return config;
            case "login": {
                JSONObject user = findUser("username", body.optString("username"));
                if (user == null || !user.optString("password_sha256").equals(sha256(body.optString("password")))) {
                    throw new Failure(1002, "用户名或密码错误");
                }
                return login(user, body, ex);
            }
            case "register": {
                if (!config.optBoolean("allow_registration")) throw new Failure(1006, "暂未开放注册");
                String username = body.optString("username");
                if (!username.matches("[A-Za-z0-9_.-]{3,32}")) {
                    throw new Failure(1007, "用户名须为 3-32 位字母、数字或 _ . -");
                }
                String password = body.optString("password");
                checkPassword(password);
                if (findUser("username", username) != null) throw new Failure(1008, "用户名已存在");
                JSONArray users = data.getJSONArray("users");
                int days = config.optInt("register_default_days");
                JSONObject user = new JSONObject()
                        .put("id", users.length() == 0 ? 1 : users.getJSONObject(users.length() - 1).getInt("id") + 1)
                        .put("username", username)
                        .put("password_sha256", sha256(password))
                        .put("email", body.optString("email"))
                        .put("level", 0)
                        .put("status", "active")
                        .put("expire_at", days > 0 ? LocalDateTime.now().plusDays(days).format(TIME) : JSONObject.NULL)
                        .put("max_devices", 1)
                        .put("created_at", now)
                        .put("devices", new JSONArray());
                users.put(user);
                return login(user, body, ex);
            }
            case "logout":
                revoke(token(ex), null, null, null);
                return new JSONObject();
            case "check_update":
                return checkUpdate(body, ex);
            default:
                break;
        }

        String token = token(ex);
        JSONObject session = null;
        for (int i = 0; i < sessions.length(); i++) {
            if (sessions.getJSONObject(i).getString("token").equals(token)) session = sessions.getJSONObject(i);
        }
        if (session == null) throw new Failure(1003, "登录已失效，请重新登录");
        JSONObject user = findUser("id", session.getInt("user_id"));
        String deviceId = session.getString("device_id");
        device(user, deviceId).put("last_seen_at", now).put("ip", ex.getRemoteAddress().getAddress().getHostAddress());
        boolean expired = !user.isNull("expire_at") && user.getString("expire_at").compareTo(now) < 0;
        JSONArray nodes = expired ? new JSONArray() : data.getJSONArray("nodes");
        switch (action) {
            case "bootstrap":
                return new JSONObject().put("user", publicUser(user)).put("nodes", nodes)
                        .put("announcements", data.getJSONArray("announcements"));
            case "nodes":
                return new JSONObject().put("nodes", nodes);
            case "announcements":
                return new JSONObject().put("announcements", data.getJSONArray("announcements"));
            case "devices":
                return new JSONObject().put("devices", devices(user, deviceId));
            case "profile": {
                JSONArray devices = devices(user, deviceId);
                int online = 0;
                for (int i = 0; i < devices.length(); i++) online += devices.getJSONObject(i).getInt("online");
                JSONObject profile = new JSONObject()
                        .put("user", publicUser(user))
                        .put("token_expires_at", session.getString("expires_at"))
                        .put("device_id", deviceId)
                        .put("device_name", device(user, deviceId).optString("device_name"))
                        .put("max_devices", user.optInt("max_devices", 1))
                        .put("online_devices", online)
                        .put("known_devices", devices.length())
                        .put("node_count", nodes.length());
                if (!user.isNull("expire_at")) {
                    LocalDateTime expireAt = LocalDateTime.parse(user.getString("expire_at"), TIME);
                    profile.put("days_left", expired ? -1 : Duration.between(LocalDateTime.now(), expireAt).toDays());
                }
                return profile;
            }
            case "kick_others":
                revoke(null, user, null, deviceId);
                return new JSONObject();
            case "kick_device":
                revoke(null, user, body.optString("device_id"), null);
                return new JSONObject();
            case "change_password": {
                if (!user.optString("password_sha256").equals(sha256(body.optString("old_password")))) {
                    throw new Failure(1009, "原密码错误");
                }
                checkPassword(body.optString("new_password"));
                user.put("password_sha256", sha256(body.optString("new_password")));
                revoke(null, user, null, deviceId);
                return new JSONObject();
            }
            case "update_email": {
                String email = body.optString("email").trim();
                if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new Failure(1010, "邮箱格式不正确");
                }
                user.put("email", email);
                return new JSONObject().put("user", publicUser(user));
            }
            default:
                throw new Failure(1001, "未知操作：" + action);
        }
    }

    /** One session per device; a new device is refused once max_devices others are online. */
    private JSONObject login(JSONObject user, JSONObject body, HttpExchange ex) throws Failure, JSONException {
        if (!"active".equals(user.optString("status"))) throw new Failure(1004, "账号已停用");
        String deviceId = ex.getRequestHeaders().getFirst("X-Device-Id");
        if (deviceId == null || deviceId.isBlank()) deviceId = body.optString("device_id", "unknown");
        JSONArray sessions = data.getJSONArray("sessions");
        Set<String> others = new HashSet<>();
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject s = sessions.getJSONObject(i);
            if (s.getInt("user_id") == user.getInt("id") && !s.getString("device_id").equals(deviceId)) {
                others.add(s.getString("device_id"));
            }
        }
        int max = user.optInt("max_devices", 1);
        if (others.size() >= max) throw new Failure(1005, "登录设备已达上限（" + max + " 台），请先下线其他设备");
        revoke(null, user, deviceId, null);
        String now = LocalDateTime.now().format(TIME);
        device(user, deviceId)
                .put("device_name", body.optString("device_name"))
                .put("model", body.optString("model"))
                .put("android_ver", body.optString("android_ver"))
                .put("app_ver", body.optString("app_ver"))
                .put("ip", ex.getRemoteAddress().getAddress().getHostAddress())
                .put("last_seen_at", now);
        String token = UUID.randomUUID().toString().replace("-", "");
        String expiresAt = LocalDateTime.now().plusDays(data.optInt("token_days", 30)).format(TIME);
        sessions.put(new JSONObject().put("token", token).put("user_id", user.getInt("id"))
                .put("device_id", deviceId).put("expires_at", expiresAt));
        return new JSONObject().put("token", token).put("expires_at", expiresAt).put("user", publicUser(user));
    }

    /**
     * Drops the sessions that match every given filter: the token, the user, the device, and
     * (keepDevice) all devices but that one.
     */
    private void revoke(String token, JSONObject user, String deviceId, String keepDevice) throws JSONException {
        JSONArray sessions = data.getJSONArray("sessions");
        for (int i = sessions.length() - 1; i >= 0; i--) {
            JSONObject s = sessions.getJSONObject(i);
            if ((token == null || token.equals(s.getString("token")))
                    && (user == null || user.getInt("id") == s.getInt("user_id"))
                    && (deviceId == null || deviceId.equals(s.getString("device_id")))
                    && (keepDevice == null || !keepDevice.equals(s.getString("device_id")))) {
                sessions.remove(i);
            }
        }
    }

    private JSONArray devices(JSONObject user, String currentDevice) throws JSONException {
        Set<String> online = new HashSet<>();
        JSONArray sessions = data.getJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject s = sessions.getJSONObject(i);
            if (s.getInt("user_id") == user.getInt("id")) online.add(s.getString("device_id"));
        }
        JSONArray list = user.getJSONArray("devices");
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject d = new JSONObject(list.getJSONObject(i).toString());
            String id = d.getString("device_id");
            out.put(d.put("current", id.equals(currentDevice) ? 1 : 0)
                    .put("online", online.contains(id) ? 1 : 0)
                    .put("short_id", id.substring(0, Math.min(8, id.length()))));
        }
        return out;
    }

    /** The user's record of that device, made on first use. */
    private static JSONObject device(JSONObject user, String deviceId) throws JSONException {
        JSONArray list = user.getJSONArray("devices");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("device_id").equals(deviceId)) return list.getJSONObject(i);
        }
        JSONObject d = new JSONObject().put("device_id", deviceId)
                .put("created_at", LocalDateTime.now().format(TIME));
        list.put(d);
        return d;
    }

    private JSONObject checkUpdate(JSONObject body, HttpExchange ex) throws JSONException {
        String channel = body.optString("channel", "default");
        JSONArray versions = data.getJSONArray("versions");
        JSONObject latest = null;
        for (int i = 0; i < versions.length(); i++) {
            JSONObject v = versions.getJSONObject(i);
            if (channel.equals(v.optString("channel", "default"))
                    && (latest == null || v.getInt("version_code") > latest.getInt("version_code"))) {
                latest = v;
            }
        }
        JSONObject out = new JSONObject().put("has_update", 0).put("force", 0);
        if (latest == null) return out;
        boolean newer = latest.getInt("version_code") > body.optInt("version_code");
        JSONObject v = new JSONObject(latest.toString());
        v.put("apk_url", "http://" + ex.getRequestHeaders().getFirst("Host") + latest.getString("apk_url"));
        return out.put("has_update", newer ? 1 : 0)
                .put("force", newer && latest.optInt("force_update") == 1 ? 1 : 0)
                .put("latest", v);
    }

    private void download(HttpExchange ex) throws IOException {
        try {
            JSONArray versions = data.getJSONArray("versions");
            for (int i = 0; i < versions.length(); i++) {
                JSONObject v = versions.getJSONObject(i);
                if (ex.getRequestURI().getPath().equals(v.getString("apk_url"))) {
                    send(ex, 200, "application/vnd.android.package-archive", updateFile(v));
                    return;
                }
            }
        } catch (JSONException e) {
            // answered as not found below
        }
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** A version's update file: "AI47 VPN <version_name> update" lines, apk_size bytes in all. */
    static byte[] updateFile(JSONObject version) {
        byte[] line = ("AI47 VPN " + version.optString("version_name") + " update\n").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[(int) version.optLong("apk_size")];
        for (int i = 0; i < out.length; i++) out[i] = line[i % line.length];
        return out;
    }

    private JSONObject findUser(String field, Object value) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (value.equals(users.getJSONObject(i).opt(field))) return users.getJSONObject(i);
        }
        return null;
    }

    /** The bearer token of the request, "" without one. */
    private static String token(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    }

    private static JSONObject publicUser(JSONObject user) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "username", "email", "level", "status", "expire_at", "max_devices", "created_at"}) {
            o.put(k, user.opt(k));
        }
        return o;
    }

    private void checkPassword(String password) throws Failure, JSONException {
        int min = data.getJSONObject("config").optInt("min_password_length", 6);
        if (password.length() < min || password.length() > 64) {
            throw new Failure(1007, "密码长度须为 " + min + "-64 位");
        }
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
