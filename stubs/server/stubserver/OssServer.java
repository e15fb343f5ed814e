// Stands in for the app's backend (its upload credentials) and for the object storage it hands out:
// api/Oss/getToken issues short-lived STS credentials for an upload alias, AES-encrypted the way the
// app's AesCipher reads them (AES/CBC/PKCS5Padding, Base64; key and IV from the uhouzz.aes.key /
// uhouzz.aes.iv settings); the endpoint in them is this server (path-style: /<bucket>/<key>), which
// answers the real OSS SDK's PutObject, InitiateMultipartUpload, UploadPart, CompleteMultipartUpload
// and AbortMultipartUpload (V1 header signatures checked against the issued credentials) and GET of
// a stored object (public read). Objects are kept in memory.
package stubserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.Store.map;

/**
 * Credentials that issue puts in the credentials map are what checkAuth later checks each write
 * against, so only credentials issued by this same instance can write. A multipart upload is
 * opened by POST ?uploads, filled by PUT ?uploadId&partNumber, and merged into one stored object
 * by POST ?uploadId. All of it, stored objects included, lives only in this instance's memory.
 */
final class OssServer {

    static final String BUCKET = "uhouzz-oss";
    private static final List<String> SUB_RESOURCES = List.of("partNumber", "uploadId", "uploads");
    private static final Pattern PART = Pattern.compile("<Part>(.*?)</Part>", Pattern.DOTALL);

    final String endpoint;
    private final Store store;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Credential> credentials = new ConcurrentHashMap<>();
    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    OssServer(Store store, String endpoint) {
        this.store = store;
        this.endpoint = endpoint;
    }

    boolean owns(String path) {
        return path.startsWith("/" + BUCKET + "/");
    }

    /** STS credentials for an upload alias, as the encrypted JSON the app decrypts; null for an unknown alias. */
    String issue(String alias) {
        String prefix = store.ossAliases.get(alias);
        if (prefix == null) {
            return null;
        }
        Credential c = new Credential();
        c.accessKeyId = "STS." + token(12);
        c.secret = token(20);
        c.securityToken = token(32);
        c.prefix = prefix;
        c.expired = System.currentTimeMillis() / 1000 + store.stsSeconds;
        credentials.put(c.accessKeyId, c);
        return encrypt(new Gson().toJson(map(
                "access_key_id", c.accessKeyId,
                "access_key_secret", c.secret,
                "security_token", c.securityToken,
                "endpoint", endpoint,
                "bucket", BUCKET,
                "path", prefix,
                "domain", endpoint.replaceFirst("^https?://", "") + "/" + BUCKET,
                "expired", c.expired,
                "limits", map("extensions", new ArrayList<>(store.ossExtensions)))));
    }

    Http.Response handle(Http.Request r) {
        String key = r.path.substring(BUCKET.length() + 2);
        Map<String, String> q = AppServer.parseQuery(r.rawQuery);
        if (r.method.equals("GET") || r.method.equals("HEAD")) {
            StoredObject o = objects.get(key);
            return o == null ? error(404, "NoSuchKey", "The specified key does not exist.")
                    : reply(200, o.contentType, o.bytes).header("ETag", o.etag);
        }
        String denied = checkAuth(r, key, q);
        if (denied != null) {
            return error(403, denied.substring(0, denied.indexOf(':')), denied.substring(denied.indexOf(':') + 1));
        }
        if (r.method.equals("PUT") && q.containsKey("uploadId")) {
            Upload up = uploads.get(q.get("uploadId"));
            if (up == null || !up.key.equals(key)) {
                return error(404, "NoSuchUpload", "The specified upload does not exist.");
            }
            // Part numbers are not range-checked here, and a missing one becomes 0, whereas OSS
            // accepts only 1 to 10000; sending the same number again overwrites the earlier part.
            up.parts.put(Integer.parseInt(q.getOrDefault("partNumber", "0")), r.body);
            return reply(200, "application/xml", new byte[0]).header("ETag", etag(r.body));
        } else if (r.method.equals("PUT")) {
            StoredObject o = new StoredObject(contentType(r), r.body, etag(r.body));
            objects.put(key, o);
            return reply(200, "application/xml", new byte[0]).header("ETag", o.etag);
        } else if (r.method.equals("POST") && q.containsKey("uploads")) {
            String id = token(24);
            uploads.put(id, new Upload(key, contentType(r)));
            return reply(200, "application/xml", xml("<InitiateMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>"
                    + escape(key) + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>"));
        } else if (r.method.equals("POST") && q.containsKey("uploadId")) {
            return complete(key, q.get("uploadId"), new String(r.body, StandardCharsets.UTF_8));
        } else if (r.method.equals("DELETE") && q.containsKey("uploadId")) {
            // This answers 204 even for an unknown upload id or one opened for another key, unlike
            // OSS, which answers 404 NoSuchUpload.
            uploads.remove(q.get("uploadId"));
            return reply(204, "application/xml", new byte[0]);
        }
        return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
    }

    private Http.Response complete(String key, String uploadId, String body) {
        Upload up = uploads.get(uploadId);
        if (up == null || !up.key.equals(key)) {
            return error(404, "NoSuchUpload", "The specified upload does not exist.");
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        ByteArrayOutputStream md5s = new ByteArrayOutputStream();
        int count = 0;
        int last = 0;
        Matcher m = PART.matcher(body);
        while (m.find()) {
            int number = Integer.parseInt(tag(m.group(1), "PartNumber"));
            byte[] part = up.parts.get(number);
            // No minimum part size is enforced here, unlike OSS, which rejects every part but the
            // last under 100 KB with EntityTooSmall. Parts must be listed in ascending order with
            // the ETag their upload returned, so listing parts 1, 3 passes while 2, 1 fails.
            if (part == null || number <= last || !etag(part).equalsIgnoreCase(quoted(tag(m.group(1), "ETag")))) {
                return error(400, "InvalidPart", "One or more of the specified parts could not be found or the ETag did not match.");
            }
            last = number;
            all.write(part, 0, part.length);
            md5s.write(md5(part), 0, 16);
            count++;
        }
        if (count == 0) {
            return error(400, "InvalidPart", "No parts were listed.");
        }
        uploads.remove(uploadId);
        String etag = "\"" + hex(md5(md5s.toByteArray())) + "-" + count + "\"";
        objects.put(key, new StoredObject(up.contentType, all.toByteArray(), etag));
        return reply(200, "application/xml", xml("<CompleteMultipartUploadResult><Location>" + endpoint + "/" + BUCKET + "/"
                + escape(key) + "</Location><Bucket>" + BUCKET + "</Bucket><Key>" + escape(key) + "</Key><ETag>"
                + escape(etag) + "</ETag></CompleteMultipartUploadResult>"));
    }

    /** "Code:message" when the request is not signed with live credentials that may write this key; else null. */
    private String checkAuth(Http.Request r, String key, Map<String, String> q) {
        String auth = r.header("Authorization");
        if (!auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            return "AccessDenied:Anonymous access is forbidden for this operation.";
        }
        String accessKeyId = auth.substring(4, auth.lastIndexOf(':'));
        Credential c = credentials.get(accessKeyId);
        if (c == null) {
            return "InvalidAccessKeyId:The OSS Access Key Id you provided does not exist in our records.";
        }
        if (System.currentTimeMillis() / 1000 > c.expired) {
            return "SecurityTokenExpired:The security token you provided has expired.";
        }
        if (!c.securityToken.equals(r.header("x-oss-security-token"))) {
            return "InvalidSecurityToken:The security token you provided is invalid.";
        }
        // A plain prefix test stands in for the policy OSS evaluates for an STS token.
        if (!key.startsWith(c.prefix)) {
            return "AccessDenied:The credentials may only write under " + c.prefix;
        }
        String toSign = stringToSign(r, key, q);
        String expected = Base64.getEncoder().encodeToString(hmacSha1(c.secret, toSign));
        if (!expected.equals(auth.substring(auth.lastIndexOf(':') + 1))) {
            return "SignatureDoesNotMatch:The request signature we calculated does not match the signature you provided. StringToSign: "
                    + toSign.replace("\n", "\\n");
        }
        return null;
    }

    private static String stringToSign(Http.Request r, String key, Map<String, String> q) {
        StringBuilder sb = new StringBuilder(r.method).append('\n')
                .append(r.header("Content-MD5")).append('\n')
                .append(r.header("Content-Type")).append('\n')
                .append(r.header("Date")).append('\n');
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            if (h.getKey().startsWith("x-oss-")) {
                ossHeaders.put(h.getKey(), h.getValue());
            }
        }
        for (Map.Entry<String, String> h : ossHeaders.entrySet()) {
            sb.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        }
        sb.append('/').append(BUCKET).append('/').append(key);
        char sep = '?';
        // Only these three sub-resources are signed, in this alphabetical order; OSS also signs
        // others, such as acl, so a request carrying one would fail the signature check here.
        for (String name : SUB_RESOURCES) {
            if (q.containsKey(name)) {
                sb.append(sep).append(name);
                if (!q.get(name).isEmpty()) {
                    sb.append('=').append(q.get(name));
                }
                sep = '&';
            }
        }
        return sb.toString();
    }

    /** AES/CBC/PKCS5Padding with the shared key and IV, as Base64. */
    static String encrypt(String text) {
        String key = System.getProperty("uhouzz.aes.key", "");
        String iv = System.getProperty("uhouzz.aes.iv", "");
        if (key.isEmpty() || iv.isEmpty()) {
            throw new IllegalStateException("uhouzz.aes.key / uhouzz.aes.iv not set");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String contentType(Http.Request r) {
        String type = r.header("Content-Type");
        return type.isEmpty() ? "application/octet-stream" : type;
    }

    private Http.Response error(int status, String code, String message) {
        return reply(status, "application/xml", xml("<Error><Code>" + code + "</Code><Message>" + escape(message)
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId><HostId>" + endpoint.replaceFirst("^https?://", "")
                + "</HostId></Error>"));
    }

    private static Http.Response reply(int status, String type, byte[] body) {
        return new Http.Response(status, type, body).header("x-oss-request-id", UUID.randomUUID().toString());
    }

    private static byte[] xml(String s) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + s).getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim().replace("&quot;", "\"") : "";
    }

    private static String quoted(String etag) {
        return etag.startsWith("\"") ? etag : "\"" + etag + "\"";
    }

    private static String etag(byte[] data) {
        return "\"" + hex(md5(data)) + "\"";
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmacSha1(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private String token(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static final class Credential {
        String accessKeyId;
        String secret;
        String securityToken;
        String prefix;
        long expired;
    }

    private static final class StoredObject {
        final String contentType;
        final byte[] bytes;
        final String etag;

        StoredObject(String contentType, byte[] bytes, String etag) {
            this.contentType = contentType;
            this.bytes = bytes;
            this.etag = etag;
        }
    }

    private static final class Upload {
        final String key;
        final String contentType;
        final Map<Integer, byte[]> parts = new ConcurrentHashMap<>();

        Upload(String key, String contentType) {
            this.key = key;
            this.contentType = contentType;
        }
    }
}
