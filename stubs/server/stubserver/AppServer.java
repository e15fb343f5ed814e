// Stands in for the app's backend: a small HTTP server on this machine (loopback, the port of the
// uhouzz.api.base setting) that answers only the calls the app makes, from their input and the stored
// state in Store; a refused call answers error_code != 0 with a message. The OSS part (STS credentials
// and the object storage the real OSS SDK uploads to) is OssServer. Tests and the start command call
// AppServer.start() (idempotent) and may change AppServer.store().
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.Store.map;

/**
 * Every request reaches handle. OSS paths go straight to OssServer. Other calls get their query
 * and any urlencoded body merged into one parameter map, a multipart body reduced to its first
 * file part, and the call logged. Then answer replies. Files saved by the upload call are kept in
 * files and served back under /files/. A user counts as signed in when their Authorization cookie
 * value finds a user in store.sessions. The static fields are shared by every call; start, stop
 * and reset are synchronized, and store and oss are volatile so calls read whatever reset last put
 * there.
 */
public final class AppServer {

    /** Error codes of refused calls. */
    public static final int NOT_SIGNED_IN = 10001;
    public static final int BAD_PARAMS = 40001;
    public static final int NOT_ALLOWED = 40003;

    /** Where the running server is kept, so a test run in another class loader can take the port over. */
    private static final String RUNNING = "stubserver.running";

    /**
     * The running Http, null while stopped; its socket is also published in the system properties
     * under RUNNING.
     */
    private static Http server;
    /**
     * reset replaces this Store; handlers read the field on each call, so they answer from the new
     * one at once.
     */
    private static volatile Store store = new Store();
    /**
     * Rebuilt by start and reset so that it always works on the current store.
     */
    private static volatile OssServer oss;
    /**
     * A synchronized list; calls() copies it while holding its lock because iterating such a list
     * needs the lock.
     */
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Uploaded files by their 16-character id, kept until reset.
     */
    private static final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private static final Gson gson = new Gson();

    private AppServer() {
    }

    /** Starts the server at the address of uhouzz.api.base (default http://localhost:8765/); no-op while it runs. */
    public static synchronized void start() {
        // The server is reused only while the property still holds its own socket; if a start in
        // another class loader has taken the port since, this one starts again.
        if (server != null && System.getProperties().get(RUNNING) == server.socket) {
            return;
        }
        stop();
        // A server started by another class loader is a different AppServer class, so its socket,
        // found through the system properties, is the only handle to close it with.
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof ServerSocket) {
            try {
                ((ServerSocket) other).close();
            } catch (IOException ignored) {
            }
        }
        // URI.getPort gives -1 when the base URL names no port.
        int port = URI.create(baseUrl()).getPort();
        // The OSS endpoint points at this same port, so OSS requests arrive here too and handle
        // tells them apart with oss.owns.
        oss = new OssServer(store, "http://127.0.0.1:" + port);
        // a socket closed while its accept is blocked frees the port a moment later
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = new Http(port, AppServer::handle);
            } catch (IOException e) {
                // At most 51 tries, 20 ms apart, so about one second of waiting before giving up.
                if (attempt == 50) {
                    throw new IllegalStateException("cannot listen on port " + port, e);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException(interrupted);
                }
            }
        }
        System.getProperties().put(RUNNING, server.socket);
    }

    public static synchronized void stop() {
        if (server != null) {
            // The two-argument remove drops the entry only while it still maps to this socket, so
            // an entry another class loader wrote stays.
            System.getProperties().remove(RUNNING, server.socket);
            server.stop();
            server = null;
        }
    }

    /** The state the server answers from. */
    public static Store store() {
        return store;
    }

    /** Forgets all state, calls and stored files (a fresh backend). */
    public static synchronized void reset() {
        store = new Store();
        calls.clear();
        files.clear();
        // Before the first start oss is null and start builds it. Otherwise it is rebuilt on the
        // fresh store with its old endpoint, while the server keeps running.
        if (oss != null) {
            oss = new OssServer(store, oss.endpoint);
        }
    }

    /** Calls received so far, as "METHOD path?params" in arrival order. */
    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static String baseUrl() {
        String base = System.getProperty("uhouzz.api.base", "http://localhost:8765/");
        // The trailing slash lets callers append paths directly, as in baseUrl() + "files/".
        return base.endsWith("/") ? base : base + "/";
    }

    private static Http.Response handle(Http.Request r) {
        // oss is set by start before any request can arrive. OSS calls are logged with their raw
        // query, not decoded parameters.
        if (oss.owns(r.path)) {
            calls.add(r.method + " " + r.path + (r.rawQuery == null ? "" : "?" + r.rawQuery));
            return oss.handle(r);
        }
        String type = r.header("Content-Type");
        Map<String, String> params = parseQuery(r.rawQuery);
        Part file = null;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            // Body fields go in after the query fields, so a body field overrides a query field of
            // the same name.
            params.putAll(parseQuery(new String(r.body, StandardCharsets.UTF_8)));
        } else if (type.startsWith("multipart/form-data")) {
            // Only the first part with a filename is kept; plain form fields of a multipart body
            // never reach params.
            file = multipartFile(r.body, type);
        }
        // Parameters are logged sorted by key, e.g. "POST /api/Log/reportError?{error_msg=x,
        // page_name=y}".
        calls.add(r.method + " " + r.path + (params.isEmpty() ? "" : "?" + new TreeMap<>(params)));
        if (r.path.startsWith("/files/") && (r.method.equals("GET") || r.method.equals("HEAD"))) {
            // "/files/ab12/photo.jpg" splits into "", "files", "ab12", "photo.jpg", so parts[2] is
            // the id and the name segment is ignored. "/files/" splits into only two parts and
            // gets 404.
            String[] parts = r.path.split("/");
            StoredFile f = parts.length > 2 ? files.get(parts[2]) : null;
            return f == null ? new Http.Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8))
                    : new Http.Response(200, f.contentType, f.bytes);
        }
        // user is null unless the Authorization cookie value is a key of store.sessions.
        Map<String, Object> reply = answer(r.path, params, store.sessions.get(cookie(r, "Authorization")), file);
        if (reply == null) {
            // An unknown call gets HTTP 404. Refused calls still get HTTP 200 with a nonzero
            // error_code.
            return json(404, map("error_code", 404, "message", "no such call"));
        }
        return json(200, reply);
    }

    private static Http.Response json(int status, Map<String, Object> body) {
        return new Http.Response(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** The answer to one API call, or null when the app makes no such call. */
    private static Map<String, Object> answer(String path, Map<String, String> p, Store.User user, Part file) {
        switch (path) {
            case "/api/Config/getConfigV2":
                return ok(config());
            // Each country row holds countryid, currency and sign in that order. The list is read
            // while holding its lock, and this reply also carries a top-level code of 0.
            case "/api/Config/getCountries": {
                List<Object> list = new ArrayList<>();
                synchronized (store.countries) {
                    for (String[] c : store.countries) {
                        list.add(map("countryid", c[0], "currency", c[1], "sign", c[2]));
                    }
                }
                Map<String, Object> r = ok(list);
                r.put("code", 0);
                return r;
            }
            case "/api/Config/checkDeviceIntent":
                // A missing or non-numeric id becomes 0, which is also the fallback key in
                // deviceIntent.
                return ok(deviceIntent(intParam(p, "city_id"), intParam(p, "school_id")));
            case "/api/Oss/getToken": {
                String alias = p.get("alias");
                // A missing alias, or one that issue answers null for, is refused with
                // NOT_ALLOWED.
                String content = alias == null ? null : oss.issue(alias);
                return content == null ? refuse(NOT_ALLOWED, "upload alias not allowed: " + alias) : ok(map("content", content));
            }
            case "/api/Agreement/sign": {
                String code = p.get("biz_code");
                // Only codes listed in store.agreementCodes are accepted. Signing needs no session
                // and then records an empty cust_id.
                if (code == null || !store.agreementCodes.contains(code)) {
                    return refuse(BAD_PARAMS, "unknown agreement: " + code);
                }
                Map<String, String> signed = new LinkedHashMap<>();
                signed.put("biz_code", code);
                signed.put("cust_id", user != null ? user.custId : "");
                store.signedAgreements.add(signed);
                return ok(null);
            }
            case "/api/Log/reportError":
                if (isBlank(p.get("page_name")) || isBlank(p.get("error_msg"))) {
                    return refuse(BAD_PARAMS, "page_name and error_msg are required");
                }
                // The whole parameter map is stored, query fields included.
                store.errorReports.add(p);
                return ok(null);
            case "/api/User/uploadChannel":
                if (isBlank(p.get("channel")) || isBlank(p.get("device_id"))) {
                    return refuse(BAD_PARAMS, "channel and device_id are required");
                }
                // One channel per device id; a later upload for the same device replaces it.
                store.channels.put(p.get("device_id"), p.get("channel"));
                return ok(map("channel", p.get("channel")));
            default:
                break;
        }
        // Calls not matched above must be in SIGNED_IN_CALLS, or the reply is null (HTTP 404). A
        // listed call without a user is refused with NOT_SIGNED_IN.
        if (!SIGNED_IN_CALLS.contains(path)) {
            return null;
        }
        return user == null ? refuse(NOT_SIGNED_IN, "please sign in") : signedInAnswer(path, p, user, file);
    }

    /**
     * "/api/Rent/upload_certification" has no case of its own in signedInAnswer and is handled by
     * its default branch.
     */
    private static final List<String> SIGNED_IN_CALLS = List.of("/api/User/checkPhoneBinding", "/api/User/checkAliAuth",
            "/api/User/getBaseInfo", "/api/AidCoupon/getMeCoupon", "/live/Stream/getLiveFloat",
            "/api/Rent/upload_certification");

    /** Calls of a signed-in user (SIGNED_IN_CALLS). */
    private static Map<String, Object> signedInAnswer(String path, Map<String, String> p, Store.User u, Part file) {
        switch (path) {
            case "/api/User/checkPhoneBinding":
                // A blank or null mobile reports 0, otherwise 1.
                return ok(map("is_phone_confirmed", isBlank(u.mobile) ? 0 : 1));
            case "/api/User/checkAliAuth":
                return ok(map("status", u.alipayBound));
            case "/api/User/getBaseInfo": {
                Map<String, Object> realName = map("cust_id", u.custId, "realname", u.realname,
                        "idcard_no", u.idcardNo, "real_name_certified", u.realNameCertified);
                Map<String, Object> live = map("is_live_anchor", u.liveAnchor, "partner_status", u.partnerStatus,
                        "live_nickname", u.nickname);
                // data_type "realNameCertified" or "live" returns only that section; any other or
                // missing value returns the full profile.
                String dataType = p.getOrDefault("data_type", "");
                if (dataType.equals("realNameCertified")) {
                    return ok(map("real_name_certified_info", realName));
                } else if (dataType.equals("live")) {
                    return ok(map("live", live));
                }
                return ok(map("cust_id", u.custId, "nickname", u.nickname, "mobile", u.mobile,
                        "real_name_certified_info", realName, "live", live));
            }
            case "/api/AidCoupon/getMeCoupon":
                // With no coupon title the reply has no data key.
                return ok(u.couponTitle == null ? null : map("title", u.couponTitle, "describe", u.couponDescribe));
            case "/live/Stream/getLiveFloat": {
                // The room for the city, else the room stored under city 0; with neither the reply
                // is just live_id "0".
                Store.LiveRoom room = store.liveRooms.get(intParam(p, "city_id"));
                if (room == null) {
                    room = store.liveRooms.get(0);
                }
                return ok(room == null ? map("live_id", "0") : map("live_id", room.liveId, "live_type", room.type,
                        "live_name", room.name, "pull_url", map("flv_url", room.flvUrl)));
            }
            default: {
                // Reached only by the upload call. It needs a part named "file" with at least one
                // byte.
                if (file == null || !"file".equals(file.name) || file.bytes.length == 0) {
                    return refuse(BAD_PARAMS, "a file part is required");
                }
                // The id is the first 16 hex digits of a random UUID. The URL becomes e.g.
                // baseUrl() + "files/<id>/photo.jpg", or ".../file" when the part gave no
                // filename, and handle serves it back with the stored content type.
                String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                String name = file.fileName == null || file.fileName.isEmpty() ? "file" : file.fileName;
                files.put(id, new StoredFile(file.contentType, file.bytes));
                return ok(map("url", baseUrl() + "files/" + id + "/" + name, "file_id", id));
            }
        }
    }

    private static Map<String, Object> config() {
        Map<String, Object> data = map(
                "big_event_gray", store.bigEventGray,
                "release_live_switch", store.releaseLiveSwitch,
                "real_name_certified_switch", store.realNameCertifiedSwitch,
                "is_show_ai", store.showAi,
                "location", map("is_cn_mainland", store.cnMainland),
                "map", map("enable", store.mapEnable, "region", store.mapRegion));
        String key = store.aliyunQuickLoginKey;
        // encode_data appears only while store.aliyunQuickLoginKey is set.
        if (key != null) {
            data.put("encode_data", OssServer.encrypt(gson.toJson(map("aliyun_quick_login", key))));
        }
        return data;
    }

    private static Map<String, Object> deviceIntent(int cityId, int schoolId) {
        Store.Bubble bubble = store.bubbles.get(cityId);
        if (bubble == null) {
            bubble = store.bubbles.get(0);
        }
        // A city without a bubble of its own falls back to city 0. With neither, show_ad_entry and
        // exists are false and the ids are echoed back.
        if (bubble == null) {
            return map("show_ad_entry", false, "exists", false, "city_id", cityId, "school_id", schoolId);
        }
        return map("show_ad_entry", true, "exists", true, "city_id", cityId, "school_id", schoolId,
                "bubble_text", map("short", bubble.shortText, "long", bubble.longText),
                "simulate_message", bubble.simulateMessage, "command", bubble.command,
                "command_params", map("city_id", cityId, "school_id", schoolId));
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> r = map("error_code", 0, "message", "ok");
        // Null data leaves the "data" key out entirely, rather than sending it with a null value.
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }

    static Map<String, Object> refuse(int code, String message) {
        return map("error_code", code, "message", message);
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int intParam(Map<String, String> p, String name) {
        try {
            // "12" gives 12; missing, "" or "abc" give 0.
            return Integer.parseInt(p.getOrDefault(name, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String cookie(Http.Request r, String name) {
        // For the header "a=1; Authorization=tok" this gives "tok". Pieces without '=' or with an
        // empty name are skipped, and an absent cookie gives "".
        for (String pair : r.header("Cookie").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                return pair.substring(eq + 1).trim();
            }
        }
        return "";
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        // "a=1&b&c=%20x" gives a=1, b="" and c=" x", and '+' decodes to a space. A repeated key
        // keeps its last value. A malformed % escape makes URLDecoder throw
        // IllegalArgumentException.
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The first file part of a multipart/form-data body. */
    private static Part multipartFile(byte[] body, String type) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        // For 'multipart/form-data; boundary="xyz"; charset=utf-8' this gives xyz: quotes are
        // dropped and anything after the next ';' is cut.
        String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            // The part headers start after the delimiter and its CRLF.
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            // A delimiter with no header end or no following delimiter, such as the closing
            // "--xyz--", ends the search with null.
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            int dataStart = headersEnd + 4;
            // The data stops before the CRLF that precedes the next delimiter; Math.max turns a
            // too-short part into an empty array.
            int dataEnd = next - 2;
            part.bytes = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            // Parts without a filename are plain fields and are skipped; the search goes on from
            // the next delimiter.
            if (part.fileName != null) {
                return part;
            }
            start = next;
        }
        return null;
    }

    private static String attribute(String line, String name) {
        for (String piece : line.split(";")) {
            String t = piece.trim();
            // Pieces are trimmed and matched on name plus "=", so looking up "name" does not match
            // the piece filename="a.png".
            if (t.startsWith(name + "=")) {
                return t.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static final class Part {
        String name;
        String fileName;
        /**
         * Used when the part has no Content-Type header of its own.
         */
        String contentType = "application/octet-stream";
        byte[] bytes;
    }

    private static final class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }
}
